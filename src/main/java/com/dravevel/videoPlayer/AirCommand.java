/*
 * Runs calls from the AIR side, choosing a command by the name passed as the first parameter.
 * "isTestVersion" shows a modal notice dialog; "toPlayVideoIntent" opens a video in an outside
 * viewer through an ACTION_VIEW intent, using the URL in the second parameter and the source kind
 * in the third. Two flags shared by these commands make playback return null once the notice is
 * shown, until its OK button is pressed.
 */
package com.dravevel.videoPlayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.myflashlab.Conversions;

import java.io.File;

public class AirCommand implements FREFunction
{	
	private Intent _intent;
	private boolean isDialogCalled = false;
	private boolean isDialogClicked = false;
	
	private enum commands
	{
		isTestVersion, toPlayVideoIntent
	}
	
	private void showTestVersionDialog(FREContext $context)
	{
		/** create the demo version notice dialog */
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder($context.getActivity());
		
		dialogBuilder.setTitle("ANE DEMO VERSION");
		dialogBuilder.setMessage("You are using a demo version of this extension! www.ane-vendor.example");
		// Not cancelable, so only the OK button can end the hold on playback.
		dialogBuilder.setCancelable(false);
		
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				isDialogClicked = true;
			}
		});
		
		AlertDialog myAlert = dialogBuilder.create();
		myAlert.show();
		isDialogCalled = true;
	}
	
	@Override
	public FREObject call(FREContext $context, FREObject[] $params)
	{
		FREObject cmd = null;
		
		switch(commands.valueOf(Conversions.AirToJava_String($params[0])))
		{
			case isTestVersion:
				
				showTestVersionDialog($context);
				
			break;
			
			case toPlayVideoIntent:
				
				// If the notice was never shown, playback goes ahead; once shown, it waits until
				// OK sets isDialogClicked.
				if(isDialogCalled && !isDialogClicked)
				{
					return null;
				}
				
				// One intent is kept for all calls, and clearing its extras stops earlier extras
				// from carrying into a new launch.
				if (_intent == null)
				{
					_intent = new Intent(Intent.ACTION_VIEW);
				}
				else
				{
					_intent.replaceExtras((Bundle)null);
				}
				
				String movieurl = Conversions.AirToJava_String($params[1]);
				
				if(Conversions.AirToJava_String($params[2]).equals("onSdCardAppPrivate"))
				{
					// app-private files are not played
				}
				else if(Conversions.AirToJava_String($params[2]).equals("online"))
				{
					_intent.setDataAndType(Uri.parse(movieurl), "video/*");
					$context.getActivity().startActivity(_intent);
				}
				else if(Conversions.AirToJava_String($params[2]).equals("onSdCard"))
				{
					// A local path becomes a file URI, while the "online" branch parses the string
					// as a URI directly.
					File file = new File(movieurl);
					_intent.setDataAndType(Uri.fromFile(file), "video/*");
					
					$context.getActivity().startActivity(_intent);
				}
				
			break;
			
			default:
				
				cmd = Conversions.JavaToAir_String("command not found");
			
			break;
		}
		
		return cmd;
	}
}
