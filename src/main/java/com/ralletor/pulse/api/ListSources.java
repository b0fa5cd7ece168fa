/*
 * Builds the "image.source.list" command, which carries no params object.
 */
package com.ralletor.pulse.api;

import com.lanlarex.janoslib.messagepump.JsonRpcCommand;

public class ListSources extends JsonRpcCommand {
	public ListSources() {
		super("image.source.list");
	}
}
