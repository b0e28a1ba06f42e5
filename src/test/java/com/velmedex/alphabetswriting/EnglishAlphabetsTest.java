package com.velmedex.alphabetswriting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnglishAlphabetsTest {

	@Before
	public void setUp() {
		AppConstants.SELECTED_INDEX = 0;
		AppConstants.selectedIndex = 3;
	}

	/** The settings file where the home screen looks for it. */
	static File settings() {
		Application context = RuntimeEnvironment.getApplication();
		File root = context.getExternalCacheDir();
		return new File(root != null && root.canWrite() ? root : context.getCacheDir(), "abctracing.cfg");
	}

	/** Starts the home screen as the launcher does, on settings of today (none downloaded). */
	static EnglishAlphabets launch(String settings) throws Exception {
		Files.write(settings().toPath(), settings.getBytes());
		Application context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		return (EnglishAlphabets) Robolectric.buildActivity(type, main).setup().get();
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
		assertEquals("My Play School | Lines | Shapes | ABCD | abcd | 1234 | Drawing | Free Apps",
				shown.toString());
	}

	@Test
	public void sectionsOpenTheirScreens() throws Exception {
		EnglishAlphabets home = launch("");
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		for (int i = 0; i < 7; i++) {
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
}
