/*
 * Turns the reply to a supported-languages broadcast into a JSON array of language tags and sends
 * it to the AS3 context as a "speechToTextLangs" status event.
 */
package com.dravevel.speech.speechToText;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.dravevel.speech.MyExtension;

import java.util.List;

import org.json.JSONArray;

public class LanguageDetailsChecker extends BroadcastReceiver
{
	private List<String> supportedLanguages;
	private JSONArray _jsonArray;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Passing true gives an empty bundle instead of null when the reply carried no extras.
		Bundle result = this.getResultExtras(true);

		if (result.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES))
		{
			supportedLanguages = result.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
			
			_jsonArray = new JSONArray();
			
			for (String str : supportedLanguages)
			{
				_jsonArray.put(str);
			}
			
			this.dispatchResults();
		}
	}

	/**
	 * Sends nothing until a list has arrived, and a later call resends the last list.
	 */
	public void dispatchResults()
	{
		if (_jsonArray != null)
		{
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("speechToTextLangs", _jsonArray.toString());
		}
	}
}
