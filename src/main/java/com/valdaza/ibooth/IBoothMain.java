/*
 * Starts the booth controller and keeps it running. main sets up the application, then init reads
 * configuration, starts whichever sound, projector and media-block connections are configured,
 * registers the web command handlers with the message pump, starts the lighting, temperature and
 * ASCII command services, and posts a first status. loop then runs forever on the main thread,
 * sending a QUERY_ALL UDP datagram one minute after start and every five minutes after that.
 * Device callbacks and init share one status Json through the synchronized reportStatus, which
 * they reach through getInstance.
 */
package com.valdaza.ibooth;

import com.valdaza.ibooth.mediablock.MediaBlockConnection;
import com.valdaza.ibooth.projector.ProjectorConnection;
import com.valdaza.ibooth.soundprocessor.SoundProcessorConnection;
import com.valdaza.ibooth.webhandlers.GetConfigEventHandler;
import com.valdaza.ibooth.webhandlers.GetStatusEventHandler;
import com.valdaza.ibooth.webhandlers.LightsSetEventHandler;
import com.valdaza.ibooth.webhandlers.MediaBlockControlHandler;
import com.valdaza.ibooth.webhandlers.ProjectorSetEventHandler;
import com.valdaza.ibooth.webhandlers.RebootEventHandler;
import com.valdaza.ibooth.webhandlers.SaveConfigHandler;
import com.valdaza.ibooth.webhandlers.SetAuditoriumNumberHandler;
import com.valdaza.ibooth.webhandlers.SoundSetEventHandler;
import com.valdaza.ibooth.webhandlers.StatusUpdateMessage;
import com.lanlarex.janoslib.iolog.DigitalOutputsIoLogMonitor;
import com.lanlarex.janoslib.messagepump.MessagePumpAppHandler;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.system.UnitConfig;
import com.dallelor.system.ArrayUtils;
import com.dallelor.system.Debug;
import com.dallelor.system.Network;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Json;

public class IBoothMain {

    /**
     * Created when the class is initialized, so the field initializers below (lighting monitor,
     * command server, status Json) run before Application.init in main.
     */
    private static final IBoothMain INSTANCE = new IBoothMain();
    private final LightingMonitor _lightingMonitor = new LightingMonitor();
    private final AsciiCommandServer _asciiProtocol = new AsciiCommandServer();
    private final Json _statusJson = new Json();
    /**
     * These three stay null when the configured device type yields no device; the handlers built
     * in init receive them as they are, null included.
     */
    private SoundProcessorConnection _soundProcessorConnection;
    private ProjectorConnection _projectorConnection;
    private MediaBlockConnection _mediaBlockConnection;

    public static void main(String[] args) throws InterruptedException {
        // Application.init must come first: MediaBlockConnection builds its log file name from
        // Application.getAppName when that class is first loaded during init.
        Application.init(new AssemblyInfo());
        INSTANCE.init();
        INSTANCE.loop();
    }

    public static IBoothMain getInstance() {
        return INSTANCE;
    }

    public void init() {
        // Must run before any getConfiguredDevice call, since each factory reads its device type
        // from Config.
        Config.init();
        _soundProcessorConnection = SoundProcessorConnection.getConfiguredDevice();
        if (null != _soundProcessorConnection) {
            _soundProcessorConnection.start();
        }
        _projectorConnection = ProjectorConnection.getConfiguredDevice();
        if (null != _projectorConnection) {
            _projectorConnection.start();
        }
        _mediaBlockConnection = MediaBlockConnection.getConfiguredDevice();
        if (null != _mediaBlockConnection) {
            _mediaBlockConnection.start();
        }
        
        AppLog.info("add web page listener");
        // Each command string maps to one handler, and all of them are added before
        // MessagePumpEngine.start below.
        MessagePumpAppHandler appListener = new MessagePumpAppHandler(AssemblyInfo.APP_ID)
                .addCommandListener("status.get", new GetStatusEventHandler())
                .addCommandListener("lights.set", new LightsSetEventHandler())
                .addCommandListener("sound.set", new SoundSetEventHandler(_soundProcessorConnection))
                .addCommandListener("projector.set", new ProjectorSetEventHandler(_projectorConnection))
                .addCommandListener("mediablock.control", new MediaBlockControlHandler(_mediaBlockConnection))
                .addCommandListener("config.get", new GetConfigEventHandler())
                .addCommandListener("config.setauditoriumnumber", new SetAuditoriumNumberHandler())
                .addCommandListener("config.save", new SaveConfigHandler())
                .addCommandListener("reboot.execute", new RebootEventHandler())
                ;
        MessagePumpEngine.addListener(appListener);
        MessagePumpEngine.start();
        
        DigitalOutputsIoLogMonitor digitalOutputsIoLogMonitor = new DigitalOutputsIoLogMonitor();
        // Lighting state read by reportStatus comes from this monitor, which is fed by the
        // digital-output events.
        digitalOutputsIoLogMonitor.addIoLogEventListener(_lightingMonitor);
        digitalOutputsIoLogMonitor.start();
        BoothTemperature.start();
        
        _asciiProtocol.start();
        
        // Name and AuditoriumNumber are put only here, once; reportStatus adds the changing keys
        // on every call.
        _statusJson.put("Name", UnitConfig.getHostname());
        _statusJson.put("AuditoriumNumber", Config.getAuditoriumNumber());

        // Posts a first status so clients have values before any device reports a change.
        reportStatus() ;

    }

    public void loop() throws InterruptedException {
        // The first query goes out 60 s after start and each later one 300000 ms after the
        // previous one, so a start at t=0 gives sends at 60 s, 360 s and 660 s.
        long nextQueryTime = System.currentTimeMillis();
        nextQueryTime += 60000L;
        
        while (true) {
            // The one-second sleep sets the timing resolution: a send fires within about a second
            // of its scheduled time.
            Thread.sleep(1000);
            if (System.currentTimeMillis() >= nextQueryTime) {
                // Counting from the scheduled time rather than from now keeps the five-minute
                // spacing from drifting by the sleep overhead.
                nextQueryTime += 300000;
                sendQueryAll() ;
            }
        }
    }
    
    private void sendQueryAll() {
        try {
            AppLog.info("Waiting for network");
            // Blocks the main loop, polling each second, until the network is up; an interrupt
            // lands in the catch below.
            while (!Network.isActive()) {
                Thread.sleep(1000);
            }
            AppLog.info("Network is active");
            // Packet layout: a 2-byte total length at offset 0, a 4-byte request id (-1) at offset
            // 2, a 2-byte command length (9) at offset 6, and the 9 ASCII bytes of QUERY_ALL at
            // offsets 8 to 16, so 2 + 4 + 2 + 9 = 17 fills it exactly.
            short PACKET_LENGTH = 17;
            short COMMAND_LENGTH = 9;
            short REQUESTID = -1;
            byte[] sendBytes = new byte[PACKET_LENGTH];
            ArrayUtils.setShort(sendBytes, 0, PACKET_LENGTH);
            ArrayUtils.setInt(sendBytes, 2, REQUESTID);
            ArrayUtils.setShort(sendBytes, 6, COMMAND_LENGTH);
            final String commandStr = "QUERY_ALL";
            ArrayUtils.arraycopy(commandStr.getBytes(), 0, sendBytes, 8, commandStr.length());

            Debug.dump(sendBytes);

            // The socket is closed on failure too.
            try (DatagramSocket clientSocket = new DatagramSocket()) {
                // The default, a limited broadcast, reaches only the local subnet. Any exception is
                // logged, and the next attempt comes on the next interval.
                InetAddress IPAddress = InetAddress.getByName(Config.getQueryAllAddress());
                int port = 4444;
                DatagramPacket sendPacket = new DatagramPacket(sendBytes, sendBytes.length, IPAddress, port);
                clientSocket.send(sendPacket);
            }
        }
        catch (Exception ex) {
            AppLog.error("error sending query all", ex);
        }
    }

    /**
     * Keys are only added, never removed, so Volume, Muted and ShowType are absent when their
     * device is not configured. This is called from device callbacks as well as from init, one
     * at a time, so the last status posted holds the latest values.
     */
    public synchronized void reportStatus() {
        // Each call re-reads lights, volume, mute, temperature, humidity and show type,
        // overwriting the previous values in the shared Json.
        _statusJson.put("Lights", _lightingMonitor.getLightStatus()) ;
        if (null != _soundProcessorConnection) {
            _statusJson.put("Volume", _soundProcessorConnection.getMainVolume()) ;
            _statusJson.put("Muted", _soundProcessorConnection.isMuted()) ;
        }
        _statusJson.put("Temperature", BoothTemperature.getTemperature());
        _statusJson.put("Humidity", BoothTemperature.getHumidity());
        if (null != _projectorConnection) {
            _statusJson.put("ShowType", _projectorConnection.getShowType()) ;
        }
        // The same _statusJson is wrapped each time, so the message carries every key put so far,
        // including Name and AuditoriumNumber from init.
        StatusUpdateMessage message = new StatusUpdateMessage(_statusJson) ;
        MessagePumpEngine.postMessage(message.build()) ;
    }
}
