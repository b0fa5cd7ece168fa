/*
 * Answers a status request with a fresh status report.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.IBoothMain;
import com.lanlarex.janoslib.messagepump.MessagePumpAppMessageListener;

import java.util.Json;

/**
 * Answers with a status update.
 */
public class GetStatusEventHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		// The request's content is ignored; reportStatus builds and sends the answer.
		IBoothMain.getInstance().reportStatus();
	}
}
