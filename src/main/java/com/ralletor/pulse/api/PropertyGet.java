/*
 * Builds a "property.get" command naming the one property to read back.
 */
package com.ralletor.pulse.api;

import com.lanlarex.janoslib.messagepump.JsonRpcCommand;

import java.util.Json;

public class PropertyGet extends JsonRpcCommand {
	public PropertyGet(String property) {
		super("property.get");
		Json paramsJson = new Json();
		paramsJson.put("property", property);
		super.put("params", paramsJson);
	}
}
