/*
 * Runs a tracing screen: a drawing board on which the user traces a line, shape, letter or digit,
 * with controls for navigation, speed, pen width, colour, recording and playback. The position is
 * kept in two static fields: AppConstants.SELECTED_INDEX picks a row of labels, and
 * AppConstants.selectedIndex picks the item within that row, so the position outlives this
 * activity instance. onCreate wires the views and ads, starts a text-to-speech data check and
 * plays the current item's sound two seconds later; onResume clamps the position and shows the
 * controls for the category. Next and previous move the position, reset the board and play the new
 * item's sound. Stepping onto a row's last item plays that item's sound, opens MyWebView and then
 * finishes this activity. The board receives this activity through setActivity and can read the
 * position, speed and line gap through the public getters.
 */
package com.velmedex.alphabetswriting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class HandWriting extends SherlockActivity implements OnClickListener,
		OnItemClickListener, OnTouchListener, OnInitListener,
		OnSeekBarChangeListener, ColorPickerDialog.OnColorChangedListener {

	/**
	 * Drawing surface from the layout; onCreate hands it this activity, and most controls here end
	 * in a call on it.
	 */
	MyBoardPanel board;
	private int[][] sizes = new int[][] { new int[0],
			new int[] { 200, 178, 77, 75, 85, 85, 80, 85, 120, 120, 120, 120,
					0 },
			new int[] { 92, 94, 105, 109, 112, 179, 174, 184, 0, 190, 188,
					197, 185, 193, 225, 187, 195, 210, 228, 176, 208, 205, 221,
					162, 205, 192, 164, 223, 200, 174, 228, 216, 193, 156, 192,
					211, 0 }, };
	private GridView gridView;
	private LinearLayout ll2;
	private TextView easy;
	private TextView medium;
	private TextView hard;
	private AdView ad;
	/**
	 * Set at creation, and refreshed by next only when more than 30 seconds have passed and the
	 * store_name string is amazon or googleplay.
	 */
	private long lastTime;

	private Paint mPaint;
	private ColorPickerDialog cpd;
	SeekBar animRate;
	SeekBar strokeWidth;
	private MediaPlayer mMediaPlayer;

	private int[][] icons = new int[][] { new int[0], new int[0],
			new int[] { R.drawable.animated_a2, R.drawable.animated_b2,
					R.drawable.animated_c2, R.drawable.animated_d2,
					R.drawable.animated_e2, R.drawable.animated_f2,
					R.drawable.animated_g2, R.drawable.animated_h2,
					R.drawable.animated_i2, R.drawable.animated_j2,
					R.drawable.animated_k2, R.drawable.animated_l2,
					R.drawable.animated_m2, R.drawable.animated_n2,
					R.drawable.animated_o2, R.drawable.animated_p2,
					R.drawable.animated_q2, R.drawable.animated_r2,
					R.drawable.animated_s2, R.drawable.animated_t2,
					R.drawable.animated_u2, R.drawable.animated_v2,
					R.drawable.animated_w2, R.drawable.animated_x2,
					R.drawable.animated_y2, R.drawable.animated_z2,
					R.drawable.free_games, },
			new int[] { R.drawable.animated_a3, R.drawable.animated_b3,
					R.drawable.animated_c3, R.drawable.animated_d3,
					R.drawable.animated_e3, R.drawable.animated_f3,
					R.drawable.animated_g3, R.drawable.animated_h3,
					R.drawable.animated_i3, R.drawable.animated_j3,
					R.drawable.animated_k3, R.drawable.animated_l3,
					R.drawable.animated_m3, R.drawable.animated_n3,
					R.drawable.animated_o3, R.drawable.animated_p3,
					R.drawable.animated_q3, R.drawable.animated_r3,
					R.drawable.animated_s3, R.drawable.animated_t3,
					R.drawable.animated_u3, R.drawable.animated_v3,
					R.drawable.animated_w3, R.drawable.animated_x3,
					R.drawable.animated_y3, R.drawable.animated_z3,
					R.drawable.free_games },
			new int[] { R.drawable.animated_0_on2,
					R.drawable.animated_1_on2, R.drawable.animated_2_on2,
					R.drawable.animated_3_on2, R.drawable.animated_4_on2,
					R.drawable.animated_5_on2, R.drawable.animated_6_on2,
					R.drawable.animated_7_on2, R.drawable.animated_8_on2,
					R.drawable.animated_9_on2, R.drawable.free_games },
			new int[0] };
	// Items per category; the last entry of each category is the reward screen.
	private String[][] labels = new String[][] {
			{ "Sleeping Line", "Standing Line", "Slanting Line",
					"Slanting Line", "Curves", "greatjob" },

			{ "Triangle", "Rectangle", "Square", "Circle", "Oval", "greatjob" },
			{ "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
					"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
					"Z", "excellent", },
			{ "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
					"n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y",
					"z", "excellent" },
			{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "greatjob" },
					{"Drawing"}};

	ImageView next;
	ImageView previous;
	ImageView accel;
	ImageView decel;
	ImageView colorPicker;
	ImageView record;
	ImageView stopRecording;
	ImageView play;
	/**
	 * Request code of the TTS data check, matched again in onActivityResult.
	 */
	private final static int MY_DATA_CHECK_CODE = 1;
	/**
	 * Cleared when the user answers No to the TTS install prompt.
	 */
	private boolean downloadtts = true;
	/**
	 * Speed slider value clamped to at least 2, so 2 to 6; set in onStopTrackingTouch and read
	 * through getFPS.
	 */
	private  int currentFPS = 4;
	/**
	 * Derived from currentFPS in onStopTrackingTouch: above 5 gives 225, 3 to 5 gives 125, and 2
	 * gives 75.
	 */
	private int lineGap = 125;

	/**
	 * Player for the item sounds; playSound replaces it on every call and onStop stops it.
	 */
	private MediaPlayer player;
	/**
	 * Set by onPause and onStop so that the next onResume resets the board once.
	 */
	private boolean paused = false;
	RefreshHandler refreshHandler;

	Dialog dialog;
	/**
	 * Frame rate stepped by 10 between 10 and 60 by decel and accel, which set
	 * DrawThread.FRAME_PERIOD to 1000 / fps, e.g. 20 gives 50 ms.
	 */
	private int fps = 20;
	boolean initialized = false;
	ImageView clear;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(SampleList.THEME);
		setContentView(R.layout.activity_main);
		board=(MyBoardPanel) findViewById(R.id.gameView1);
		board.setActivity(this);
		gridView = (GridView) findViewById(R.id.grid_view);

		ll2 = (LinearLayout) findViewById(R.id.ll2);

		easy = (TextView) findViewById(R.id.easy);
		easy.setOnClickListener(this);
		medium = (TextView) findViewById(R.id.medium);
		medium.setOnClickListener(this);
		hard = (TextView) findViewById(R.id.hard);
		hard.setOnClickListener(this);

		animRate = (SeekBar) findViewById(R.id.animRate);
		// Speed slider from 0 to 6, starting at 2; values below 2 count as 2 when the slider is
		// released.
		animRate.setMax(6);
		animRate.setProgress(2);
		
		strokeWidth = (SeekBar) findViewById(R.id.penScale);
		// Pen width slider from 0 to 14, starting at 6; the stroke width becomes twice the value,
		// so at most 28.
		strokeWidth.setMax(14);
		strokeWidth.setProgress(6);
		strokeWidth.setOnSeekBarChangeListener(this);
		animRate.setOnSeekBarChangeListener(this);

		ad = (AdView) findViewById(R.id.ad);
		lastTime = System.currentTimeMillis();
		ad.setVisibility(View.VISIBLE);
		// AppConstants.MMEDIA chooses which ad network fills the ad view.
		if (AppConstants.MMEDIA) {
			AdUtils.setAdSize(this, ad);
			AdUtils.initMMAdView(this);
			refreshHandler = new RefreshHandler(AdUtils.mmAdView);
		} else {
			this.runOnUiThread(new Runnable() {
				public void run() {
					AdUtils.initAdMobView(ad);
				}
			});
		}
		
		play = (ImageView) findViewById(R.id.play);
		play.setOnClickListener(this);
		stopRecording=(ImageView)findViewById(R.id.stop_recording);
		stopRecording.setOnClickListener(this);
		record = (ImageView) findViewById(R.id.record);
		record.setOnClickListener(this);

		mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		// The picker opens with the paint's blue; its chosen colour comes back through
		// colorChanged.
		cpd = new ColorPickerDialog(this, this, mPaint.getColor());
		cpd.getWindow().getAttributes().gravity = Gravity.CENTER;

		gridView.setAdapter(new CanvasColorsAdapter(this));

		gridView.setOnTouchListener(this);
		if (Helpers.isTablet(this)) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Integer truncation: 240 dpi gives 240 / 160 = 1.5, truncated to 1, so margins are 10
			// and the bottom margin 100.
			int dpRatio = (int) (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(10 * dpRatio, 10 * dpRatio, 10 * dpRatio,
					10 * dpRatio * 10);
			gridView.setLayoutParams(param);
		}

		next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(this);
		previous = (ImageView) findViewById(R.id.previous);
		previous.setOnClickListener(this);
		accel = (ImageView) findViewById(R.id.accel);
		accel.setOnClickListener(this);
		decel = (ImageView) findViewById(R.id.decel);
		decel.setOnClickListener(this);
		accel.setHapticFeedbackEnabled(true);
		decel.setHapticFeedbackEnabled(true);
		colorPicker = (ImageView) findViewById(R.id.colorPicker);
		colorPicker.setOnClickListener(this);

		clear = (ImageView) findViewById(R.id.clear);
		clear.setOnClickListener(this);

		handler.sendEmptyMessage(0);
		 getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_banner));
		getSupportActionBar().setTitle("Alphabets Writing");
		getSupportActionBar().setIcon(R.drawable.home);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The result of the voice data check arrives in onActivityResult under MY_DATA_CHECK_CODE.
		startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), MY_DATA_CHECK_CODE);
		// Speak the current item once the screen has settled.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Played on the UI thread, as the taps on previous and next play theirs.
				runOnUiThread(new Runnable() {
					public void run() {
						playSound();
					}
				});
			};
		}.start();
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Help").setIcon(R.drawable.help).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("Share").setIcon(R.drawable.ic_share).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items other than home are told apart by title, so these strings must match those
		// added in onCreateOptionsMenu.
		if (item.getItemId() == android.R.id.home) {
			Intent i = new Intent(this, EnglishAlphabets.class);
			startActivity(i);
		} else if (item.getTitle().equals("Share")) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
					R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, getResources().getString(
					R.string.share_msg));

			startActivity(Intent.createChooser(i, getResources().getString(
					R.string.app_name)));
		} else if (item.getTitle().equals("Help")) {
			// The help dialog is built on first use and reused; its image button fills the display
			// and dismisses the dialog when tapped.
			if (dialog == null) {
				dialog = new Dialog(this);
				Display display = getWindowManager().getDefaultDisplay();
				ImageButton iv = new ImageButton(this);
				iv.setImageResource(R.drawable.help_writing);
				iv.setAdjustViewBounds(true);
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				iv.setMinimumHeight(display.getHeight());
				iv.setMinimumWidth(display.getWidth());
				dialog.setTitle("Help");
				dialog.setContentView(iv);

			}
			dialog.show();
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
		paused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Exceptions from checking or stopping the player are ignored here.
		board.stopAnimation();
		paused = true;
		try{
			if(player!=null  &&player.isPlaying()){
				player.stop();
			}
		}catch(Exception e){
			
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// The category is clamped first because the next check indexes labels with it; a category
		// outside 0 to 5 becomes 0, and an item past the end of its row becomes 0.
		if (AppConstants.SELECTED_INDEX >= labels.length
				|| AppConstants.SELECTED_INDEX < 0) {
			AppConstants.SELECTED_INDEX = 0;
		}
		if (AppConstants.selectedIndex >= labels[AppConstants.SELECTED_INDEX].length) {
			AppConstants.selectedIndex = 0;
		}
		
		setTitle();

		// Rows 2, 3 and 4 (capitals, small letters, digits) hide ll2 and the speed slider and show
		// accel and decel. Rows 0 and 1 (lines, shapes) hide play, record, accel and decel and
		// show the speed slider. Row 5 only hides ll2.
		if (AppConstants.SELECTED_INDEX == 2
				|| AppConstants.SELECTED_INDEX == 3
				|| AppConstants.SELECTED_INDEX == 4) {
			ll2.setVisibility(View.INVISIBLE);
			accel.setVisibility(View.VISIBLE);
			decel.setVisibility(View.VISIBLE);
			animRate.setVisibility(View.GONE);
		} else if (AppConstants.SELECTED_INDEX == 0
				|| AppConstants.SELECTED_INDEX == 1) {
			play.setVisibility(View.GONE);
			record.setVisibility(View.GONE);
			accel.setVisibility(View.GONE);
			decel.setVisibility(View.GONE);
			animRate.setVisibility(View.VISIBLE);

		} else {
			ll2.setVisibility(View.INVISIBLE);
		}



		// After onPause or onStop the board is cleared once on return.
		if(paused){
			board.resetDrawing();
			board.resetCanvas();
			paused=false;
		}
	}

	/**
	 * super is not called, so no view state goes into the bundle; the position lives in the static
	 * AppConstants fields.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Rows 0 and 1 show the item itself as the title, e.g. "Circle"; rows 2 and 3 show a fixed
	 * tracing title; row 4 shows a numbers title; row 5 leaves the title as it is.
	 */
	public void setTitle() {
		switch (AppConstants.SELECTED_INDEX) {
		case 0:
		case 1:
			getSupportActionBar().setTitle(labels[AppConstants.SELECTED_INDEX][AppConstants.selectedIndex]);
			break;
		case 2:
		case 3:
			getSupportActionBar().setTitle("Alphabets Tracing");
			break;
		case 4:
			getSupportActionBar().setTitle("Numbers Tracing");
			
			break;
		}
	}


	/**
	 * accel and decel return straight from the switch and keep the drawing. Every other button
	 * except play, record and stop_recording then resets the board. Next and previous then play
	 * the new item's sound, unless that item is the last one, whose sound was already played
	 * inside the next case.
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.previous:
		
			System.gc();
			if (AppConstants.selectedIndex > 0) {
				AppConstants.selectedIndex--;
				setTitle();
				updateNavigation();
			}
			break;
		case R.id.next:
			System.gc();
			// Next never goes past the row's last index; at the last index it only refreshes the
			// arrow images.
			if (AppConstants.selectedIndex < labels[AppConstants.SELECTED_INDEX].length - 1) {
				AppConstants.selectedIndex++;
				setTitle();
				updateNavigation();
				if (AppConstants.selectedIndex == labels[AppConstants.SELECTED_INDEX].length - 1) {
					if (AppConstants.SELECTED_INDEX == 0
							|| AppConstants.SELECTED_INDEX == 1) {
					}
				}
				
				if (getResources().getString(R.string.store_name).equals(
						"amazon")
						|| getResources().getString(R.string.store_name)
								.equals("googleplay")) {
					long now = System.currentTimeMillis();
					if (now - lastTime > 30 * 1000) {
						lastTime = now;
					}
				}
				
				// Reached the reward item: play it, then leave for the web view.
				if(AppConstants.selectedIndex==labels[AppConstants.SELECTED_INDEX].length-1){
					playSound();
					// The web view opens 1 s later and this activity finishes 1 s after that,
					// without holding the UI thread. The reward sound started by playSound keeps
					// playing meanwhile.
					handler.postDelayed(new Runnable() {
						public void run() {
							Intent i= new Intent(HandWriting.this,MyWebView.class);
							startActivity(i);
						}
					}, 1000);
					handler.postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 2000);
				}
			}else{
				updateNavigation();
			}
			break;
		case R.id.colorPicker:
			cpd.show();
			break;
		case R.id.play:
			// The flag is set before the board starts playing the trace.
			AppConstants.tracePlaying=true;
			board.playTrace();
			break;
		
		case R.id.stop_recording:
			// The record button comes back, and the flag is cleared after the board has stopped
			// recording.
			stopRecording.setVisibility(View.GONE);
			record.setVisibility(View.VISIBLE);
			board.stopRecording();
			AppConstants.traceRecording=false;
			break;	
		case R.id.record:
			// The buttons swap only when the board reports that recording started; the flag is set
			// either way.
			AppConstants.traceRecording=true;
			if(board.startRecording()){
				record.setVisibility(View.GONE);
				stopRecording.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.clear:
			board.resetDrawing();
			break;
		case R.id.decel:
			// From 20, one tap gives 10 and a period of 100 ms; at 10, a further tap hides decel
			// instead.
			if (fps > 10) {
				fps -= 10;
				DrawThread.FRAME_PERIOD = 1000 / fps;
				if (!accel.isShown()) {
					accel.setVisibility(View.VISIBLE);
				}
				decel.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			} else {
				decel.setVisibility(View.GONE);
			}
			return;
		case R.id.accel:
			// Up to 60, where the period is 1000 / 60 = 16 ms by integer division; one more tap at
			// 60 hides accel.
			if (fps < 60) {
				fps += 10;
				DrawThread.FRAME_PERIOD = 1000 / fps;

				if (!decel.isShown()) {
					decel.setVisibility(View.VISIBLE);
				}
				accel.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			} else {
				accel.setVisibility(View.GONE);
			}
			return;
		}
		if (v.getId()!=R.id.play && v.getId()!=R.id.record && v.getId()!=R.id.stop_recording) {
			board.resetDrawing();
			board.resetCanvas();
		}
		if (v.getId() == R.id.next || v.getId() == R.id.previous) {
			if(AppConstants.selectedIndex!=labels[AppConstants.SELECTED_INDEX].length-1){
				playSound();
			}
		}
		
		
	}



	// Swaps the navigation arrow images: 1 = at the end, 2 = at the start, 3 = in between.
	private Handler handler = new Handler() {
		// Cases 1 and 2 change only one arrow, so the other arrow keeps whatever image it had.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				next.setImageResource(R.drawable.next1);
				break;
			case 2:
				previous.setImageResource(R.drawable.previous1);
				break;
			case 3:
				previous.setImageResource(R.drawable.previous);
				next.setImageResource(R.drawable.next);
			}
		}
	};
	
	
	private void updateNavigation() {
		// In the capitals row the last index is 26 ("excellent"), which sends 1; index 0 ("A")
		// sends 2; index 25 ("Z") sends 3.
		if (AppConstants.selectedIndex >= labels[AppConstants.SELECTED_INDEX].length - 1) {
			handler.sendEmptyMessage(1);
		} else if (AppConstants.selectedIndex == 0) {
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 7 restarts this activity with the same intent; any other position is stored as
		// the selected colour index.
		switch (position) {
		case 7:
			finish();
			startActivity(getIntent());
			return;
		default:
			AppConstants.SELECTED_COLOR_INDEX = position;
			break;
		}

	}

	/**
	 * Maps the touch point to a grid cell. Cells 0 to 6 open a fresh colour picker starting from
	 * blue unless one is already showing; cell 7 clears the drawing. The result of the activity's
	 * own onTouchEvent is returned.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int pos = gridView.pointToPosition((int) event.getX(),
				(int) event.getY());
		switch (pos) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			mPaint = new Paint();
			mPaint.setColor(Color.RED);
			mPaint.setColor(Color.BLUE);
			if(!cpd.isShowing()){
				cpd = new ColorPickerDialog(this, this, mPaint.getColor());
				cpd.show();	
			}
			break;
		case 7:
			board.resetDrawing();
			break;
		}
		return super.onTouchEvent(event);
	}

	public String getSelectedLetter() {
		// For example, row 2 and item 0 give "A", and row 4 and item 10 give "greatjob".
		return labels[AppConstants.SELECTED_INDEX][AppConstants.selectedIndex];
	}

	public int getSelectedIcon() {
		return 0;
	}

	public int getSize() {
		 return 280;
	}

	public int getSelectedIndex() {
		return AppConstants.selectedIndex;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the voice data check does not pass, a non-cancelable prompt offers the TTS install
		// screen; No only clears downloadtts.
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(
						getResources().getString(R.string.ttsinstall))
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent installIntent = new Intent();
										installIntent
												.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

										startActivity(installIntent);
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										downloadtts = false;
										dialog.cancel();
									}
								});
				AlertDialog alert = dialog.create();
				alert.setTitle("Confirmation");
				alert.show();
			}
		}
	}

	public int getLineGap() {
		return lineGap;
	}

	/**
	 * The asset name comes from the current label. Rows 2 and 3 use upper case, so "a" and "A"
	 * both map to "A.mp3"; other rows use lower case, so "Sleeping Line" maps to "sleeping
	 * line.mp3". The asset is opened before the old player is touched, so if it is missing, the
	 * IOException skips the rest and the previous sound keeps playing. Errors are printed, never
	 * thrown.
	 */
	public void playSound() {
		try {
			String audioFile;
			if(AppConstants.SELECTED_INDEX==2||	AppConstants.SELECTED_INDEX==3){
				audioFile = labels[AppConstants.SELECTED_INDEX][AppConstants.selectedIndex].toUpperCase() + ".mp3";
			}else{
				audioFile = labels[AppConstants.SELECTED_INDEX][AppConstants.selectedIndex].toLowerCase() + ".mp3";
			}
			// openFd needs the asset stored uncompressed in the package; otherwise it throws
			// IOException.
			AssetFileDescriptor afd = getAssets().openFd(audioFile);
			
			if(player!=null){
				if(player.isPlaying()){
					player.stop();
				}
				player.release();
			}
			// A fresh player each call. A sound still playing from the previous one is stopped
			// first, and the previous player is released.
			player = new MediaPlayer();

			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();

			// prepare blocks until the player is ready, and start then begins playback at once.
			player.prepare();
			player.start();
			
		} catch (IllegalArgumentException e) {
			 e.printStackTrace();
		} catch (IllegalStateException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			 e.printStackTrace();
		}
	}

	@Override
	public void onInit(int status) {
		if (AppConstants.selectedIndex < 0
				|| AppConstants.SELECTED_INDEX < 0
				|| AppConstants.selectedIndex >= labels[AppConstants.SELECTED_INDEX].length)
			return;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Pen width: slider values 0 to 2 give 6, and others are doubled, so 7 gives 14 and 14
		// gives 28.
		if(strokeWidth==seekBar){
			if(strokeWidth.getProgress()<=2){
				board.setPaintStrokeWidth(6);
			}else{
				board.setPaintStrokeWidth(strokeWidth.getProgress()*2);
			}
		}else{
			// Speed: slider value 0 becomes 2, which gives a gap of 75; 4 gives 125; 6 gives 225.
			// The board is then reset, which a width change does not do.
			currentFPS  = seekBar.getProgress()<2?2:seekBar.getProgress();
			if(currentFPS>5){
				lineGap = 225;
			}else if(currentFPS>2){
				lineGap=125;
			}else{
					lineGap=75;	
				
			}
			board.resetDrawing();
			board.resetCanvas();
		}
		
	}

	/**
	 * Returns the slider speed from 2 to 6, not the fps field that sets the frame period.
	 */
	public int getFPS() {
		return currentFPS;
	}

	/**
	 * Called by the colour picker with the chosen colour, which goes to the board before the
	 * picker closes.
	 */
	@Override
	public void colorChanged(int color) {
		board.setDrawingColor(color);
		cpd.dismiss();
	}

	public String getTraceName() {
		// The row number is appended, so "A" in row 2 gives "A2" and "a" in row 3 gives "a3".
		return labels[AppConstants.SELECTED_INDEX][AppConstants.selectedIndex] + AppConstants.SELECTED_INDEX;
	}

	
}
