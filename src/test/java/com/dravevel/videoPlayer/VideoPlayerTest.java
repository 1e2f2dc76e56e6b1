/*
 * Tests the video player extension through its "command" function. It checks that online and
 * sd-card sources start an ACTION_VIEW intent and others start nothing, that a demo notice blocks
 * playing until OK is pressed, and that an unknown command throws. It also checks that a second
 * createContext replaces the static context and that dispose clears it.
 */
package com.dravevel.videoPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest
{
	private Activity activity;
	private FREContext context;
	
	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		context = new MyExtension().createContext("");
		context.setActivity(activity);
	}
	
	/**
	 * Every parameter is sent as a string, including the command name.
	 */
	private FREObject call(String... $values) throws Exception
	{
		FREObject[] params = new FREObject[$values.length];
		for (int i = 0; i < $values.length; i++) params[i] = FREObject.newObject($values[i]);
		return context.getFunctions().get("command").call(context, params);
	}
	
	private Intent play(String $url, String $source) throws Exception
	{
		assertNull(call("toPlayVideoIntent", $url, $source));
		// Null when the command started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}
	
	@Test
	public void playsOnlineAndSdCardVideosOnly() throws Exception
	{
		Intent online = play("http://localhost/a.mp4", "online");
		assertEquals(Intent.ACTION_VIEW, online.getAction());
		assertEquals(Uri.parse("http://localhost/a.mp4"), online.getData());
		assertEquals("video/*", online.getType());
		
		assertEquals("file:///sdcard/b.mp4", play("/sdcard/b.mp4", "onSdCard").getDataString());
		// onSdCardAppPrivate and unknown source names start nothing.
		assertNull(play("/data/c.mp4", "onSdCardAppPrivate"));
		assertNull(play("/sdcard/b.mp4", "elsewhere"));
	}
	
	@Test
	public void demoNoticeBlocksPlayingUntilOk() throws Exception
	{
		call("isTestVersion");
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("ANE DEMO VERSION", shadowOf(notice).getTitle());
		// Nothing starts while the notice is showing.
		assertNull(play("http://localhost/a.mp4", "online"));
		
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());
		assertNotNull(play("http://localhost/a.mp4", "online"));
	}
	
	@Test(expected = IllegalArgumentException.class)
	public void unknownCommandThrows() throws Exception
	{
		call("rewind");
	}
	
	@Test
	public void mainActivityOpens()
	{
		assertFalse(activity.isFinishing());
	}
	
	@Test
	public void createContextReplacesAndDisposeClears()
	{
		MyExtension extension = new MyExtension();
		// AS3_CONTEXT is static, so a second extension's context replaces the one setUp made.
		FREContext second = extension.createContext("");
		assertNotSame(context, second);
		assertSame(second, MyExtension.AS3_CONTEXT);
		extension.dispose();
		assertNull(MyExtension.AS3_CONTEXT);
	}
}
