/*
 * Drives the speech extension through its "command" function on a Robolectric activity, then
 * checks return values, the status events the context collected, and the state of the shadowed
 * TTS, recognizer and audio streams. Helpers initialise the TTS by invoking its init listener
 * directly, start a recognition session, and register a receiver that answers the language-details
 * broadcast.
 */
package com.dravevel.speech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dravevel.videoPlayer.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSpeechRecognizerImpl;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private Activity activity;
	private MyExtension extension = new MyExtension();
	private FREContext context;
	private FREFunction command;
	
	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		context = extension.createContext("");
		context.setActivity(activity);
		command = context.getFunctions().get("command");
	}
	
	/**
	 * Numbers are all sent as doubles, because AirCommand reads numbers through AirToJava_Double.
	 * Idling afterwards delivers work posted to the main thread.
	 */
	private FREObject call(Object... $values) throws Exception
	{
		FREObject[] params = new FREObject[$values.length];
		for (int i = 0; i < $values.length; i++)
		{
			Object value = $values[i];
			if (value instanceof Boolean) params[i] = FREObject.newObject((Boolean) value);
			else if (value instanceof Number) params[i] = FREObject.newObject(((Number) value).doubleValue());
			else params[i] = FREObject.newObject((String) value);
		}
		FREObject result = command.call(context, params);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}
	
	/** Each status event dispatched since the last look, as "code level". */
	private List<String> events()
	{
		List<String> events = new ArrayList<String>();
		for (String[] event : context.takeStatusEvents()) events.add(event[0] + " " + event[1]);
		return events;
	}
	
	/**
	 * Robolectric never calls the init listener by itself, so the status is passed in by hand.
	 */
	private TextToSpeech initTts(int $status) throws Exception
	{
		call("ttsInit");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit($status);
		return tts;
	}
	
	private TextToSpeech readyTts() throws Exception
	{
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		TextToSpeech tts = initTts(TextToSpeech.SUCCESS);
		call("ttsLanguages");
		// Drains the events from init and the language list, so each test starts with none.
		events();
		return tts;
	}
	
	private File folderWith(String... $names) throws Exception
	{
		File dir = folder.newFolder();
		for (String name : $names) new File(dir, name).createNewFile();
		return dir;
	}
	
	private ShadowSpeechRecognizer startListening() throws Exception
	{
		call("startListening", "en-US");
		return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}
	
	private void answerLanguageDetails(final String... $languages)
	{
		activity.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context $context, Intent $intent)
			{
				// With no languages, the result extras are left without the list, which is the
				// no-list case tested below.
				if ($languages.length > 0) getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<String>(Arrays.asList($languages)));
			}
		}, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED);
	}
	
	@Test
	public void ttsInitReportsDoneAndFailed() throws Exception
	{
		initTts(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("ttsInit done"), events());
		initTts(TextToSpeech.ERROR);
		assertEquals(Arrays.asList("ttsInit failed"), events());
	}
	
	@Test
	public void speakIsRefusedWhenTooLongOrNotInitialized() throws Exception
	{
		initTts(TextToSpeech.ERROR);
		// The TooLongStringException comes back even though init failed, so the length refusal
		// wins over the not-initialized one.
		char[] tooLong = new char[4001];
		Arrays.fill(tooLong, 'a');
		assertEquals("TooLongStringException", call("speak", new String(tooLong), "en_US", 1, 1, false).toString());
		assertEquals("TextToSpeechNotInitialized", call("speak", "Hello", "en_US", 1, 1, false).toString());
	}
	
	@Test
	public void languageListKeepsExactMatchesOnly() throws Exception
	{
		// en_US answers LANG_AVAILABLE for "en" and en_GB, LANG_COUNTRY_AVAILABLE for en_US_POSIX;
		// "de" answers the full match for "de" and LANG_AVAILABLE for de_DE.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
		initTts(TextToSpeech.SUCCESS);
		events();
		call("ttsLanguages");
		String[] event = context.takeStatusEvents().get(0);
		assertEquals("textToSpeechLangs", event[0]);
		JSONArray keys = new JSONArray(event[1]);
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < keys.length(); i++) found.add(keys.getString(i));
		// containsAll rather than equality, because the engine may report more keys.
		assertTrue(found.containsAll(Arrays.asList("en", "en_US", "de")));
		for (String refused : Arrays.asList("en_GB", "en_US_POSIX", "de_DE")) assertFalse(found.contains(refused));
	}
	
	@Test
	public void speakSpeaksInTheKeysLocaleAtTheVolume() throws Exception
	{
		TextToSpeech tts = readyTts();
		call("setVolume", 50);
		assertNull(call("speak", "Hello", "en_US", 1, 1, false));
		assertEquals("Hello", shadowOf(tts).getLastSpokenText());
		assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
		assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
		// The command volume of 50 reaches STREAM_MUSIC as index 7, while getVolume below reports
		// the command's own value.
		assertEquals(7, activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
	}
	
	@Test
	public void textToWaveFileWritesTheNextNumberAndReportsIt() throws Exception
	{
		// The next name is the highest number plus one: 3 and 7 give 8, not the file count plus
		// one.
		File dir = folderWith("3.wav", "7.wav");
		call("initFilePath", dir.getPath());
		// Arms the shadow to complete synthesis, which creates the file.
		shadowOf(readyTts()).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		assertNull(call("textToWaveFile", "Hello", "en_US", 1, 1, dir.getPath()));
		File wave = new File(dir, "8.wav");
		assertTrue(wave.exists());
		assertEquals(Arrays.asList("saveAddress " + wave.getAbsolutePath()), events());
	}
	
	@Test
	public void clearFolderEmptiesTheFolder() throws Exception
	{
		File dir = folderWith("1.wav", "2.wav");
		call("initFilePath", dir.getPath());
		assertEquals("true", call("clearFolder").toString());
		assertEquals(0, dir.list().length);
	}
	
	@Test
	public void ttsControlsReachTheEngine() throws Exception
	{
		// Called before any ttsInit. It returns false because the TTS is made on demand.
		assertEquals("false", call("isSpeaking").toString());
		TextToSpeech tts = readyTts();
		call("setVolume", 30);
		assertEquals("30", call("getVolume").toString());
		assertNull(call("playSilence", 500, true));
		call("stop");
		assertTrue(shadowOf(tts).isStopped());
		call("shutdown");
		assertTrue(shadowOf(tts).isShutdown());
	}
	
	@Test
	public void recognitionRunsOneSessionInTheLanguage() throws Exception
	{
		ShadowSpeechRecognizer recognizer = startListening();
		assertEquals("en-US", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		recognizer.triggerOnReadyForSpeech(new Bundle());
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// The system stream is muted while listening. The assertion after dispose checks it is
		// unmuted.
		assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
		recognizer.triggerOnEndOfSpeech();
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("hello world", "hello word")));
		recognizer.triggerOnResults(results);
		assertEquals(Arrays.asList("recognitionSpeechState startListening", "recognitionSpeechState onReadyForSpeech",
				"recognitionSpeechState onEndOfSpeech", "speechToTextResult [\"hello world\",\"hello word\"]"), events());
		
		// Disposing the context shuts the TTS down and unbinds the service, which destroys its recognizer
		// and unmutes the system stream.
		call("ttsInit");
		// The extension disposes AS3_CONTEXT, which is this test's context, because createContext
		// stored it.
		extension.dispose();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recognizer.isDestroyed());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}
	
	/**
	 * Replaces the recognizer's stop and cancel so that the test can see them arrive.
	 */
	@Implements(className = "android.speech.SpeechRecognizerImpl", isInAndroidSdk = false)
	public static class RecordingRecognizer extends ShadowSpeechRecognizerImpl
	{
		/**
		 * The list is static and shared across tests, so the test clears it before checking.
		 */
		static List<String> calls = new ArrayList<String>();
		
		@Implementation
		protected void stopListening()
		{
			calls.add("stopListening");
		}
		
		@Implementation
		protected void cancel()
		{
			calls.add("cancel");
		}
	}
	
	@Test
	@Config(shadows = RecordingRecognizer.class)
	public void stopAndCancelReachTheRecognizer() throws Exception
	{
		// Sent before any binding, this must neither throw nor be recorded.
		call("stopListening");
		startListening();
		// Clears anything recorded while the session started.
		RecordingRecognizer.calls.clear();
		call("stopListening");
		call("cancelListening");
		assertEquals(Arrays.asList("stopListening", "cancel"), RecordingRecognizer.calls);
	}
	
	@Test
	public void recognizerLanguagesComeAndComeAgain() throws Exception
	{
		answerLanguageDetails("en-US", "de-DE");
		call("sttLanguages");
		call("sttLanguages");
		String event = "speechToTextLangs [\"en-US\",\"de-DE\"]";
		assertEquals(Arrays.asList(event, event), events());
		// Two calls send one broadcast: the second replays the cached list.
		assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
	}
	
	@Test
	public void languageDetailsWithoutListDispatchNothing() throws Exception
	{
		answerLanguageDetails();
		call("sttLanguages");
		call("sttLanguages");
		assertEquals(0, events().size());
	}
	
	@Test
	public void recognizerErrorsEndTheSpeechAndNameTheError() throws Exception
	{
		ShadowSpeechRecognizer recognizer = startListening();
		events();
		int[] codes = { SpeechRecognizer.ERROR_AUDIO, SpeechRecognizer.ERROR_CLIENT, SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS, SpeechRecognizer.ERROR_NETWORK,
				SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_RECOGNIZER_BUSY, SpeechRecognizer.ERROR_SERVER,
				SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED };
		// There are nine names for ten codes. ERROR_LANGUAGE_NOT_SUPPORTED, the tenth code, gets
		// only the onEndOfSpeech event and no sttError.
		String[] names = { "audioRecordingError", "otherClientSideErrors", "insufficientPermissions", "otherNetworkRelatedErrors", "networkOperationTimedOut",
				"noRecognitionResultMatched", "recognitionServiceBusy", "serverSendsErrorStatus", "noSpeechInput" };
		for (int i = 0; i < codes.length; i++)
		{
			recognizer.triggerOnError(codes[i]);
			List<String> expected = new ArrayList<String>(Arrays.asList("recognitionSpeechState onEndOfSpeech"));
			// Each error first reports onEndOfSpeech, then its sttError name.
			if (i < names.length) expected.add("sttError " + names[i]);
			assertEquals(expected, events());
		}
	}
}
