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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
		activity = Robolectric.buildActivity(BlackBoard.class).setup().get();
		board = (MyCustomView) activity.findViewById(R.id.gameView1);
	}

	void stroke() {
		float[][] points = { { 50, 100 }, { 150, 100 }, { 250, 100 }, { 250, 100 } };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			board.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], points[i][0], points[i][1], 0));
		}
	}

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
		for (int id : new int[] { R.id.refresh, R.id.clear, R.id.next, R.id.previous }) {
			stroke();
			assertEquals(Color.RED, drawn().getPixel(150, 100));
			click(id);
			assertEquals(Color.WHITE, drawn().getPixel(150, 100));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.next1, shadowOf(((ImageView) activity.findViewById(R.id.next))
				.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.previous1, shadowOf(((ImageView) activity.findViewById(R.id.previous))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void recordedStrokePlaysBackOnTheClearedBoard() {
		click(R.id.record);
		assertEquals(View.GONE, activity.findViewById(R.id.record).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_recording).getVisibility());
		stroke();
		click(R.id.stop_recording);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.record).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.stop_recording).getVisibility());
		assertEquals(Color.WHITE, drawn().getPixel(150, 100));

		click(R.id.play);
		// one recorded line a frame: start, two moves, end
		for (int i = 0; i < 3; i++) {
			drawn();
		}
		assertEquals(Color.RED, drawn().getPixel(150, 100));
		// the end of the recording clears the board
		assertEquals(Color.WHITE, drawn().getPixel(150, 100));
		assertFalse(AppConstants.tracePlaying);
	}

	@Test
	public void widthBarAndPickerReachThePen() {
		SeekBar width = (SeekBar) activity.findViewById(R.id.penScale);
		width.setProgress(2);
		activity.onStopTrackingTouch(width);
		assertEquals(6, board.getPaint().getStrokeWidth(), 0);
		width.setProgress(9);
		activity.onStopTrackingTouch(width);
		assertEquals(18, board.getPaint().getStrokeWidth(), 0);

		click(R.id.colorPicker);
		ViewGroup colours = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		colours.getChildAt(3).performClick();
		assertEquals(Color.YELLOW, board.getPaint().getColor());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backgroundColourAndScreenshot() throws Exception {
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
