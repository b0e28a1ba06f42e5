/*
 * Robolectric tests that start BlackBoard and drive it through its buttons, seek bar, grid and
 * picker. They check the board by rendering it into a bitmap and reading the pixel at (200, 300),
 * where HandWritingTest.stroke leaves red. setUp resets the shared AppConstants flags first,
 * because they are static and would otherwise carry over between tests. Native graphics mode makes
 * drawing produce real pixels.
 */
package com.velmedex.alphabetswriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlackBoardTest {
	BlackBoard activity;
	MyCustomView board;

	@Before
	public void setUp() {
		AppConstants.tracePlaying = false;
		AppConstants.traceRecording = false;
		AppConstants.SELECTED_COLOR_INDEX = 0;
		activity = Robolectric.buildActivity(BlackBoard.class).setup().get();
		board = (MyCustomView) activity.findViewById(R.id.gameView1);
	}

	/**
	 * Draws the view's current state into a new bitmap of its size.
	 * recordedStrokePlaysBackOnTheClearedBoard counts these calls as playback frames.
	 */
	Bitmap drawn() {
		Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(bitmap));
		return bitmap;
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void fingerStrokeStaysUntilRefreshClearOrAnotherPage() {
		// Each of the four buttons must wipe a fresh stroke; next followed by previous leaves the
		// page back at 0.
		for (int id : new int[] { R.id.refresh, R.id.clear, R.id.next, R.id.previous }) {
			HandWritingTest.stroke(board);
			assertEquals(Color.RED, drawn().getPixel(200, 300));
			click(id);
			assertEquals(Color.WHITE, drawn().getPixel(200, 300));
		}
		// The arrow images are set through handler messages, so the looper is idled before reading
		// them. At page 0 the previous arrow shows previous1 and the next arrow shows plain next.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.next, shadowOf(((ImageView) activity.findViewById(R.id.next))
				.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.previous1, shadowOf(((ImageView) activity.findViewById(R.id.previous))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void recordedStrokePlaysBackOnTheClearedBoard() {
		click(R.id.record);
		assertEquals(View.GONE, activity.findViewById(R.id.record).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_recording).getVisibility());
		HandWritingTest.stroke(board);
		click(R.id.stop_recording);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.record).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.stop_recording).getVisibility());
		// After stop the board is expected to be blank before playback starts.
		assertEquals(Color.WHITE, drawn().getPixel(200, 300));

		click(R.id.play);
		// one recorded line a frame: start, two moves, end
		for (int i = 0; i < 3; i++) {
			drawn();
		}
		assertEquals(Color.RED, drawn().getPixel(200, 300));
		// the end of the recording clears the board
		assertEquals(Color.WHITE, drawn().getPixel(200, 300));
		// Playback also clears the shared tracePlaying flag when it ends.
		assertFalse(AppConstants.tracePlaying);
	}

	/** The drawing board where external storage is not available. */
	public static class NoStorage extends BlackBoard {
		@Override
		public File getExternalCacheDir() {
			// A null external cache dir is what makes startRecording refuse.
			return null;
		}
	}

	@Test
	public void recordingWithoutExternalStorageIsRefused() {
		activity = Robolectric.buildActivity(NoStorage.class).setup().get();
		click(R.id.record);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.record).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.stop_recording).getVisibility());
	}

	@Test
	public void colourGridClearsTheBoardOrSetsTheColourIndex() {
		GridView grid = (GridView) activity.findViewById(R.id.grid_view);
		HandWritingTest.stroke(board);
		assertEquals(Color.RED, drawn().getPixel(200, 300));
		// Touches grid cell 7, the Clear cell.
		HandWritingTest.touch(grid, 7);
		assertEquals(Color.WHITE, drawn().getPixel(200, 300));
		HandWritingTest.touch(grid, 3);
		assertEquals(3, AppConstants.SELECTED_COLOR_INDEX);
	}

	@Test
	public void widthBarAndPickerReachThePen() {
		SeekBar width = (SeekBar) activity.findViewById(R.id.penScale);
		// setProgress alone does not change the pen, so the release callback is called by hand.
		// Progress 2 gives the 6 px floor and 9 gives 9 × 2 = 18.
		width.setProgress(2);
		activity.onStopTrackingTouch(width);
		assertEquals(6, board.getPaint().getStrokeWidth(), 0);
		width.setProgress(9);
		activity.onStopTrackingTouch(width);
		assertEquals(18, board.getPaint().getStrokeWidth(), 0);

		click(R.id.colorPicker);
		// Picking swatch 3 hands COLORS[3], yellow, to colorChanged, which also dismisses the
		// dialog.
		HandWritingTest.pick(3);
		assertEquals(Color.YELLOW, board.getPaint().getColor());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backgroundColourAndScreenshot() throws Exception {
		// The background colour takes effect on the reset. The screenshot is expected as
		// drawing.png in the external cache dir, at the board's full width.
		board.setBgColor(Color.YELLOW);
		board.resetDrawing();
		assertTrue(board.saveScreenshot());
		Bitmap saved = BitmapFactory.decodeFile(new File(activity.getExternalCacheDir(), "drawing.png").getPath());
		assertEquals(board.getWidth(), saved.getWidth());
		assertEquals(Color.YELLOW, saved.getPixel(10, 10));
		// ruled lines from y 75 on, the first blue
		assertEquals(Color.BLUE, saved.getPixel(10, 75));
	}
}
