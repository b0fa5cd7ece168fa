package com.valdaza.ibooth.projector;

import com.dallelor.janoslib.system.Application;
import com.dallelor.system.JANOS;
import com.ralletor.pulse.json.JsonStream;
import com.valdaza.ibooth.AssemblyInfo;
import com.valdaza.ibooth.StandardOutput;
import com.valdaza.ibooth.webhandlers.ProjectorSetEventHandler;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Json;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Series 4 projector as the program makes it, against a loopback peer. Tests run in name order,
 * each going on from the last. No method names Json: surefire reads them without the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BarcoSeries4ProjectorTest {
    private static StringBuffer OUTPUT;
    /**
     * Requests in arrival order, plus "closed" whenever a connection's input ends; expect discards
     * entries it passes over.
     */
    private static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();
    /**
     * Run on its own thread in setUp; get() blocks until the configured device has been built.
     */
    private static final FutureTask<ProjectorConnection> DEVICE = new FutureTask<>(ProjectorConnection::getConfiguredDevice);
    /**
     * Read by the answering thread; false at first so the first authentication is refused, then
     * set to true by the first test.
     */
    private static volatile boolean AuthResult = false;
    /**
     * The most recently accepted socket; after a reconnect it points at the new connection.
     */
    private static volatile Socket Link;

    /**
     * Wrapping the body in a FutureTask lets it throw checked exceptions, but any exception stays
     * inside the task and is not reported. Daemon threads let the JVM exit while these loops are
     * still blocked.
     */
    private static void daemon(Callable<?> body) {
        Thread thread = new Thread(new FutureTask<>(body));
        thread.setDaemon(true);
        thread.start();
    }

    @BeforeClass
    public static void setUp() throws Exception {
        System.setProperty("janos.registry", File.createTempFile("registry", ".txt").getPath());
        Application.init(new AssemblyInfo());
        String[] settings = { "ProjectorType", "Barco Series 4", "ProjectorIpAddress", "127.0.0.1",
                "BarcoProjectorUsername", "tech", "BarcoProjectorPassword", "pw" };
        for (int i = 0; i < settings.length; i += 2) {
            JANOS.setRegistryString("AppData/ibooth/" + settings[i], settings[i + 1]);
        }
        OUTPUT = StandardOutput.capture();
        ServerSocket server = new ServerSocket();
        // Set before bind so the port can be bound again soon after an earlier run closed it.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", 43731));
        daemon(() -> {
            while (true) {
                // Blocks for the next connection and publishes it in Link.
                Socket link = Link = server.accept();
                JsonStream stream = new JsonStream();
                daemon(() -> {
                    byte[] bytes = new byte[4096];
                    // Reads until the peer closes its side, when read returns -1.
                    for (int n; -1 != (n = link.getInputStream().read(bytes)); ) {
                        stream.append(new String(bytes, 0, n));
                    }
                    // Returns the result of add only because a Callable must return something.
                    return RECEIVED.add("closed");
                });
                daemon(() -> {
                    while (true) {
                        Json request = stream.getNextJson();
                        Json params = (Json) request.get("params");
                        RECEIVED.add(request.getString("method") + " " + params);
                        // authenticate is answered with AuthResult as a bare boolean; any other
                        // request is answered with "v:" plus its property or valuetype. For
                        // example, a request naming system.state is answered with
                        // "v:system.state", which later appears in the posted info.
                        String result = "authenticate".equals(request.getString("method")) ? "" + AuthResult
                                : "\"v:" + params.getString(params.containsKey("property") ? "property" : "valuetype") + "\"";
                        // The reply carries the request's id back so the client can match the
                        // answer to its request.
                        link.getOutputStream().write(("{\"jsonrpc\":\"2.0\",\"id\":" + request.get("id") + ",\"result\":" + result + "}").getBytes());
                    }
                });
            }
        });
        // Building the device, including its first connection attempt, runs on this thread while
        // the tests wait on RECEIVED.
        new Thread(DEVICE).start();
    }

    /** The next request holding each text in turn, passing over others. */
    private static String expect(String... texts) throws InterruptedException {
        // For each text in turn, takes requests until one contains it, waiting up to 15 s for
        // each. For example, expect("a", "b") passes over everything before the first request
        // holding a, then everything up to the next one holding b.
        String request = "";
        for (String text : texts) {
            do {
                request = RECEIVED.poll(15, TimeUnit.SECONDS);
                assertTrue("no request with " + text, null != request);
            } while (!request.contains(text));
        }
        return request;
    }

    /** The projector info of the last whole update line posted that holds the text; other lines may echo it. */
    private static String postedInfo(String text) throws InterruptedException {
        String update = "1800 {\"method\":\"projector.info.update\",\"projectorinfo\":";
        // Up to 100 tries, 50 ms apart, so about 5 s in all.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            String output = OUTPUT.toString();
            // Cut at the last newline so a line still being printed is never read.
            String[] lines = output.substring(0, output.lastIndexOf('\n') + 1).split("\n");
            // Scans from the newest line back, so the latest info wins.
            for (int line = lines.length - 1; line >= 0; line--) {
                int start = lines[line].indexOf(update);
                if (-1 != start && -1 != lines[line].indexOf(text, start)) {
                    // Returns everything on the line after the prefix.
                    return lines[line].substring(start + update.length());
                }
            }
        }
        throw new AssertionError("no projector info posted with " + text);
    }

    @Test
    public void a_authenticationRefusedClosesTheConnection() throws Exception {
        // The credentials come from the registry settings made in setUp.
        assertEquals("authenticate {\"username\":\"tech\",\"password\":\"pw\"}", expect("authenticate"));
        // After the refused authentication, the program closes the connection, and the reader
        // thread records "closed".
        assertEquals("closed", RECEIVED.poll(5, TimeUnit.SECONDS));
        // From now on authentication succeeds, so the next connection attempt gets through.
        AuthResult = true;
    }

    @Test
    public void b_startAuthenticatesReadsPostsAndSubscribes() throws Exception {
        // Each text must come after the previous one in the queue, so this checks the order of the
        // reads as well as their presence.
        expect("authenticate", "system.state", "system.name", "system.serialnumber", "system.firmwareversion",
                "system.modelname", "optics.shutter.position", "macro.history", "Temperature", "Speed", "Voltage",
                "Current", "Power");
        // After the reads, the next request naming system.state is a subscription.
        assertTrue(expect("system.state").startsWith("property.subscribe"));
        expect("statistics.projector.value", "image.window.main.source");
        // The device is returned only after this start-up traffic.
        DEVICE.get(5, TimeUnit.SECONDS);
        String info = postedInfo("\"powers\"");
        // The posted values are the peer's "v:" answers to the reads.
        assertTrue(info, info.startsWith("{\"state\":\"v:system.state\",\"name\":\"v:system.name\","));
        assertTrue(info, info.contains("\"currents\":\"v:Current\",\"powers\":\"v:Power\""));
    }

    @Test(timeout = 20000)
    public void c_projectorSetSendsItsCommands() throws Exception {
        String shutter = "property.set {\"property\":\"optics.shutter.target\",\"value\":";
        // Pairs of a level to send and the request it must cause; an empty level sends nothing and
        // expects a further request from the previous level. So media-block and event each send a
        // macro and then open the shutter.
        String[] sent = { "black-out", shutter + "\"Closed\"}", "media-block", "macro.execute {\"name\":\"MEDIA_PLAYER_SCOPE\"}",
            "", shutter + "\"Open\"}", "event", "macro.execute {\"name\":\"HDMI_A\"}", "", shutter + "\"Open\"}" };
        for (int i = 0; i < sent.length; i += 2) {
            if (!sent[i].isEmpty()) {
                new ProjectorSetEventHandler(DEVICE.get()).applicationMessageReceived(new Json("{\"Level\":\"" + sent[i] + "\"}"));
            }
            // Finds the next request with the expected method name, then compares it whole.
            assertEquals(sent[i + 1], expect(sent[i + 1].split(" ")[0]));
        }
    }

    @Test
    public void d_pollAndPropertyChangedUpdateThePostedInfo() throws Exception {
        // Starting the device begins polling, which the next expect shows.
        DEVICE.get().start();
        expect("macro.history", "optics.shutter.position");
        // A notification without an id, sent as the projector would push a property change.
        Link.getOutputStream().write(
                "{\"jsonrpc\":\"2.0\",\"method\":\"property.changed\",\"params\":{\"property\":[{\"system.state\":\"on\"}]}}".getBytes());
        // The posted info must reflect the pushed state while still holding the polled values.
        String info = postedInfo("\"system.state\":\"on\"");
        assertTrue(info, info.contains("\"macro.history\":\"v:macro.history\""));
        assertTrue(info, info.contains("\"currents\":\"v:Current\""));
    }

    @Test(timeout = 40000)
    public void e_droppedConnectionIsMadeAgain() throws Exception {
        // Closing the link makes the reader record "closed", which expect passes over, and the
        // program must connect and authenticate again.
        Link.close();
        expect("authenticate", "image.window.main.source");
        // A command sent after the reconnect must reach the new connection.
        new ProjectorSetEventHandler(DEVICE.get()).applicationMessageReceived(new Json("{\"Level\":\"black-out\"}"));
        expect("optics.shutter.target");
    }
}
