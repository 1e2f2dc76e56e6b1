/*
 * An empty activity whose creation only runs the base Activity's.
 */
package com.dravevel.videoPlayer;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity
{
	@Override
    public void onCreate(Bundle $savedInstanceState)
	{
		super.onCreate($savedInstanceState);
    }
}
