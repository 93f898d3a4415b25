package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * STAND-IN for the dispatch server (not the real dispatch system): listens on 127.0.0.1 and speaks
 * the app's socket protocol (7-byte frames: type, flags, reserved, int32 length; JSON payloads
 * {"key":{...}}). It keeps one driver's state from the commands it is sent (session, settings,
 * cars, parking, the offered and the accepted order, shift passes bought, the accounts and their top-ups, credited less the
 * organisation's commission-percent, which the payment row carries), answers each command with
 * {"response":{"rid":n,"code":1|0,"message":..}} (0 = refused; a "route" answer has the path's "points", "la"/"lo") and pushes "driver-state",
 * "car-list", "parking-list", "shift-list", "driver-finance" (accounts, currencies), "payment-history", "order", "order-list", "order-car" and "order-offer" models,
 * "organization" (id 101 with its permissions, leave-order 1, unless a test sets another), and what tests set: "profile" (its
 * state and area follow the status and parking), "drv-tariff", "zone", "rate-list", the car the driver works on.
 * Tests (or lines typed on stdin when run from main: offer ID, timeout, expired, state N,
 * car LAT LON, parking ID NAME, driver, reset) push offers and events.
 */
public class DispatchServer {

    private final ServerSocket server;
    private final List<DataOutputStream> clients = new ArrayList<DataOutputStream>();

    private JSONObject session;
    private final HashMap<String, String> settings = new HashMap<String, String>();
    private final JSONArray cars = new JSONArray();
    private int parkingId = -2;
    private long carId = 0;
    private int status = 0;
    private JSONObject offer;
    private JSONObject order;
    private final JSONArray parkings = new JSONArray();
    private final JSONArray shifts = new JSONArray();
    private final JSONArray purchased = new JSONArray();
    private final JSONArray payments = new JSONArray();
    private final JSONArray readMessages = new JSONArray();
    private JSONArray addServices = new JSONArray();
    private final JSONArray accounts = new JSONArray();
    private final JSONArray currencies = new JSONArray();
    private final JSONObject profile = new JSONObject();
    private final JSONArray rates = new JSONArray();
    /** Pushed as they are when set: "organization", "drv-tariff", "zone". */
    private final HashMap<String, JSONObject> models = new HashMap<String, JSONObject>();

    public DispatchServer(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public DispatchServer start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        server.close();
        synchronized (this) {
            for (DataOutputStream out : clients) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    /** The session the driver opened (the handshake), null when ended or never opened. */
    public synchronized JSONObject getSession() {
        return session;
    }

    public synchronized String getSetting(String id) {
        return settings.get(id);
    }

    public synchronized JSONObject getOrder() {
        return order;
    }

    /** Puts a shift pass on sale (id, name, start-time, start-timestamp, duration-hours, cost, purchase-allowed). */
    public synchronized void addShift(JSONObject shift) throws Exception {
        shifts.put(shift);
        pushShifts();
    }

    /** Sets fields of the driver's profile (mode, tariff-id, full-name, callsign, forbid-state, pre-orders, refcode, refcode-url). */
    public synchronized void setProfile(JSONObject fields) throws Exception {
        for (java.util.Iterator<String> k = fields.keys(); k.hasNext(); ) {
            String key = k.next();
            profile.put(key, fields.get(key));
        }
        pushProfile();
    }

    /** Sets a model the app is sent whole: "organization", "drv-tariff" or "zone". */
    public synchronized void setModel(String key, JSONObject model) throws Exception {
        models.put(key, model);
        push(key, model);
    }

    /** Adds a row to the driver's rates. */
    public synchronized void addRate(JSONObject rate) throws Exception {
        rates.put(rate);
        push("rate-list", new JSONObject().put("rates", rates));
    }

    private void pushProfile() throws Exception {
        push("profile", profile.put("state", status).put("area-id", parkingId));
    }

    /** The car the driver works on from now (driver state's car-id; 0 = none). */
    public synchronized void setCarId(long id) throws Exception {
        carId = id;
        pushDriverState();
    }

    /** Opens a parking (id, name, parent-id, c = drivers waiting). */
    public synchronized void addParking(JSONObject parking) throws Exception {
        parkings.put(parking);
        push("parking-list", new JSONObject().put("parkings", parkings));
    }

    /** Adds a currency of the driver's accounts (currency-code, currency-numeric-code, currency-name, ...). */
    public synchronized void addCurrency(JSONObject currency) throws Exception {
        currencies.put(currency);
        pushFinance();
    }

    /** Opens an account of the driver (driver-account-id, driver-account-currency, driver-account-saldo, is-current, ...). */
    public synchronized void addAccount(JSONObject account) throws Exception {
        accounts.put(account);
        pushFinance();
    }

    public synchronized JSONObject getAccount(long accountId) throws Exception {
        for (int i = 0; i < accounts.length(); i++)
            if (accounts.getJSONObject(i).getLong("driver-account-id") == accountId)
                return accounts.getJSONObject(i);
        return null;
    }

    /** Puts a paid sum on the account (if the driver has it). */
    private void credit(long accountId, double sum) throws Exception {
        JSONObject account = getAccount(accountId);
        if (account != null)
            account.put("driver-account-saldo", account.optDouble("driver-account-saldo", 0) + sum);
    }

    private void pushFinance() throws Exception {
        push("driver-finance", new JSONObject().put("accounts", accounts).put("currencies", currencies));
    }

    private void pushShifts() throws Exception {
        push("shift-list", new JSONObject().put("shifts", shifts).put("purchased", purchased));
    }

    /** Offers the order to the driver; it must be answered by deadline (server time, ms). */
    public synchronized void pushOffer(JSONObject offeredOrder, long deadline, int fineRating, int rewardRating) throws Exception {
        offer = offeredOrder;
        push("order-offer", new JSONObject().put("order", offeredOrder).put("deadline-time", deadline)
                .put("fineable", fineRating != 0 ? 1 : 0).put("fine-rating", fineRating).put("reward-rating", rewardRating));
    }

    /** "timeout" or "expired": the offer is no longer open. */
    public synchronized void pushOfferEvent(String event) throws Exception {
        offer = null;
        push("order-offer", new JSONObject().put("event", event));
    }

    /** Moves the accepted order to another state. */
    public synchronized void pushOrderState(int state) throws Exception {
        if (order != null) {
            order.put("state", state);
            push("order", order);
        }
    }

    /** The car serving the accepted order is now at lat, lon. */
    public synchronized void pushCarPosition(double lat, double lon) throws Exception {
        if (order != null) {
            JSONObject car = new JSONObject().put("lat", lat).put("lon", lon);
            order.put("car", car);
            push("order-car", car);
        }
    }

    public synchronized void pushDriverState() throws Exception {
        push("driver-state", new JSONObject().put("parking-id", parkingId).put("car-id", carId)
                .put("state", status).put("session-id", session != null ? session.optString("session-id") : "").put("filter-mode", Integer.parseInt(settings.containsKey("1022") ? settings.get("1022") : "0"))
                .put("server-time", System.currentTimeMillis()));
        pushCars();
    }

    /** Sets the status of the driver's car (1 ready to work; the app asks to be put in a car of any other) and pushes the cars. */
    public synchronized void setCarStatus(long id, int carStatus) throws Exception {
        for (int i = 0; i < cars.length(); i++)
            if (cars.getJSONObject(i).getLong("id") == id)
                cars.getJSONObject(i).put("status", carStatus);
        pushCars();
    }

    /** Orders open to all drivers (list type 1), taken by "order-take". */
    private final JSONArray freeOrders = new JSONArray();

    /** Puts an order on the list open to all drivers. */
    public synchronized void addFreeOrder(JSONObject freeOrder) throws Exception {
        freeOrders.put(freeOrder);
        push("order-list", new JSONObject().put("type", 1).put("orders", freeOrders));
    }

    /** The car rows: "state" 1 for the car the driver works on while he stands on a parking. */
    private void pushCars() throws Exception {
        for (int i = 0; i < cars.length(); i++)
            cars.getJSONObject(i).put("state", cars.getJSONObject(i).getLong("id") == carId && parkingId != -2 ? 1 : 0);
        push("car-list", new JSONObject().put("cars", cars).put("available", cars));
    }

    /** Takes a free order for the driver; false when no free order has that id. */
    private boolean takeFreeOrder(int rid, String oid) throws Exception {
        for (int i = 0; i < freeOrders.length(); i++)
            if (freeOrders.getJSONObject(i).optString("s-oid").equals(oid)) {
                order = ((JSONObject) freeOrders.remove(i)).put("state", 2);
                reply(rid, 1, null);
                push("order", order);
                pushMyOrders();
                push("order-list", new JSONObject().put("type", 1).put("orders", freeOrders));
                return true;
            }
        return false;
    }

    /** Drops offers and the order, takes the driver off the parking and tells the app so. */
    public synchronized void reset() throws Exception {
        offer = null;
        order = null;
        parkingId = -2;
        push("order-offer", new JSONObject().put("event", "reset"));
        push("order", new JSONObject());
        pushMyOrders();
        pushDriverState();
    }

    /** The driver's own orders (list type 3). */
    private void pushMyOrders() throws Exception {
        JSONArray mine = new JSONArray();
        if (order != null)
            mine.put(order);
        push("order-list", new JSONObject().put("type", 3).put("orders", mine));
        if (order != null && gpsTrace != null)
            push("gps-trace", gpsTrace);
    }

    /** What the driver's order is told about reporting positions: dist (m) and time (s) he may go unreported. */
    private JSONObject gpsTrace;
    /** The positions sent during orders, each with the order's "s-oid". */
    private final JSONArray positions = new JSONArray();

    public synchronized void setGpsTrace(JSONObject trace) {
        gpsTrace = trace;
    }

    public synchronized JSONArray getPositions() {
        return positions;
    }

    /** Keeps a position sent during an order; refused without one. */
    private void position(int rid, JSONObject p) throws Exception {
        if (order == null) {
            reply(rid, 0, "Нет заказа");
            return;
        }
        positions.put(new JSONObject(p.toString()).put("s-oid", order.optString("s-oid")));
        reply(rid, 1, null);
    }

    private void serve(Socket socket) {
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            synchronized (this) {
                clients.add(out);
            }
            while (true) {
                byte type = in.readByte();
                in.readByte();
                in.readByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (type == 10 && payload.length > 0)
                    handle(new JSONObject(new String(payload, "UTF-8")));
            }
        } catch (Exception e) {
            // connection closed
        } finally {
            synchronized (this) {
                clients.remove(out);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A car sent with car-id 0 is new: it gets the next free id. */
    private long newCarId() throws Exception {
        long id = 1;
        for (int i = 0; i < cars.length(); i++)
            id = Math.max(id, cars.getJSONObject(i).getLong("id") + 1);
        return id;
    }

    private synchronized void handle(JSONObject message) throws Exception {
        String method = (String) message.keys().next();
        JSONObject p = message.getJSONObject(method);
        int rid = p.optInt("rid", 0);
        String oid = p.optString("s-oid", null);
        if (method.equals("session")) {
            if (p.optInt("state") == 1) {
                session = p.put("session-id", Long.toHexString(System.nanoTime()));
                pushDriverState();
                pushProfile();
                // the driver's organisation (Такси Москва of the auth stand-in) with its permissions, unless a test set one
                if (!models.containsKey("organization"))
                    models.put("organization", new JSONObject().put("id", 101).put("permissions", new JSONObject().put("leave-order", 1)));
                for (String key : models.keySet())
                    push(key, models.get(key));
                push("rate-list", new JSONObject().put("rates", rates));
                push("car-list", new JSONObject().put("cars", cars).put("available", cars));
                pushShifts();
                if (accounts.length() > 0)
                    pushFinance();
                push("parking-list", new JSONObject().put("parkings", parkings));
                if (order != null)
                    push("order", order);
                pushMyOrders();
                return;
            }
            session = null;
            reply(rid, 1, null);
        } else if (session == null) {
            reply(rid, 0, "Сессия не открыта");
        } else if (method.equals("setting")) {
            settings.put(String.valueOf(p.getLong("setting-id")), p.getString("value"));
            reply(rid, 1, null);
            pushDriverState();
        } else if (method.equals("update-car")) {
            long id = p.getLong("car-id");
            if (id == 0)
                id = newCarId();
            for (int i = 0; i < cars.length(); i++)
                if (cars.getJSONObject(i).getLong("id") == id)
                    cars.remove(i);
            // The car as listed: the fields sent, under the list's names (car-id, car-regnum, car-regnum-mask).
            JSONObject car = new JSONObject(p.toString()).put("car-id", id).put("car-regnum", p.optString("regnum"))
                    .put("car-regnum-mask", p.opt("regnum-mask"));
            cars.put(car.put("id", id).put("name", p.optString("regnum")).put("status", 1));
            reply(rid, 1, null);
            push("car-list", new JSONObject().put("cars", cars).put("available", cars));
        } else if (method.equals("set-parking")) {
            if (cars.length() == 0) {
                reply(rid, 0, "Нет доступных машин");
                return;
            }
            parkingId = p.getInt("area-id");
            if (carId == 0)
                carId = cars.getJSONObject(0).getLong("id");
            reply(rid, 1, null);
            pushDriverState();
            pushProfile();
        } else if (method.equals("car-select") || method.equals("set-work-wheel")) {
            long id = p.optLong("car-id", carId);
            if (!hasCar(id)) {
                reply(rid, 0, "Машина не найдена");
                return;
            }
            carId = id;
            for (int i = 0; i < parkings.length(); i++)
                if (method.equals("car-select") && String.valueOf(parkings.getJSONObject(i).getLong("id")).equals(p.optString("id")))
                    parkingId = p.getInt("id");
            reply(rid, 1, null);
            pushDriverState();
        } else if (method.equals("shift-begin")) {
            if (!hasCar(p.getLong("car-id"))) {
                reply(rid, 0, "Машина не найдена");
                return;
            }
            parkingId = p.getInt("area-id");
            carId = p.getLong("car-id");
            reply(rid, 1, null);
            pushDriverState();
        } else if (method.equals("set-status")) {
            status = p.getInt("status");
            reply(rid, 1, null);
            pushDriverState();
            pushProfile();
        } else if (method.equals("profile")) {
            pushProfile();
            reply(rid, 1, null);
        } else if (method.equals("service")) {
            parkingId = -2;
            reply(rid, 1, null);
            pushDriverState();
        } else if (method.equals("shift-buy")) {
            JSONObject shift = null;
            for (int i = 0; i < shifts.length(); i++)
                if (shifts.getJSONObject(i).getLong("id") == p.getLong("shift-id"))
                    shift = shifts.getJSONObject(i);
            if (shift == null || shift.optInt("purchase-allowed") == 0) {
                reply(rid, 0, "Покупка смены невозможна");
                return;
            }
            purchased.put(new JSONObject().put("shift-id", shift.getLong("id")).put("date", shift.optLong("start-timestamp")));
            reply(rid, 1, null);
            pushShifts();
        } else if (method.equals("order-arrived") || method.equals("order-start")) {
            int from = order != null ? order.optInt("state") : -1;
            boolean arrived = method.equals("order-arrived");
            if (order == null || !order.optString("s-oid").equals(oid)
                    || (arrived ? from != 2 && from != 4 : from != 3 && from != 7)) {
                reply(rid, 0, "Заказ не в том состоянии");
                return;
            }
            order.put("state", arrived ? 3 : 5);
            reply(rid, 1, null);
            push("order", order);
        } else if (method.equals("top-up")) {
            if (p.optString("access-token").isEmpty() || p.optInt("sum") <= 0) {
                reply(rid, 0, "Платёж отклонён");
                return;
            }
            // the organisation's commission is kept from the sum
            JSONObject organization = models.get("organization");
            double commission = p.getInt("sum") * (organization != null ? organization.optDouble("commission-percent", 0) : 0) / 100;
            payments.put(new JSONObject().put("payment-request-id", payments.length() + 1)
                    .put("account-id", p.getLong("account-id")).put("person-card-id", p.getLong("card-id"))
                    .put("pay-sum", p.getInt("sum")).put("commission-card-org", commission).put("pay-status", 1)
                    .put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
            credit(p.getLong("account-id"), p.getInt("sum") - commission);
            reply(rid, 1, null);
            if (accounts.length() > 0)
                pushFinance();
        } else if (method.equals("account-history")) {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < payments.length() && rows.length() < p.optInt("count", Integer.MAX_VALUE); i++)
                if (payments.getJSONObject(i).getLong("account-id") == p.getLong("account-id"))
                    rows.put(payments.getJSONObject(i));
            push("payment-history", new JSONObject().put("payments", rows));
            reply(rid, 1, null);
        } else if (method.equals("message-read")) {
            readMessages.put(p.getLong("message-id"));
            reply(rid, 1, null);
        } else if (method.equals("route")) {
            JSONArray asked = p.optJSONArray("points");
            // no road runs from 0,0 in the sea, where a phone without a fix says the car is
            if (asked == null || asked.length() < 2 || asked.getJSONObject(0).getDouble("lat") == 0 && asked.getJSONObject(0).getDouble("lon") == 0)
                reply(rid, 0, null);
            else
                push("response", new JSONObject().put("rid", rid).put("code", 1).put("message", "").put("points", route(asked)));
        } else if (method.equals("shift-end")) {
            parkingId = -2;
            reply(rid, 1, null);
            pushDriverState();
        } else if (method.equals("order-take") && takeFreeOrder(rid, oid)) {
            return;
        } else if (method.equals("offer-accept") || method.equals("order-take")) {
            if (offer == null || !offer.optString("s-oid").equals(oid)) {
                reply(rid, 0, "Заказ уже недоступен");
                return;
            }
            order = offer.put("state", 2);
            offer = null;
            reply(rid, 1, null);
            push("order", order);
            pushMyOrders();
        } else if (method.equals("offer-cancel")) {
            if (offer == null || !offer.optString("s-oid").equals(oid)) {
                reply(rid, 0, "Заказ уже недоступен");
                return;
            }
            offer = null;
            reply(rid, 1, null);
        } else if (method.equals("unset-driver")) {
            if (order == null || !order.optString("s-oid").equals(oid)) {
                reply(rid, 0, "Заказ не найден");
                return;
            }
            order = null;
            reply(rid, 1, null);
            push("order", new JSONObject());
            pushMyOrders();
        } else if (method.equals("add-services")) {
            setAddServices(rid, p);
        } else if (method.equals("gps-position")) {
            position(rid, p);
        } else {
            reply(rid, 0, "Неизвестная команда " + method);
        }
    }

    /** Keeps the car's chosen add-on services ({acronym, nmbr}) and pushes the new set back. */
    private void setAddServices(int rid, JSONObject p) throws Exception {
        addServices = p.optJSONArray("add-services") != null ? p.getJSONArray("add-services") : new JSONArray();
        reply(rid, 1, null);
        push("add-services", new JSONObject().put("add-services", addServices));
    }

    /** Offers the car these add-on services ({acronym, nmbr}), as if the driver had them on. */
    public synchronized void offerAddServices(JSONArray services) throws Exception {
        addServices = services;
        push("add-services", new JSONObject().put("add-services", addServices));
    }

    /** The add-on services the driver last switched on. */
    public synchronized JSONArray getAddServices() {
        return addServices;
    }

    private boolean hasCar(long id) throws Exception {
        for (int i = 0; i < cars.length(); i++)
            if (cars.getJSONObject(i).getLong("id") == id)
                return true;
        return false;
    }

    /** A street-like path through the asked points ("lat", "lon"): each leg goes along the meridian, then the parallel. */
    static JSONArray route(JSONArray asked) throws Exception {
        JSONArray path = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject to = asked.getJSONObject(i);
            if (i > 0)
                path.put(new JSONObject().put("la", to.getDouble("lat")).put("lo", asked.getJSONObject(i - 1).getDouble("lon")));
            path.put(new JSONObject().put("la", to.getDouble("lat")).put("lo", to.getDouble("lon")));
        }
        return path;
    }

    private void reply(int rid, int code, String message) throws Exception {
        push("response", new JSONObject().put("rid", rid).put("code", code).put("message", message != null ? message : ""));
    }

    private synchronized void push(String key, JSONObject data) throws Exception {
        byte[] payload = new JSONObject().put(key, data).toString().getBytes("UTF-8");
        for (DataOutputStream out : new ArrayList<DataOutputStream>(clients)) {
            try {
                out.writeByte(20);
                out.writeByte(0);
                out.writeByte(0);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                clients.remove(out);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("dispatch.port", 8686);
        DispatchServer s = new DispatchServer(port).start();
        System.out.println("dispatch stand-in on 127.0.0.1:" + s.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("offer") && w.length > 1) {
                s.pushOffer(new JSONObject().put("s-oid", w[1]).put("type", 1).put("from", new JSONObject().put("name", "Street 1"))
                        .put("distance", 5000).put("sum", 300), System.currentTimeMillis() + 30000, 0, 0);
            } else if (w[0].equals("timeout") || w[0].equals("expired")) {
                s.pushOfferEvent(w[0]);
            } else if (w[0].equals("state") && w.length > 1) {
                s.pushOrderState(Integer.parseInt(w[1]));
            } else if (w[0].equals("car") && w.length > 2) {
                s.pushCarPosition(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            } else if (w[0].equals("parking") && w.length > 2) {
                s.addParking(new JSONObject().put("id", Long.parseLong(w[1])).put("name", w[2]).put("parent-id", 0));
            } else if (w[0].equals("driver")) {
                s.pushDriverState();
            } else if (w[0].equals("reset")) {
                s.reset();
            }
        }
        // no console: keep serving
        Thread.sleep(Long.MAX_VALUE);
    }
}
