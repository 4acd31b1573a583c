/*
 * Stand-in for the ad service's AdRequest: it only carries the targeted gender.
 */
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final int GENDER_MALE = 1;

	private final int m_Gender;

	private AdRequest( int gender )
	{
		m_Gender = gender;
	}

	public static final class Builder
	{
		private int m_Gender;

		public Builder setGender( int gender )
		{
			m_Gender = gender;
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest( m_Gender );
		}
	}
}
