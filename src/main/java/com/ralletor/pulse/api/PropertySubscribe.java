/*
 * Builds a "property.subscribe" command; the whole array of property names goes under the single
 * "property" key.
 */
package com.ralletor.pulse.api;

import com.lanlarex.janoslib.messagepump.JsonRpcCommand;

import java.util.Json;

public class PropertySubscribe extends JsonRpcCommand {
	public PropertySubscribe(String[] properties) {
		super("property.subscribe");
		Json paramsJson = new Json();
		paramsJson.put("property", properties);
		super.put("params", paramsJson);
	}
}
