/*
 * Builds the JSON-RPC "authenticate" command, whose params object carries the given username and
 * password fields.
 */
package com.ralletor.pulse.api;

import com.lanlarex.janoslib.messagepump.JsonRpcCommand;

import java.util.Json;

public class Authenticate extends JsonRpcCommand {
	public Authenticate(String username, String password) {
		super("authenticate");
		Json paramsJson = new Json();
		paramsJson.put("username", username);
		paramsJson.put("password", password);		
		super.put("params", paramsJson);
	}
}
