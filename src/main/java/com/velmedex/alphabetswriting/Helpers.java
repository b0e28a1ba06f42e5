/*
 * Treats a screen as a tablet when its size in density-independent units, pixels divided by dpi /
 * 160, is at least 728 on both sides or 765 on either side.
 */
package com.velmedex.alphabetswriting;

import android.content.Context;
import android.util.DisplayMetrics;

public class Helpers {
	static boolean isTablet(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dpRatio = (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		if (((metrics.heightPixels / dpRatio) >= 728)
				&& ((metrics.widthPixels / dpRatio) >= 728)) {
			return true;
		}

		// For example, 1280x800 pixels at 160 dpi fails the first test but passes this one, since
		// 1280 is at least 765.
		if (((metrics.widthPixels / dpRatio) >= 765)
				|| ((metrics.heightPixels / dpRatio) >= 765)) {
			return true;
		}
		return false;
	}
}
