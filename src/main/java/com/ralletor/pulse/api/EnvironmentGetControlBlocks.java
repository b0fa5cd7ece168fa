/*
 * Builds an "environment.getcontrolblocks" command asking for Sensor control blocks of the
 * caller's value type.
 */
package com.ralletor.pulse.api;

import com.lanlarex.janoslib.messagepump.JsonRpcCommand;

import java.util.Json;

public class EnvironmentGetControlBlocks extends JsonRpcCommand {
	public EnvironmentGetControlBlocks(String valueType) {
		super("environment.getcontrolblocks");
		Json paramsJson = new Json();
		// The type is fixed; only valuetype varies with the argument.
		paramsJson.put("type", "Sensor");
		paramsJson.put("valuetype", valueType);
		super.put("params", paramsJson);
	}
}
