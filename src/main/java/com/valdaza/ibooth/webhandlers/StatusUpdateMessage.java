/*
 * Builds a "status.update" message carrying the given JSON under "Data".
 */
package com.valdaza.ibooth.webhandlers;

import java.util.Json;

public class StatusUpdateMessage extends IBoothApplicationMsg
{
	public StatusUpdateMessage(Json json)
	{
		super("status.update");
		super.put("Data", json);
	}
}
