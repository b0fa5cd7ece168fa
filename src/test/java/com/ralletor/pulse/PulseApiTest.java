/*
 * Tests the client pieces: JsonStream splitting streamed text into whole objects, the JSON-RPC
 * text of several command objects, and a PulseApiConnection against a loopback peer on port 43731.
 * The peer is two daemon threads that share a JsonStream. One thread copies socket bytes into the
 * stream, and the other parses each request and answers with a reply whose result equals the
 * request's id. setUp points janos.registry at a temporary file before any test runs.
 */
package com.ralletor.pulse;

import com.lanlarex.janoslib.messagepump.JsonRpcCommand;
import com.ralletor.pulse.api.ListSources;
import com.ralletor.pulse.api.PropertyGet;
import com.ralletor.pulse.api.PropertySet;
import com.ralletor.pulse.api.PulseApiConnection;
import com.ralletor.pulse.api.SystemPowerCommand;
import com.ralletor.pulse.json.JsonStream;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Json;
import java.util.concurrent.FutureTask;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PulseApiTest {
    @BeforeClass
    public static void setUp() throws Exception {
        // Points the registry at an empty temporary file, so the tests start without any stored
        // settings.
        System.setProperty("janos.registry", File.createTempFile("registry", ".txt").getPath());
    }

    @Test(timeout = 5000)
    public void jsonStreamGivesWholeObjectsFromAnyPieces() throws Exception {
        JsonStream stream = new JsonStream();
        // Trace: "junk " before the first brace is dropped. Inside the string, the "}" and "{" are
        // not counted and the backslash skips the escaped quote, so the first object ends after
        // the nested {"c":1}}. The trailing {"e": stays buffered until "3}" completes it.
        stream.append("junk {\"a\":\"}{\\\"\",");
        stream.append("\"b\":{\"c\":1}}{\"d\":2}{\"e\":");
        assertEquals("{\"a\":\"}{\\\"\",\"b\":{\"c\":1}}", stream.getNextJson().toString());
        assertEquals("{\"d\":2}", stream.getNextJson().toString());
        stream.append("3}");
        assertEquals("{\"e\":3}", stream.getNextJson().toString());
    }

    /**
     * Builds the shared prefix and leaves it open, so each case can append its params and the
     * closing brace.
     */
    private static String rpc(JsonRpcCommand command, String method) {
        return "{\"jsonrpc\":\"2.0\",\"method\":\"" + method + "\",\"id\":" + command.getId();
    }

    @Test
    public void unusedCommandsGiveTheirJsonRpcText() {
        ListSources list = new ListSources();
        assertEquals(rpc(list, "image.source.list") + "}", list.toString());
        PropertySet set = new PropertySet("image.brightness", "0.5");
        assertEquals(rpc(set, "property.set") + ",\"params\":{\"property\":\"image.brightness\",\"value\":\"0.5\"}}", set.toString());
        SystemPowerCommand power = new SystemPowerCommand();
        assertEquals(rpc(power, "system.poweron") + "}", power.toString());
        // The same power object is reused, so every method keeps one id; per these asserts,
        // powerReady sends the same method as powerOff.
        assertEquals(rpc(power, "system.gotoeco") + "}", power.powerEco().toString());
        assertEquals(rpc(power, "system.poweroff") + "}", power.powerOff().toString());
        assertEquals(rpc(power, "system.poweron") + "}", power.powerOn().toString());
        assertEquals(rpc(power, "system.poweroff") + "}", power.powerReady().toString());
    }

    /**
     * A peer answering at once, and answering a command sent without waiting right after the next
     * request: no request hangs, and each gets its own reply.
     */
    @Test(timeout = 30000)
    public void requestsGetTheirOwnReplies() throws Throwable {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        // The connection is expected to use this fixed address and port, and address reuse lets a
        // rerun bind again straight away.
        server.bind(new InetSocketAddress("127.0.0.1", 43731));
        JsonStream stream = new JsonStream();
        // A one-element array lets the reader lambda hand the accepted socket to the peer thread.
        Socket[] link = new Socket[1];
        // FutureTask lets the lambdas throw checked exceptions; whatever they throw stays inside
        // the task and does not fail the test.
        Thread reader = new Thread(new FutureTask<>(() -> {
            link[0] = server.accept();
            byte[] bytes = new byte[4096];
            for (int n; -1 != (n = link[0].getInputStream().read(bytes)); ) {
                stream.append(new String(bytes, 0, n));
            }
            return null;
        }));
        Thread peer = new Thread(new FutureTask<>(() -> {
            String held = "";
            while (true) {
                Json request = stream.getNextJson();
                // Each new reply is put in front of any held one. If macro.history had id 5 and
                // the next request has id 6, the peer writes reply 6 then reply 5, so the
                // connection must match replies by id and not by order.
                held = String.format("{\"jsonrpc\":\"2.0\",\"id\":%1$d,\"result\":%1$d}", request.getInt("id")) + held;
                // The link closes before any write, so this request never gets a reply.
                if (request.toString().contains("macro.list")) {
                    link[0].close();
                }
                if (!request.toString().contains("macro.history")) {
                    link[0].getOutputStream().write(held.getBytes());
                    held = "";
                }
            }
        }));
        for (Thread thread : new Thread[] { reader, peer }) {
            thread.setDaemon(true);
            thread.start();
        }
        PulseApiConnection connection = new PulseApiConnection().setHost("127.0.0.1");
        connection.connect();
        // 3000 round trips with a send-only macro.history every 50 requests exercise the
        // out-of-order matching many times; each result must equal its own request's id.
        for (int i = 0; i < 3000; i++) {
            if (0 == i % 50) {
                connection.send(new PropertyGet("macro.history"));
            }
            PropertyGet get = new PropertyGet("system.state");
            assertEquals(get.getId(), connection.request(get).getInt("result"));
        }
        // a link closed before the reply ends the wait with none
        assertNull(connection.request(new PropertyGet("macro.list")));
    }
}
