package est.driver.user;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import est.connection.model.JsonModel;
import est.connection.model.ModelRegistry;
import est.driver.command.offer.OrderOffer;
import est.driver.json.Car2;
import est.driver.json.DriverState;
import est.driver.json.JsonRecord;
import est.driver.json.OrderCar;
import est.driver.json.PurchasedShift;
import est.driver.json.Shift;

/**
 * What the dispatch server has told about the driver: current order, order offer, driver state,
 * cars and parkings. Each pushed model updates it and posts the event code to handler
 * (6, 7, 19 order lists 1, 2, 3, 8 order state, 9 driver state, 11 shifts, 15 parkings, 18 car of the order moved, 23 offer, 24 offer timeout, 25 offer expired,
 * 26 offers reset), which the app hands on to ESTActivity.handleMessage.
 */
public class UserSession {

	public static class Orders {
		public JsonRecord current;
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
		public void reset() {
			offerState.setOfferId(null);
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

	public static class Parkings {
		private ArrayList<Car2> list = new ArrayList<Car2>();

		public ArrayList<Car2> getParkings(long parentId) {
			ArrayList<Car2> r = new ArrayList<Car2>();
			for (Car2 p : list)
				if (p.getParentId() == parentId)
					r.add(p);
			return r;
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

		public void flush() {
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
	public final Parkings parkings = new Parkings();
	public final Shifts shifts = new Shifts();
	public final PurchasedShifts purchasedShifts = new PurchasedShifts();
	public String refcode;
	public String refcodeUrl;
	private int currency;

	/** The currency sums are shown in, as picked in the menu (0 rouble, 1 euro, 2 dollar, 3 tenge, 4 hryvnia). */
	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getCurrency() {
		return currency;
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
				post(8);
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
				post(9);
			}
		}).register(new Pushed("car-list"), new ModelRegistry.ModelListener() {
			@Override
			public void onModelUpdated(JsonModel model) {
				cars.list = ((Pushed) model).rows("cars", new Car2());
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
		orders.lists.clear();
		offerState.setOfferId(null);
		driverState = new DriverState();
		cars.list = new ArrayList<Car2>();
		availableCars.list = new ArrayList<Car2>();
		parkings.list = new ArrayList<Car2>();
		shifts.list = new ArrayList<Shift>();
		purchasedShifts.list = new ArrayList<PurchasedShift>();
		pendingMessages.flush();
	}

	private void post(int what) {
		Handler h = handler;
		if (h != null)
			h.sendEmptyMessage(what);
	}
}
