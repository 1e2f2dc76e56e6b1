/*
 * Registers one AirCommand under the name "command" and passes dispose on to it, so disposing the
 * context shuts down the TTS and unbinds recognition.
 */
package com.dravevel.speech;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class MyContext extends FREContext
{
	private AirCommand _command = new AirCommand();
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("command", _command);
		return functions;
	}
	
	@Override
	public void dispose()
	{
		_command.dispose(this);
	}
}
