/*
 * Stand-in for the AdMob banner view, which this build cannot have: it shows a plain "Ad"
 * placeholder when an ad is loaded and fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		// The attrs are passed on but adSize and adUnitId are never read from them, unlike the
		// real AdView.
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		removeAllViews();
		TextView placeholder = new TextView(getContext());
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.LTGRAY);
		placeholder.setTextColor(Color.BLACK);
		addView(placeholder);
	}
}
