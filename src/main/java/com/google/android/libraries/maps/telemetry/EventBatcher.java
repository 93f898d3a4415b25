/*
 * Collects event types and sends them as counted messages after a short delay. Callers append to
 * pendingEvents while holding its monitor, and they submit this runnable only when scheduled is
 * false. run waits 2 seconds and takes and clears the list in one locked step. It then merges
 * identical types into one message each, built from a base payload, and hands the list to
 * listener. The payload is fetched once and cached across runs.
 */
package com.google.android.libraries.maps.telemetry;

import com.google.android.libraries.maps.events.EventProtos;
import com.google.android.libraries.maps.kn.zzat;
import com.google.android.libraries.maps.util.Checks;
import com.google.common.logging.zzn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class EventBatcher implements Runnable {

  private final PayloadSupplier payloadSupplier;
  private final BatchListener listener;
  private final long delayMs;

  /**
   * Filled on the first run and reused as the template for every later batch.
   */
  private zzn.zza cachedPayload;
  public final Executor executor;
  public final List<EventProtos.Event.EventType> pendingEvents = new ArrayList<>();
  public boolean scheduled = false;

  public EventBatcher(
      PayloadSupplier payloadSupplier,
      BatchListener listener,
      Executor executor) {
    Checks.checkArgument(true, "Delay cannot be 0");
    this.payloadSupplier = payloadSupplier;
    this.listener = listener;
    this.delayMs = 2000L;
    this.executor = executor;
  }

  @Override
  public final void run() {
    try {
      Thread.sleep(delayMs);
    } catch (InterruptedException e) {
      // On interrupt the events stay queued and scheduled is reset, so the next add schedules a
      // new run that sends them.
      synchronized (pendingEvents) {
        scheduled = false;
      }
      return;
    }

    if (cachedPayload == null) {
      cachedPayload = payloadSupplier.createPayload();
    }

    // Lift the list of pending events into an array so we don't need a synchronized block
    // for the remainder of this method.
    EventProtos.Event.EventType[] eventBatch;
    synchronized (pendingEvents) {
      int batchSize = pendingEvents.size();
      eventBatch = new EventProtos.Event.EventType[batchSize];
      pendingEvents.toArray(eventBatch);
      pendingEvents.clear();
      // Resetting scheduled in the same lock that empties the list means any event added
      // afterwards schedules a new run and is not stranded.
      scheduled = false;
    }

    // Organize the event types we've seen into builders by count.
    Map<EventProtos.Event.EventType, zzn.zza.zzb> eventCounts = new HashMap<>();
    // A first sighting copies the cached payload into a builder, sets bit 4096 and the type
    // number; each repeat adds one to the builder's zzb, so [A, A, B] yields two messages.
    for (EventProtos.Event.EventType eventId : eventBatch) {
      zzn.zza.zzb clientInfo = eventCounts.get(eventId);
      if (clientInfo != null) {
        clientInfo.zza(((zzn.zza) clientInfo.zzb_3).zzb + 1);
      } else {
        zzat base = cachedPayload;
        zzat.zzb builder =
            (zzat.zzb) base.dynamicMethod(zzat.zzg.NEW_BUILDER, null, null);
        builder.zza(base);
        zzn.zza.zzb typedBuilder = (zzn.zza.zzb) builder;
        typedBuilder.zzi();
        // A null event type throws here, after the list was already cleared, so that batch is
        // lost.
        if (eventId == null) {
          throw new NullPointerException();
        }
        ((zzn.zza) typedBuilder.zzb_3).zza_5 |= 4096;
        ((zzn.zza) typedBuilder.zzb_3).zzl =
            eventId.getNumber();
        eventCounts.put(eventId, typedBuilder);
      }
    }

    // Finalize the protos and send them on their way.
    List<zzn.zza> clientInfoList = new ArrayList<>();
    // The messages come out in HashMap order, so their order is not defined.
    for (zzn.zza.zzb clientInfoBuilder : eventCounts.values()) {
      zzn.zza clientInfo = (zzn.zza) clientInfoBuilder.zzm();
      clientInfoList.add(clientInfo);
    }
    listener.onBatch(clientInfoList);
  }
}
