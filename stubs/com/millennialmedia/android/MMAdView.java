/*
 * Stand-in for the Millennial Media banner view, which this build cannot have: it shows a plain
 * "Ad" placeholder for each ad asked for and fetches nothing.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MMAdView extends TextView {
	private String apid;

	public MMAdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void setApid(String apid) {
		// The apid is stored but never read here, while the real view sends it with each ad
		// request.
		this.apid = apid;
	}

	public void getAd() {
		setText("Ad");
	}
}
