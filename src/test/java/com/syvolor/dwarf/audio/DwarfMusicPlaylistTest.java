/*
 * Checks the order DwarfMusicPlaylist hands tracks out in. With shuffle on, repeated pairs of
 * getNextTrack calls must in time give both orders of two tracks. Without shuffle, tracks come
 * back in the order they were added and start again at the first after the last.
 */
package com.syvolor.dwarf.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/**
 * Job 7: the order a playlist hands its tracks out in.
 */
public class DwarfMusicPlaylistTest
{
	/**
	 * Each test builds its own two-track playlist, so no position or shuffle setting carries over
	 * between tests.
	 */
	private static DwarfMusicPlaylist twoTracks()
	{
		DwarfMusicPlaylist playlist = new DwarfMusicPlaylist( "game", "Game" );
		playlist.addTrack( "a.ogg" );
		playlist.addTrack( "b.ogg" );
		return playlist;
	}

	@Test
	public void shuffleGivesBothOrdersOfTwoTracks()
	{
		DwarfMusicPlaylist playlist = twoTracks();
		playlist.enableShuffle( true );
		Set<String> orders = new HashSet<String>();
		// The loop ends once both orders have been seen, and 100 rounds cap it so that a shuffle
		// that never changes order fails the assertion instead of looping forever. Each round
		// joins two draws, so "b.ogg" then "a.ogg" gives "b.ogga.ogg".
		for ( int nRound = 0; nRound < 100 && orders.size() < 2; nRound++ )
			orders.add( playlist.getNextTrack().getFileName() + playlist.getNextTrack().getFileName() );
		assertTrue( orders.contains( "a.oggb.ogg" ) && orders.contains( "b.ogga.ogg" ) );
	}

	@Test
	public void withoutShuffleTracksComeInOrderAddedAndWrap()
	{
		DwarfMusicPlaylist playlist = twoTracks();
		assertEquals( "a.ogg", playlist.getNextTrack().getFileName() );
		assertEquals( "b.ogg", playlist.getNextTrack().getFileName() );
		assertEquals( "a.ogg", playlist.getNextTrack().getFileName() );
	}
}
