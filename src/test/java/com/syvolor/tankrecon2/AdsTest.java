/*
 * Checks that the banner is placed once at the bottom centre of the game layout, sized from the
 * configured banner width and height, removed when hidden, and paused, resumed and destroyed along
 * with the activity, all read from AdView's "ads" log. Also checks that the interstitial shows
 * only after a load.
 */
package com.syvolor.tankrecon2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

// Job 8: the banner and the interstitial ad.
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	// -----------------------------------------------------------------------------------------------
	@Test
	public void bannerShownAtBottomCentreHidesAndFollowsActivity() {

		ActivityController<Tankrecon2Activity> controller = GameHost.launch();
		Tankrecon2Activity activity = controller.get();
		ViewGroup layout = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		activity.showBannerAd(true);
		// A second show call must not add another banner: the layout keeps just the game view and
		// one AdView.
		activity.showBannerAd(true);
		// Idling the main looper runs any queued work before the layout is inspected.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, layout.getChildCount());
		AdView banner = (AdView)layout.getChildAt(1);
		int[] rules = ((RelativeLayout.LayoutParams)banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		// AdView measures its ad size in dp times screen density, so its pixel size must equal the
		// configured banner size. For example, LEADERBOARD's 728x90 dp at density 2 gives
		// 1456x180.
		assertEquals(activity.getConfig().getProperty("tanks.ad.banner.width"), Integer.toString(banner.getWidth()));
		assertEquals(activity.getConfig().getProperty("tanks.ad.banner.height"), Integer.toString(banner.getHeight()));
		assertEquals(layout.getHeight(), banner.getBottom());

		controller.pause().resume();
		activity.showBannerAd(false);
		assertEquals(1, layout.getChildCount());
		activity.showBannerAd(true);
		controller.pause().stop().destroy();
		// Hiding destroys the banner, and showing it again loads a new one. That second banner
		// gets no resume, because the controller goes straight to pause before destroy.
		assertEquals(List.of("banner load", "banner pause", "banner resume", "banner destroy", "banner load", "banner pause",
				"banner destroy"), GameHost.reports("ads"));
	}

	// -----------------------------------------------------------------------------------------------
	@Test
	public void interstitialShownOnlyOnceLoaded() {

		Tankrecon2Activity activity = GameHost.launch().get();
		// This call logs nothing, because InterstitialAd has not been loaded yet.
		activity.showInterstitialAd();
		activity.loadInterstitialAd();
		activity.showInterstitialAd();

		assertEquals(List.of("interstitial show"), GameHost.reports("ads"));
	}
}
