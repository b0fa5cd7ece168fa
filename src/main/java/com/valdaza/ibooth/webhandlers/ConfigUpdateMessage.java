package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.Config;

import java.util.Json;

/**
 * The current settings under "Config", in the keys config.save takes, in a "config.update"
 * message. Its arrival tells the web page that this controller runs the app.
 */
public class ConfigUpdateMessage extends IBoothApplicationMsg
{
	public ConfigUpdateMessage()
	{
		super("config.update");
		Json configJson = new Json();
		configJson.put("ProjectorType", Config.getProjectorType());
		configJson.put("ProjectorIpAddress", Config.getProjectorIpAddress());
		configJson.put("MediaBlockType", Config.getMediaBlockType());
		configJson.put("MediaBlockIpAddress", Config.getMediaBlockIpAddress());
		configJson.put("SoundProcessorType", Config.getSoundProcessorType());
		configJson.put("SoundProcessorIpAddress", Config.getSoundProcessorIpAddress());
		configJson.put("AuditoriumNumber", Config.getAuditoriumNumber());
		super.put("Config", configJson);
	}
	
	public void setRebootNeeded(boolean rebootNeeded)
	{
		super.put("RebootNeeded", rebootNeeded);
	}
}
