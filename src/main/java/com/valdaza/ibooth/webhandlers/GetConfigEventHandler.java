/*
 * Answers a settings request by posting a config.update message.
 */
package com.valdaza.ibooth.webhandlers;

import com.lanlarex.janoslib.messagepump.MessagePumpAppMessageListener;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;

import java.util.Json;

/**
 * Answers with the current settings.
 */
public class GetConfigEventHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		// The command's content is ignored, and a new message is built on each call, so it carries
		// the settings as they are now.
		MessagePumpEngine.postMessage(new ConfigUpdateMessage().build());
	}
}
