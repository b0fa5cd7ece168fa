package com.valdaza.ibooth;

import com.dallelor.janoslib.system.Application;
import com.dallelor.system.JANOS;
import com.valdaza.ibooth.mediablock.MediaBlockConnection;
import com.valdaza.ibooth.projector.ProjectorConnection;
import com.valdaza.ibooth.soundprocessor.SoundProcessorConnection;
import com.valdaza.ibooth.webhandlers.MediaBlockControlHandler;
import com.valdaza.ibooth.webhandlers.ProjectorSetEventHandler;
import com.valdaza.ibooth.webhandlers.SoundSetEventHandler;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Json;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each device driver as IBoothMain joins it, against a loopback peer answering as the device.
 */
public class DeviceConnectionTest {
    private static final String APPDATA = "AppData/ibooth/";
    private static StringBuffer OUTPUT;
    /** accepted links stay open, so a driver done with stays connected and cannot reach a later peer */
    private static final List<Socket> LINKS = new ArrayList<>();

    @BeforeClass
    public static void setUp() throws Exception {
        File registry = File.createTempFile("registry", ".txt");
        registry.deleteOnExit();
        System.setProperty("janos.registry", registry.getPath());
        Application.init(new AssemblyInfo());
        for (String device : new String[] { "SoundProcessor", "Projector", "MediaBlock" }) {
            JANOS.setRegistryString(APPDATA + device + "IpAddress", "127.0.0.1");
        }
        OUTPUT = StandardOutput.capture();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        for (Socket link : LINKS) {
            link.close();
        }
    }

    @Test(timeout = 30000)
    public void apxAuroMax() throws Throwable {
        sound("Barco APX AuroMax", 59987, "\n", "@audio.presets\n", "@audio.", "", "audio.", "@audio.fader 68", "@audio.fader 62");
    }

    @Test(timeout = 30000)
    public void dolbyCP750() throws Throwable {
        sound("Dolby CP750", 61408, "\r\n", "", "cp750.sys.", " ?", "cp750.sys.", "cp750.sys.fader 68", "cp750.sys.fader 62");
    }

    @Test(timeout = 30000)
    public void dolbyCP850() throws Throwable {
        sound("Dolby CP850", 61408, "\r\n", "", "sys.", " ?", "sys.", "sys.fader 68", "sys.fader 62");
    }

    @Test(timeout = 30000)
    public void dolbyCP950() throws Throwable {
        sound("Dolby CP950", 61408, "\r\n", "", "sys.", " ?", "sys.", "ctrl.fader_delta 3", "ctrl.fader_delta -3");
    }

    /**
     * The poll's queries, the replies (split across two writes) as Muted and Volume with a status
     * update each, then mute, un-mute, up and down from the web page; a volume change un-mutes.
     */
    private void sound(String type, int port, String eol, String greeting, String command, String query, String reply,
            String up, String down) throws Throwable {
        JANOS.setRegistryString(APPDATA + "SoundProcessorType", type);
        try (ServerSocket server = server(port)) {
            SoundProcessorConnection device = SoundProcessorConnection.getConfiguredDevice();
            Socket link = accept(server);
            expect(link, greeting);
            device.sendIsMutedRequest();
            device.sendMainVolumeRequest();
            expect(link, command + "mute" + query + eol + command + "fader" + query + eol);

            int updates = statusUpdates();
            String replies = reply + "mute 1" + eol + reply + "fader 65" + eol;
            write(link, replies.substring(0, 5));
            Thread.sleep(100);
            write(link, replies.substring(5));
            waitFor(() -> statusUpdates() == updates + 2);
            assertEquals(updates + 2, statusUpdates());
            assertTrue(device.isMuted());
            assertEquals(6.5, device.getMainVolume(), 0);

            SoundSetEventHandler handler = new SoundSetEventHandler(device);
            for (String level : new String[] { "mute", "un-mute", "up", "down" }) {
                handler.applicationMessageReceived(new Json("{\"Level\":\"" + level + "\"}"));
            }
            String unmute = command + "mute 0" + eol;
            expect(link, command + "mute 1" + eol + unmute + up + eol + unmute + down + eol + unmute);
        }
    }

    @Test(timeout = 30000)
    public void dp4kBlpFramesAndShowType() throws Exception {
        JANOS.setRegistryString(APPDATA + "ProjectorType", "Barco DP4K-BLP");
        try (ServerSocket server = server(43728)) {
            ProjectorConnection projector = ProjectorConnection.getConfiguredDevice();
            Socket link = accept(server);
            projector.readLastMacro();
            projector.readShutter();
            expect(link, "\u00fe\u0000\u00e8\u0001\u00e9\u00ff\u00fe\u0000!Bc\u00ff");

            ProjectorSetEventHandler handler = new ProjectorSetEventHandler(projector);
            for (String level : new String[] { "media-block", "event", "black-out" }) {
                handler.applicationMessageReceived(new Json("{\"Level\":\"" + level + "\"}"));
            }
            String shutterOpen = "\u00fe\u0000\"B\u0000d\u00ff";
            expect(link, "\u00fe\u0000\u00e8\u0081MEDIA_PLAYER_SCOPE\u0000\u00ce\u00ff" + shutterOpen
                    + "\u00fe\u0000\u00e8\u0081HDMI_A\u0000+\u00ff" + shutterOpen + "\u00fe\u0000#B\u0000e\u00ff");

            int updates = statusUpdates();
            write(link, "\u00fe\u0000\u00e8\u0001MEDIA_PLAYER_FLAT\u0000\u00fb\u00ff");
            waitFor(() -> statusUpdates() == updates + 1);
            assertEquals(updates + 1, statusUpdates());
            assertEquals("FLAT", projector.getShowType());
        }
    }

    /**
     * The media block is absent at first, comes, goes and comes back; the program reaches it each
     * time it is there.
     */
    @Test(timeout = 40000)
    public void mediaBlockLinesAndReconnect() throws Exception {
        JANOS.setRegistryString(APPDATA + "MediaBlockType", "Barco");
        MediaBlockControlHandler handler = new MediaBlockControlHandler(MediaBlockConnection.getConfiguredDevice());
        handler.applicationMessageReceived(new Json("{\"Level\":\"play\"}"));
        // its first try finds no one
        Thread.sleep(500);
        try (ServerSocket server = server(43744)) {
            Socket link = accept(server);
            handler.applicationMessageReceived(new Json("{\"Level\":\"play\"}"));
            handler.applicationMessageReceived(new Json("{\"Level\":\"pause\"}"));
            handler.applicationMessageReceived(new Json("{\"Level\":\"rewind\",\"Seconds\":30}"));
            expect(link, "play\r\npause\r\nrewind 30\r\n");

            link.close();
            Thread.sleep(300);
            handler.applicationMessageReceived(new Json("{\"Level\":\"pause\"}"));
            link = accept(server);
            handler.applicationMessageReceived(new Json("{\"Level\":\"rewind\",\"Seconds\":5}"));
            expect(link, "rewind 5\r\n");
        }
    }

    private static ServerSocket server(int port) throws Exception {
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        server.setSoTimeout(15000);
        return server;
    }

    private static Socket accept(ServerSocket server) throws Exception {
        Socket link = server.accept();
        LINKS.add(link);
        link.setSoTimeout(5000);
        // the driver's side takes the link a moment after the peer accepts it
        Thread.sleep(300);
        return link;
    }

    private static void write(Socket link, String bytes) throws Exception {
        link.getOutputStream().write(bytes.getBytes(ISO_8859_1));
        link.getOutputStream().flush();
    }

    private static void expect(Socket link, String bytes) throws Exception {
        byte[] received = link.getInputStream().readNBytes(bytes.getBytes(ISO_8859_1).length);
        assertEquals(bytes, new String(received, ISO_8859_1));
    }

    private static int statusUpdates() {
        return OUTPUT.toString().split("\"status.update\"", -1).length - 1;
    }

    /** at most 5 s */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
