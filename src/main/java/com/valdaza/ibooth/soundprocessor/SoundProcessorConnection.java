/*
 * Serves as the base for sound processor connections. A factory picks the subclass named in the
 * configuration, and start() launches a daemon thread that polls the device every five seconds.
 * Subclasses implement the commands and the two state requests, and they store replies in the
 * shared mute and volume fields that the getters return.
 */
package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

public abstract class SoundProcessorConnection implements Runnable
{
	protected static final Logger _log = FileLog.getLog(new LogOptions(String.format("/%s_SoundProcessor.log", Application.getAppName())).setMaxFileSizeInKb(64));

	protected boolean _isMuted = false;
	/**
	 * Stays -1 until a subclass stores a volume reading.
	 */
	protected double _mainVolume = -1;
	
	private Thread _thread = null;
	
	public static SoundProcessorConnection getConfiguredDevice()
	{
		String soundProcessorType = Config.getSoundProcessorType();
		
		// Only this check is case-sensitive, while the others ignore case. Null is returned both
		// for "none" and for any unknown type, so callers must handle null.
		if ("none".equals(soundProcessorType))
		{
			return null;
		}
		else if ("Barco APX AuroMax".equalsIgnoreCase(soundProcessorType))
		{
			return new APXAuroMaxSoundProcessor();
		}
		else if ("Dolby CP750".equalsIgnoreCase(soundProcessorType))
		{
			return new DolbyCP750SoundProcessor();
		}
		else if ("Dolby CP850".equalsIgnoreCase(soundProcessorType))
		{
			return new DolbyCP850SoundProcessor();
		}
		else if ("Dolby CP950".equalsIgnoreCase(soundProcessorType))
		{
			return new DolbyCP950SoundProcessor();
		}
		else
		{
			AppLog.error("unknonwn sound processor type");
			_log.error("unknonwn sound processor type");
			return null;
		}
	}
	
	public void start()
	{
		// Calling start() again does nothing, and the daemon flag keeps this thread from holding
		// the process open.
		if (null == _thread)
		{
			_thread = new Thread(this);
			_thread.setName(this.getClass().getName());
			_thread.setDaemon(true);
			_thread.start();
		}
	}
	
	public abstract void mute();
	public abstract void unmute();
	public abstract void up();
	public abstract void down();

	public abstract void sendIsMutedRequest() throws Throwable;
	public abstract void sendMainVolumeRequest() throws Throwable;

	@Override
	public void run()
	{
		while(true)
		{
			try
			{
				// If the mute request throws, the volume request is skipped for that round. The
				// error is logged and polling continues.
				sendIsMutedRequest();
				sendMainVolumeRequest();
			}
			catch(Throwable ex)
			{
				_log.error(ex);
			}
			
			// Interrupts are ignored, so the loop never ends.
			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}

	public boolean isMuted()
	{
		return _isMuted;
	}
	
	public double getMainVolume()
	{
		return _mainVolume;
	}
}
