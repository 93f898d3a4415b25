package est.driver.user;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.driver.common.UiUtils;
import est.auth.callbacks.BooleanCallback;
import est.connection.model.JsonModel;
import est.connection.model.ModelRegistry;
import est.driver.ESTApp;
import est.driver.command.offer.OrderOffer;
import est.driver.gps.GpsFix;
import est.driver.gps.LocationSource;
import est.driver.gps.track.LocationListener;
import est.driver.json.AddServicesTask;
import est.driver.json.Car2;
import est.driver.json.DriverFinance;
import est.driver.json.DriverOrganization;
import est.driver.json.DriverCar;
import est.driver.json.DriverState;
import est.driver.json.DrvTariff;
import est.driver.json.GpsTrace;
import est.driver.json.JsonRecord;
import est.driver.json.OrderCar;
import est.driver.json.OrderTariff;
import est.driver.json.PurchasedShift;
import est.driver.json.RateInfo;
import est.driver.json.Referral;
import est.driver.json.ReferralMessage;
import est.driver.json.Shift;
import est.driver.json.WorkProfile;
import est.driver.json.Zone;

/**
 * What the dispatch server has told about the driver: current order, order offer, driver state,
 * cars and parkings, the driver's profile, tariff, zone, organization and accounts, rates and add-on
 * services. Each pushed model updates it and posts the event code to handler
 * (4 accounts, 6, 7, 19 order lists 1, 2, 3, 8 order state, 9 driver state, 10 profile, 11 shifts, 15 parkings, 16 rates, 18 car of the order moved, 23 offer, 24 offer timeout, 25 offer expired,
 * 26 offers reset), which the app hands on to ESTActivity.handleMessage.
 */
public class UserSession {

	public static class Orders {
		public JsonRecord current;

		/** Whether the driver has an order: the current one or one of his own. */
		public boolean hasOrders() {
			return current != null || !getList(3).isEmpty();
		}
		private final ArrayList<ArrayList<JsonRecord>> lists = new ArrayList<ArrayList<JsonRecord>>();

		/** 1 orders on offer to all, 2 pre-orders, 3 the driver's own orders. */
		public ArrayList<JsonRecord> getList(int type) {
			synchronized (lists) {
				return type < lists.size() && lists.get(type) != null ? lists.get(type) : new ArrayList<JsonRecord>();
			}
		}

		void setList(int type, ArrayList<JsonRecord> list) {
			synchronized (lists) {
				while (lists.size() <= type)
					lists.add(null);
				lists.set(type, list);
			}
		}
	}

	public class Offers {
		/** Ends the offer; the overlay shown for it goes (23). */
		public void reset() {
			offerState.setOfferId(null);
			post(23);
		}
	}

	public static class CarList {
		private ArrayList<Car2> list = new ArrayList<Car2>();

		public ArrayList<Car2> getList() {
			return list;
		}

		public ArrayList<Car2> getCars() {
			return list;
		}

		public Car2 findCar(long id) {
			for (Car2 car : list)
				if (car.getId() == id)
					return car;
			return null;
		}
	}

	/** The rates (driver ratings rows) the server sent last. */
	public static class Rates {
		private LinkedList<RateInfo> list = new LinkedList<RateInfo>();

		public LinkedList<RateInfo> getAll() {
			return list;
		}
	}

	public static class Parkings {
		private ArrayList<Car2> list = new ArrayList<Car2>();

		public ArrayList<Car2> getParkings(long parentId) {
			ArrayList<Car2> r = new ArrayList<Car2>();
			for (Car2 p : list)
				if (p.getParentId() == parentId)
					r.add(p);
			return r;
		}

		public Car2 find(long id) {
			for (Car2 p : list)
				if (p.getId() == id)
					return p;
			return null;
		}
	}

	public static class Shifts {
		private ArrayList<Shift> list = new ArrayList<Shift>();

		public ArrayList<Shift> getList() {
			return list;
		}
	}

	public static class PurchasedShifts {
		private ArrayList<PurchasedShift> list = new ArrayList<PurchasedShift>();

		public ArrayList<PurchasedShift> findByShiftId(long shiftId) {
			ArrayList<PurchasedShift> r = new ArrayList<PurchasedShift>();
			for (PurchasedShift p : list)
				if (p.getShiftId() == shiftId)
					r.add(p);
			return r;
		}
	}

	/** Text messages from the dispatcher, kept until the side menu has shown them. */
	public static class PendingMessages {
		private final List<String> list = new ArrayList<String>();

		public List<String> getList() {
			return list;
		}

		public synchronized void flush() {
			list.clear();
		}
	}

	/** A pushed model read only as plain JSON (lists, messages). */
	static class Pushed extends JsonModel {
		final String key;

		Pushed(String key) {
			this.key = key;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public JsonModel copy() {
			return new Pushed(key);
		}

		/** The objects of an array field, each loaded into a copy of row. */
		<T extends JsonModel> ArrayList<T> rows(String field, T row) {
			ArrayList<T> r = new ArrayList<T>();
			JSONArray a = getJsonArray(field);
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject o = a.optJSONObject(i);
				if (o != null) {
					@SuppressWarnings("unchecked")
					T c = (T) row.copy();
					c.setData(o);
					r.add(c);
				}
			}
			return r;
		}
	}

	public Handler handler;
	public final PendingMessages pendingMessages = new PendingMessages();
	public final Orders orders = new Orders();
	public final OrderState offerState = new OrderState();
	public final Offers offers = new Offers();
	public DriverState driverState = new DriverState();
	public final CarList cars = new CarList();
	public final CarList availableCars = new CarList();
	/** The driver's own cars with their details (the same pushed car list). */
	public ArrayList<DriverCar> driverCars = new ArrayList<DriverCar>();
	public final Parkings parkings = new Parkings();
	public final Shifts shifts = new Shifts();
	public final PurchasedShifts purchasedShifts = new PurchasedShifts();
	public String refcode;
	public String refcodeUrl;
	private int currency;
	/** Local clock minus the server's, as of the last driver state. */
	private long clockOffset;
	public WorkProfile profile = new WorkProfile();
	/** The driver's referrals (clients and drivers he brought) and the referral messages not read yet, from the profile. */
	public ArrayList<Referral> clientReferrals = new ArrayList<Referral>();
	public ArrayList<Referral> driverReferrals = new ArrayList<Referral>();
	public ArrayList<ReferralMessage> unreadReferralMessages = new ArrayList<ReferralMessage>();
	public DrvTariff driverTariff;
	/** The driver's tariff as the meter prices by it (without an order tariff). */
	public OrderTariff tariff;
	public Zone zone = new Zone();
	public DriverOrganization organization = new DriverOrganization();
	public final Rates rates = new Rates();
	public AddServicesTask services = new AddServicesTask();
	/** How far (m) or how long (s) the car may go unreported during the current order ("gps-trace"); null without an order. */
	public GpsTrace activeOrder;
	/** The route shown on the map for an order. */
	public final PathOrder route = new PathOrder();
	/** Set by attach(): the last fixes and the driver's own tariffs. */
	public LocationTracker location;
	public TariffManager tarifStore;

	/** Restores the last fixes and own tariffs kept on the device and follows the fixes of the location hub. */
	public void attach(final Context context, LocationSource source) {
		location = new LocationTracker(context);
		tarifStore = new TariffManager(context);
		source.addListener(new LocationListener() {
			@Override
			public void onLocation(GpsFix fix) {
				location.updateFix(context, fix);
				location.updateLatestFix(fix);
			}
		});
	}

	/**
	 * Whether the documents the car is driven on are held: the driver's passport and licence, which the
	 * auth server keeps in the driver's record of the organization the car works for (this session's).
	 * Answers as AuthClient.fetchFlag does; nothing until the organization has been sent.
	 */
	public void checkCarDocuments(Long carId, BooleanCallback callback) {
		Long organizationId = organization.getId();
		if (organizationId != null)
			ESTApp.instance.auth.fetchFlag(organizationId.longValue(), callback);
	}

	/** The driver's name as the profile gives it. */
	/** The car the driver works on now (driver state's car id), null when none. */
	public DriverCar getCurrentCar() {
		for (DriverCar car : driverCars)
			if (car.getId() == driverState.getCarId())
				return car;
		return null;
	}

	public String getDisplayName() {
		String name = profile.getFullName();
		return name != null ? name : "";
	}

	/** A server time on this device's clock. */
	public long toLocalTime(long serverTime) {
		return serverTime + clockOffset;
	}

	/** The currency sums are shown in, as picked in the menu (0 rouble, 1 euro, 2 dollar, 3 tenge, 4 hryvnia). */
	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getCurrencyIndex() {
		return currency;
	}

	/** The currency picked in the menu: its symbol and on which side of the sum it stands. */
	public Currency getCurrency() {
		switch (currency) {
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
	}

	/** Lets the server's pushed models update this session. */
	public void register(ModelRegistry registry) {
		registry.register(new OrderOffer(), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				OrderOffer offer = (OrderOffer) model;
				String event = offer.getEvent();
				if (event.equals("timeout")) {
					post(24);
				} else if (event.equals("expired")) {
					post(25);
				} else if (event.equals("reset")) {
					post(26);
				} else {
					offerState.loadFrom(offer);
					post(23);
				}
			}
		}).register(new JsonRecord(), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				orders.current = model.isEmpty() ? null : (JsonRecord) model;
				if (orders.current == null)
					activeOrder = null;
				post(8);
				// the step screens re-check the order's state on 18
				post(18);
			}
		}).register(new GpsTrace(), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				activeOrder = (GpsTrace) model;
			}
		}).register(new OrderCar(), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				JsonRecord order = orders.current;
				if (order != null) {
					order.set("car", model.getData());
					post(18);
				}
			}
		}).register(new DriverState(), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				driverState = (DriverState) model;
				if (driverState.getServerTime() != 0)
					clockOffset = System.currentTimeMillis() - driverState.getServerTime();
				post(9);
			}
		}).register(new Pushed("car-list"), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				cars.list = ((Pushed) model).rows("cars", new Car2());
				driverCars = ((Pushed) model).rows("cars", new DriverCar());
				availableCars.list = ((Pushed) model).rows("available", new Car2());
			}
		}).register(new Pushed("order-list"), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				int type = model.getData().optInt("type");
				orders.setList(type, ((Pushed) model).rows("orders", new JsonRecord()));
				post(type == 1 ? 6 : type == 2 ? 7 : 19);
			}
		}).register(new Pushed("parking-list"), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				parkings.list = ((Pushed) model).rows("parkings", new Car2());
				post(15);
			}
		}).register(new Pushed("shift-list"), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				shifts.list = ((Pushed) model).rows("shifts", new Shift());
				purchasedShifts.list = ((Pushed) model).rows("purchased", new PurchasedShift());
				post(11);
			}
		}).register(new WorkProfile(), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				profile = (WorkProfile) model;
				clientReferrals = profile.getReferrals();
				driverReferrals = profile.getDriverReferrals();
				unreadReferralMessages = profile.getReferralMessages();
				refcode = profile.getRefcode();
				refcodeUrl = profile.getRefcodeUrl();
				post(10);
			}
		}).register(new DrvTariff(), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				driverTariff = (DrvTariff) model;
				tariff = new OrderTariff(model.getData());
			}
		}).register(new Zone(), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				zone = (Zone) model;
			}
		}).register(new DriverOrganization(), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				((DriverOrganization) model).driver = organization.driver;
				organization = (DriverOrganization) model;
			}
		}).register(new DriverFinance(), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				organization.driver = (DriverFinance) model;
				post(4);
			}
		}).register(new AddServicesTask(), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				services = (AddServicesTask) model;
			}
		}).register(new Pushed("rate-list"), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				rates.list = new LinkedList<RateInfo>(((Pushed) model).rows("rates", new RateInfo()));
				post(16);
			}
		}).register(new Pushed("message"), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				synchronized (pendingMessages) {
					pendingMessages.list.add(model.getData().optString("text"));
				}
			}
		});
	}

	public void reset() {
		orders.current = null;
		activeOrder = null;
		synchronized (orders.lists) {
			orders.lists.clear();
		}
		offerState.setOfferId(null);
		driverState = new DriverState();
		cars.list = new ArrayList<Car2>();
		availableCars.list = new ArrayList<Car2>();
		parkings.list = new ArrayList<Car2>();
		shifts.list = new ArrayList<Shift>();
		purchasedShifts.list = new ArrayList<PurchasedShift>();
		pendingMessages.flush();
		profile = new WorkProfile();
		refcode = refcodeUrl = null;
		clientReferrals = new ArrayList<Referral>();
		driverReferrals = new ArrayList<Referral>();
		unreadReferralMessages = new ArrayList<ReferralMessage>();
		driverTariff = null;
		tariff = null;
		zone = new Zone();
		organization = new DriverOrganization();
		rates.list = new LinkedList<RateInfo>();
		services = new AddServicesTask();
		route.reset();
	}

	/** The dispatch link for the screens: message 1 when it is up, 0 (arg1 0) when no server answers. */
	public void postLink(boolean up) {
		Handler h = handler;
		if (h != null)
			h.obtainMessage(up ? 1 : 0, 0, 0).sendToTarget();
	}

	private void post(int what) {
		Handler h = handler;
		if (h != null)
			h.sendEmptyMessage(what);
	}
}
