/*
 * Builds a power command that starts out as "system.poweron"; each power method replaces the
 * method name and returns this, so new SystemPowerCommand().powerEco() yields "system.gotoeco".
 */
package com.ralletor.pulse.api;

import com.lanlarex.janoslib.messagepump.JsonRpcCommand;

public class SystemPowerCommand extends JsonRpcCommand {
	public SystemPowerCommand() {
		super("system.poweron");
	}
	
	public SystemPowerCommand powerOn() {
		super.setMethod("system.poweron");
		return this;
	}
	
	public SystemPowerCommand powerReady() {
		super.setMethod("system.poweroff");
		return this;
	}
	
	public SystemPowerCommand powerEco() {
		super.setMethod("system.gotoeco");
		return this;
	}
	
	public SystemPowerCommand powerOff() {
		super.setMethod("system.poweroff");
		return this;
	}
}
