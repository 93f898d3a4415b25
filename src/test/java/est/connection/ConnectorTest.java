/*
 * Runs Connector against a ServerSocket on a free local port, with the test playing the server
 * side by reading and writing frames by hand. Connection codes from the IntCallback and texts from
 * the MessageSink land in two blocking queues that each test polls with a timeout. In these tests,
 * 0 follows a connection, 1 a drop or a bad frame, and 2 a server list in which no server
 * answered. The main test walks the handshake, ping, incoming messages and sending, then checks
 * that the Writer and Dispatcher threads keep work handed to them just before they wait. The
 * others cover reconnecting, moving past a dead server and failures.
 */
package est.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import est.connection.api.IntCallback;
import est.connection.api.MessageSink;
import est.connection.api.Transport;
import est.connection.model.JsonModel;
import est.connection.model.ModelRegistry;
import est.connection.packet.Packet;
import est.connection.packet.ServerList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dispatch connection against a socket peer on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectorTest {

    /**
     * JsonModel with a fixed key; copy builds a fresh Model from the key alone.
     */
    static class Model extends JsonModel {
        final String key;
        Model(String key) { this.key = key; }
        @Override public String getKey() { return key; }
        @Override public JsonModel copy() { return new Model(key); }
    }

    /**
     * Codes from the connection listener, in arrival order; poll with a timeout turns a missing
     * code into null, so the test fails an assertEquals instead of hanging.
     */
    private final BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
    /**
     * Texts and errors from the sink share one queue, and errors carry the "error:" prefix so the
     * two can be told apart.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private ServerSocket server;
    private Connector connector;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back through getLocalPort in local().
        server = new ServerSocket(0);
        // accept gives up after 10 seconds with a SocketTimeoutException, so a connector that
        // never dials fails the test instead of blocking it.
        server.setSoTimeout(10000);
        MessageSink sink = new MessageSink() {
            @Override public void onMessage(String msg) { messages.add(msg); }
            @Override public void onError(String msg) { messages.add("error:" + msg); }
        };
        IntCallback listener = codes::add;
        connector = new Connector(sink, listener);
    }

    @After
    public void tearDown() throws Exception {
        connector.disconnect();
        server.close();
    }

    private ServerList local() {
        return new ServerList(new String[]{"127.0.0.1:" + server.getLocalPort()});
    }

    /**
     * The login model used as the handshake: key "session" with driver 5, which the peer reads
     * back as {"session":{"driver":5}}.
     */
    private static Model handshake() {
        Model login = new Model("session");
        login.set("driver", 5);
        return login;
    }

    /** Reads one frame: returns {type, reserved, payload text}. */
    private static Object[] readFrame(DataInputStream in) throws Exception {
        byte type = in.readByte();
        // The second header byte is read and dropped; writeFrame always sends 0 there.
        in.readByte();
        byte reserved = in.readByte();
        // readInt takes the next four bytes as the payload length, so a header is 3 + 4 = 7 bytes.
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return new Object[]{type, reserved, new String(payload, "UTF-8")};
    }

    private static void writeFrame(DataOutputStream out, int type, int reserved, String text) throws Exception {
        byte[] payload = text.getBytes("UTF-8");
        out.writeByte(type);
        out.writeByte(0);
        out.writeByte(reserved);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    @Test
    public void handshakePingAndMessagesReachTheRegisteredModel() throws Exception {
        connector.connect(local(), handshake());
        Socket peer = server.accept();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());

        // Code 0 arrives once the connection stands; the first frame is then the handshake, type
        // 10, with the session model as its JSON payload.
        assertEquals(Integer.valueOf(0), codes.poll(5, TimeUnit.SECONDS));
        Object[] first = readFrame(in);
        assertEquals((byte) 10, first[0]);
        assertEquals(5, new JSONObject((String) first[2]).getJSONObject("session").getInt("driver"));

        // A type-100 frame with reserved byte 7 is answered by a type-101 frame carrying the same
        // 7 back, read from pong[1].
        writeFrame(out, 100, 7, "");
        Object[] pong = readFrame(in);
        assertEquals((byte) 101, pong[0]);
        assertEquals((byte) 7, pong[1]);

        List<JsonModel> seen = new ArrayList<>();
        ModelRegistry registry = new ModelRegistry()
                .register(new Model("offer"), seen::add)
                .register(new Model("state"), seen::add);
        // An empty type-10 frame, then one type-20 frame holding two JSON lines; the sink receives
        // the text and a type-20 frame comes back to the peer.
        writeFrame(out, 10, 0, "");
        writeFrame(out, 20, 0, "{\"offer\":{\"id\":12}}\n{\"state\":{\"value\":3}}");
        String text = messages.poll(5, TimeUnit.SECONDS);
        assertNotNull(text);
        assertEquals((byte) 20, readFrame(in)[0]);
        // dispatch gets the whole text and each line's top key picks the registered model, so
        // "offer" arrives first with id 12 and "state" second.
        registry.dispatch(text);
        assertEquals(2, seen.size());
        assertEquals(12, seen.get(0).getData().getInt("id"));
        assertEquals("state", seen.get(1).getKey());

        // send returns true while connected, and the peer reads the text unchanged as the payload.
        assertTrue(connector.send("{\"ping\":{}}"));
        assertEquals("{\"ping\":{}}", readFrame(in)[2]);
        peer.close();

        // The writer and the dispatcher thread each poll their queue and wait when it is empty: a packet or event
        // handed in between the two (the test holds the thread's lock there) is still written or run.
        BlockingQueue<Integer> written = new LinkedBlockingQueue<>();
        Writer writer = new Writer(new Transport() {
            @Override public int read(byte[] buffer, int offset, int length) { return -1; }
            @Override public void disconnect() {}
            @Override public void connect(SocketAddress address, int timeout) {}
            @Override public void write(byte[] bytes) { written.add(bytes.length); }
        }, null);
        // The thread is started while the test holds the writer's lock, and handle is called only
        // once the thread shows as BLOCKED, so the packet is handed in before the thread gets past
        // that lock.
        synchronized (writer) {
            writer.start();
            while (writer.getState() != Thread.State.BLOCKED)
                Thread.sleep(1);
            writer.handle(new Packet((byte) 0, (byte) 10, (byte) 0, "{}".getBytes()));
        }
        // The first write is 7 bytes, the header length that readFrame reads, not the 2 bytes of
        // "{}".
        assertEquals(Integer.valueOf(7), written.poll(5, TimeUnit.SECONDS));
        writer.shutdown();

        // Built with two nulls; the attached action only counts the latch down, and await gives it
        // at most 5 seconds.
        Dispatcher dispatcher = new Dispatcher(null, null);
        CountDownLatch handled = new CountDownLatch(1);
        synchronized (dispatcher) {
            dispatcher.start();
            while (dispatcher.getState() != Thread.State.BLOCKED)
                Thread.sleep(1);
            dispatcher.attach(session -> handled.countDown());
        }
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        dispatcher.shutdown();
    }

    @Test
    public void dropReconnectsToTheSameServerWithTheReconnectMark() throws Exception {
        // With auto-reconnect on, closing the peer gives code 1, and the connector dials the same
        // address again with its login marked reconnect 1.
        connector.setAutoReconnect(true);
        connector.connect(local(), handshake());
        Socket peer = server.accept();
        readFrame(new DataInputStream(peer.getInputStream()));
        peer.close();

        assertEquals(Integer.valueOf(0), codes.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), codes.poll(5, TimeUnit.SECONDS));
        Socket again = server.accept();
        Object[] login = readFrame(new DataInputStream(again.getInputStream()));
        assertEquals(1, new JSONObject((String) login[2]).getJSONObject("session").getInt("reconnect"));
        again.close();
    }

    @Test
    public void connectAfterADropMovesPastADeadServer() throws Exception {
        connector.connect(local(), handshake());
        // Without auto-reconnect, the closed peer only yields codes 0 and 1.
        server.accept().close();
        assertEquals(Integer.valueOf(0), codes.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), codes.poll(5, TimeUnit.SECONDS));
        // Opening and closing a ServerSocket yields a local port that nothing listens on, used as
        // the first entry of the next server list.
        ServerSocket dead = new ServerSocket(0);
        dead.close();
        connector.connect(new ServerList(new String[]{"127.0.0.1:" + dead.getLocalPort(), "127.0.0.1:" + server.getLocalPort()}), handshake());
        // The 15-second poll leaves time for the failed dial to the dead port before the live one
        // answers.
        assertEquals(Integer.valueOf(0), codes.poll(15, TimeUnit.SECONDS));
    }

    @Test
    public void badFrameIsReportedAsDisconnect() throws Exception {
        connector.connect(local(), handshake());
        Socket peer = server.accept();
        readFrame(new DataInputStream(peer.getInputStream()));
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        // Type 55 is none of the types used above; the connector answers it with code 1, and send
        // returns false after that.
        writeFrame(out, 55, 0, "x");

        assertEquals(Integer.valueOf(0), codes.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), codes.poll(5, TimeUnit.SECONDS));
        assertTrue(!connector.send("{}"));
        peer.close();
    }

    @Test
    public void exhaustedServerListIsReported() throws Exception {
        int port = server.getLocalPort();
        // Closing the listener before connect leaves the single listed address refusing, which
        // ends in code 2.
        server.close();
        connector.connect(new ServerList(new String[]{"127.0.0.1:" + port}), handshake());
        assertEquals(Integer.valueOf(2), codes.poll(15, TimeUnit.SECONDS));
    }
}
