/*
 * Controls a projector over a PulseApiConnection and mirrors its state to the message pump. The
 * constructor connects, retrying every 10 seconds until it succeeds. connectionEstablished then
 * authenticates and, on success, initializeConnection fills _projectorInfo with synchronous reads,
 * posts it and subscribes to property changes. Pushed notifications travel through bytesReceived,
 * messageReceived and processMethod, which merge changed properties into the same _projectorInfo
 * and post an update. The mode methods run a macro and move the dowser, and connectionClosed
 * reconnects on the same 10-second cycle.
 */
package com.valdaza.ibooth.projector;

import com.ralletor.pulse.ProjectorInfo;
import com.ralletor.pulse.api.Authenticate;
import com.ralletor.pulse.api.AuthenticationReceivedEvent;
import com.ralletor.pulse.api.DowserCommand;
import com.ralletor.pulse.api.EnvironmentGetControlBlocks;
import com.ralletor.pulse.api.MacroExecute;
import com.ralletor.pulse.api.PropertyGet;
import com.ralletor.pulse.api.PropertySubscribe;
import com.ralletor.pulse.api.PulseApiConnection;
import com.ralletor.pulse.api.PulseApiConnectionListener;
import com.valdaza.ibooth.AssemblyInfo;
import com.valdaza.ibooth.Config;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.net.BytesReceivedEvent;
import com.dallelor.janoslib.net.MessageReceivedEvent;
import com.dallelor.system.SystemMsg;

import java.util.EventObject;
import java.util.Json;

/**
 * connection to a projector.<br>
 * <p>
 * configuration parameters:<br>
 * projector-ip = {ip address}<br>
 */
public class BarcoSeries4Projector extends ProjectorConnection implements PulseApiConnectionListener {
    private static final String NAME = "BarcoSeries4";

    /**
     * Set once in the constructor and used by the mode and read methods; the listener callbacks
     * instead act on the connection taken from their event.
     */
    private PulseApiConnection _projector;
    /**
     * Accumulated projector state, filled by initializeConnection, the read methods and
     * property.changed notifications, and sent whole by sendProjectorUpdate.
     */
    private final ProjectorInfo _projectorInfo = new ProjectorInfo() ;

    public BarcoSeries4Projector() {
        try {
            _log.info("Projector is " + NAME);
            String hostAddressString = Config.getProjectorIpAddress();
            _log.info("Projector Host is: " + hostAddressString);

            _projector = new PulseApiConnection();
            _projector.setHost(hostAddressString);
            _projector.addConnectionListener(this);
            // Retries forever, 10 seconds apart, so the constructor does not return until connect
            // succeeds; every failure is logged.
            while (true) {
                try {
                    _projector.connect();
                    break;
                }
                catch (Throwable ex) {
                    AppLog.error(ex);
                    Thread.sleep(10000);
                }
            }
        }
        catch (Throwable ex) {
            // Reached only if something before the loop throws or the sleep is interrupted; the
            // object is then left unconnected.
            String connectionInfo = String.format("%s (%s)",
                    NAME, _projector.getConnectionInfo());
            _log.error("unable to connect to " + connectionInfo, ex) ;
        }
    }

    @Override
    public void readLastMacro() {
        _log.info("read last macro");
        try {
            // request waits for the reply. Only its result string is stored and no update is
            // posted, so the value reaches clients with the next sendProjectorUpdate.
            Json response = _projector.request(new PropertyGet("macro.history")) ;
            _projectorInfo.put("macro.history", response.getString("result"));
        }
        catch(Exception ex) {
            _log.error("error reading last macro", ex) ;
        }
    }

    @Override
    public void readShutter() {
        _log.info("read shutter");
        try {
            // Same pattern as readLastMacro: the value is stored but not posted.
            Json response = _projector.request(new PropertyGet("optics.shutter.position")) ;
            _projectorInfo.put("optics.shutter.position", response.getString("result"));
        }
        catch(Exception ex) {
            _log.error("error reading shutter", ex) ;
        }
    }

    @Override
    public void mediaBlock() {
        _log.info("set projector mode: media-block");
        try {
            // The shutter is opened only after the macro has run.
            _projector.request(new MacroExecute(true, "MEDIA_PLAYER_SCOPE")) ;
            _projector.request(new DowserCommand(DowserCommand.OPEN)) ;
        }
        catch(Exception ex) {
            _log.error("error setting media block state", ex) ;
        }
    }

    @Override
    public void event() {
        _log.info("set projector mode: event");
        try {
            // Same order as mediaBlock: the HDMI_A macro runs before the dowser opens.
            _projector.request(new MacroExecute(true, "HDMI_A")) ;
            _projector.request(new DowserCommand(DowserCommand.OPEN)) ;
        }
        catch(Exception ex) {
            _log.error("error setting event state", ex) ;
        }
    }

    @Override
    public void blackOut() {
        _log.info("set projector mode: black out");
        try {
            // Only closes the dowser; the macro last selected stays in effect.
            _projector.request(new DowserCommand(DowserCommand.CLOSED)) ;
        }
        catch(Exception ex) {
            _log.error("error setting blackout state", ex) ;
        }
    }

    @Override
    public void connect() {
    }

    @Override
    public void connectionAttempt(EventObject evt) {
        PulseApiConnection connection = (PulseApiConnection) evt.getSource();
        AppLog.info(String.format("Attempting connection to %s", connection.getConnectionInfo()));
    }

    @Override
    public void connectionEstablished(EventObject evt) {
        PulseApiConnection connection = (PulseApiConnection) evt.getSource();
        AppLog.info(String.format("Connection established to %s", connection.getConnectionInfo()));
        // Credentials come from Config; a false result closes the connection instead of
        // initializing it.
        Json response = connection.request(new Authenticate(Config.getBarcoProjectorUsername(), Config.getBarcoProjectorPassword())) ;
        AppLog.info(String.format("auth response: %s", response.toString()));
        if (response.getBoolean("result")) {
            AppLog.info("connection authenticated");
            initializeConnection(connection);
        }
        else {
            AppLog.info("connection authentication failed");
            connection.close();
        }
    }

    @Override
    public void connectionClosed(EventObject evt) {
        PulseApiConnection connection = (PulseApiConnection) evt.getSource();
        AppLog.info(String.format("Connection lost from %s", connection.getConnectionInfo()));
        // Blocks the calling thread until connect succeeds, waiting 10 seconds before each
        // attempt; errors are logged and the attempt is retried.
        while (true) {
            try {
                Thread.sleep(10000);
                connection.connect();
                break;
            }
            catch (Throwable ex) {
                AppLog.error(ex);
            }
        }
    }

    @Override
    public void bytesReceived(BytesReceivedEvent evt) {
        try {
            // Each received chunk is decoded with the platform default charset and treated as one
            // complete JSON message.
            String asciiData = new String(evt.getBytes(), evt.getOffset(), evt.getLength());
            MessageReceivedEvent mre = new MessageReceivedEvent(evt.getSource(), asciiData);
            messageReceived(mre);
        } catch (Exception ex) {
            AppLog.error("error processing read bytes", ex);
        }
    }

    public void messageReceived(MessageReceivedEvent evt) {
        System.out.println("evt.getMessage: " + evt.getMessage()) ;
        String jsonString = (String) evt.getMessage();
        Json json = new Json(jsonString);
        AppLog.info(String.format("messageReceived: %s", json.toString()));
        // Only messages carrying a method key go on to processMethod; all others are only logged.
        if (json.containsKey("method")) {
            processMethod(json);
        }
    }
    
    private void processMethod(Json json) {
        String methodString = json.getString("method") ;
        AppLog.info(String.format("   method: %s", methodString));
        Json paramsJson = null ;
        if (json.containsKey("params")) {
            // params is optional and paramsJson stays null when it is absent.
            paramsJson = (Json) json.get("params") ;
            AppLog.info(String.format("   params: %s", paramsJson.toString()));
        }
        
        // Only property.changed is handled; other methods are ignored. Each entry of
        // params.property is a Json with a single key, the property name, so an entry
        // {"system.state": v} stores v under system.state. One update is posted per notification,
        // after all entries are merged.
        switch (methodString) {
            case "property.changed":
                Json[] properties = (Json[]) paramsJson.get("property");
                for (Json propertyJson : properties) {
                    String name = propertyJson.keyarray()[0];
                    System.out.println("      " + name + " = " + propertyJson.getString(name)) ;
                    _projectorInfo.put(name, propertyJson.get(name));
                }
                sendProjectorUpdate() ;
                break;
        }
    }
    
    public void sendProjectorUpdate() {
        // The message has the shape {"method":"projector.info.update","projectorinfo":{...}}, is
        // posted under the application id and carries all of _projectorInfo.
        Json infoUpdateJson = new Json() ;
        infoUpdateJson.put("method", "projector.info.update") ;
        infoUpdateJson.put("projectorinfo", _projectorInfo.getJson()) ;
        MessagePumpEngine.postMessage(new SystemMsg(AssemblyInfo.APP_ID, infoUpdateJson.toString())) ;
    }

    @Override
    public void authenticationReceived(AuthenticationReceivedEvent evt) {
    }

    private void initializeConnection(PulseApiConnection connection) {
        // Identity fields and the shutter position are read synchronously first and posted right
        // away, so clients see them before the slower reads below.
        Json response = connection.request(new PropertyGet("system.state")) ;
        _projectorInfo.setState(response.getString("result")) ;
        AppLog.info(String.format("system.state response: %s", response.toString()));

        response = connection.request(new PropertyGet("system.name")) ;
        _projectorInfo.setName(response.getString("result"));

        response = connection.request(new PropertyGet("system.serialnumber")) ;
        _projectorInfo.setSerialNumber(response.getString("result"));

        response = connection.request(new PropertyGet("system.firmwareversion")) ;
        _projectorInfo.setFirmwareVersion(response.getString("result"));

        response = connection.request(new PropertyGet("system.modelname")) ;
        _projectorInfo.setModelName(response.getString("result"));

        response = connection.request(new PropertyGet("optics.shutter.position")) ;
        _projectorInfo.put("optics.shutter.position", response.getString("result"));

        AppLog.info("Projector info: " + _projectorInfo.toString());
        sendProjectorUpdate();

        // These firmware values are only logged, not stored.
        response = connection.request(new PropertyGet("firmware.component.ubootimg.actualversion")) ;
        AppLog.info(String.format("firmware.component.ubootimg.actualversion response: %s", response.toString()));

        response = connection.request(new PropertyGet("firmware.component.ubootimg.displayname")) ;
        AppLog.info(String.format("firmware.component.ubootimg.displayname response: %s", response.toString()));

        response = connection.request(new PropertyGet("firmware.firmwareversion")) ;
        AppLog.info(String.format("firmware.firmwareversion response: %s", response.toString()));

        // Unlike request above, send does not wait for a reply, and nothing in this method stores
        // one.
        connection.send(new PropertyGet("environment.temperature.mainboard.cpu.unit"));
        connection.send(new PropertyGet("illumination.state"));
        connection.send(new PropertyGet("illumination.sources.laser.power"));
        connection.send(new PropertyGet("illumination.sources.laser.actualpower"));
        connection.send(new PropertyGet("statistics.operating.laseron.value"));
        connection.send(new PropertyGet("statistics.operating.laserstrikes.value"));
        connection.send(new PropertyGet("optics.shutter.position"));
        connection.send(new PropertyGet("macro.list"));
        connection.send(new PropertyGet("macro.history"));
        
        // Control-block readings for each category are stored under plural keys, then a second
        // full update is posted.
        response = connection.request(new EnvironmentGetControlBlocks("Temperature")) ;
        _projectorInfo.put("temperatures", response.get("result"));
        response = connection.request(new EnvironmentGetControlBlocks("Speed")) ;
        _projectorInfo.put("speeds", response.get("result"));
        response = connection.request(new EnvironmentGetControlBlocks("Voltage")) ;
        _projectorInfo.put("voltages", response.get("result"));
        response = connection.request(new EnvironmentGetControlBlocks("Current")) ;
        _projectorInfo.put("currents", response.get("result"));
        response = connection.request(new EnvironmentGetControlBlocks("Power")) ;
        _projectorInfo.put("powers", response.get("result"));

        AppLog.info("Projector info: " + _projectorInfo.toString());
        sendProjectorUpdate();

        // Subscriptions are sent last, after the initial reads; from then on, changes to these
        // properties arrive as property.changed and are merged by processMethod.
        connection.send(new PropertySubscribe(new String[] {
            "system.state",
            "optics.shutter.position",
            "macro.list",
            "macro.history",
        })) ;
        connection.send(new PropertySubscribe(new String[] {
            "statistics.projector.value",
            "statistics.projectoron.value",
            "statistics.projectoruptime.value",
        })) ;
        connection.send(new PropertySubscribe(new String[] {
            "image.window.main.source",
        })) ;
    }

}
