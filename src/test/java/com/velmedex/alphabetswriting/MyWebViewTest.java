package com.velmedex.alphabetswriting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

	@Test
	public void loadsTheStorePage() {
		MyWebView activity = Robolectric.buildActivity(MyWebView.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals("http://store.example/googleplay.html", shadowOf(web).getLastLoadedUrl());
	}
}
