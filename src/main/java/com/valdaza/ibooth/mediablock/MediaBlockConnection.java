/*
 * Picks the configured media-block device and defines what such a device must do: the static
 * factory returns a Barco instance or null, and subclasses provide play, pause and rewind.
 */
package com.valdaza.ibooth.mediablock;

import com.valdaza.ibooth.Config;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

/**
 * connection to a media block.
 */
public abstract class MediaBlockConnection implements Runnable {
    /**
     * "none" must match exactly and returns null without logging; "Barco" matches in any letter
     * case; any other value is logged to both logs and also returns null.
     */
    public static MediaBlockConnection getConfiguredDevice() {
        String mediaBlockType = Config.getMediaBlockType();
        if ("none".equals(mediaBlockType)) {
            return null;
        }
        if ("Barco".equalsIgnoreCase(mediaBlockType)) {
            return new Barco();
        }
        AppLog.error("unknonwn media block type");
        _log.error("unknonwn media block type");
        return null;
    }

    /**
     * One log file per application, named from Application.getAppName, so Application.init must
     * have run before this class loads.
     */
    protected static final Logger _log = FileLog.getLog(new LogOptions(String.format("/%s_MediaBlock.log", Application.getAppName())));

    protected String _showType = "none" ;

    private Thread _thread = null;

    public void start() {
    }
    
    public abstract void play() ;
    public abstract void pause() ;
    public abstract void rewind(int minutes) ;
    
    @Override
    public void run() {
    }
}
