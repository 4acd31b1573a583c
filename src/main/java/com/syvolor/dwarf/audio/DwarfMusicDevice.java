/*
 * Plays audio playlists through a single Android MediaPlayer, drawing on two pools: playlists
 * created in code and playlists scanned from the device's media store. Lookups by ID search the
 * created pool first and then the scanned one, scanning only when that list is empty. Playing a
 * playlist builds a fresh player for its next track, and the completion callback re-enters the
 * same routine, so playback walks through the playlist and wraps at its end until stop or
 * clearPlaylist. The volume callers set is scaled by the system music stream level before it
 * reaches the player.
 */
package com.syvolor.dwarf.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvolor.dwarf.DwarfActivity;

import java.io.IOException;
import java.util.Vector;

public class DwarfMusicDevice
{
	// Static fields
	static final String[] QUERY_STAR = {
		"*"
	};

	// Fields
	private DwarfActivity				m_Activity;
	/**
	 * Playlists scanned from the media store, rebuilt from scratch on each refresh and holding
	 * only those with at least one track.
	 */
	private Vector<DwarfMusicPlaylist>	m_Playlists;
	/**
	 * Playlists made through createPlaylist; this class never clears them, and lookups search them
	 * before the scanned ones.
	 */
	private Vector<DwarfMusicPlaylist>	m_UserPlaylists;
	/**
	 * Null when nothing is loaded; each track gets its own instance, which stop releases.
	 */
	private MediaPlayer					m_MusicPlayer;
	private DwarfMusicPlaylist			m_ActivePlaylist;
	/**
	 * Caller volume multiplied by the system music stream fraction; this is the value actually
	 * applied to the player.
	 */
	private float						m_fActualVolume;
	private float						m_fVolume;

	public DwarfMusicDevice( DwarfActivity activity )
	{
		m_Activity = activity;
		m_Playlists = new Vector<DwarfMusicPlaylist>();
		m_UserPlaylists = new Vector<DwarfMusicPlaylist>();

		// The activity must be assigned first, because setVolume queries its audio service.
		setVolume( 1.0f );
	}

	private synchronized void playNextPlaylistTrack()
	{
		// Releases any current player first, so at most one exists; if no track can be played
		// afterwards, playback simply ends here.
		stop();

		if ( m_ActivePlaylist != null )
		{
			DwarfMusicTrack track;
			track = m_ActivePlaylist.getNextTrack();
			if ( track != null )
			{
				String strURL;
				strURL = track.getFileName();
				if ( strURL != null )
				{
					try
					{
						m_MusicPlayer = new MediaPlayer();
						m_MusicPlayer.setVolume( m_fActualVolume, m_fActualVolume );
						if ( track.isResource() )
						{
							AssetFileDescriptor afd;
							// Resource tracks come from the app's assets as a descriptor plus
							// start offset and length, because a packaged asset has no plain file
							// path.
							afd = m_Activity.getAssets().openFd( strURL );
							m_MusicPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(),
								afd.getLength() );
							afd.close();
						}
						else
						{
							m_MusicPlayer.setDataSource( strURL );
						}

						m_MusicPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
						{
							public void onCompletion( MediaPlayer mediaPlayer )
							{
								// Chains playback: when a track completes, the player is released
								// and a new one is started for the following track, and because
								// getNextTrack wraps, the playlist repeats.
								playNextPlaylistTrack();
							}
						} );
						// prepare blocks until the source is ready; if it throws, the catches
						// below only log, leaving this player allocated but not started.
						m_MusicPlayer.prepare();
						m_MusicPlayer.start();
					}
					catch ( IllegalArgumentException e )
					{
						e.printStackTrace();
					}
					catch ( IllegalStateException e )
					{
						e.printStackTrace();
					}
					catch ( IOException e )
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void setVolume( float fVolume )
	{
		AudioManager audioManager;
		audioManager = (AudioManager)m_Activity.getSystemService( Context.AUDIO_SERVICE );

		int nVol, nMaxVol;
		nVol = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
		nMaxVol = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );

		m_fVolume = fVolume;
		// Example: stream volume 5 of 15 with fVolume 0.6 gives 5/15 × 0.6 = 0.2. The stream level
		// is read only here, so later system volume changes take effect at the next setVolume
		// call.
		m_fActualVolume = ( (float)nVol / (float)nMaxVol ) * fVolume;
		if ( m_MusicPlayer != null )
		{
			m_MusicPlayer.setVolume( m_fActualVolume, m_fActualVolume );
		}
	}

	public float getVolume()
	{
		return m_fVolume;
	}

	public DwarfMusicPlaylist createPlaylist( String strID, String strName )
	{
		DwarfMusicPlaylist playlist;
		playlist = new DwarfMusicPlaylist( strID, strName );
		// IDs are not checked for duplicates; findPlaylistByID returns the first match.
		m_UserPlaylists.add( playlist );
		return playlist;
	}

	public void refreshPlaylists()
	{
		// Cleared before querying, so if a query fails the list holds only the playlists read
		// before the error.
		m_Playlists.clear();

		try
		{
			Cursor cursorLists;
			cursorLists = m_Activity.getContentResolver().query(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, QUERY_STAR, null, null,
				null );
			if ( cursorLists != null )
			{
				cursorLists.moveToFirst();
				while ( !cursorLists.isAfterLast() )
				{
					int nID;
					nID = cursorLists.getInt(
						cursorLists.getColumnIndex( MediaStore.Audio.Playlists._ID ) );
					String strName;
					strName = cursorLists.getString(
						cursorLists.getColumnIndex( MediaStore.Audio.PlaylistsColumns.NAME ) );

					DwarfMusicPlaylist playlist;
					String strPlaylistID;
					strPlaylistID = Integer.toString( nID );
					playlist = new DwarfMusicPlaylist( strPlaylistID, strName );

					// Scan the tracks in the playlist
					Uri trackURI;
					// The playlist's members are read through a per-playlist URI built from its
					// numeric ID.
					trackURI = MediaStore.Audio.Playlists.Members.getContentUri( "external", nID );

					Cursor cursorEntries;
					cursorEntries = m_Activity.getContentResolver().query( trackURI, QUERY_STAR,
						null, null, null );

					// Get the list of tracks
					cursorEntries.moveToFirst();
					while ( !cursorEntries.isAfterLast() )
					{
						String strPath;
						// The DATA column holds the file path, which is later passed directly to
						// setDataSource.
						strPath = cursorEntries.getString(
							cursorEntries.getColumnIndex( MediaStore.Audio.AudioColumns.DATA ) );
						playlist.addTrack( strPath );
						cursorEntries.moveToNext();
					}
					cursorEntries.close();

					// Only add non empty playlists
					if ( playlist.getNumTracks() > 0 )
					{
						m_Playlists.add( playlist );
					}

					cursorLists.moveToNext();
				}
				cursorLists.close();
			}
		}
		catch ( Exception exp )
		{
			exp.printStackTrace();
		}
	}

	public String[] getPlaylists( boolean bForceScan )
	{
		// Rescans when forced or when nothing is cached, so if the store has no non-empty
		// playlists, every call rescans.
		if ( bForceScan )
		{
			refreshPlaylists();
		}
		else if ( m_Playlists.isEmpty() )
		{
			refreshPlaylists();
		}

		int nNum;
		nNum = m_Playlists.size();

		String[] playlistIDs;
		playlistIDs = new String[ nNum ];
		for ( int nPlaylist = 0; nPlaylist < nNum; nPlaylist++ )
		{
			DwarfMusicPlaylist playlist;
			playlist = m_Playlists.elementAt( nPlaylist );
			// Only scanned playlist IDs are returned; playlists from createPlaylist are not
			// included.
			playlistIDs[ nPlaylist ] = playlist.getID();
		}
		return playlistIDs;
	}

	public boolean hasPlaylist( String strIDPlaylist )
	{
		DwarfMusicPlaylist playlist;
		playlist = findPlaylistByID( strIDPlaylist );
		return ( playlist != null );
	}

	public DwarfMusicPlaylist findPlaylistByID( String strIDPlaylist )
	{
		if ( strIDPlaylist != null )
		{
			int nNumPlaylists;
			nNumPlaylists = m_UserPlaylists.size();
			// User playlists are checked first, so one that shares an ID with a scanned playlist
			// hides it.
			for ( int nPlaylist = 0; nPlaylist < nNumPlaylists; nPlaylist++ )
			{
				DwarfMusicPlaylist playlist;
				playlist = m_UserPlaylists.elementAt( nPlaylist );
				if ( strIDPlaylist.equals( playlist.getID() ) )
				{
					return playlist;
				}
			}

			// Scans only when the cache is empty, so looking up an ID that is not present can
			// trigger a media store query.
			if ( m_Playlists.isEmpty() )
			{
				refreshPlaylists();
			}

			nNumPlaylists = m_Playlists.size();
			for ( int nPlaylist = 0; nPlaylist < nNumPlaylists; nPlaylist++ )
			{
				DwarfMusicPlaylist playlist;
				playlist = m_Playlists.elementAt( nPlaylist );
				if ( strIDPlaylist.equals( playlist.getID() ) )
				{
					return playlist;
				}
			}
		}
		return null;
	}

	public void clearPlaylist()
	{
		stop();
		m_ActivePlaylist = null;
	}

	public void play( String strIDPlaylist )
	{
		DwarfMusicPlaylist playlist;
		playlist = findPlaylistByID( strIDPlaylist );
		// Asking again for the playlist that is already active does nothing, so playback is not
		// restarted. An unknown ID sets the active playlist to null, and playNextPlaylistTrack
		// then just stops playback.
		if ( m_ActivePlaylist == null || !m_ActivePlaylist.getID().equals( strIDPlaylist ) )
		{
			m_ActivePlaylist = playlist;
			playNextPlaylistTrack();
		}
	}

	public synchronized void pause()
	{
		if ( m_MusicPlayer != null )
		{
			m_MusicPlayer.pause();
		}
	}

	public synchronized void resume()
	{
		if ( m_MusicPlayer != null )
		{
			// Calling start on a paused player continues from where it paused.
			m_MusicPlayer.start();
		}
	}

	public synchronized void stop()
	{
		if ( m_MusicPlayer != null )
		{
			// reset followed by release frees the player; setting the field to null lets pause,
			// resume and setVolume skip it.
			m_MusicPlayer.reset();
			m_MusicPlayer.release();
			m_MusicPlayer = null;
		}
	}

	public DwarfMusicPlaylist getActivePlaylist()
	{
		return m_ActivePlaylist;
	}

	public String getPlaylistName( String strIDPlaylist )
	{
		DwarfMusicPlaylist playlist;
		playlist = findPlaylistByID( strIDPlaylist );
		if ( playlist != null )
		{
			return playlist.getName();
		}
		else
		{
			return null;
		}
	}

	public void enablePlaylistShuffle( String strIDPlaylist, boolean bShuffle )
	{
		DwarfMusicPlaylist playlist;
		playlist = findPlaylistByID( strIDPlaylist );
		if ( playlist != null )
		{
			playlist.enableShuffle( bShuffle );
		}
	}

	public void addTrackToPlaylist( String strIDPlaylist, String strFileName )
	{
		DwarfMusicPlaylist playlist;
		playlist = findPlaylistByID( strIDPlaylist );
		if ( playlist != null )
		{
			playlist.addTrack( strFileName );
		}
	}

	public void addResourceTrackToPlaylist( String strIDPlaylist, String strFileName )
	{
		DwarfMusicPlaylist playlist;
		playlist = findPlaylistByID( strIDPlaylist );
		if ( playlist != null )
		{
			playlist.addResourceTrack( strFileName );
		}
	}
}
