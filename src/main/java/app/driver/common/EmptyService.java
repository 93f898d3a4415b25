/*
 * Runs as a foreground service whose persistent notification opens ESTActivity when tapped.
 * Binding returns a plain Binder.
 */
package app.driver.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import est.driver.ESTActivity;
import est.driver.R;

/**
 * Примитивный Service для повышения приоритета процесса.
 */
public class EmptyService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("EmptyService", "onStartCommand");
		
		String appName = getString(R.string.app_name);
		// Request code 0 and flags 0 mean the same pending intent is reused each time the command
		// runs.
		PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, ESTActivity.class), 0);
		
		Notification notifyDetails = new NotificationCompat.Builder(this)
			.setContentTitle(appName)
			.setSmallIcon(R.drawable.tray_icon)
			.setContentIntent(pending)
			.build();
		
		// notification cannot be cleared by the user
		notifyDetails.flags |= Notification.FLAG_NO_CLEAR;
		
		// Notification id 1 is shared by every start, so repeated starts update the same
		// notification.
		startForeground(1, notifyDetails);
		
		// START_STICKY asks the system to recreate the service after it kills the process.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("EmptyService", "onBind");
		return new Binder();
	}
	
	@Override
	public void onDestroy() {
		Log.i("EmptyService", "onDestroy");
		super.onDestroy();
	}

}
