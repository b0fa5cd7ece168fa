/*
 * Builds a "property.set" command that drives the "optics.shutter.target" property, with OPEN and
 * CLOSED naming its two boolean states.
 */
package com.ralletor.pulse.api;

import com.lanlarex.janoslib.messagepump.JsonRpcCommand;

import java.util.Json;

public class DowserCommand extends JsonRpcCommand {
	public static final boolean OPEN = true;
	public static final boolean CLOSED = false;
	
	public DowserCommand(boolean state) {
		super("property.set");
		Json paramsJson = new Json();
		paramsJson.put("property", "optics.shutter.target");
		// true is sent as "Open" and false as "Closed".
		paramsJson.put("value", state ? "Open" : "Closed");		
		super.put("params", paramsJson);
	}
}
