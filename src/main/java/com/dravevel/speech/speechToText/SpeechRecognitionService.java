/*
 * Runs a SpeechRecognizer inside a service and reports its progress to the AS3 context as status
 * events. Setup happens in onCreate, which then posts a cancel and a start message to its own
 * Messenger. Bound clients send further message codes through the same Messenger. IncomingHandler
 * turns those codes into recognizer calls, while SpeechRecognitionListener turns the recognizer's
 * callbacks into "recognitionSpeechState", "sttError" and "speechToTextResult" events. Both share
 * mIsListening and the mute counter that onDestroy unwinds.
 */
package com.dravevel.speech.speechToText;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.dravevel.speech.MyExtension;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

public class SpeechRecognitionService extends Service {

	/**
	 * Message codes read by IncomingHandler; only the cancel and stop codes are public outside
	 * this package.
	 */
	static final int MSG_RECOGNIZER_START_LISTENING = 1;
	public static final int MSG_RECOGNIZER_CANCEL = 2;
	public static final int MSG_RECOGNIZER_STOP_MANUALLY = 3;
	/**
	 * Read once in onCreate to fill the recognizer intent, so it must be set before the service is
	 * created; later changes reach no running instance.
	 */
	public static String languagePref;

	private SpeechRecognizer mSpeechRecognizer;
	private Intent mSpeechRecognizerIntent;
	/**
	 * The handler is built during construction, so every message, whether from onCreate, onError
	 * or a client, runs on that thread's queue.
	 */
	private final Messenger mServerMessenger = new Messenger(new IncomingHandler(this));
	/**
	 * Stops startListening from being called twice in one session; cancel, stop and onError clear
	 * it.
	 */
	private boolean mIsListening = false;

	private AudioManager mAudioManager;
	/** Mute requests are cumulative before API 23, so onDestroy unmutes as many times as this service muted. */
	private int mSystemMutes = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		this.mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		this.mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		this.mSpeechRecognizer.setRecognitionListener(new SpeechRecognitionListener());
		this.mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		this.mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		this.mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languagePref);
		this.mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languagePref);
		this.mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, languagePref);
		this.mSpeechRecognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[] { languagePref });
		this.mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());

		// The cancel is queued first so that any earlier session is dropped and mIsListening is
		// false when the start message runs. Both messages run after onCreate returns, not inline.
		Message msg = Message.obtain(null, MSG_RECOGNIZER_CANCEL);
		
		try
		{
			mServerMessenger.send(msg);
			msg = Message.obtain(null, MSG_RECOGNIZER_START_LISTENING);
			mServerMessenger.send(msg);
		}
		catch (RemoteException e) {}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A client that binds gets this messenger and drives the recognizer by sending the MSG_
		// codes.
		return mServerMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.mSpeechRecognizer != null) this.mSpeechRecognizer.destroy();
		// Undoes every mute counted so far. For example, one start plus one onReadyForSpeech gives
		// a count of 2, so this unmutes twice.
		for (; this.mSystemMutes > 0; this.mSystemMutes--) this.mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
	}

	protected static class IncomingHandler extends Handler {
		/**
		 * The weak reference keeps queued messages from holding the service alive.
		 */
		private WeakReference<SpeechRecognitionService> mtarget;

		IncomingHandler(SpeechRecognitionService target) {
			this.mtarget = new WeakReference<SpeechRecognitionService>(target);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final SpeechRecognitionService target = mtarget.get();

			switch (msg.what)
			{
				case MSG_RECOGNIZER_START_LISTENING:
				{
					// The system stream is muted on API 16 and later, until the service is destroyed.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
					{
						target.mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
						target.mSystemMutes++;
					}
					// The mute above runs even when already listening, so each repeated start
					// message adds another mute to the count.
					if (!target.mIsListening)
					{
						target.mSpeechRecognizer.startListening(target.mSpeechRecognizerIntent);
						target.mIsListening = true;
						
						MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("recognitionSpeechState", "startListening");
						
					}
				}
				break;

				case MSG_RECOGNIZER_CANCEL:
				{
					// cancel drops the session without results, while stopListening below ends
					// capture and still lets onResults arrive.
					target.mSpeechRecognizer.cancel();
					target.mIsListening = false;
				}
				break;
				
				case MSG_RECOGNIZER_STOP_MANUALLY:
				{
					target.mSpeechRecognizer.stopListening();
					target.mIsListening = false;
				}
				break;
			}
		}
	}

	protected class SpeechRecognitionListener implements RecognitionListener
	{
		@Override
		public void onBeginningOfSpeech() {
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("recognitionSpeechState", "onBeginningOfSpeech");
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			
		}

		@Override
		public void onEndOfSpeech() {
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("recognitionSpeechState", "onEndOfSpeech");
		}

		@Override
		public void onError(int error) {
			// Also queues a cancel so the recognizer is reset before the next start message.
			mIsListening = false;
			
			Message message = Message.obtain(null, MSG_RECOGNIZER_CANCEL);
			try {
				mServerMessenger.send(message);
			} 
			catch (RemoteException e) {
			}
			
			// An error ends the session, so the client gets onEndOfSpeech first and then the
			// mapped sttError code. Codes not listed below send only this state event.
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("recognitionSpeechState", "onEndOfSpeech");
			
			switch (error) {

				case SpeechRecognizer.ERROR_AUDIO:
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("sttError", "audioRecordingError");
					break;
					
				case SpeechRecognizer.ERROR_CLIENT:
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("sttError", "otherClientSideErrors");
					break;
					
				case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("sttError", "insufficientPermissions");
					break;
					
				case SpeechRecognizer.ERROR_NETWORK:
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("sttError", "otherNetworkRelatedErrors");
					break;
					
				case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("sttError", "networkOperationTimedOut");
					break;

				case SpeechRecognizer.ERROR_NO_MATCH:
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("sttError", "noRecognitionResultMatched");
					break;
					
				case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("sttError", "recognitionServiceBusy");
					break;
					
				case SpeechRecognizer.ERROR_SERVER:
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("sttError", "serverSendsErrorStatus");
					break;
					
				case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("sttError", "noSpeechInput");
					break;
			}
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
			
		}

		@Override
		public void onReadyForSpeech(Bundle params)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				// A second mute point: each ready callback raises the count that onDestroy undoes.
				mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
				mSystemMutes++;
			}
			
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("recognitionSpeechState", "onReadyForSpeech");
		}

		@Override
		public void onResults(Bundle results) {
			
			JSONArray jsonArray = new JSONArray();
			
			// Candidate transcriptions, which the recognizer orders by descending confidence, are
			// sent as a single JSON array string.
			ArrayList<String> guesses = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			
			for (String str : guesses)
			{
				jsonArray.put(str);
			}
			
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("speechToTextResult", jsonArray.toString());
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			
		}
	}
}
