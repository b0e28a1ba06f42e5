package com.velmedex.alphabetswriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandWritingTest {
	static final int W = 480, H = 640;

	/** Opens the tracing screen on an item, as the home screen does, and fires its surface. */
	static HandWriting open(int category, int item) {
		AppConstants.SELECTED_INDEX = category;
		AppConstants.selectedIndex = item;
		AppConstants.tracePlaying = false;
		AppConstants.traceRecording = false;
		HandWriting activity = Robolectric.buildActivity(HandWriting.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(board(activity)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, W, H);
		return activity;
	}

	static MyBoardPanel board(HandWriting activity) {
		return (MyBoardPanel) activity.findViewById(R.id.gameView1);
	}

	static Bitmap frame(MyBoardPanel board) {
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		board.render(new Canvas(bitmap));
		return bitmap;
	}

	static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				n += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void letterShowsFaintly() {
		HandWriting activity = open(2, 0);
		assertTrue(count(frame(board(activity)), Color.parseColor("#E1DCDC")) > 1000);
	}

	@Test
	public void sleepingLineDotsAppearOneByOne() {
		MyBoardPanel board = board(open(0, 0));
		long now = System.currentTimeMillis();
		board.getAnimator().update(now);
		board.getAnimator().update(now + MyBoardPanel.pointSleep);
		// rows lineGap (125) apart from half a gap down, dots 4 radii (16 px) apart
		Bitmap bitmap = frame(board);
		assertEquals(Color.GRAY, bitmap.getPixel(16, 62));
		assertEquals(Color.WHITE, bitmap.getPixel(32, 62));
	}

	@Test
	public void circleDotsStartAtTheTop() {
		MyBoardPanel board = board(open(1, 3));
		board.getAnimator().update(System.currentTimeMillis());
		// 280 across, centred
		Bitmap bitmap = frame(board);
		assertEquals(Color.GRAY, bitmap.getPixel(W / 2, H / 2 - 140));
		assertEquals(1, board.pointIndex);
	}

	@Test
	public void letterAndDigitDemoStrokesAreReplayed() throws Exception {
		for (int[] item : new int[][] { { 2, 0 }, { 4, 3 } }) {
			MyBoardPanel board = board(open(item[0], item[1]));
			List<String> lines = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication()
					.getAssets().open(item[0] == 2 ? "A2" : "34"))).lines().collect(Collectors.toList());
			// the first stroke's second point, mapped as render() maps the 480 px frame
			String[] point = lines.get(1).split(",");
			float x = Float.parseFloat(point[1]) * board.xr + (board.metrics.widthPixels - 480) / 2
					+ (board.xr < 0.9 ? (1 - board.xr) * 250 : 0);
			float y = (Float.parseFloat(point[2]) - 130) * board.xr;
			Bitmap bitmap = frame(board);
			assertEquals(Color.WHITE, bitmap.getPixel((int) x, (int) y));
			for (int i = 1; i < lines.size(); i++) {
				bitmap = frame(board);
			}
			assertEquals(0xFF0000FF, bitmap.getPixel((int) x, (int) y));
		}
	}

	@Test
	public void nextPlaysTheNewItemsSound() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		HandWriting activity = open(2, 0);
		activity.findViewById(R.id.next).performClick();
		MediaPlayer player = ReflectionHelpers.getField(activity, "player");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource("asset at " + activity.getAssets().openFd("B.mp3").getStartOffset()),
				shadowOf(player).getDataSource());
	}

	@Test
	public void speedButtonsSetTheFramePeriodWithin10And60Fps() {
		HandWriting activity = open(2, 0);
		View accel = activity.findViewById(R.id.accel), decel = activity.findViewById(R.id.decel);
		for (int i = 0; i < 5; i++) {
			accel.performClick();
		}
		assertEquals(1000 / 60, DrawThread.FRAME_PERIOD);
		assertEquals(View.GONE, accel.getVisibility());
		for (int i = 0; i < 6; i++) {
			decel.performClick();
		}
		assertEquals(1000 / 10, DrawThread.FRAME_PERIOD);
		assertEquals(View.GONE, decel.getVisibility());
		assertEquals(View.VISIBLE, accel.getVisibility());
	}
}
