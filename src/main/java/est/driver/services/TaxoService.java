package est.driver.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class TaxoService extends Service {

	/** Binder handed to clients that bind to this service. */
	public class LocalBinder extends Binder {
	};

	/** Whether the service has already been started. */
	boolean started = false;

	/** Binder returned from onBind. */
	private final LocalBinder binder = new LocalBinder();

	/** This is how tax-o service is started. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs for every start request, so this log shows each repeated start with
		// its own startId.
		Log.i("TaxoService", "onStartCommand " + startId);
		// The flag records only the first start; later start requests leave it set.
		if (!started) {
			started = true;
		}
		
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	/** This is how tax-o services are connected. */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("TaxoService", "onBind");
		return binder;
	}
}
