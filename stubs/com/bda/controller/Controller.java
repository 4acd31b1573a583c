/*
 * Stand-in for the game controller SDK's Controller: no controller is attached. It reports each
 * resume and pause under the tag "controller".
 */
package com.bda.controller;

import android.content.Context;
import android.util.Log;

public class Controller
{
	private static final String REPORT_TAG = "controller";

	public static Controller getInstance( Context context )
	{
		return new Controller();
	}

	public void onResume()
	{
		Log.i( REPORT_TAG, "resume" );
	}

	public void onPause()
	{
		Log.i( REPORT_TAG, "pause" );
	}
}
