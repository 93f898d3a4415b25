/*
 * Central per-driver session object: the constructor stores the config in a static field and
 * builds the stores, trackers and queues that the rest of the app reaches through public fields.
 * Device id, IMEI and login servers come from the config first, then fall back to shared
 * preferences, the telephony service or a built-in server pair. A handler created with the session
 * polls the order queue and reschedules itself from the delay code it gets back; logout stops that
 * polling before clearing the stores. Currency code, reconnection flag and language live in the
 * app's shared preferences.
 */
package est.driver.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.driver.common.UiUtils;
import app.driver.common.ValueUtils;
import app.map.view.MapController;
import est.connection.packet.ServerList;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.command.RefTariff;
import est.driver.config.DriverConfig;
import est.driver.json.GpsTrace;
import est.driver.json.JsonRecord;

public class DriverSession {

	/**
	 * Drives polling with a single message of what 0. Each run first removes any queued duplicate,
	 * then asks the order queue for a delay code. It reschedules only for code 1 (30 s) and code 2
	 * (60 s), so any other code ends polling until schedulePoll is called again.
	 */
	class PollHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			removeMessages(0);
			int delay = connection.selectOrder(DriverSession.this);
			if (delay == 1) {
				sendEmptyMessageDelayed(0, 30000);
			} else if (delay == 2) {
				sendEmptyMessageDelayed(0, 60000);
			}
		}
		
		/**
		 * Starts the first poll 3 s later unless one is already queued, so repeated calls don't
		 * stack polls.
		 */
		public void schedulePoll() {
			if (!hasMessages(0)) {
				sendEmptyMessageDelayed(0, 3000);
			}
		}
		public void cancelPoll() {
			removeMessages(0);
		}
	}

	/**
	 * Static, so each new session replaces the config seen by every reader of this field.
	 */
	public static DriverConfig propertiesLoader; 

	public SmsRegistration orderHistory;
	public BorderCache orderManager = null;
	public LocationTracker locationTracker = null;
	public TariffManager tariffManager = null;
	public PathOrder path = null;
	public ServerTariffs serverTariffs = null;
	public EntryStore connectionChecker = null;
	public Taximeter taximeter = null;
	public EntityStore credentials = null;
	public OrderQueue connection = null;
	public OrderState orderInfo;
	public Currency defaultCurrency;
	/**
	 * Null until setCurrency runs or getCurrencyIndex first reads it from preferences.
	 */
	private Integer currencyIndex;
	public ProfileStore settings = new ProfileStore();
	public ServiceList serviceList = new ServiceList();
	public GpsTrace activeOrder = null;
	public MapController mapView;
	public RefTariff driver;
	public PaymentStore statistics;
	
	public DriverSession(DriverConfig config) {
		
		propertiesLoader = config;
		orderManager = new BorderCache(this);
		locationTracker = new LocationTracker(ESTApp.instance);
		tariffManager = new TariffManager(ESTApp.instance);
		path = new PathOrder();
		serverTariffs = new ServerTariffs();		
		connectionChecker = new EntryStore();
		taximeter = new Taximeter();
		credentials = new EntityStore();
		connection = new OrderQueue();
		statistics = new PaymentStore();
		orderHistory = new SmsRegistration();
		orderInfo = new OrderState();
		defaultCurrency = new Currency("руб.", 1);
	}

	/**
	 * The config's device id wins; otherwise this returns the value saved under "id" by
	 * saveDeviceId, which may be null.
	 */
	public String getMobileDeviceId() {
		String result;
		if (propertiesLoader.getDeviceId() != null) {
			Log.i("anddr", "propertiesLoader.getDriverMobileDeviceID()="
					+ propertiesLoader.getDeviceId());
			result = propertiesLoader.getDeviceId();
		} else {
			SharedPreferences prefs = ESTApp.instance.getPreferences();
			result = prefs.getString("id", null);
		}
		return result;
	}

	/**
	 * Writes only when no id is stored yet, so the first saved id stays.
	 */
	public void saveDeviceId(String id) {
		SharedPreferences prefs = ESTApp.instance.getPreferences();
		String curid = prefs.getString("id", null);
		if (curid == null) {			
			prefs.edit().putString("id", id).commit();			
		}
	}

	/**
	 * Never returns null: a missing device id or any exception from the telephony lookup gives the
	 * string "null".
	 */
	public String getDeviceImei() {
		String result;
		if (propertiesLoader.getImei() != null) {
			Log.i("anddr", "propertiesLoader.getDriverMobileDeviceIMEI()="
					+ propertiesLoader.getImei());
			result = propertiesLoader.getImei();
		} else {
			try {
				TelephonyManager phoneMgr = (TelephonyManager) ESTApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
				String s = phoneMgr.getDeviceId();
				if (s == null)
					s = "null";
				result = s;
			} catch (Exception ex) {
				result = "null";
			}
		}
		return result;
	}

	/**
	 * The config's address and port give a single "ip:port" entry. Both must be set, otherwise the
	 * two built-in servers are used.
	 */
	public ServerList getLoginServers() {
		ServerList serverList;
		if (propertiesLoader.getLoginIp() != null
				&& propertiesLoader.getLoginPort() != null) {
			Log.i("anddr", "propertiesLoader.getDeviceLoginIP()="
					+ propertiesLoader.getLoginIp());
			Log.i("anddr", "propertiesLoader.getDeviceLoginPort()="
					+ propertiesLoader.getLoginPort());
			serverList = new ServerList(new String[] { propertiesLoader.getLoginIp()
					+ ":" + propertiesLoader.getLoginPort() });
		} else {
			serverList = new ServerList(new String[] { "login.dispatch.example:86", "login2.dispatch.example:86" });
		}
		return serverList;
	}

	/**
	 * Returns 0 when no driver id has been stored.
	 */
	public long getDriverId() {
		SharedPreferences prefs = ESTApp.instance.getPreferences();
		return prefs.getLong("driverId", 0);
	}

	/**
	 * Polling stops first so no poll runs while the stores are being cleared. The service list is
	 * replaced with a new one rather than emptied.
	 */
	public void logout() {
		stopPolling();
		connection.clearAll(false);
		connectionChecker.clearEntries();
		taximeter.clearOrder();
		credentials.clearAll();
		orderManager.clearPoints();
		path.reset();
		serverTariffs.clear();
		serviceList = new ServiceList();
	}

	/**
	 * Unlike logout, this passes true to clearAll and leaves polling, map points, path and server
	 * tariffs untouched.
	 */
	public void startSession() {
		connection.clearAll(true);
		taximeter.clearOrder();
		credentials.clearAll();
	}
	
	PollHandler pollHandler = new PollHandler();

	public void startPolling() {
		pollHandler.schedulePoll();
	}
	
	public void stopPolling() {
		pollHandler.cancelPoll();
	}

	public void setDriver(RefTariff ref) {
		driver = ref;
	}

	/**
	 * Keeps the code in memory and persists it under "Currency" so getCurrencyIndex returns it
	 * after a restart.
	 */
	public void setCurrency(int currencyCode) {
		currencyIndex = currencyCode;
		ESTApp.instance.getPreferences().edit().putInt("Currency", currencyCode).commit();
	}
	
	/**
	 * Status -100, which Taximeter reports while the API is missing or disconnected, picks a fixed
	 * symbol from the saved index. For example, index 2 gives "$" at position 0, and an unknown
	 * index falls back to the index 0 symbol. Any other status returns the shared defaultCurrency
	 * instance.
	 */
	public Currency getCurrency() {
		if (taximeter.getStatusCode() == -100) {
			switch (getCurrencyIndex()) {
			case 0:
				return new Currency("руб.", 1);
			case 1:
				return new Currency("€", 1);
			case 2:
				return new Currency("$", 0);
			case 3:
				return new Currency(UiUtils.charFromCodePoint(8376), 1);
			case 4:
				return new Currency(UiUtils.charFromCodePoint(8372), 1);
			}
			return new Currency("руб.", 1);
		} else {
			return defaultCurrency;
		}
	}

	/**
	 * Lazily loads the saved code, defaulting to 0 when nothing was stored.
	 */
	public int getCurrencyIndex() {
		if (currencyIndex == null) {
			currencyIndex = ESTApp.instance.getPreferences().getInt("Currency", 0);
		}
		return ValueUtils.intOrZero(currencyIndex);
	}

	public void notifyActivity(JsonRecord o) {
		ESTActivity activity = ESTApp.instance.getCurrentActivity();
		if (activity != null) {
			activity.showOrderInfo(o);
		}
	}

	/**
	 * Stores the driver name under "rec_pass" only when the flag is off. Calls made while the flag
	 * is set change nothing.
	 */
	public void saveReconnection() {
		SharedPreferences prefs = ESTApp.instance.getPreferences();
		if (!prefs.getBoolean("reconnectionActivated", false)) {			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("rec_pass", settings.driverName);
			editor.putBoolean("reconnectionActivated", true);
			editor.commit();
		}
	}

	/**
	 * Reads the order history from prefs first. Then, if saveReconnection set the flag, it
	 * restores the driver name and starts the connector. It returns true only in that case.
	 */
	public boolean restoreState(SharedPreferences prefs) {
		boolean success = false;
		Log.e("anddr", "Driver loadInstanceState 2");
		if (prefs != null) {
			
			orderHistory.readFrom(prefs);
			
			if (prefs.getBoolean("reconnectionActivated", false)) {
				settings.driverName = prefs.getString("rec_pass", "");
				Log.e("anddr", "Driver doConnect");
				ESTApp.instance.startConnector();
				success = true;
			}
		}
		return success;
	}

	public boolean isReconnectionActivated() {
		return ESTApp.instance.getPreferences().getBoolean("reconnectionActivated", false);
	}

	public void clearReconnection() {
		ESTApp.instance.getPreferences().edit().putBoolean("reconnectionActivated", false).commit();
	}

	/**
	 * A stored "lang" other than "default" wins; otherwise this returns the device locale's
	 * language code.
	 */
	public String getLanguage(){
		String lang = ESTApp.instance.getPreferences().getString("lang", "default");
		if(lang.equals("default")){
			return ESTApp.instance.getResources().getConfiguration().locale.getLanguage();
		} else {
			return lang;
		}

	}

	public void restart() {
		logout();
	}
}
