/*
 * Robolectric tests, run with native graphics, drive the HandWriting tracing screen through its
 * real buttons, bars, menu and dialogs. They check the screen by rendering MyBoardPanel into an
 * offscreen bitmap and reading pixels. Every test enters through start or open, which sets the
 * static AppConstants selection and trace flags and then fires the board's surface callbacks by
 * hand. The other helpers build touches, menu picks and dialog taps, and count tallies pixels of
 * one colour against a rectangle. AppConstants and DrawThread.FRAME_PERIOD are static, so values
 * one test leaves behind carry into later tests in the same run.
 */
package com.velmedex.alphabetswriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandWritingTest {
	/** Opens the tracing screen on an item, as the home screen does, and fires its surface. */
	static ActivityController<HandWriting> start(int category, int item) {
		// The activity reads its category and item from these statics, so they must be set before
		// it is built; clearing both trace flags keeps an earlier test's recording or playback
		// from carrying over.
		AppConstants.SELECTED_INDEX = category;
		AppConstants.selectedIndex = item;
		AppConstants.tracePlaying = false;
		AppConstants.traceRecording = false;
		ActivityController<HandWriting> controller = Robolectric.buildActivity(HandWriting.class).setup();
		MyBoardPanel board = board(controller.get());
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(board).getFakeSurfaceHolder();
		// Each registered callback gets surfaceCreated, then emitSurfaceChanged below gives the
		// laid-out board size, so the board sees the same created-then-changed order as on a
		// device.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, board.getWidth(), board.getHeight());
		return controller;
	}

	static HandWriting open(int category, int item) {
		return start(category, item).get();
	}

	/** Picks an action bar item as a tap on it does. */
	static void select(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		// The activity fills a fresh menu, and every item whose title matches is handed to the
		// selection handler, as a tap on the options panel would do.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
			}
		}
	}

	static void stroke(View view) {
		// This draws a horizontal line at y 300: down at x 100, moves to 200 and 300, and up at
		// 300, since x = 100 + 100 * min(i, 2) repeats 300 for i = 3; the tests read (200, 300) as
		// the middle of it.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100 + 100 * Math.min(i, 2), 300, 0));
		}
	}

	/** Taps a cell of the 8-column colour grid: down, then up. */
	static void touch(GridView grid, int cell) {
		// Each tap lands in the middle of a cell: on a 400 px grid a cell is 50 wide, so cell 6 is
		// tapped at x 325, and y 5 keeps it in the first row.
		int width = grid.getWidth() / 8;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, width * cell + width / 2, 5, 0));
		}
	}

	/** Taps a colour of the picker that shows. */
	static void pick(int swatch) {
		// The picker's content holds one container whose children are the swatches in order.
		ViewGroup colours = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		colours.getChildAt(swatch).performClick();
	}

	static void idle() {
		// This runs the work a click only posts to the main looper, such as a drawable change or a
		// dialog button's effect, before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Paint pen(MyBoardPanel board) {
		return ReflectionHelpers.getField(board, "mPaint");
	}

	static MyBoardPanel board(HandWriting activity) {
		return (MyBoardPanel) activity.findViewById(R.id.gameView1);
	}

	static Bitmap frame(MyBoardPanel board) {
		// One render is one frame step as well as a snapshot, because the replay tests advance a
		// demo or a playback by calling this.
		Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.render(new Canvas(bitmap));
		return bitmap;
	}

	/** Counts the pixels of a colour: in all, and outside the bounds. */
	static int[] count(Bitmap bitmap, IntPredicate colour, Rect bounds) {
		int[] n = new int[2];
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (colour.test(bitmap.getPixel(x, y))) {
					n[0]++;
					// n[0] counts every matching pixel and n[1] only those outside bounds, so a
					// drawing that stays inside the rectangle gives n[1] == 0.
					n[1] += bounds.contains(x, y) ? 0 : 1;
				}
			}
		}
		return n;
	}

	@Test
	public void sleepingLineDotsAppearOneByOne() {
		MyBoardPanel board = board(open(0, 0));
		long now = System.currentTimeMillis();
		// The two updates are one pointSleep apart, which is the least time for the next dot to be
		// due.
		board.getAnimator().update(now);
		board.getAnimator().update(now + MyBoardPanel.pointSleep);
		// rows lineGap (125) apart from half a gap down, dots 4 radii (16 px) apart
		Bitmap bitmap = frame(board);
		// Row one is at y 62, half of 125 truncated; x 16 is grey and x 32 is still white, so no
		// dot after the first has appeared yet.
		assertEquals(Color.GRAY, bitmap.getPixel(16, 62));
		assertEquals(Color.WHITE, bitmap.getPixel(32, 62));

		// the animRate bar sets speed and line gap, and starts the dots over
		HandWriting activity = (HandWriting) board.getContext();
		SeekBar rate = (SeekBar) activity.findViewById(R.id.animRate);
		// The new setting is checked only after onStopTrackingTouch, which the test calls itself
		// as the end of a drag would.
		rate.setProgress(6);
		activity.onStopTrackingTouch(rate);
		assertEquals(0, board.pointIndex);
		board.getAnimator().update(now + 1000);
		// With the new setting the first dot shows at the left edge and lower, at y 112.
		assertEquals(Color.GRAY, frame(board).getPixel(0, 112));
		rate.setProgress(0);
		activity.onStopTrackingTouch(rate);
		// Progress 0 is the slow end of the bar: 2 frames a second and a 75 px line gap.
		assertEquals(2, activity.getFPS());
		assertEquals(75, activity.getLineGap());
	}

	@Test
	public void circleDotsStartAtTheTop() {
		MyBoardPanel board = board(open(1, 3));
		board.getAnimator().update(System.currentTimeMillis());
		// 280 across, centred
		Bitmap bitmap = frame(board);
		// The first dot is the top of the circle: the centre's y minus the 140 px radius.
		assertEquals(Color.GRAY, bitmap.getPixel(board.getWidth() / 2, board.getHeight() / 2 - 140));
		assertEquals(1, board.pointIndex);
	}

	@Test
	public void demoStrokeReplaysOverTheFaintLetterInALoop() throws Exception {
		// faint matches only the exact shade of the letter outline, and pen allows antialiased
		// edges by testing blue against red rather than one exact colour.
		IntPredicate faint = pixel -> pixel == Color.parseColor("#E1DCDC");
		IntPredicate pen = pixel -> Color.blue(pixel) > Color.red(pixel) + 40;
		// a capital, a small letter with a descender and a digit
		for (int[] item : new int[][] { { 2, 16 }, { 3, 6 }, { 4, 3 } }) {
			HandWriting activity = open(item[0], item[1]);
			MyBoardPanel board = board(activity);
			// where displayLetter draws the letter on this screen: text size half the width,
			// centred, baseline 500
			String letter = activity.getSelectedLetter();
			Paint text = new Paint();
			text.setTextSize(board.getWidth() / 2);
			Rect bounds = new Rect();
			text.getTextBounds(letter, 0, 1, bounds);
			// measureText gives the advance used for horizontal centring, and getTextBounds is
			// relative to the baseline, so offsetting by 500 puts the box where the ink is drawn.
			bounds.offset((int) (board.getWidth() - text.measureText(letter)) / 2, 500);
			// If the letter did not fit on the board, the outside counts below would prove
			// nothing.
			assertTrue(new Rect(0, 0, board.getWidth(), board.getHeight()).contains(bounds));
			Bitmap bitmap = frame(board);
			int[] shown = count(bitmap, faint, bounds);
			// More than 1000 faint pixels show the letter was drawn, and none of them lie outside
			// its box.
			assertTrue(shown[0] > 1000);
			assertEquals(0, shown[1]);

			// the demo from the trace asset that getTraceName() names, mapped as render() maps
			// the 480 px frame: the first stroke's second point
			List<String> lines = new BufferedReader(new InputStreamReader(activity.getAssets().open(
					activity.getTraceName()))).lines().collect(Collectors.toList());
			// The first line of the asset is skipped; each later line gives x in field 1 and y in
			// field 2.
			String[] point = lines.get(1).split(",");
			// Each point is scaled by xr and centred against a 480 px frame, shifted right by (1 -
			// xr) * 250 when xr is under 0.9, and raised by 130 before scaling; for example, with
			// xr 0.5 on a 720 px wide screen, x 100 maps to 50 + 120 + 125 = 295.
			float x = Float.parseFloat(point[1]) * board.xr + (board.metrics.widthPixels - 480) / 2
					+ (board.xr < 0.9 ? (1 - board.xr) * 250 : 0);
			float y = (Float.parseFloat(point[2]) - 130) * board.xr;
			// Together with the frame taken above, this renders as many frames as the asset has
			// lines, ending with the whole demo drawn.
			for (int i = 1; i < lines.size(); i++) {
				bitmap = frame(board);
			}
			// Opaque pure blue at the mapped point shows the demo stroke is drawn where render
			// maps it.
			assertEquals(0xFF0000FF, bitmap.getPixel((int) x, (int) y));
			// all of it over the letter, with half the 12 px pen and antialiasing to spare
			bounds.inset(-7, -7);
			int[] demo = count(bitmap, pen, bounds);
			assertTrue(letter, demo[0] > 1000);
			assertEquals(letter, 0, demo[1]);
			// then it starts over
			assertEquals(0, count(frame(board), pen, bounds)[0]);
		}
	}

	@Test
	public void nextPlaysTheNewItemsSound() throws Exception {
		// Every data source gets a 1000 ms media info, so the shadow player can prepare and start
		// it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A file-descriptor source becomes a string keyed by its start offset, so the asset a
		// player opened can be identified below.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		HandWriting activity = open(2, 0);
		activity.playSound();
		// The first player is kept to check that it is released once next creates a new one.
		MediaPlayer first = ReflectionHelpers.getField(activity, "player");
		activity.findViewById(R.id.next).performClick();
		MediaPlayer player = ReflectionHelpers.getField(activity, "player");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// END is the shadow player's state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// Item 1 of category 2 is B, so the new player must have opened B.mp3, matched by the
		// asset's offset.
		assertEquals(DataSource.toDataSource("asset at " + activity.getAssets().openFd("B.mp3").getStartOffset()),
				shadowOf(player).getDataSource());
	}

	@Test
	public void speedButtonsSetTheFramePeriodWithin10And60Fps() {
		HandWriting activity = open(2, 0);
		View accel = activity.findViewById(R.id.accel), decel = activity.findViewById(R.id.decel);
		// Five accel taps reach the 60 fps ceiling, 16 ms by integer division, and hide accel.
		for (int i = 0; i < 5; i++) {
			accel.performClick();
		}
		assertEquals(1000 / 60, DrawThread.FRAME_PERIOD);
		assertEquals(View.GONE, accel.getVisibility());
		// Six decel taps reach the 10 fps floor of 100 ms a frame, hide decel and show accel
		// again.
		for (int i = 0; i < 6; i++) {
			decel.performClick();
		}
		assertEquals(1000 / 10, DrawThread.FRAME_PERIOD);
		assertEquals(View.GONE, decel.getVisibility());
		assertEquals(View.VISIBLE, accel.getVisibility());
	}

	@Test
	public void fingerStrokesPenAndColours() {
		HandWriting activity = open(2, 0);
		MyBoardPanel board = board(activity);
		stroke(board);
		// The default pen is blue.
		assertEquals(Color.BLUE, frame(board).getPixel(200, 300));
		activity.findViewById(R.id.clear).performClick();
		assertEquals(Color.WHITE, frame(board).getPixel(200, 300));

		SeekBar width = (SeekBar) activity.findViewById(R.id.penScale);
		width.setProgress(2);
		activity.onStopTrackingTouch(width);
		assertEquals(6, pen(board).getStrokeWidth(), 0);
		width.setProgress(9);
		activity.onStopTrackingTouch(width);
		assertEquals(18, pen(board).getStrokeWidth(), 0);

		activity.findViewById(R.id.colorPicker).performClick();
		pick(1);
		assertEquals(Color.RED, pen(board).getColor());
		// Choosing a colour also closes the picker.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the colour grid: cells 0 to 6 open the picker, 7 clears
		GridView grid = (GridView) activity.findViewById(R.id.grid_view);
		touch(grid, 6);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// one picker a tap, closed by the colour chosen
		pick(1);
		// Every dialog shown so far is closed, so the grid tap opened exactly one picker and the
		// chosen colour closed it.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
		stroke(board);
		assertEquals(Color.RED, frame(board).getPixel(200, 300));
		touch(grid, 7);
		assertEquals(Color.WHITE, frame(board).getPixel(200, 300));
	}

	@Test
	public void previousAndNextWalkTheItemsToTheReward() {
		HandWriting activity = open(1, 0);
		View next = activity.findViewById(R.id.next), previous = activity.findViewById(R.id.previous);
		// In category 1, item 1 is Rectangle and item 0 is Triangle.
		next.performClick();
		assertEquals("Rectangle", activity.getSupportActionBar().getTitle());
		previous.performClick();
		// A second previous on the first item keeps the index at 0 and does not wrap.
		previous.performClick();
		assertEquals(0, AppConstants.selectedIndex);
		assertEquals("Triangle", activity.getSupportActionBar().getTitle());
		idle();
		// After the looper runs, the previous button shows previous1 at the first item.
		assertEquals(R.drawable.previous1, shadowOf(((ImageView) previous).getDrawable()).getCreatedFromResId());
		// Four more taps reach Oval, the last item, and the next tap after it leads to the reward.
		for (int i = 0; i < 4; i++) {
			next.performClick();
		}
		assertEquals("Oval", activity.getSupportActionBar().getTitle());
		assertFalse(activity.isFinishing());
		next.performClick();
		// the screen is not held: Free Apps a second later, then it closes
		assertFalse(activity.isFinishing());
		// After one second MyWebView has started while this screen stays open; after the next
		// second the screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MyWebView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recordedTraceIsWrittenAndPlayedBack() throws Exception {
		HandWriting activity = open(2, 0);
		MyBoardPanel board = board(activity);
		activity.findViewById(R.id.play).performClick();
		// With nothing recorded yet, play only shows this toast.
		assertEquals("Please record writing and then Play", ShadowToast.getTextOfLatestToast());

		stroke(board);
		activity.findViewById(R.id.record).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_recording).getVisibility());
		// starting to record keeps what is on the board
		assertEquals(Color.BLUE, frame(board).getPixel(200, 300));
		stroke(board);
		// Stopping writes the trace to the external cache under getTraceName and clears the board;
		// the four lines match the four events of the one stroke made while recording.
		activity.findViewById(R.id.stop_recording).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.record).getVisibility());
		File trace = new File(activity.getExternalCacheDir(), activity.getTraceName());
		assertEquals(4, Files.readAllLines(trace.toPath()).size());
		assertEquals(Color.WHITE, frame(board).getPixel(200, 300));

		activity.findViewById(R.id.play).performClick();
		// one recorded line a frame: start, two moves, end
		for (int i = 0; i < 3; i++) {
			frame(board);
		}
		// The fourth frame reaches the recorded end, with the line back on the board.
		assertEquals(Color.BLUE, frame(board).getPixel(200, 300));
		// the end of the trace stops playback and clears the board
		assertEquals(Color.WHITE, frame(board).getPixel(200, 300));
		assertFalse(AppConstants.tracePlaying);
	}

	@Test
	public void helpImageOpensAndATapClosesIt() {
		HandWriting activity = open(2, 0);
		// The Help action bar item opens a dialog whose only content is an image button, and
		// tapping that button closes the dialog.
		select(activity, "Help");
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		ImageButton image = (ImageButton) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.help_writing, shadowOf(image.getDrawable()).getCreatedFromResId());
		image.performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void stopHaltsAnimationAndSoundAndReturnClearsTheBoard() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<HandWriting> controller = start(2, 0);
		MyBoardPanel board = board(controller.get());
		controller.get().playSound();
		// The player is read after playSound so that it is the one that was started.
		MediaPlayer player = ReflectionHelpers.getField(controller.get(), "player");
		stroke(board);
		DrawThread thread = board.getMainThread();
		assertTrue(thread.isRunning());
		// Pause then stop end the draw thread and stop the player, but the drawing stays on the
		// board.
		controller.pause().stop();
		assertFalse(thread.isRunning());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		assertEquals(Color.BLUE, frame(board).getPixel(200, 300));
		// Restarting and resuming bring back a blank board.
		controller.restart().resume();
		assertEquals(Color.WHITE, frame(board).getPixel(200, 300));
	}

	@Test
	public void failedVoiceDataCheckOffersTheInstall() {
		HandWriting activity = open(2, 0);
		// On setup the activity asks for a TTS data check with request code 1.
		ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(1, check.requestCode);
		// The queue is cleared so that the install intent started later is the next one found.
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		// A passing check raises no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ttsinstall), shadowOf(offer).getMessage());
		// The positive button starts the TTS data install.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());

		shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		offer = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the offer and starts nothing.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(offer.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
