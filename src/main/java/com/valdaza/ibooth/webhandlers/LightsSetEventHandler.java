/*
 * Maps a lighting level name from an application message to one of four outputs and switches it,
 * either pulsed or held depending on configuration.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.Config;
import com.lanlarex.janoslib.messagepump.MessagePumpAppMessageListener;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.system.JANOS;

import java.io.IOException;
import java.util.Json;

public class LightsSetEventHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("commandJson: " + commandJson);
		
		try
		{
			// Level names are matched ignoring case, and unknown names change nothing.
			String level = commandJson.getString("Level");
			
			if ("cleaning".equalsIgnoreCase(level))
			{
				setLightLevelMask(1);
			}
			else if ("walk-in".equalsIgnoreCase(level))
			{
				setLightLevelMask(2);
			}
			else if ("trailer".equalsIgnoreCase(level))
			{
				setLightLevelMask(3);
			}
			else if ("feature".equalsIgnoreCase(level))
			{
				setLightLevelMask(4);
			}
		}
		catch (Exception ex)
		{
			AppLog.error("error setting lighting level", ex);
		}
	}
	
	private void setLightLevelMask(int level) throws IOException
	{
		// The configured channel is one-based, but the shift needs a zero-based bit position.
		int lightingStartChannel = Config.getLightingStartChannel() - 1;
		int pulseDuration = Config.getLightingPulseDuration();

		if (0 != pulseDuration)
		{
			// Because + binds tighter than <<, the value is 1 << (level - 1 + start). For example,
			// start channel 3 gives start 2, and "trailer" (3) gives 1 << 4 = 16, which lies
			// within the mask 0x0F << 2 = 60. A pulse duration of zero selects steady states
			// instead.
			JANOS.setOutputPulsed(1 << (level - 1) + lightingStartChannel, 0x0F << lightingStartChannel, pulseDuration);
		}
		else
		{
			JANOS.setOutputStates(1 << (level - 1) + lightingStartChannel, 0x0F << lightingStartChannel);
		}
	}
}
