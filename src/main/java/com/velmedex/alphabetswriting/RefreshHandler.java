/*
 * Bound to the main looper. Each REFRESH message fetches an ad and queues the next one 30 s later,
 * forming a single self-renewing chain.
 */
package com.velmedex.alphabetswriting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

/**
 * Asks the Millennial banner for a new ad every REFRESH_INTERVAL ms while its screen is resumed.
 */
public class RefreshHandler extends Handler {
	static final int REFRESH = 1;
	static final long REFRESH_INTERVAL = 30000;
	private MMAdView banner;

	public RefreshHandler(MMAdView banner) {
		super(Looper.getMainLooper());
		this.banner = banner;
	}

	@Override
	public void handleMessage(Message msg) {
		banner.getAd();
		sendEmptyMessageDelayed(REFRESH, REFRESH_INTERVAL);
	}

	public void onResume() {
		// Pending messages are removed first, so resuming twice does not start a second chain.
		removeMessages(REFRESH);
		sendEmptyMessage(REFRESH);
	}

	public void onPause() {
		removeMessages(REFRESH);
	}
}
