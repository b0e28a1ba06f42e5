/*
 * Picks and loads the banner for a screen's ad slot. AdMob requests carry the child-directed flag
 * from AppConstants, and the slot's height is scaled by screen density. When the Millennial banner
 * is wanted, a Millennial view is placed in the slot instead.
 */
package com.velmedex.alphabetswriting;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAdView;

/**
 * Fills a screen's ad slot: the AdMob banner, or the Millennial banner when the settings ask
 * for it.
 */
public class AdUtils {
	/**
	 * The Millennial banner's id. The MMEDIA_ID setting replaces it.
	 */
	public static String MMID = "0";
	/**
	 * The Millennial banner that initMMAdView put in the slot.
	 */
	public static MMAdView mmAdView;

	public static void initAdMobView(AdView adView) {
		adView.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(
				AppConstants.CHILD_DIRECTED).build());
	}

	/**
	 * A banner is 50 dp high on a phone and 90 dp on a tablet.
	 */
	public static void setAdSize(Activity activity, AdView adView) {
		ViewGroup.LayoutParams lp = adView.getLayoutParams();
		// At density 2 a tablet banner is 180 px high and a phone banner 100 px; the product is
		// truncated to an int.
		lp.height = (int) ((Helpers.isTablet(activity) ? 90 : 50)
				* activity.getResources().getDisplayMetrics().density);
		adView.setLayoutParams(lp);
	}

	public static void initMMAdView(Activity activity) {
		AdView slot = (AdView) activity.findViewById(R.id.ad);
		mmAdView = new MMAdView(activity);
		mmAdView.setApid(MMID);
		// The slot is emptied first, so the Millennial view is its only child.
		slot.removeAllViews();
		slot.addView(mmAdView);
	}
}
