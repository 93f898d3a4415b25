/*
 * Buffers GPS fixes as GPX trkpt lines in memory and appends them to the private app file
 * "tempgpx" once the buffer passes 8192 chars or when flush() is called. start() must come first,
 * because it supplies the Context that flush() needs and switches the timestamps to UTC. Before
 * start(), points pile up in the buffer and flush() returns without writing. addPoint and flush
 * both lock the recorder, so appending to the buffer and writing it out never interleave.
 */
package est.driver.gps;

import android.content.Context;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import est.driver.user.UserSession;

/**
 * Keeps the raw track of the session in the internal file "tempgpx" as GPX track points
 * (TripRecorder.stop(true) deletes it). Points are buffered and appended on flush.
 */
public class TrackRecorder2 {
    Context context;
    final StringBuilder pending = new StringBuilder();
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    public void start(Context context, UserSession driver) {
        this.context = context;
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public synchronized void addPoint(GpsFix fix) {
        // Speed is divided by 3.6, turning km/h into m/s: 36 gives 10.0.
        pending.append(String.format(Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\"><time>%s</time><speed>%.1f</speed></trkpt>\n",
                fix.latitude, fix.longitude, format.format(new Date(fix.time)), fix.speed / 3.6f));
        if (pending.length() > 8192) flush();
    }

    public synchronized void flush() {
        if (context == null || pending.length() == 0) return;
        try {
            FileOutputStream out = context.openFileOutput("tempgpx", Context.MODE_APPEND);
            try {
                out.write(pending.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // The buffer is cleared only after a successful write; on a failure the text stays and
            // the next flush tries it again.
            pending.setLength(0);
        } catch (Exception e) {
            android.util.Log.e("gps", "tempgpx", e);
        }
    }
}
