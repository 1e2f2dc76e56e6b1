/*
 * Wraps an Android TextToSpeech engine and reports to the AS3 context. init must run first; it
 * completes asynchronously through onInit, which sets initDone and sends "ttsInit".
 * supportLanguageList then needs the engine to fill the locale map that speak and TextToWaveFile
 * look up by the lan string. speak also sets the music stream volume from the stored percentage.
 */
package com.dravevel.speech.textToSpeech;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.dravevel.speech.MyExtension;
import com.dravevel.speech.exceptions.TextToSpeechNotInitialized;
import com.dravevel.speech.exceptions.TooLongStringException;
import com.dravevel.speech.utils.FileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class TTS
{
	private AudioManager mAudioManager;
	private HashMap<String, Locale> supportLanguageHashMap;
	
	private int _volume = 100;
	
	private Context appContext;
	private TextToSpeech tts;
	/**
	 * Static, so it is shared by all instances; one successful init lets speak run on any of them.
	 */
	private static boolean initDone = false;

	public TTS(Context context) 
	{
		appContext = context;
		this.mAudioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void supportLanguageList()
	{
		int res;
		supportLanguageHashMap = new HashMap<String, Locale>();
		Locale[] locales = Locale.getAvailableLocales();

		for (Locale locale : locales)
		{
			// Errors are swallowed per locale, so one failing locale doesn't stop the scan.
			try
			{
				res = tts.isLanguageAvailable(locale);
				boolean variant = false, country = false;
				
				if (locale.getVariant() != null && locale.getVariant().length() > 0) variant = true;
				if (locale.getCountry() != null && locale.getCountry().length() > 0) country = true;
				
				// A locale is accepted only when the engine's answer matches its detail. "en"
				// needs LANG_AVAILABLE, "en_US" needs LANG_COUNTRY_AVAILABLE, and any locale is
				// accepted with LANG_COUNTRY_VAR_AVAILABLE.
				if ((!variant && !country && res == TextToSpeech.LANG_AVAILABLE) || (!variant && country && res == TextToSpeech.LANG_COUNTRY_AVAILABLE) || res == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)
				{
					// The key is the locale's string form, for example "en_US", which callers
					// later pass as lan.
					supportLanguageHashMap.put(locale.toString(), locale);
				}
			} 
			catch (Exception e)
			{
			}

		}
		
		JSONArray jsonArray = new JSONArray();
		for (Map.Entry<String, Locale> entry : supportLanguageHashMap.entrySet())
		{
			jsonArray.put(entry.getKey());
		}
		
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("textToSpeechLangs", jsonArray.toString());
	}

	public void init()
	{
		tts = new TextToSpeech(appContext, new TextToSpeech.OnInitListener()
		{
			@Override
			public void onInit(int status)
			{
				if (status == TextToSpeech.SUCCESS)
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("ttsInit", "done");
					initDone = true;
				}
				
				if (status == TextToSpeech.ERROR)
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("ttsInit", "failed");
					initDone = false;
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	public void speak(String text, String lan, float pitch, float speed, boolean queueType) throws TooLongStringException, TextToSpeechNotInitialized
	{
		// Rejected before touching the engine, which is checked only afterwards.
		if (text.length() > 4000) throw new TooLongStringException();
		if (initDone == false) throw new TextToSpeechNotInitialized();
		
		// lan must be a key from the last supportLanguageList run.
		tts.setLanguage(supportLanguageHashMap.get(lan));
		tts.setPitch(pitch);
		tts.setSpeechRate(speed);
		
		int type = TextToSpeech.QUEUE_ADD;
		// A true queueType appends to the engine queue; false drops whatever is queued.
		if (queueType == false) type = TextToSpeech.QUEUE_FLUSH;
		
		int max = this.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// Percent of the stream maximum, truncated. For example, max 15 and _volume 60 give 9,
		// while _volume 33 gives 4.95, which becomes 4.
		int level = (int) (max * (_volume / 100f));
		
		// Changes the device-wide music volume; flag 0 shows no volume UI.
		this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
		
		tts.speak(text, type, null);
	}
	
	@SuppressWarnings("deprecation")
	public void TextToWaveFile(String text, String lan, float pitch, float speed, String filePath) throws TooLongStringException, TextToSpeechNotInitialized
	{
		if (text.length() > 4000) throw new TooLongStringException();
		if (initDone == false) throw new TextToSpeechNotInitialized();
		
		tts.setLanguage(supportLanguageHashMap.get(lan));
		tts.setPitch(pitch);
		tts.setSpeechRate(speed);
		
		// Replaced on every call. The utterance ID is the file path, so "saveAddress" reports the
		// written file's path.
		tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener()
		{
			@Override
			public void onUtteranceCompleted(String utteranceId)
			{
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("saveAddress", utteranceId);
			}
		});
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		// The file goes under filePath with a name from FileManager.newName and a .wav suffix.
		File waveFile = new File(filePath + "/" + FileManager.singleton().newName() + ".wav");
		
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, waveFile.getAbsolutePath());
		tts.synthesizeToFile(text, params, waveFile.getAbsolutePath());
	}

	public void stop()
	{
		if (tts != null) tts.stop();
	}
	
	public void shutdown()
	{
		if (tts != null)
		{
			tts.stop();
			tts.shutdown();
		}
	}

	@SuppressWarnings("deprecation")
	public void playSilence(long duration, boolean queueType)
	{
		if (tts != null)
		{
			int type = TextToSpeech.QUEUE_ADD;
			if (queueType == false) type = TextToSpeech.QUEUE_FLUSH;
			tts.playSilence(duration, type, null);
		}
	}

	public boolean isSpeaking()
	{
		if (tts != null)
		{
			return tts.isSpeaking();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Used only at the next speak call, as a percent of the music stream's maximum.
	 */
	public void setVolume(int vol)
	{
		_volume = vol;
	}
	
	public int getVolume()
	{
		return _volume;
	}
}
