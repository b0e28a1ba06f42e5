/*
 * Builds the LRU cache once, sized in bytes, with sizeOf charging each entry its bitmap's byte
 * count. For example, a memory class of 64 MB gives a limit of 8388608 bytes.
 * getBitmapFromMemCache creates the cache on demand but addBitmapToMemoryCache does not, so
 * initMemCache or a get must run before any add.
 */
package com.velmedex.alphabetswriting;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps the home screen's covers in memory, keyed by name, within an eighth of the app's memory
 * class.
 */
public class ImageUtilities {
	private static LruCache<String, Bitmap> memCache;

	public static void initMemCache(Context context) {
		if (memCache != null) {
			return;
		}
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		memCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static Bitmap getBitmapFromMemCache(Context context, String key) {
		initMemCache(context);
		return memCache.get(key);
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is kept, so the first bitmap stored under a key wins.
		if (memCache.get(key) == null) {
			memCache.put(key, bitmap);
		}
	}

	/**
	 * The icon scaled into a width x height cover.
	 */
	public static Bitmap createCover(Resources res, Bitmap icon, int width, int height) {
		return Bitmap.createScaledBitmap(icon, width, height, true);
	}
}
