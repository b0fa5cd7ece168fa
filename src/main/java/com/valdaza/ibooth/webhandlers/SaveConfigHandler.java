/*
 * Applies a saved configuration from an application message and answers with a config update
 * message. Each of six settings is compared with the stored value before it is written, and any
 * difference marks that a reboot is needed. The reply is posted to the message pump only after all
 * settings are written.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.Config;
import com.lanlarex.janoslib.messagepump.MessagePumpAppMessageListener;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;

import java.util.Json;

public class SaveConfigHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("process config.save");
		
		boolean rebootNeeded = false;
		
		// Nothing here catches exceptions, so a malformed message ends the handler before any
		// reply is posted. Settings written before the failure stay written.
		Json configJson = (Json)commandJson.get("Config");

		// process any configuration information that has changed
		String projectorType = configJson.getString("ProjectorType");
		// The comparison must come before the setter, because the other way round the new value
		// would always equal the stored one and no change would be seen. The setter runs even when
		// nothing changed.
		if (!projectorType.equals(Config.getProjectorType()))
		{
			rebootNeeded = true;
		}
		Config.setProjectorType(projectorType);
		
		String projectorIpAddress = configJson.getString("ProjectorIpAddress");
		if (!projectorIpAddress.equals(Config.getProjectorIpAddress()))
		{
			rebootNeeded = true;
		}
		Config.setProjectorIpAddress(projectorIpAddress);
		
		String mediaBlockType = configJson.getString("MediaBlockType");
		if (!mediaBlockType.equals(Config.getMediaBlockType()))
		{
			rebootNeeded = true;
		}
		Config.setMediaBlockType(mediaBlockType);
		
		String mediaBlockIpAddress = configJson.getString("MediaBlockIpAddress");
		System.out.println("new mediaBlockIpAddress: " + mediaBlockIpAddress);
		System.out.println("old mediaBlockIpAddress: " + Config.getMediaBlockIpAddress());
		System.out.println("equals: " + mediaBlockIpAddress.equals(Config.getMediaBlockIpAddress()));
		
		if (!mediaBlockIpAddress.equals(Config.getMediaBlockIpAddress()))
		{
			rebootNeeded = true;
		}
		Config.setMediaBlockIpAddress(mediaBlockIpAddress);
		
		String soundProcessorType = configJson.getString("SoundProcessorType");
		if (!soundProcessorType.equals(Config.getSoundProcessorType()))
		{
			rebootNeeded = true;
		}
		Config.setSoundProcessorType(soundProcessorType);
		
		String soundProcessorIpAddress = configJson.getString("SoundProcessorIpAddress");
		if (!soundProcessorIpAddress.equals(Config.getSoundProcessorIpAddress()))
		{
			rebootNeeded = true;
		}
		Config.setSoundProcessorIpAddress(soundProcessorIpAddress);
		
		//
		// construct and send the config update message
		//
		ConfigUpdateMessage message = new ConfigUpdateMessage();
		
		// The flag is only set when true, so an unchanged configuration leaves the message at its
		// default.
		if (rebootNeeded)
		{
			message.setRebootNeeded(rebootNeeded);
		}
		
		MessagePumpEngine.postMessage(message.build());
	}
}
