/*
 * Builds a "property.set" command; both the property name and the new value are strings, so
 * callers format numbers themselves.
 */
package com.ralletor.pulse.api;

import com.lanlarex.janoslib.messagepump.JsonRpcCommand;

import java.util.Json;

public class PropertySet extends JsonRpcCommand {
	public PropertySet(String property, String value) {
		super("property.set");
		Json paramsJson = new Json();
		paramsJson.put("property", property);
		paramsJson.put("value", value);		
		super.put("params", paramsJson);
	}
}
