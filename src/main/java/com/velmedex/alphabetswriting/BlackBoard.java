/*
 * Runs the free drawing screen. It holds a MyCustomView board, a pen whose width comes from a seek
 * bar and whose colour comes from ColorPickerDialog, a colour grid, two pages flipped with arrow
 * buttons, and buttons to clear, record, stop and play back a trace. Every click goes through
 * onClick, which acts on the board and then posts a handler message so the arrow images match
 * selectedIndex. Touches on the colour grid are read in onTouch by cell position. The action bar
 * offers home, which starts EnglishAlphabets, and a share chooser.
 */
package com.velmedex.alphabetswriting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * One object listens to clicks, the seek bar, grid items, the colour picker and grid touches. Each
 * callback therefore tells its sources apart by view id, seek bar identity or grid position.
 */
public class BlackBoard extends SherlockActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener, ColorPickerDialog.OnColorChangedListener,View.OnTouchListener {
    private MyCustomView board;
    ImageView play;
    ImageView stopRecording;
    ImageView refresh;
    private Object letters;
    private ColorPickerDialog cpd;
    ImageView record;
    ImageView clear;
    SeekBar strokeWidth;
    ImageView colorPicker;
    private GridView gridView;
    /**
     * Bound to the looper of the thread that builds the activity. Message 1 shows next1 with a
     * plain previous arrow, 2 shows previous1 with a plain next arrow, and 3 shows both plain; any
     * other code leaves the images as they are.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    next.setImageResource(R.drawable.next1);
                    previous.setImageResource(R.drawable.previous);
                    break;
                case 2:
                    previous.setImageResource(R.drawable.previous1);
                    next.setImageResource(R.drawable.next);
                    break;
                case 3:
                    previous.setImageResource(R.drawable.previous);
                    next.setImageResource(R.drawable.next);
                    break;

                default:
                    break;
            }
        }

    };
    private Paint mPaint;
    private ImageView next;
    private ImageView previous;
    /**
     * The page shown on this screen, 0 or 1. It is separate from AppConstants.selectedIndex and is
     * not put in the saved state, so a recreated activity starts again at 0.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views use it.
        setTheme(SampleList.THEME);
        setContentView(R.layout.activity_board);
        board = (MyCustomView) findViewById(R.id.gameView1);
        strokeWidth = (SeekBar) findViewById(R.id.penScale);
        // Stroke width progress ranges from 0 to 14 and starts at 10.
        strokeWidth.setMax(14);
        strokeWidth.setProgress(10);
        strokeWidth.setOnSeekBarChangeListener(this);

        play = (ImageView) findViewById(R.id.play);
        play.setOnClickListener(this);

        stopRecording = (ImageView) findViewById(R.id.stop_recording);
        stopRecording.setOnClickListener(this);

        record = (ImageView) findViewById(R.id.record);
        record.setOnClickListener(this);

        refresh = (ImageView) findViewById(R.id.refresh);
        refresh.setOnClickListener(this);
        colorPicker = (ImageView) findViewById(R.id.colorPicker);
        colorPicker.setOnClickListener(this);
        clear = (ImageView) findViewById(R.id.clear);
        clear.setOnClickListener(this);
        // This Paint only supplies the picker's starting colour; the board draws with its own
        // paint from board.getPaint().
        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        // The picker opens on the current paint color, opaque blue.
        cpd = new ColorPickerDialog(this, this, mPaint.getColor());
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(new CanvasColorsAdapter(this));
        // Grid taps reach onTouch, which maps the touch point to a cell position.
        gridView.setOnTouchListener(this);
        
        if(Helpers.isTablet(this)) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The density factor is truncated to an int. At 240 dpi 1.5 becomes 1, giving margins
            // of 10, 10, 10 and 100 px. At 480 dpi they become 30, 30, 30 and 300 px.
            int dp = (int) (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
            LinearLayout rl0 = (LinearLayout) findViewById(R.id.ll101);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl0.getLayoutParams();
        lp.setMargins(dp*10, dp*10, dp*10, dp*100);
        rl0.setLayoutParams(lp);
        }
        
        next = (ImageView) findViewById(R.id.next);
        next.setOnClickListener(this);
        previous = (ImageView) findViewById(R.id.previous);
        previous.setOnClickListener(this);
        
        handler.sendEmptyMessage(0);
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.bg_banner));
        getSupportActionBar().setTitle("Alphabets Writing");
        getSupportActionBar().setIcon(R.drawable.home);
        getSupportActionBar().setHomeButtonEnabled(true);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected matches this item by its title, so the two strings must stay
		// equal.
		menu.add("Share")
		.setIcon(
				R.drawable.ic_share)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home starts a new EnglishAlphabets activity rather than finishing this one.
		if (item.getItemId() == android.R.id.home) {
			Intent i = new Intent(this,
					EnglishAlphabets.class);
			startActivity(i);
		} else if (item.getTitle().equals("Share")) {
			 // The chooser lets the user pick the app that sends the app name as subject and
			 // share_msg as text.
			 Intent i = new Intent(Intent.ACTION_SEND);
			  i.setType("text/html");  
			  i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			  i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg));
			  startActivity(Intent.createChooser(i, getResources().getString(R.string.app_name)));
		}
		// Every item, including unknown ones, is reported as handled.
		return true;
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous:
                // selectedIndex is kept between 0 and 1. Each page change clears the drawing.
                if(selectedIndex > 0) {
                    --selectedIndex;
                    board.resetDrawing();
                }
                break;
            case R.id.next:
                if(selectedIndex < 1 ) {
                    ++selectedIndex;
                    board.resetDrawing();
                }
                break;
            case R.id.colorPicker:
                cpd.show();
                break;
            // Refresh and clear do the same thing: they empty the board but keep the page.
            case R.id.refresh:
            case R.id.clear:
                board.resetDrawing();
                break;
            case R.id.play:
                board.playTrace();
                break;
            case R.id.record:
                // startRecording reports whether recording began. Only then are the record and
                // stop buttons swapped, so a refused start leaves record showing.
                if (board.startRecording()) {
                    record.setVisibility(View.GONE);
                    stopRecording.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.stop_recording:
                // Stopping always swaps the buttons back, whatever stopRecording did.
                board.stopRecording();
                stopRecording.setVisibility(View.GONE);
                record.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The arrow images are refreshed after every click, not only after arrow clicks. Index 1
        // shows the next1 image and index 0 shows the previous1 image.
        if(selectedIndex == 1) {
            handler.sendEmptyMessage(1);
        } else if(selectedIndex == 0) {
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The width is applied only when the thumb is released, not while dragging, so the starting
     * progress of 10 has no effect until the first release. Progress 0 to 2 gives a floor of 6 px
     * and higher values are doubled: progress 9 gives 18 px and the maximum of 14 gives 28 px.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (strokeWidth == seekBar) {
            if (strokeWidth.getProgress() <= 2) {
                board.getPaint().setStrokeWidth(6);
            } else {
                board.getPaint().setStrokeWidth(strokeWidth.getProgress() * 2);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (position) {
            // Position 7 restarts this screen with the same intent. Every other position becomes
            // the selected color index.
            case 7:
                // finish comes first, then the same intent starts a fresh copy, which starts with
                // an empty board on page 0.
                finish();
                startActivity(getIntent());
                break;
            default:
                AppConstants.SELECTED_COLOR_INDEX = position;
        }

    }

    @Override
	public boolean onTouch(View view, MotionEvent event) {
		// Position 7 clears the drawing, and 0 to 6 select that color index. Other positions,
		// including -1 for a point outside any cell, change nothing.
		int pos = gridView.pointToPosition((int) event.getX(), (int) event.getY());
		switch (pos) {
		case 7:
			board.resetDrawing();

			break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// With no break this falls into default, which only breaks.
			AppConstants.SELECTED_COLOR_INDEX = pos;
		default:
			break;
		}
		return super.onTouchEvent(event);

	}

    @Override
    public void colorChanged(int color) {
        // The chosen color goes to the pen and the picker is closed.
        board.getPaint().setColor(color);
        cpd.dismiss();
    }

	/**
	 * @return the selectedLetter
	 */
	public int getSelectedLetter() {
		return 1;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return 81;
	}

	/**
	 * @return the letter
	 */
	public String getLetter() {
		return null;
	}
}
