/*
 * A SurfaceView board on which the user traces letters with a finger, shows a guide stroke or
 * sprite animation, and can record and replay their own writing. Finished strokes are drawn into
 * an off-screen bitmap (mBitmap via mCanvas), while the stroke in progress lives in mPath and the
 * guide stroke, built from an asset script, lives in mPath1. render paints one full frame per call
 * and moves both the asset guide and any recorded playback forward by one script line. Trace lines
 * have the form "mode,x,y," where mode 0 starts a stroke, 1 extends it and 2 ends it.
 * surfaceChanged must run before any touch-up or playback, because it creates the bitmap canvas
 * those steps draw into.
 */
package com.velmedex.alphabetswriting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MyBoardPanel extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = MyBoardPanel.class.getSimpleName();

	private DrawThread thread; // thread to show the animation
	/**
	 * Sprite animation, created in surfaceChanged only for SELECTED_INDEX 0, 1 or 5; every use
	 * checks it for null.
	 */
	private SpriteAnimation animator;
	public int pointIndex = 0;
	private Context mContext;
	private String avgFps; // to store the animation Frames Per Second
	private boolean startCalled;
	private double dp = 1.0;
	private Paint mPaint;
	private Path mPath;
	private Paint mBitmapPaint;
	private Canvas mCanvas;
	private Bitmap mBitmap;
	int lineIndex = 0;
	int iterations = 0;
	/**
	 * Scale applied to asset trace coordinates, chosen from the screen height in the constructor.
	 */
	Path letterPath = new Path();
	private float mX1, mY1;
	private Path mPath1;
	int w, h;

	/**
	 * Open only between startRecording and stopRecording; each touch step writes one trace line to
	 * it while AppConstants.traceRecording is set.
	 */
	FileOutputStream fos;
	/**
	 * Reader over a recorded trace file, opened by playTrace and consumed one line per frame by
	 * replayTrace.
	 */
	BufferedReader in;
	private Region r;
	float xr;
	DisplayMetrics metrics;
	private boolean preloadedTrace = false;

	private static final float TOUCH_TOLERANCE = 4;
	private static boolean bgInit = false;
	private float mX, mY;

	public static int pointSleep = 300;
	/**
	 * Lines of the asset trace script, or null when it could not be read; lineIndex is the next
	 * line render will apply.
	 */
	String[] lines;

	private Activity activity;

	public void setAvgFps(String avgFps) {
		this.avgFps = avgFps;
	}

	public MyBoardPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// adding the callback (this) to the surface holder to intercept events
		getHolder().addCallback(this);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLUE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		mPath = new Path();
		mPath1 = new Path();

		lineIndex = 0;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mContext = context;
		bgInit = false;
		metrics = mContext.getResources().getDisplayMetrics();

		// Heights of 600 to 859 px give 0.7, below 600 give 0.4, and 860 or more give 0.9; for
		// example an 800 px tall screen scales traces to 70%.
		if (metrics.heightPixels >= 600 && metrics.heightPixels < 860)
			xr = 0.7f;
		else if (metrics.heightPixels < 600)
			xr = 0.4f;
		else
			xr = 0.9f;

		// Pixels per density-independent unit, e.g. 320 dpi / 160 = 2.0, which makes the 12-unit
		// stroke 24 px wide.
		dp = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		mPaint.setStrokeWidth((int) (12 * dp));

		// create thread only; it's started once the surface is available
		thread = new DrawThread(getHolder(), this);
		setFocusable(true);
		// make the panel focusable so it can handle events
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		w = width;
		h = height;

		try {
			// Modes 0, 1 and 5 animate sprites over a blank bitmap of the surface size; every
			// other mode loads the asset guide script named by the activity.
			if (AppConstants.SELECTED_INDEX == 0 || AppConstants.SELECTED_INDEX == 1 || AppConstants.SELECTED_INDEX == 5) {
				Bitmap blank = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				animator = new SpriteAnimation(this, mContext, blank, 4);
			} else {
				readLines(((HandWriting) mContext).getTraceName());
			}

			// The thread is started only when it is not already running, so repeated surface
			// changes never launch a second draw loop.
			if (thread != null) {
				// Check if the thread is already running otherwise the game will
				// speed up
				if (!thread.isRunning()) {
					thread.setRunning(true);
					thread.start();
				}
			} else {
				thread = new DrawThread(getHolder(), this);
				thread.setRunning(true);
				thread.start();
			}

			// The old bitmap is recycled and replaced with one matching the new size, so strokes
			// committed before a size change are cleared.
			try {
				if (mBitmap != null) {
					mBitmap.recycle();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			iterations = 0;
		} catch (OutOfMemoryError err) {
			handleOutOfMemory();
		} catch (Exception ex) {
			handleOutOfMemory();
		}

	}

	/**
	 * Finishes the hosting activity and starts a fresh HandWriting activity, then requests garbage
	 * collection.
	 */
	private void handleOutOfMemory() {

		// Restarts the activity after a failure such as running out of memory.
		Intent intent = new Intent(activity,HandWriting.class);
		activity.finish();
		activity.startActivity(intent);
		 System.gc();

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			pointSleep = 300;
			if (thread != null) {
				// Check if the thread is already running otherwise the game will
				// speed up
				if (!thread.isRunning()) {
					thread.setRunning(true);
					thread.start();
				}
			} else {
				thread = new DrawThread(getHolder(), this);
				thread.setRunning(true);
				thread.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "Surface is being destroyed");
		Log.d(TAG, "Thread was shut down cleanly");
	}

	public void render(Canvas canvas) {
		if (canvas != null) {
			try {
				canvas.drawColor(Color.WHITE);
				// Advances recorded playback by one line before the frame is composed.
				replayTrace();
				try {
					// One guide-script line is applied per frame; after the last line the guide
					// path is cleared and lineIndex returns to 0, so the guide loops.
					if (lines != null && lineIndex < lines.length) {
						
						final String line = lines[lineIndex];
						String[] tokens = line.split(",");
						int mode = Integer.parseInt(tokens[0]);
						switch (mode) {
						case 0:
							// Maps script x to the screen: with xr 0.7, width 720 and x 100 this
							// gives 70 + (720 - 480) / 2 = 190, then +75 for the small-scale
							// shift, 265; the width term uses integer division.
							mX1 = Float.parseFloat(tokens[1]) * xr + (metrics.widthPixels - 480) / 2;
							if (xr < 0.9) {
								mX1 += (1 - xr) * 250;
							}
							 	
							// Script y is shifted up by 130 before scaling, so y 330 with xr 0.7
							// lands at 140.
							mY1 = (Float.parseFloat(tokens[2]) - 130) * xr;
							mPath1.moveTo(mX1, mY1);
							break;
						case 1:
							float x = Float.parseFloat(tokens[1]) * xr + (metrics.widthPixels - 480) / 2;
							if (xr < 0.9) {
								x += (1 - xr) * 250;
							}

							float y = (Float.parseFloat(tokens[2]) - 130) * xr;

							float dx = Math.abs(x - mX1);
							float dy = Math.abs(y - mY1);
							// Moves under 4 px on both axes are skipped; otherwise one curve ends
							// at the midpoint and, after the current point is updated, the second
							// reaches the new point itself.
							if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
								mPath1.quadTo(mX1, mY1, (mX1 + x) / 2, (mY1 + y) / 2);
								mX1 = x;
								mY1 = y;
								mPath1.quadTo(mX1, mY1, (mX1 + x) / 2, (mY1 + y) / 2);
							}
							break;
						case 2:
							// Mode 2 only closes the segment; mPath1 keeps all strokes until the
							// script wraps.
							mPath1.lineTo(mX1, mY1);

							break;
						}
						lineIndex++;
					} else {
						mPath1.reset();
						lineIndex = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Modes 2, 3 and 4 show committed strokes under the pale outline of the selected
				// letter.
				if (AppConstants.SELECTED_INDEX == 2 || AppConstants.SELECTED_INDEX == 3 || AppConstants.SELECTED_INDEX == 4) {
					try {
						if (mBitmap != null) {
						canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
					}} catch (Exception ex) {

					}
					displayLetter(canvas, ((HandWriting) mContext).getSelectedLetter());

					int offset = (int) (250 * dp);
					if (Helpers.isTablet(mContext)) {
						offset = (int) (450 * dp);
					} else {
						if (canvas.getHeight() > 800)
							offset = (int) (350 * dp);
					}

				} else {
					// Mode 20 shows committed strokes, the live stroke and the sprite animation;
					// other modes show only the animator's line points.
					if (AppConstants.SELECTED_INDEX == 20) {
						try {
							if (mBitmap != null) {
							canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
							}
						} catch (Exception ex) {

						}
						canvas.drawPath(mPath, mPaint);

						if (animator != null) {
							animator.draw(canvas);
						}
					} else {
						if (animator != null) {
							animator.drawLinePoints(canvas);
						}
					}
				}

				// The bitmap is painted again so that the guide path and the live stroke drawn
				// next end up on top.
				try {
					if (mBitmap != null) {
						canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
				}
				} catch (Exception ex) {

				}
				canvas.drawPath(mPath1, mPaint);
				canvas.drawPath(mPath, mPaint);

			} catch (OutOfMemoryError err) {
				handleOutOfMemory();
			} catch (Exception ex) {
				handleOutOfMemory();
			}
		}
	}

	/**
	 * Advances the sprite animation, if there is one.
	 */
	public void update() {
		if (animator != null) {
			animator.update(System.currentTimeMillis());
		}
	}

	/**
	 * Draws the given frame rate text on the canvas.
	 */
	private void displayFps(Canvas canvas, String fps) {
		if (canvas != null && fps != null) {
			Paint paint = new Paint();
			canvas.drawText(fps, this.getWidth() - 50, 20, paint);
		}
	}

	/**
	 * Draws the selected letter in light grey, centred horizontally, as a tracing template.
	 */
	private void displayLetter(Canvas canvas, String text) {
		if (canvas != null && text != null) {

			Paint textPaint = new Paint();
			textPaint.setColor(Color.parseColor("#E1DCDC"));
			textPaint.setStrokeWidth(5);
			int fontSize = (int) (canvas.getWidth() * 0.5);

			if (AppConstants.LARGE_SCREEN) {
				fontSize = (int) (canvas.getWidth() * 0.4);
			}

			// Caps the scaled size at 900 px in steps of 25: width 1080 at dp 3 starts at 540
			// (1620 px) and stops at 300 (900 px).
			while ((fontSize * dp) > 900) {
				fontSize -= 25;
			}
			textPaint.setTextSize((int) (fontSize * dp));
			textPaint.setTextAlign(Paint.Align.LEFT);
			float textWidth = textPaint.measureText(text);

			// Then shrinks in steps of 50 until the text fits with 50 px of margin.
			while (textWidth > canvas.getWidth() - 50) {
				fontSize -= 50;
				textPaint.setTextSize((int) (fontSize * dp));
				textWidth = textPaint.measureText(text);
			}
			int textSize = (int) (250 * dp);

			if (Helpers.isTablet(mContext)) {
				textSize = (int) (550 * dp);
			} else {
				if (canvas.getHeight() < 500)

					textSize = (int) (225 * dp);

				else if (canvas.getHeight() > 500 && canvas.getHeight() < 855)
					textSize = (int) (300 * dp);

				else if (canvas.getHeight() > 850)
					textSize = (int) (350 * dp);
			}

			// The value used as the text baseline's y position comes from the screen-size flags:
			// 300, 600 or 500 units.
			if (AppConstants.SMALL_SCREEN) {
				textSize = (int) (300 * dp);
			} else if (AppConstants.LARGE_SCREEN) {
				textSize = (int) (600 * dp);
			} else {
				textSize = (int) (500 * dp);
			}

			canvas.drawText(text, (int) (canvas.getWidth() - textWidth) / 2, textSize, textPaint);

		}
	}

	public SpriteAnimation getAnimator() {

		return animator;

	}

	public void setAnimator(SpriteAnimation animator) {
		this.animator = animator;
	}

	public void setMainThread(DrawThread thread) {
		this.thread = thread;
	}

	public DrawThread getMainThread() {

		return this.thread;
	}

	/**
	 * Starts a new live stroke at the touch point and, when recording, writes a mode 0 line with
	 * the raw screen coordinates.
	 */
	private void touch_start(float x, float y) {

		startCalled = true;
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		// save drawing
		if (AppConstants.traceRecording && fos != null) {
			try {
				fos.write(("0," + x + "," + y + ",\n").getBytes());

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void handleTouchStart(float x, float y) {
		startCalled = true;
		mPath.reset();

		// save drawing
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		if (AppConstants.traceRecording && fos != null) {
			try {
				fos.write(("0," + x + "," + y + ",\n").getBytes());

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Each quad ends at the midpoint between the last point and the touch, so the drawn line
	 * trails the finger until touch_up adds a line to the last point.
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
			mX = x;
			mY = y;
			// Save drawing
			if (AppConstants.traceRecording && fos != null) {
				try {
					fos.write(("1," + x + "," + y + ",\n").getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Commits the finished stroke into the bitmap through mCanvas, which surfaceChanged must have
	 * created, then clears the live path.
	 */
	private void touch_up() {
		startCalled = false;
		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);
		// kill this so we don't double draw
		mPath.reset();
		// Save drawing
		if (AppConstants.traceRecording && fos != null) {
			try {
				fos.write("2,\n".getBytes());

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// The draw thread renders the path and bitmap holding the holder's lock.
		synchronized (getHolder()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);

				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
		}
		return true;
	}

	public void setDrawingColor(int color) {
		mPaint.setColor(color);
	}

	public void setPaintStrokeWidth(int sWidth) {
		mPaint.setStrokeWidth((int) (sWidth * dp));
	}

	/**
	 * Clears committed strokes, sets pointSleep back to 300 and resets the animator's points to
	 * the canvas size.
	 */
	public void resetDrawing() {
		try {
			pointSleep = 300;
			if(mCanvas!=null){
				w = mCanvas.getWidth();
				h = mCanvas.getHeight();
				mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}

			
			// A zero width or height means no surface was ever sized; the app is relaunched and
			// its process ended instead.
			if (w <=0 || h<=0) {

				// Ask for the app to start again, then kill the app process.
		        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      mContext.startActivity(launchIntent);

				android.os.Process.killProcess(android.os.Process.myPid());

			}
			if (animator != null) {
				animator.resetPoints(w,h );
			}
		} catch (OutOfMemoryError err) {
			handleOutOfMemory();
		} 
	}

	/**
	 * Replaces the draw thread, reloads the asset guide and rewinds it to its first line, then
	 * runs surfaceCreated to start the new thread.
	 */
	public void resetCanvas() {
		thread.setRunning(false);
		this.surfaceDestroyed(getHolder());
		thread = new DrawThread(getHolder(), this);

		readLines(((HandWriting) mContext).getTraceName());
		mPath1.reset();
		lineIndex = 0;
		setFocusable(true);
		this.surfaceCreated(getHolder());
	}

	public void stopAnimation() {
		if (this.thread != null && this.thread.isAlive())
			this.thread.setRunning(false);
	}

	/**
	 * Opens the recorded trace file named by the activity in the external cache directory, closing
	 * any earlier reader; frames replay it only while AppConstants.tracePlaying is set.
	 */
	public void playTrace() {

		try {
			File rootPath = mContext.getExternalCacheDir();

			if (!rootPath.canRead()) {

			}
			File traceFile = new File(rootPath, ((HandWriting) mContext).getTraceName());

			if (traceFile.exists()) {
				if (in != null) {
					in.close();
				}
				in = new BufferedReader(new InputStreamReader(new FileInputStream(traceFile)));
			} else {
				Toast.makeText(mContext, "Please record writing and then Play", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopRecording() {
		try {
			resetDrawing();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the trace file for writing, which truncates an earlier recording of the same name;
	 * returns false when the cache directory is missing or not writable.
	 */
	public boolean startRecording() {
		boolean result = false;
		try {
			File rootPath = mContext.getExternalCacheDir();
			if (rootPath != null && rootPath.canWrite()) {

				File traceFile = new File(rootPath, ((HandWriting) mContext).getTraceName());
				fos = new FileOutputStream(traceFile);
				result = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}



	/**
	 * Reads the guide script from the app's assets, not from the recorded file; on any error lines
	 * stays null and render draws no guide.
	 */
	public void readLines(String traceName) {
		String buf;
		lines = null;
		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mContext.getAssets().open(traceName)));

			final List<String> localLines = new ArrayList<>();

			while ((buf = reader.readLine()) != null) {
				localLines.add(buf);
			}

			reader.close();

			lines = localLines.toArray(new String[localLines.size()]);
		} catch (Exception ignored) {

		}
	}

	/**
	 * Applies one recorded line per call in the same way as the touch handlers, with no coordinate
	 * mapping because recordings hold screen coordinates.
	 */
	private void replayTrace() {

		for (int j = 0; j < 1; j++) {
			if (AppConstants.tracePlaying && in != null) {

				try {
					final String line = in.readLine();

					if (line != null) {
						String[] tokens = line.split(",");
						int mode = Integer.parseInt(tokens[0]);
						switch (mode) {
						case 0:
							mPath.reset();
							mX = Float.parseFloat(tokens[1]);
							mY = Float.parseFloat(tokens[2]);
							mPath.moveTo(mX, mY);
							break;
						case 1:
							float x = Float.parseFloat(tokens[1]);
							float y = Float.parseFloat(tokens[2]);

							float dx = Math.abs(x - mX);
							float dy = Math.abs(y - mY);
							if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
								mPath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
								mX = x;
								mY = y;
							}
							break;
						case 2:
							mPath.lineTo(mX, mY);
							mCanvas.drawPath(mPath, mPaint);
							mPath.reset();
							break;

						}
					} else {
						// At the end of the file playback stops: the reader is closed, the playing
						// flag is cleared and the drawing is wiped.
						in.close();
						in = null;
						AppConstants.tracePlaying = false;
						resetDrawing();

					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		}
	}

	public void setActivity(Activity mActivity) {
		this.activity = mActivity;		
	}
}
