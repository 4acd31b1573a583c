/*
 * Tests the activity's DwarfMusicDevice against Robolectric's MediaPlayer shadow and a fake media
 * store provider. The first test plays a two-track game playlist, checking data source, volume,
 * the handover on completion, pause, resume and stop. It then plays an asset track and checks that
 * no asset file is left for the garbage collector to close. The second test registers
 * MediaStoreProvider and checks that device playlists come from it, with empty ones left out.
 */
package com.syvolor.tankrecon2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.syvolor.dwarf.audio.DwarfMusicDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// Job 7: music from game playlists, the app's assets and the media store.
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	// -----------------------------------------------------------------------------------------------
	// The media store: playlist 3 holds one track, playlist 4 none.
	public static class MediaStoreProvider extends ContentProvider {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {

			// The playlists URI returns both lists, and any other URI is answered as a query for
			// members.
			if(uri.equals(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI)) {
				MatrixCursor lists = new MatrixCursor(new String[] {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME});
				lists.addRow(new Object[] {3, "Road"});
				lists.addRow(new Object[] {4, "Empty"});
				return lists;
			}
			MatrixCursor tracks = new MatrixCursor(new String[] {MediaStore.Audio.AudioColumns.DATA});
			// Only playlist 3's members URI gets a row, so playlist 4, or any other URI, gets an
			// empty cursor that has just the DATA column.
			if(uri.equals(MediaStore.Audio.Playlists.Members.getContentUri("external", 3))) {
				tracks.addRow(new Object[] {"/sdcard/Music/road.mp3"});
			}
			return tracks;
		}

		/**
		 * Only query returns data; the other provider methods return empty results.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// -----------------------------------------------------------------------------------------------
	@Test
	public void gamePlaylistPlaysTracksInTurnAtScaledVolume() {

		List<MediaPlayer> players = new ArrayList<>();
		// Players are collected in the order they are created: index 0 is the first track, 1 the
		// second and 2 the asset track.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Every source reports 1000 ms of media and no preparation delay, so a started player
		// completes after 1000 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Tankrecon2Activity activity = GameHost.launch().get();
		AudioManager audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).setStreamMaxVolume(15);
		// Stream volume 5 out of a maximum of 15 is one third, so a device volume of 0.6 should
		// give a player volume of 0.6 × 5/15 = 0.2.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		DwarfMusicDevice music = activity.getMusicDevice();
		music.setVolume(0.6f);

		music.createPlaylist("game", "Game");
		music.addTrackToPlaylist("game", "/sdcard/one.ogg");
		music.addTrackToPlaylist("game", "/sdcard/two.ogg");
		music.play("game");
		ShadowMediaPlayer first = shadowOf(players.get(0));
		assertEquals(DataSource.toDataSource("/sdcard/one.ogg"), first.getDataSource());
		assertEquals(State.STARTED, first.getState());
		assertEquals(0.2f, first.getLeftVolume(), 0.0001f);

		// The first track completes and the second starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The second player exists only because the first completed, which made the device start
		// the next track.
		ShadowMediaPlayer second = shadowOf(players.get(1));
		// After completing, the first player is released, which shows as the END state.
		assertEquals(State.END, first.getState());
		assertEquals(DataSource.toDataSource("/sdcard/two.ogg"), second.getDataSource());
		music.pause();
		assertEquals(State.PAUSED, second.getState());
		music.resume();
		assertEquals(State.STARTED, second.getState());
		music.stop();
		// Stop releases the player instead of only stopping it, which shows as END.
		assertEquals(State.END, second.getState());

		// A resource track is opened from the app's assets.
		music.createPlaylist("assets", "Assets");
		// A resource track is a path inside the app's assets, not a file path.
		music.addResourceTrackToPlaylist("assets", "music/theme.ogg");
		music.play("assets");
		assertEquals(State.STARTED, shadowOf(players.get(2)).getState());

		// No asset file is left open for the garbage collector to close.
		System.gc();
		// Finalization lets close guards on unclosed objects report, and ShadowCloseGuard collects
		// those reports.
		System.runFinalization();
		for(Throwable unclosed : ShadowCloseGuard.getErrors()) {
			// Only errors that mention 'close' fail the test; any other close-guard error is
			// allowed.
			assertFalse(unclosed.getMessage(), unclosed.getMessage().contains("'close'"));
		}
	}

	// -----------------------------------------------------------------------------------------------
	@Test
	public void devicePlaylistsComeFromMediaStoreLeavingEmptyOnesOut() {

		// The provider is registered under the media store authority before launch, so the music
		// device's queries reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		DwarfMusicDevice music = GameHost.launch().get().getMusicDevice();

		// Only "3" is listed, because playlist 4 has no members. Ids come back as strings of the
		// _ID column.
		assertArrayEquals(new String[] {"3"}, music.getPlaylists(true));
		assertEquals("Road", music.getPlaylistName("3"));
		// The store does list playlist 4, but the device reports it as absent.
		assertFalse(music.hasPlaylist("4"));
	}
}
