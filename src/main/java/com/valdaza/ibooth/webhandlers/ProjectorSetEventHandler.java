/*
 * Relays a projector mode request from an application message to the projector connection given at
 * construction, choosing media block, event or black-out by the "Level" value.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.projector.ProjectorConnection;
import com.lanlarex.janoslib.messagepump.MessagePumpAppMessageListener;
import com.dallelor.janoslib.io.AppLog;

import java.util.Json;

public class ProjectorSetEventHandler implements MessagePumpAppMessageListener
{
	private final ProjectorConnection _projectorConnection;
	
	public ProjectorSetEventHandler(ProjectorConnection projectorConnection)
	{
		_projectorConnection = projectorConnection;
	}
	
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("commandJson: " + commandJson);
		
		try
		{
			// Case is ignored and any other value does nothing. Exceptions from the connection are
			// only logged.
			String level = commandJson.getString("Level");
			
			if ("media-block".equalsIgnoreCase(level))
			{
				_projectorConnection.mediaBlock();
			}
			else if ("event".equalsIgnoreCase(level))
			{
				_projectorConnection.event();
			}
			else if ("black-out".equalsIgnoreCase(level))
			{
				_projectorConnection.blackOut();
			}
		}
		catch (Exception ex)
		{
			AppLog.error("error setting lighting level", ex);
		}
	}
}
