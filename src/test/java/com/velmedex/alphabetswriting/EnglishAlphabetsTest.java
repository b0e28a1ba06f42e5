/*
 * Robolectric tests for the home screen, EnglishAlphabets, started the way the launcher starts it,
 * and for the abctracing.cfg settings it reads at start. A static URL stream handler factory takes
 * over https for the whole JVM, so the settings download is answered from the field served and
 * counted in downloads. setUp resets these fields and the AppConstants and AdUtils statics the
 * tests touch. Each settings file is written with a chosen age to steer whether the screen reuses
 * it or downloads again. loaded polls AppConstants.LOADED because the settings are loaded on
 * another thread.
 */
package com.velmedex.alphabetswriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EnglishAlphabetsTest {
	/**
	 * One day in milliseconds, used to age the settings file.
	 */
	static final long DAY = 86400000L;
	/** What the settings server answers; null: it cannot be reached. */
	static String served;
	static int downloads;

	static {
		// URL.setURLStreamHandlerFactory may be set only once per JVM, hence the static
		// initializer. Returning null for other protocols keeps their default handlers.
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) {
				return new HttpURLConnection(url) {
					@Override
					public void connect() throws IOException {
						// Every attempt is counted, failed ones included, so downloads tells how
						// many times the screen tried.
						downloads++;
						if (served == null) {
							// With served null the connection fails, as an unreachable server
							// would.
							throw new IOException("unreachable: " + url);
						}
					}

					@Override
					public int getContentLength() {
						// The length in chars equals the length in bytes only for ASCII answers,
						// which all these tests use.
						return served.length();
					}

					@Override
					public InputStream getInputStream() {
						return new ByteArrayInputStream(served.getBytes());
					}

					@Override
					public void disconnect() {
					}

					@Override
					public boolean usingProxy() {
						return false;
					}
				};
			}
		});
	}

	@Before
	public void setUp() {
		AppConstants.SELECTED_INDEX = 0;
		// selectedIndex starts at 3 so a test can see it reset to 0 when a section opens.
		AppConstants.selectedIndex = 3;
		AppConstants.CHILD_DIRECTED = true;
		AppConstants.MMEDIA = false;
		AdUtils.MMID = "0";
		served = null;
		downloads = 0;
	}

	/** The settings file where the home screen looks for it. */
	static File settings() {
		Application context = RuntimeEnvironment.getApplication();
		File root = context.getExternalCacheDir();
		// Falls back to the internal cache dir when the external one is missing or not writable.
		return new File(root != null && root.canWrite() ? root : context.getCacheDir(), "abctracing.cfg");
	}

	/** Starts the home screen as the launcher does, on settings written age ms ago. */
	static ActivityController<? extends Activity> start(String settings, long age) throws Exception {
		Files.write(settings().toPath(), settings.getBytes());
		// Back-dating the file makes its age, not the wall clock, decide whether it is downloaded
		// again.
		settings().setLastModified(System.currentTimeMillis() - age);
		Application context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// The activity is found by querying for the launcher intent instead of being named, so the
		// test also checks that EnglishAlphabets is the launcher entry.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		return Robolectric.buildActivity(type, main).setup();
	}

	static EnglishAlphabets launch(String settings) throws Exception {
		return (EnglishAlphabets) start(settings, 0).get();
	}

	/** Launches on these settings and waits until the settings grabber has run. */
	static EnglishAlphabets loaded(String settings, long age) throws Exception {
		// LOADED is cleared first, so the wait below sees this launch's load and not an earlier
		// one.
		AppConstants.LOADED = false;
		EnglishAlphabets home = (EnglishAlphabets) start(settings, age).get();
		// Waits up to 100 × 50 ms, that is 5 s, then idles the main looper to run what the load
		// posted, such as dialogs and toasts.
		for (int i = 0; i < 100 && !AppConstants.LOADED; i++) {
			Thread.sleep(50);
		}
		assertTrue(AppConstants.LOADED);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void startsFromTheLauncherWithSevenSections() throws Exception {
		EnglishAlphabets home = launch("");
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		StringBuilder shown = new StringBuilder(home.getSupportActionBar().getTitle());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown.append(" | ").append(((TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.grid_item_text)).getText());
		}
		System.out.println("Home screen: " + shown);
		// The action bar title followed by the grid's seven labels, in order.
		assertEquals("My Play School | Lines | Shapes | ABCD | abcd | 1234 | Drawing | Free Apps",
				shown.toString());
		// covers are cached by key and reused by the next adapter
		View first = grid.getAdapter().getView(0, null, grid);
		Bitmap cover = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.grid_item_image)).getDrawable()).getBitmap();
		assertSame(ImageUtilities.getBitmapFromMemCache(home, "item_" + R.drawable.lines), cover);
		// The cover is 90 dp wide: 90 px at 160 dpi and 180 px at 320 dpi.
		assertEquals(90 * home.getResources().getDisplayMetrics().densityDpi / 160, cover.getWidth());
	}

	@Test
	public void sectionsOpenTheirScreens() throws Exception {
		EnglishAlphabets home = launch("");
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		for (int i = 0; i < 7; i++) {
			// Positions 0 to 4 open HandWriting, 5 opens BlackBoard and 6 opens MyWebView. Each
			// sets SELECTED_INDEX to the position, and positions below 5 reset selectedIndex to 0.
			grid.performItemClick(null, i, 0);
			Intent started = shadowOf(home).getNextStartedActivity();
			Class<?> expected = i == 5 ? BlackBoard.class : i == 6 ? MyWebView.class : HandWriting.class;
			assertEquals(expected.getName(), started.getComponent().getClassName());
			assertEquals(i, AppConstants.SELECTED_INDEX);
			if (i < 5) {
				assertEquals(0, AppConstants.selectedIndex);
			}
		}
	}

	@Test
	public void settingsAreReadAndANewerVersionPromptsTheUpdate() throws Exception {
		// Settings are KEY:VALUE lines. An age of 0 means the file is fresh, so nothing is
		// downloaded and the file as written is applied.
		EnglishAlphabets home = loaded("CHILD_DIRECTED:FALSE\nMMEDIA:TRUE\nMMEDIA_ID:mm42\nVERSION:11-1-1\n", 0);
		assertFalse(AppConstants.CHILD_DIRECTED);
		assertTrue(AppConstants.MMEDIA);
		assertEquals("mm42", AdUtils.MMID);
		assertEquals(0, downloads);

		// VERSION 11-1-1 counts as newer than the app and raises the update prompt; its positive
		// button opens the store page for the package.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.velmedex.alphabetswriting", store.getDataString());

		// no store app: Free Apps instead
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.updateApp();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyWebView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.updateApp();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the prompt and starts nothing.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void anOlderVersionOrABadLineChangesNothing() throws Exception {
		// None of these lines may take effect: an older version, lines with a third field, a
		// non-numeric version, and MMEDIA_ID:NO, which leaves MMID at "0".
		loaded("VERSION:10-99-99\nCHILD_DIRECTED:FALSE:X\nMMEDIA_ID:NO\nMMEDIA:TRUE:X\nVERSION:x-1-1\n", 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(AppConstants.CHILD_DIRECTED);
		assertFalse(AppConstants.MMEDIA);
		assertEquals("0", AdUtils.MMID);
	}

	@Test
	public void settingsOlderThanThreeDaysAreDownloadedAgain() throws Exception {
		served = "MMEDIA_ID:fresh\n";
		// Two days is within the three-day limit, so the stale file is used and nothing is
		// fetched.
		loaded("MMEDIA_ID:stale\n", 2 * DAY);
		assertEquals(0, downloads);
		assertEquals("stale", AdUtils.MMID);

		// At four days old there is one download, and its answer replaces both MMID and the file
		// on disk.
		loaded("MMEDIA_ID:stale\n", 4 * DAY);
		assertEquals(1, downloads);
		assertEquals("fresh", AdUtils.MMID);
		assertEquals(served, new String(Files.readAllBytes(settings().toPath())));
	}

	@Test
	public void aFailedDownloadTellsTheUser() throws Exception {
		// An empty file four days old with an unreachable server gives one attempt, then a toast.
		loaded("", 4 * DAY);
		assertEquals(1, downloads);
		assertEquals("Unable to retrieve data from server, currently showing offline data only",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backEndsTheProcess() throws Exception {
		// Back on the home screen kills the app's process.
		launch("").onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void millennialBannerIsRefreshedWhileResumedOnly() throws Exception {
		// Both are set before start so the screen builds the Millennial banner with this id.
		AppConstants.MMEDIA = true;
		AdUtils.MMID = "mm7";
		ActivityController<? extends Activity> controller = start("", 0);
		EnglishAlphabets home = (EnglishAlphabets) controller.get();
		// initMMAdView has placed the banner inside the R.id.ad slot.
		assertSame(home.findViewById(R.id.ad), AdUtils.mmAdView.getParent());
		shadowOf(Looper.getMainLooper()).idle();
		// Idling runs the first REFRESH message, which asks the banner for an ad.
		assertEquals("Ad", AdUtils.mmAdView.getText());
		assertTrue(home.refreshHandler.hasMessages(RefreshHandler.REFRESH));
		// Pausing removes the queued refresh, so no ad is requested while the screen is paused.
		controller.pause();
		assertFalse(home.refreshHandler.hasMessages(RefreshHandler.REFRESH));
	}

	@Test
	public void shareOnEveryScreenSendsTheAppsMessage() throws Exception {
		// Four screens that each offer Share: home, a HandWriting screen, the drawing board and
		// the web view.
		Activity[] screens = { launch(""), HandWritingTest.open(2, 0),
				Robolectric.buildActivity(BlackBoard.class).setup().get(),
				Robolectric.buildActivity(MyWebView.class).setup().get() };
		for (Activity screen : screens) {
			HandWritingTest.select(screen, "Share");
			Intent chooser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser wraps the actual send intent in EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(screen.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(screen.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}
}
