/*
 * Stand-in for the ad service's AdSize: a banner size in dp.
 */
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize( 320, 50 );
	public static final AdSize FULL_BANNER = new AdSize( 468, 60 );
	public static final AdSize LEADERBOARD = new AdSize( 728, 90 );

	private final int m_Width;
	private final int m_Height;

	public AdSize( int width, int height )
	{
		m_Width = width;
		m_Height = height;
	}

	public int getWidth()
	{
		return m_Width;
	}

	public int getHeight()
	{
		return m_Height;
	}
}
