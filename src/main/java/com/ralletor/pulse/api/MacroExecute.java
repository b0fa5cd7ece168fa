/*
 * Builds a "macro.execute" command whose params object holds only the macro name.
 */
package com.ralletor.pulse.api;

import com.lanlarex.janoslib.messagepump.JsonRpcCommand;

import java.util.Json;

public class MacroExecute extends JsonRpcCommand {	
	public MacroExecute(boolean state, String macroName) {
		super("macro.execute");
		Json paramsJson = new Json();
		paramsJson.put("name", macroName);		
		super.put("params", paramsJson);
	}
}
