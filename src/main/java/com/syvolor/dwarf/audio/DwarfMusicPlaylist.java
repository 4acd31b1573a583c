/*
 * Holds an ordered, repeating sequence of tracks and hands them out one at a time through
 * getNextTrack, which wraps to the start and reshuffles each cycle when shuffling is on. Adding a
 * track moves the cursor past the end, so the next request starts again from the first position.
 */
package com.syvolor.dwarf.audio;

import java.util.Random;
import java.util.Vector;

public class DwarfMusicPlaylist
{
	// Static fields
	static final int				PLAYLIST_SHUFFLE_PASSES	= 4;

	// Fields
	private String						m_ID;
	private String						m_Name;
	private Vector<DwarfMusicTrack>		m_AudioTracks;
	/**
	 * Index of the track to return next; any value outside the list range means start over.
	 */
	private int							m_NextTrack;
	private boolean						m_bShuffle;
	private Random						m_Rand;

	public DwarfMusicPlaylist( String strID, String strName )
	{
		m_ID = strID;
		m_Name = strName;

		m_AudioTracks = new Vector<DwarfMusicTrack>();
		m_Rand = new Random();
		m_NextTrack = 0;
	}

	private void shuffle()
	{
		int nNumTracks;
		nNumTracks = m_AudioTracks.size();
		if ( nNumTracks > 1 )
		{
			for ( int nPass = 0; nPass < PLAYLIST_SHUFFLE_PASSES; nPass++ )
			{
				for ( int nTrack = 0; nTrack < nNumTracks; nTrack++ )
				{
					int nSwapTrack;
					// Each position swaps with a uniformly random index, which may be itself.
					nSwapTrack = m_Rand.nextInt( nNumTracks );

					DwarfMusicTrack temp;
					temp = m_AudioTracks.elementAt( nTrack );
					m_AudioTracks.setElementAt( m_AudioTracks.elementAt( nSwapTrack ), nTrack );
					m_AudioTracks.setElementAt( temp, nSwapTrack );
				}
			}
		}
	}

	public String getID()
	{
		return m_ID;
	}

	public String getName()
	{
		return m_Name;
	}

	public void enableShuffle( boolean bShuffle )
	{
		m_bShuffle = bShuffle;
		if ( m_bShuffle )
		{
			shuffle();
		}
	}

	public void addTrack( String strFileName )
	{
		DwarfMusicTrack track;
		track = new DwarfMusicTrack( strFileName, false );
		m_AudioTracks.addElement( track );

		// Setting the cursor to the size forces getNextTrack to wrap to 0 and shuffle if enabled.
		// Example: after three tracks are added the cursor is 3, so the next call returns track 0
		// and leaves the cursor at 1.
		m_NextTrack = m_AudioTracks.size();
	}

	public void addResourceTrack( String strFileName )
	{
		DwarfMusicTrack track;
		track = new DwarfMusicTrack( strFileName, true );
		m_AudioTracks.addElement( track );

		m_NextTrack = m_AudioTracks.size();
	}

	public DwarfMusicTrack getNextTrack()
	{
		int nNumTracks;
		nNumTracks = m_AudioTracks.size();

		DwarfMusicTrack track;
		if ( nNumTracks > 0 )
		{
			// Move to next track
			if ( m_NextTrack < 0 || m_NextTrack >= nNumTracks )
			{
				m_NextTrack = 0;

				// Shuffle all tracks if enabled
				if ( m_bShuffle )
					shuffle();
			}

			// Return next track
			track = m_AudioTracks.elementAt( m_NextTrack++ );
		}
		else
		{
			// An empty playlist yields null, which playNextPlaylistTrack treats as nothing to
			// play.
			track = null;
		}
		return track;
	}

	public int getNumTracks()
	{
		return m_AudioTracks.size();
	}
}
