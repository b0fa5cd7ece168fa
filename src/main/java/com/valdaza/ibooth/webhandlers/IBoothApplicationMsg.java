package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.AssemblyInfo;
import com.dallelor.system.SystemMsg;

import java.util.Json;

/**
 * A message to the web page: a JSON object whose "Message" names it, posted on the message pump
 * with the app's type.
 */
public class IBoothApplicationMsg
{
	private final Json _json = new Json();
	
	public IBoothApplicationMsg(String name)
	{
		_json.put("Message", name);
	}
	
	public void put(String key, Object value)
	{
		_json.put(key, value);
	}
	
	public SystemMsg build()
	{
		return new SystemMsg(AssemblyInfo.APP_ID, _json.toString());
	}
}
