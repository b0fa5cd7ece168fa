/*
 * Runs the whole application in one JVM and talks to it the way the web page does. start() points
 * the registry at a fresh temporary file, sets the command port, swaps standard input for a pipe
 * the tests write into, captures standard output, and then initialises the application and
 * IBoothMain. Each test types "1800 <json>" lines into the pipe, and Pump finds the app's answers
 * as "1800 {...}" lines in the captured output. All tests share one app instance, one registry
 * file and one output buffer, so each test searches only from a mark taken before it writes.
 */
package com.valdaza.ibooth;

import com.dallelor.janoslib.system.Application;
import com.dallelor.system.JANOS;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Json;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The program as IBoothMain joins it, with web page messages typed into the stand-in pump.
 */
public class IBoothMainTest {
    /**
     * Prefix of every registry key the app reads; tests set keys under it to change the app's
     * behaviour while it runs.
     */
    private static final String APPDATA = "AppData/ibooth/";
    /**
     * Everything printed since start(); shared by all tests, which search it from their own marks.
     */
    private static StringBuffer OUTPUT;
    private static PrintStream Input;

    @BeforeClass
    public static void start() throws Exception {
        // Must come before any registry access, because the registry file path is read from this
        // property; the new file is empty, so every setting starts absent.
        System.setProperty("janos.registry", File.createTempFile("registry", ".txt").getPath());
        // Set before init; the socket test connects to port 9901.
        JANOS.setRegistryString(APPDATA + "AsciiCommandServerPort", "9901");
        PipedOutputStream pipe = new PipedOutputStream();
        // Has to happen before the app first reads messages, since the message pump builds its
        // reader on System.in only once, on first use, and keeps it.
        System.setIn(new PipedInputStream(pipe));
        // Auto-flush makes each println reach the pipe at once, so a typed command is never left
        // sitting in a buffer.
        Input = new PrintStream(pipe, true);
        // Captured before init so that posted messages and console commands printed by the app all
        // land in OUTPUT; StringBuffer's methods are synchronized, so tests can search it while
        // app threads append.
        OUTPUT = StandardOutput.capture();
        Application.init(new AssemblyInfo());
        IBoothMain.getInstance().init();
    }

    /**
     * Reads what the app posts. Methods naming java.util.Json stay out of the test class itself:
     * surefire inspects its methods in a JVM that has no stand-in.
     */
    private static class Pump {
        /**
         * Types the command and returns the JSON of the next message the app posts.
         */
        static Json send(String json) throws InterruptedException {
            // Output printed before this point is skipped, so an earlier answer is never mistaken
            // for this one.
            int mark = OUTPUT.length();
            // The pump takes the leading number as the message type and the rest of the line as
            // its text.
            Input.println("1800 " + json);
            return nextPosted(mark, 5000);
        }

        static Json nextPosted(int mark, long timeout) throws InterruptedException {
            // Polls every 20 ms until the timeout runs out.
            for (long end = System.currentTimeMillis() + timeout; System.currentTimeMillis() < end; Thread.sleep(20)) {
                // Searching from mark - 1 still finds a line that begins exactly at the mark,
                // since its preceding newline sits at mark - 1.
                int start = OUTPUT.indexOf("\n1800 {", mark - 1);
                // A match counts only once its closing newline is there, so a half-printed line is
                // never parsed.
                int stop = -1 == start ? -1 : OUTPUT.indexOf("\n", start + 1);
                if (-1 != stop) {
                    // start + 6 skips the "\n1800 " prefix and keeps the "{"; trim drops a
                    // trailing '\r'. For "\n1800 {\"a\":1}\n" this gives {"a":1}.
                    return new Json(OUTPUT.substring(start + 6, stop).trim());
                }
            }
            // On timeout the caller gets null, and its next call on the result fails the test.
            return null;
        }
    }

    @Test
    public void statusGetAnswersWithTheStatus() throws Exception {
        Json message = Pump.send("{\"Message\":\"status.get\"}");
        assertEquals("status.update", message.getString("Message"));
        Json data = (Json) message.get("Data");
        for (String key : new String[] { "Name", "AuditoriumNumber", "Lights", "Temperature", "Humidity" }) {
            assertTrue(key, data.containsKey(key));
        }
        // The fresh registry holds no sensor reading, and the status reports temperature as -999.
        assertEquals(-999, data.getInt("Temperature"));
    }

    @Test
    public void configCommandsStoreTheSettingsAndAnswer() throws Exception {
        // With no settings stored, config.get reports the projector type as "none".
        Json config = (Json) Pump.send("{\"Message\":\"config.get\"}").get("Config");
        assertEquals("none", config.getString("ProjectorType"));

        Json message = Pump.send("{\"Message\":\"config.setauditoriumnumber\",\"AuditoriumNumber\":7}");
        assertEquals(7, ((Json) message.get("Config")).getInt("AuditoriumNumber"));
        // Properties stores the full key with its AppData/ibooth/ path, so contains matches on the
        // end of the stored line.
        assertTrue(Files.readString(new File(System.getProperty("janos.registry")).toPath()).contains("AuditoriumNumber=7"));

        // Full config with the sound processor address left as %s, so the same text can be sent
        // with different addresses.
        String save = "{\"Message\":\"config.save\",\"Config\":{\"ProjectorType\":\"none\",\"ProjectorIpAddress\":\"0.0.0.0\","
                + "\"MediaBlockType\":\"none\",\"MediaBlockIpAddress\":\"0.0.0.0\",\"SoundProcessorType\":\"none\","
                + "\"SoundProcessorIpAddress\":\"%s\"}}";
        message = Pump.send(String.format(save, "10.0.0.9"));
        // The first save that changes an address answers with RebootNeeded true.
        assertTrue(message.getBoolean("RebootNeeded"));
        assertEquals("10.0.0.9", Config.getSoundProcessorIpAddress());
        // Saving the same values again leaves RebootNeeded out of the answer.
        assertFalse(Pump.send(String.format(save, "10.0.0.9")).containsKey("RebootNeeded"));

        // a config.save lacking a key posts nothing, so the next message is the status
        int mark = OUTPUT.length();
        // Typed without waiting: if it posted anything, that would be the first 1800 line after
        // the mark.
        Input.println("1800 {\"Message\":\"config.save\",\"Config\":{\"ProjectorType\":\"none\"}}");
        assertEquals("status.update", Pump.send("{\"Message\":\"status.get\"}").getString("Message"));
        // Messages are handled in order, so if the first line after the mark is the status answer,
        // the incomplete save posted nothing.
        assertEquals("status.update", Pump.nextPosted(mark, 100).getString("Message"));
    }

    @Test
    public void rebootRunsTheConsoleCommandAndUnknownCommandsAreIgnored() throws Exception {
        int mark = OUTPUT.length();
        Input.println("1800 {\"Message\":\"no.such.command\"}");
        Input.println("1800 {\"Message\":\"reboot.execute\"}");
        // Waits up to 5 s for the console command to be printed.
        for (long end = System.currentTimeMillis() + 5000; -1 == OUTPUT.indexOf("reboot -f", mark)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(OUTPUT.substring(mark).contains("\nreboot -f"));
        // Neither the unknown command nor reboot.execute posted any answer after the mark.
        assertEquals(-1, OUTPUT.indexOf("\n1800 ", mark));
    }

    @Test
    public void lightsSetPulsesItsOutputAndTheStatusNamesTheLevel() throws Exception {
        // With start channel 3, trailer drives 0x10 and feature 0x20, as the log checks below
        // show.
        JANOS.setRegistryString(APPDATA + "LightingStartChannel", "3");
        // Later checks compare only log entries added after this point.
        int first = JANOS.getOutputLog(0).length;
        Json message = Pump.send("{\"Message\":\"lights.set\",\"Level\":\"trailer\"}");
        assertEquals("trailer", ((Json) message.get("Data")).getString("Lights"));
        // Just after the answer, the log holds only the raised output; the pulse has not ended
        // yet.
        assertArrayEquals(new int[] { 0x10 }, JANOS.getOutputLog(first));
        // Gives the pulse time to end so that the drop back to 0 is logged.
        Thread.sleep(800);
        assertArrayEquals(new int[] { 0x10, 0 }, JANOS.getOutputLog(first));
        assertEquals("trailer", ((Json) Pump.send("{\"Message\":\"status.get\"}").get("Data")).getString("Lights"));

        // With pulse duration 0, the feature output stays set: the log ends at 0x20 with no return
        // to 0.
        JANOS.setRegistryString(APPDATA + "LightingPulseDuration", "0");
        message = Pump.send("{\"Message\":\"lights.set\",\"Level\":\"feature\"}");
        assertEquals("feature", ((Json) message.get("Data")).getString("Lights"));
        // Typed without waiting; since the status below is answered after these two lines, it
        // shows that neither "dim" nor a lights.set without Level changed the lights or the
        // outputs.
        Input.println("1800 {\"Message\":\"lights.set\",\"Level\":\"dim\"}");
        Input.println("1800 {\"Message\":\"lights.set\"}");
        assertEquals("feature", ((Json) Pump.send("{\"Message\":\"status.get\"}").get("Data")).getString("Lights"));
        assertArrayEquals(new int[] { 0x10, 0, 0x20 }, JANOS.getOutputLog(first));
    }

    @Test
    public void asciiCommandPortLogsEveryLineOfEachClient() throws Exception {
        // The file is deleted first so that lines from an earlier run cannot satisfy the checks.
        File log = new File("/ibooth_AsciiCommandClient.log");
        log.delete();
        try (Socket a = new Socket("127.0.0.1", 9901); Socket b = new Socket("127.0.0.1", 9901)) {
            // Client a sends half a line, client b sends two whole lines, and then a finishes its
            // line; the log must show each client's text joined into its own lines.
            a.getOutputStream().write("first ha".getBytes());
            b.getOutputStream().write("second\nthird\n".getBytes());
            Thread.sleep(100);
            a.getOutputStream().write("lf\n".getBytes());
            String text = "";
            // Polls the log every 200 ms for up to 15 s, until a's joined line appears.
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                    && !text.contains("received: first half"); Thread.sleep(200)) {
                text = log.exists() ? Files.readString(log.toPath()) : "";
            }
            for (String line : new String[] { "first half", "second", "third" }) {
                // Each received line is logged with a CRLF ending.
                assertTrue(line, text.contains("command client received: " + line + "\r\n"));
            }
        }
    }

    @Test
    public void queryAllReachesTheConfiguredAddress() throws Exception {
        JANOS.setRegistryString(APPDATA + "QueryAllAddress", "127.0.0.1");
        // Bound before the send so the datagram cannot arrive before the socket exists.
        try (DatagramSocket socket = new DatagramSocket(4444, InetAddress.getByName("127.0.0.1"))) {
            // A missing datagram makes receive throw after 5 s instead of blocking forever.
            socket.setSoTimeout(5000);
            // sendQueryAll is private, so it is reached through reflection.
            Method sendQueryAll = IBoothMain.class.getDeclaredMethod("sendQueryAll");
            sendQueryAll.setAccessible(true);
            sendQueryAll.invoke(IBoothMain.getInstance());
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            socket.receive(packet);
            byte[] expected = { 0, 17, -1, -1, -1, -1, 0, 9, 'Q', 'U', 'E', 'R', 'Y', '_', 'A', 'L', 'L' };
            // Only the bytes actually received are compared, not the whole 64-byte buffer.
            assertArrayEquals(expected, Arrays.copyOf(packet.getData(), packet.getLength()));
        }
    }
}
