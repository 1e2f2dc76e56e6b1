// Stand-in for the AIR runtime's FREContext (the runtime can't be had here). The real members keep
// their signatures; the members marked as the stand-in's are the host's side, which AIR keeps to itself.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
	private Activity _activity;
	private final List<String[]> _statusEvents = new ArrayList<String[]>();
	
	public abstract Map<String, FREFunction> getFunctions();
	
	public abstract void dispose();
	
	public Activity getActivity() throws IllegalStateException
	{
		// This is null until setActivity, unlike AIR, which gives the app's activity.
		return _activity;
	}
	
	public void dispatchStatusEventAsync(String $code, String $level) throws IllegalArgumentException, IllegalStateException
	{
		synchronized (_statusEvents)
		{
			_statusEvents.add(new String[] { $code, $level });
		}
	}
	
	/** The stand-in's: the host hands the context the activity that the AIR app runs in. */
	public void setActivity(Activity $activity)
	{
		_activity = $activity;
	}
	
	/** The stand-in's: the host takes the status events dispatched since its last take, in order, each { code, level }. */
	public List<String[]> takeStatusEvents()
	{
		synchronized (_statusEvents)
		{
			List<String[]> events = new ArrayList<String[]>(_statusEvents);
			_statusEvents.clear();
			return events;
		}
	}
}
