/*
 * Stand-in for the ad service's banner view. No network: it shows a plain grey placeholder of
 * its ad size and reports its calls under the tag "ads".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private AdSize m_AdSize;

	public AdView( Context context )
	{
		super( context );
		setBackgroundColor( Color.GRAY );
	}

	public void setAdSize( AdSize adSize )
	{
		m_AdSize = adSize;
	}

	public void setAdUnitId( String adUnitId )
	{
	}

	public void loadAd( AdRequest adRequest )
	{
		Log.i( "ads", "banner load" );
	}

	public void pause()
	{
		Log.i( "ads", "banner pause" );
	}

	public void resume()
	{
		Log.i( "ads", "banner resume" );
	}

	public void destroy()
	{
		Log.i( "ads", "banner destroy" );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension( (int)( m_AdSize.getWidth() * density ), (int)( m_AdSize.getHeight() * density ) );
	}
}
