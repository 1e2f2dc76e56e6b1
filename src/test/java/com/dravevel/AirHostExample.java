/*
 * Runs scripted calls against an extension loaded by reflection. Each script line either calls a
 * context function or plays a device part: installing voices, hearing speech, a recognizer error,
 * language details, or pressing OK. After each line the looper is idled, a new TTS is answered,
 * and the call's result, its status events and what the device did are printed.
 */
package com.dravevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dravevel.videoPlayer.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Example that plays the AIR runtime's part, which can't be had here, on a Robolectric device: it loads
 * the extension that -Dextension names, as AIR does, and makes the calls that -Dcalls lists, printing
 * what each returns, the status events and what the device did. It is not a test and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample
{
	private Activity activity;
	/**
	 * The last dialog already printed, so each dialog is reported once.
	 */
	private Dialog dialogShown;
	/**
	 * The TTS that answerTts last answered. spokenCount counts that instance's spoken texts
	 * already printed.
	 */
	private TextToSpeech ttsAnswered;
	private int spokenCount;
	
	@Test
	public void run() throws Exception
	{
		String descriptor = new String(Files.readAllBytes(Paths.get(System.getProperty("extension"))), "UTF-8");
		Matcher initializer = Pattern.compile("<initializer>\\s*(\\S+)\\s*</initializer>").matcher(descriptor);
		// If the descriptor has no <initializer> element, group(1) below throws
		// IllegalStateException.
		initializer.find();
		// The initializer class must have an accessible no-argument constructor.
		FREExtension extension = (FREExtension) Class.forName(initializer.group(1)).getDeclaredConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The activity is set before any call, because commands reach the device through
		// getActivity.
		context.setActivity(activity);
		Map<String, FREFunction> functions = context.getFunctions();
		
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
		{
			// Blank lines and lines starting with # are skipped. Each other line is a JSON array
			// whose first element is a function name, or "device".
			if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
			JSONArray call = new JSONArray(line);
			String result = null;
			if (call.getString(0).equals("device")) playDevice(call);
			else
			{
				FREObject[] params = new FREObject[call.length() - 1];
				for (int i = 1; i < call.length(); i++)
				{
					Object value = call.get(i);
					// Integer is tested before Number, so a JSON 500 becomes an int FREObject and
					// 1.5 becomes a double.
					if (value instanceof Boolean) params[i - 1] = FREObject.newObject((Boolean) value);
					else if (value instanceof Integer) params[i - 1] = FREObject.newObject((Integer) value);
					else if (value instanceof Number) params[i - 1] = FREObject.newObject(((Number) value).doubleValue());
					else params[i - 1] = FREObject.newObject(call.getString(i));
				}
				try
				{
					// An unknown function name gives a null FREFunction. The resulting
					// NullPointerException is printed as "threw java.lang.NullPointerException".
					result = "returned " + functions.get(call.getString(0)).call(context, params);
				}
				catch (Exception e)
				{
					result = "threw " + e.getClass().getName();
				}
			}
			// Idling runs posted work, such as service binding, broadcasts and recognizer
			// callbacks, before anything is reported.
			shadowOf(Looper.getMainLooper()).idle();
			// This comes after idling, so a TTS created by this line's call is answered within the
			// same line.
			answerTts();
			
			System.out.println("> " + line);
			if (result != null) System.out.println("  " + result);
			for (String[] event : context.takeStatusEvents()) System.out.println("  event " + event[0] + ": " + event[1]);
			reportDevice();
		}
		extension.dispose();
	}
	
	/** The engine answers each new TextToSpeech's init with SUCCESS and completes each synthesis to file. */
	private void answerTts()
	{
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Each TextToSpeech instance is answered once. A new instance resets spokenCount, because
		// the spoken list belongs to that instance.
		if (tts == null || tts == ttsAnswered) return;
		ttsAnswered = tts;
		spokenCount = 0;
		// The synthesis result is set before onInit, so a textToWaveFile call in a later line
		// finds it already armed.
		shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}
	
	private void playDevice(final JSONArray $call) throws Exception
	{
		final ArrayList<String> values = new ArrayList<String>();
		for (int i = 2; i < $call.length(); i++) values.add($call.getString(i));
		// Null until some startListening has created a recognizer. "heard" or "sttError" before
		// that throws NullPointerException.
		ShadowSpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer() == null ? null : shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		
		switch ($call.getString(1))
		{
			case "voices":
				// Keys such as "en_US" become the language tag "en-US" before the voice is added.
				for (String key : values) ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag(key.replace('_', '-')));
			break;
			
			case "heard":
				// Plays a full session in order: ready, end of speech, then results holding the
				// listed phrases.
				recognizer.triggerOnReadyForSpeech(new Bundle());
				recognizer.triggerOnEndOfSpeech();
				Bundle results = new Bundle();
				results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, values);
				recognizer.triggerOnResults(results);
			break;
			
			case "sttError":
				recognizer.triggerOnError($call.getInt(2));
			break;
			
			case "sttLanguages":
				// Answers later ACTION_GET_LANGUAGE_DETAILS broadcasts with the listed languages,
				// so it must run before the "sttLanguages" call.
				activity.registerReceiver(new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context $context, Intent $intent)
					{
						getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, values);
					}
				}, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED);
			break;
			
			case "ok":
				((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			break;
		}
	}
	
	private void reportDevice()
	{
		Intent started;
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) System.out.println("  device started " + started + " " + started.getData());
		
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != dialogShown)
		{
			dialogShown = dialog;
			System.out.println("  device shows dialog \"" + shadowOf((AlertDialog) dialog).getTitle() + "\": " + shadowOf((AlertDialog) dialog).getMessage());
		}
		
		if (ttsAnswered == null) return;
		List<String> spoken = shadowOf(ttsAnswered).getSpokenTextList();
		// Prints only the texts spoken since the last report.
		for (; spokenCount < spoken.size(); spokenCount++) System.out.println("  device spoke \"" + spoken.get(spokenCount) + "\"");
	}
}
