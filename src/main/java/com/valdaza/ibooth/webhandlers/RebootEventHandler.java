/*
 * Reboots the machine on request by running a forced reboot shell command.
 */
package com.valdaza.ibooth.webhandlers;

import com.lanlarex.janoslib.messagepump.MessagePumpAppMessageListener;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.system.ConsoleProcess;

import java.util.Json;

public class RebootEventHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("commandJson: " + commandJson);
		
		// just reboot the machine, no cleanup is done first
		try
		{
			// Failures to start or wait on the command are logged, and the handler then returns
			// normally.
			ConsoleProcess consoleProcess = new ConsoleProcess("reboot -f");
			consoleProcess.waitPrompt();
		}
		catch (Exception ex)
		{
			AppLog.error("error rebooting", ex);
		}
	}
}
