package est.driver.common;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import est.connection.Connector;
import est.connection.SocketTransport;
import est.connection.api.IntCallback;
import est.connection.api.MessageSink;
import est.connection.model.JsonModel;
import est.connection.model.ModelRegistry;
import est.connection.packet.ServerList;
import est.driver.ESTApp;
import est.driver.command.GpPoint;
import est.driver.config.DriverConfig;
import est.driver.json.ApiResponse;
import est.driver.json.Car2;
import est.driver.json.DriverCommand;
import est.driver.json.DrvPayment;
import est.driver.json.PaymentHistory;
import est.driver.json.SessionRequest;
import est.driver.json.SettingRequest;
import est.driver.user.UserSession;

/**
 * The driver's link to the dispatch server over est.connection. start() connects and opens the
 * session (SessionRequest 1 with the device id and IMEI: the configured ones, else the app's own);
 * send() numbers each command ("rid") and hands the server's "response" with that number to the
 * command's callback. Everything else the server pushes goes to the UserSession. close() lets the
 * commands already sent go out before the link closes.
 */
public class ApiService implements MessageSink, IntCallback {

    private final UserSession session;
    private final DriverConfig config;
    private final Connector connector;
    private final ModelRegistry registry = new ModelRegistry();
    private final HashMap<Integer, RequestCallback> pending = new HashMap<Integer, RequestCallback>();
    private int lastId = 0;
    private volatile boolean connected = false;
    private ArrayList<DrvPayment> payments = new ArrayList<DrvPayment>();
    /** The last command sent until the link has written it; close() waits for it. */
    private byte[] unwritten;
    private final SocketTransport transport = new SocketTransport() {
        @Override
        public void write(byte[] content) throws IOException {
            super.write(content);
            synchronized (this) {
                if (Arrays.equals(content, unwritten)) {
                    unwritten = null;
                    notifyAll();
                }
            }
        }
    };

    public ApiService(UserSession session, DriverConfig config) {
        this.session = session;
        this.config = config;
        connector = new Connector(this, this, transport);
        registry.register(new ApiResponse(), new ModelRegistry.ModelListener() {
            @Override
            public void onModelUpdated(JsonModel model) {
                ApiResponse response = (ApiResponse) model;
                RequestCallback cb;
                synchronized (pending) {
                    cb = pending.remove(response.getRequestId());
                }
                // a route's points are the session's route before the maps' callback reads them
                GpPoint[] route = response.getPoints();
                if (route != null)
                    session.route.setPoints(route);
                if (cb != null) {
                    cb.onResponse(response);
                    cb.onSuccess(response);
                    cb.onResult(response);
                    cb.onComplete();
                }
            }
        });
        registry.register(new PaymentHistory(), new ModelRegistry.ModelListener() {
            @Override
            public void onModelUpdated(JsonModel model) {
                payments = ((PaymentHistory) model).getPayments();
            }
        });
        session.register(registry);
    }

    /** The configured login server, else the built-in ones. */
    ServerList getLoginServers() {
        if (config.getLoginIp() != null && config.getLoginPort() != null)
            return new ServerList(new String[] { config.getLoginIp() + ":" + config.getLoginPort() });
        return new ServerList(new String[] { "login.dispatch.example:86", "login2.dispatch.example:86" });
    }

    public void start() {
        SessionRequest login = new SessionRequest(1);
        String deviceId = config.getDeviceId(), imei = config.getImei();
        login.set("device-id", deviceId != null ? deviceId : ESTApp.instance.auth.getDeviceId());
        login.set("imei", imei != null ? imei : ESTApp.instance.deviceInfo.getImei());
        // close() turns reconnecting off; a new start turns it on again
        connector.setAutoReconnect(true);
        connector.connect(getLoginServers(), login);
    }

    public boolean isConnected() {
        return connected;
    }

    /** The car the server has the driver in, null when none. */
    public Long getSelectedCarId() {
        long id = session.driverState.getCarId();
        return id > 0 ? Long.valueOf(id) : null;
    }

    /** The first car of the driver's car list, null when the driver has none. */
    public Long getPrimaryCarId() {
        ArrayList<Car2> cars = session.cars.getCars();
        return cars.isEmpty() ? null : Long.valueOf(cars.get(0).getId());
    }

    /** callback may be null when the answer does not matter. */
    public void send(DriverCommand command, RequestCallback callback) {
        int id;
        synchronized (pending) {
            id = ++lastId;
            if (callback != null)
                pending.put(id, callback);
        }
        command.set("rid", id);
        String text = command.toJsonString();
        synchronized (transport) {
            unwritten = text.getBytes();
        }
        if (!connector.send(text)) {
            synchronized (transport) {
                unwritten = null;
            }
            synchronized (pending) {
                pending.remove(id);
            }
            fail(callback);
        }
    }

    /** The payments of the account last asked for with AccountHistoryRequest. */
    public ArrayList<DrvPayment> getPayments() {
        return payments;
    }

    /** Pays sum from the bank card into the driver's account. */
    public void topUpAccount(String accessToken, long accountId, long cardId, int sum, RequestCallback callback) {
        DriverCommand topUp = new DriverCommand() {
            @Override
            public String getMethodName() {
                return "top-up";
            }
        };
        topUp.set("access-token", accessToken);
        topUp.set("account-id", accountId);
        topUp.set("card-id", cardId);
        topUp.set("sum", sum);
        send(topUp, callback);
    }

    /** Asks the server to push the driver's profile again; the answer comes after it. */
    public void loadProfile(RequestCallback callback) {
        send(new DriverCommand() {
            @Override
            public String getMethodName() {
                return "profile";
            }
        }, callback);
    }

    /** Tells the server the driver has read the message about referral code codeId. */
    public void sendMessageRead(long codeId, long type, long messageId, RequestCallback callback) {
        DriverCommand read = new DriverCommand() {
            @Override
            public String getMethodName() {
                return "message-read";
            }
        };
        read.set("code-id", codeId);
        read.set("type", type);
        read.set("message-id", messageId);
        send(read, callback);
    }

    public void sendSetting(SettingRequest request, RequestCallback callback) {
        send(request, callback);
    }

    public void close() {
        connected = false;
        synchronized (transport) {
            // at most a second for the link to write what was sent before
            long end = System.currentTimeMillis() + 1000;
            while (unwritten != null && System.currentTimeMillis() < end) {
                try {
                    transport.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            unwritten = null;
        }
        connector.disconnect();
        failPending();
    }

    public void stop() {
        close();
    }

    @Override
    public void accept(int code) {
        // 0 connected, 1 connection lost (reconnecting), 2 no server reachable
        connected = code == 0;
        if (code != 0)
            failPending();
        if (code != 1)
            session.postLink(connected);
    }

    @Override
    public void onMessage(String msg) {
        registry.dispatch(msg);
    }

    @Override
    public void onError(String msg) {
        Log.w("est_api", msg);
    }

    private void failPending() {
        ArrayList<RequestCallback> callbacks;
        synchronized (pending) {
            callbacks = new ArrayList<RequestCallback>(pending.values());
            pending.clear();
        }
        for (RequestCallback cb : callbacks)
            fail(cb);
    }

    private static void fail(RequestCallback cb) {
        if (cb == null)
            return;
        cb.onError();
        cb.onFailure();
        cb.onComplete();
    }
}
