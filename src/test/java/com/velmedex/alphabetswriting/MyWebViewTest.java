/*
 * Tests MyWebView on its own: after setup its WebView has loaded the fixed store page, and picking
 * the home item starts EnglishAlphabets.
 */
package com.velmedex.alphabetswriting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Window;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

	@Test
	public void loadsTheStorePageAndHomeGoesBack() {
		MyWebView activity = Robolectric.buildActivity(MyWebView.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals("http://store.example/googleplay.html", shadowOf(web).getLastLoadedUrl());
		// A bare RoboMenuItem with android.R.id.home stands in for a tap on the action bar's up
		// button.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(EnglishAlphabets.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
