/*
 * Runs the one "command" function that ActionScript calls: the first parameter names the command,
 * and the switch sends it to a TTS made on first use, the FileManager singleton, a bound
 * SpeechRecognitionService or a LanguageDetailsChecker. Most commands return null. speak and
 * textToWaveFile return the simple class name of an exception they refuse with, clearFolder and
 * isSpeaking return a Boolean, and getVolume returns an integer. The TTS, the recognition binding
 * and the language checker live across calls, and dispose releases the first two.
 */
package com.dravevel.speech;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.RecognizerIntent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dravevel.speech.exceptions.TextToSpeechNotInitialized;
import com.dravevel.speech.exceptions.TooLongStringException;
import com.dravevel.speech.speechToText.LanguageDetailsChecker;
import com.dravevel.speech.speechToText.SpeechRecognitionService;
import com.dravevel.speech.textToSpeech.TTS;
import com.dravevel.speech.utils.FileManager;
import com.myflashlab.Conversions;

public class AirCommand implements FREFunction
{
	private TTS _tts;
	private LanguageDetailsChecker _languageDetailsChecker;
	private ServiceConnection _recognitionConnection;
	/**
	 * Stays null from bindService until onServiceConnected runs, so stop and cancel sent in that
	 * gap are dropped.
	 */
	private Messenger _recognitionService;
	
	/**
	 * Constant names must match the ActionScript strings exactly, because valueOf is
	 * case-sensitive.
	 */
	private enum commands
	{
		ttsInit, ttsLanguages, speak, textToWaveFile, initFilePath, clearFolder, stop, shutdown, playSilence, isSpeaking, setVolume, getVolume,
		startListening, stopListening, cancelListening, sttLanguages
	}
	
	/** The one TTS of this function, made on the context's activity the first time a command needs it. */
	private TTS tts(FREContext $context)
	{
		if (_tts == null) _tts = new TTS($context.getActivity());
		return _tts;
	}
	
	private void unbindRecognition(FREContext $context)
	{
		// Clearing both fields makes later stop and cancel calls return early rather than message
		// a service that is no longer bound.
		if (_recognitionConnection != null)
		{
			$context.getActivity().unbindService(_recognitionConnection);
			_recognitionConnection = null;
			_recognitionService = null;
		}
	}
	
	private void sendToRecognition(int $what)
	{
		// Before a session is bound there is nothing to stop or cancel.
		if (_recognitionService == null) return;
		
		try
		{
			// The message carries only what, with no payload or reply-to messenger.
			_recognitionService.send(Message.obtain(null, $what));
		}
		catch (RemoteException e) {}
	}
	
	/** Called by MyContext.dispose: shuts the TTS down and unbinds the recognition service, if they were made. */
	void dispose(FREContext $context)
	{
		if (_tts != null) _tts.shutdown();
		unbindRecognition($context);
	}
	
	@Override
	public FREObject call(FREContext $context, FREObject[] $params)
	{
		FREObject cmd = null;
		// valueOf throws IllegalArgumentException for a name that is not a constant, so an unknown
		// command reaches the caller as an exception.
		commands command = commands.valueOf(Conversions.AirToJava_String($params[0]));
		
		switch(command)
		{
			case ttsInit:
				
				tts($context).init();
				
			break;
			
			case ttsLanguages:
				
				tts($context).supportLanguageList();
				
			break;
			
			case speak:
			case textToWaveFile:
				
				// Parameters 1 to 4 are shared by both commands: text, language key, then pitch
				// and speed, which arrive as doubles and are narrowed to float.
				String text = Conversions.AirToJava_String($params[1]);
				String lan = Conversions.AirToJava_String($params[2]);
				float pitch = Conversions.AirToJava_Double($params[3]).floatValue();
				float speed = Conversions.AirToJava_Double($params[4]).floatValue();
				
				try
				{
					// Parameter 5 differs: a boolean for speak, and a string handed to
					// TextToWaveFile for textToWaveFile.
					if (command == commands.speak) tts($context).speak(text, lan, pitch, speed, Conversions.AirToJava_Boolean($params[5]));
					else tts($context).TextToWaveFile(text, lan, pitch, speed, Conversions.AirToJava_String($params[5]));
				}
				catch (TooLongStringException | TextToSpeechNotInitialized e)
				{
					// For example, a refused 4001-character text returns "TooLongStringException".
					// A successful call leaves cmd null.
					cmd = Conversions.JavaToAir_String(e.getClass().getSimpleName());
				}
				
			break;
			
			case initFilePath:
				
				FileManager.singleton().initFilePath(Conversions.AirToJava_String($params[1]));
				
			break;
			
			case clearFolder:
				
				cmd = Conversions.JavaToAir_Boolean(FileManager.singleton().clearFolder());
				
			break;
			
			case stop:
				
				tts($context).stop();
				
			break;
			
			case shutdown:
				
				tts($context).shutdown();
				
			break;
			
			case playSilence:
				
				// Both doubles are truncated, to a long duration and to an int volume.
				tts($context).playSilence(Conversions.AirToJava_Double($params[1]).longValue(), Conversions.AirToJava_Boolean($params[2]));
				
			break;
			
			case isSpeaking:
				
				cmd = Conversions.JavaToAir_Boolean(tts($context).isSpeaking());
				
			break;
			
			case setVolume:
				
				tts($context).setVolume(Conversions.AirToJava_Double($params[1]).intValue());
				
			break;
			
			case getVolume:
				
				cmd = Conversions.JavaToAir_Integer(tts($context).getVolume());
				
			break;
			
			case startListening:
				
				// The service reads the language in onCreate, and each binding creates it anew and
				// runs one session.
				SpeechRecognitionService.languagePref = Conversions.AirToJava_String($params[1]);
				// Dropping the old binding first means the field below never replaces a connection
				// that is still bound.
				unbindRecognition($context);
				
				_recognitionConnection = new ServiceConnection()
				{
					@Override
					public void onServiceConnected(ComponentName $name, IBinder $service)
					{
						_recognitionService = new Messenger($service);
					}
					
					@Override
					public void onServiceDisconnected(ComponentName $name)
					{
						_recognitionService = null;
					}
				};
				
				// With BIND_AUTO_CREATE, binding creates the service. The connection callback
				// comes later on the main thread, so _recognitionService is still null when this
				// call returns.
				$context.getActivity().bindService(new Intent($context.getActivity(), SpeechRecognitionService.class), _recognitionConnection, Context.BIND_AUTO_CREATE);
				
			break;
			
			case stopListening:
				
				// The constants are defined by SpeechRecognitionService, which handles them.
				sendToRecognition(SpeechRecognitionService.MSG_RECOGNIZER_STOP_MANUALLY);
				
			break;
			
			case cancelListening:
				
				sendToRecognition(SpeechRecognitionService.MSG_RECOGNIZER_CANCEL);
				
			break;
			
			case sttLanguages:
				
				// The first call asks the recognizer; later calls send the list it gave again.
				if (_languageDetailsChecker == null)
				{
					_languageDetailsChecker = new LanguageDetailsChecker();
					// Ordered broadcast with _languageDetailsChecker as the final result receiver,
					// so it sees the extras that the recognizer's receivers filled in. The
					// broadcast is sent only once per AirCommand.
					$context.getActivity().sendOrderedBroadcast(new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), null, _languageDetailsChecker, null, Activity.RESULT_OK, null, null);
				}
				else
				{
					_languageDetailsChecker.dispatchResults();
				}
				
			break;
		}
		
		return cmd;
	}
}
