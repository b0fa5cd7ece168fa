/*
 * Base class for projector drivers. The static factory picks a concrete subclass from the
 * configured projector type string. `start()` then runs the instance on a background thread whose
 * loop polls `readLastMacro` and `readShutter` every five seconds. Subclasses store the raw show
 * type in `_showType`, and `getShowType` turns known raw values into display labels through a
 * static table.
 */
package com.valdaza.ibooth.projector;

import com.valdaza.ibooth.Config;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

import java.util.Hashtable;

public abstract class ProjectorConnection implements Runnable {
    protected static final Logger _log =
            FileLog.getLog( new LogOptions( String.format( "/%s_Projector.log", Application.getAppName() ) ) );

    /**
     * Maps raw show-type identifiers to display labels; a key not in the table is passed through
     * unchanged by `getShowType`.
     */
    private static final Hashtable<String,String> TRANSLATION_TABLE;
    static {
        TRANSLATION_TABLE = new Hashtable<String,String>();
        TRANSLATION_TABLE.put("MEDIA_PLAYER_FLAT", "FLAT");
        TRANSLATION_TABLE.put("MEDIA_PLAYER_SCOPE", "SCOPE");
        TRANSLATION_TABLE.put("3D_MEDIA_PLAYER_FLAT", "3D FLAT");
        TRANSLATION_TABLE.put("3D_MEDIA_PLAYER_SCOPE", "3D SCOPE");
        TRANSLATION_TABLE.put("HDMI_A", "HDMI A");
        TRANSLATION_TABLE.put("HDMI_B", "HDMI B");
    }

    /**
     * Holds "none" until a subclass assigns a value; it is read only through `getShowType`.
     */
    protected String _showType = "none";

	private Thread _thread = null;

	/**
	 * Returns null both for "none" (an exact, case-sensitive match) and for an unrecognized type,
	 * so callers must check for null. The other names are compared ignoring case, so "barco series
	 * 4" also yields a `BarcoSeries4Projector`.
	 */
	public static ProjectorConnection getConfiguredDevice() {
        String projectorType = Config.getProjectorType();
		if ( "none".equals( projectorType ) ) return null;

		if ( "Barco DP4K-BLP".equalsIgnoreCase(projectorType) ) {
			return new DP4KBLPProjector();
        } else if ( "Barco Series 4".equalsIgnoreCase(projectorType) ) {
            return new BarcoSeries4Projector();
        } else {
			AppLog.error( "unknonwn projector type" );
			_log.error( "unknonwn projector type" );
			return null;
		}
	}

	public void start( ) {
		// Only the first call creates a thread, so each instance runs at most one poll loop. The
		// thread is a daemon, so it does not keep the JVM alive.
		if ( null == _thread ) {
            _log.info( "starting " + getClass().getName() );

            _thread = new Thread( this );
            _thread.setName( getClass().getName() );
            _thread.setDaemon( true );
            _thread.start();
        }
	}

    /**
     * For example, "3D_MEDIA_PLAYER_SCOPE" becomes "3D SCOPE", while the initial "none" is
     * returned as it is.
     */
    public String getShowType( ) {
        if ( TRANSLATION_TABLE.containsKey(_showType) ) {
            return TRANSLATION_TABLE.get(_showType);
        } else {
            return _showType;
        }
    }

	public abstract void connect( ) ;
    public abstract void mediaBlock( ) ;
	public abstract void event( ) ;
	public abstract void blackOut( ) ;
    public abstract void readLastMacro( ) ;
    public abstract void readShutter( ) ;

	public void run() {
		while ( true ) {
            try {
                readLastMacro();
                readShutter();
            } catch ( Throwable ex ) {
                _log.error( ex );
            }

            // An interrupt only cuts the current wait short; the loop continues.
            try { Thread.sleep( 5000 ); } catch ( InterruptedException ex ) { /* squish */ }
		}
	}
}
