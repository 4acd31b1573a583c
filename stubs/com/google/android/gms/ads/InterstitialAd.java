/*
 * Stand-in for the ad service's full screen ad. No network: a load makes it ready at once, and
 * show reports "interstitial show" under the tag "ads" when it is ready.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd
{
	private boolean m_bLoaded;

	public InterstitialAd( Context context )
	{
	}

	public void setAdUnitId( String adUnitId )
	{
	}

	public void loadAd( AdRequest adRequest )
	{
		m_bLoaded = true;
	}

	public void show()
	{
		if ( m_bLoaded )
			Log.i( "ads", "interstitial show" );
	}
}
