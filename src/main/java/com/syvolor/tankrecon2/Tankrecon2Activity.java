package com.syvolor.tankrecon2;

import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.syvolor.dwarf.DwarfActivity;

import java.util.Properties;

public class Tankrecon2Activity extends DwarfActivity {

	// -----------------------------------------------------------------------------------------------
	public Tankrecon2Activity() {
	}

	// -----------------------------------------------------------------------------------------------
	@Override
	protected void createNativeApp(Bundle savedInstanceState) {

		Display display = getWindowManager().getDefaultDisplay();
		int     dpiWidth;
		float   scaleFactor     = getResources().getDisplayMetrics().density;

		// The pixel width is converted to density-independent units so it can be compared with the
		// DP banner widths; e.g. 1600 px at density 2.0 gives 800 dp, and 60% of that is 480 dp.
		dpiWidth = (int)(display.getWidth() / scaleFactor);

		// Only part of the screen width is considered free for the banner; pick the
		// banner size from that free width.
		dpiWidth = (int)(dpiWidth * 0.6f);
		// The leaderboard is chosen only when the free width holds all 728 dp; e.g. 1280 dp gives
		// 768 dp free.
		if(ADMOB_IAB_LEADERBOARD_WIDTH <= dpiWidth) {
			m_AdSize = AdSize.LEADERBOARD;
		}else if(ADMOB_IAB_BANNER_WIDTH <= dpiWidth) {
			m_AdSize = AdSize.FULL_BANNER;
		}else {
			m_AdSize = AdSize.BANNER;
		}

		// Set the advertising banner sizes
		int     bannerWidth     = (int)(m_AdSize.getWidth()  * scaleFactor);
		// The sizes are stored in pixels; e.g. a 320 x 50 dp banner at density 2.0 becomes 640 x
		// 100.
		int     bannerHeight    = (int)(m_AdSize.getHeight() * scaleFactor);
		// These properties are set before the superclass starts the app below.
		Properties properties   = getConfig();
		properties.setProperty("tanks.ad.banner.width",  Integer.toString(bannerWidth));
		properties.setProperty("tanks.ad.banner.height", Integer.toString(bannerHeight));

		// Instantiated only for its side effects; the view itself is not used
		new AdView(this);

		// Let the superclass start the app
		super.createNativeApp(savedInstanceState);
	}

	// -----------------------------------------------------------------------------------------------
	@Override
	public void onResume() {

		super.onResume();

		// The banner view exists only while it is shown, so it may be null here.
		if(null != m_AdBannerView) {
			m_AdBannerView.resume();
		}
	}

	// -----------------------------------------------------------------------------------------------
	@Override
	public void onPause() {

		// The banner is paused before the activity itself is paused.
		if(null != m_AdBannerView) {
			m_AdBannerView.pause();
		}

		super.onPause();
	}

	// -----------------------------------------------------------------------------------------------
	@Override
	protected void onDestroy() {

		// The banner is released before the activity is torn down.
		if(null != m_AdBannerView) {
			m_AdBannerView.destroy();
		}

		super.onDestroy();
	}

	// -----------------------------------------------------------------------------------------------
	@Override
	public void showBannerAd(boolean bShow) {	

		// Both branches post to the UI thread because views may only be changed there, and the
		// caller may be on another thread.
		if(bShow) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					ViewGroup viewGroup = getContentLayout();

					// Create a new AdMob-View if the previous one was removed
					if(null == m_AdBannerView) {

						// Create a new AdMob view
						m_AdBannerView = new AdView(Tankrecon2Activity.this);
						m_AdBannerView.setAdSize(m_AdSize);
						m_AdBannerView.setAdUnitId("YOUR_AD_UNIT_ID");

						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// These rules take effect only inside a RelativeLayout parent.
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

						// Place the AdMob view into the intended Layout
						viewGroup.addView(m_AdBannerView, lp);

						// Initiate a generic request to load it with an ad
						AdRequest.Builder builder = new AdRequest.Builder();

						// Target the request at male users
						builder.setGender(AdRequest.GENDER_MALE);

						AdRequest adRequest = builder.build();
						m_AdBannerView.loadAd(adRequest);
					}
				}                
			});
		}
		else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(null != m_AdBannerView) {
						ViewGroup viewGroup = getContentLayout();
						viewGroup.removeView(m_AdBannerView);
						m_AdBannerView.destroy();
						// Clearing the field lets a later show build a new view and makes the
						// lifecycle methods skip it.
						m_AdBannerView = null;
					}
				}                
			});
		}
	}

	// -----------------------------------------------------------------------------------------------
	@Override
	public void loadInterstitialAd() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Each call replaces any earlier interstitial with a new one that starts loading.
				m_AdInterstitial = new InterstitialAd(Tankrecon2Activity.this);
				m_AdInterstitial.setAdUnitId("YOUR_AD_UNIT_ID");

				// Initiate a generic request to load it with an ad
				AdRequest.Builder builder = new AdRequest.Builder();

				// Target the request at male users
				builder.setGender(AdRequest.GENDER_MALE);

				m_AdInterstitial.loadAd(builder.build());                
			}
		});
	}

	// -----------------------------------------------------------------------------------------------
	/**
	 * Called when an interstitial ad is requested to be displayed.
	 */
	@Override
	public void showInterstitialAd() {

		// Show the ad (if one was created)
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Nothing is shown if no interstitial has been loaded yet.
				if(null != m_AdInterstitial) {
					m_AdInterstitial.show();
				}                
			}
		});
	}

	// Name of the custom AdMob meta-data
	static final String META_DATA_ADMOB         = "tankrecon2.admob";

	// Width of different AdMob banner variants (DPs)
	static final int ADMOB_BANNER_WIDTH         = 320;
	static final int ADMOB_IAB_BANNER_WIDTH     = 468;
	static final int ADMOB_IAB_LEADERBOARD_WIDTH= 728;

	private AdView      m_AdBannerView;
	private AdSize      m_AdSize;
	private InterstitialAd m_AdInterstitial;    
}
