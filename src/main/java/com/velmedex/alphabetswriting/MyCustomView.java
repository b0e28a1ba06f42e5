/*
 * Finger-drawing canvas that renders strokes into an offscreen bitmap, and can record them to a
 * cache file and replay them later. Touch events go through touch_start, touch_move and touch_up.
 * These build a Path, commit it to mBitmap on release, and append one text line per step to fos
 * while recording. Playback reads the same file line by line inside onDraw and applies the same
 * smoothing rules. Each step calls invalidate() so the next frame reads the next line. The flags
 * in AppConstants decide which mode is active.
 */
package com.velmedex.alphabetswriting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Suppresses the lint warning about calling onDraw directly, which the playback handler does.
 */
@SuppressLint("WrongCall") 
public class MyCustomView extends View {

    private static final float MINP = 0.25f;
    private static final float MAXP = 0.75f;
    Canvas canvas;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mBitmapPaint;
    private Paint lPaint;
    private MyCustomView mcv;
    private MaskFilter mEmboss;
    private MaskFilter mBlur;
    /**
     * Minimum movement in pixels along either axis before a move extends the path; smaller moves
     * are neither drawn nor recorded.
     */
    private static final float TOUCH_TOLERANCE = 4f;
    private float mX;
    private float mY;
    private Paint mPaint;
    private int bgColor = Color.WHITE;
    /**
     * Screen density scale relative to the 160 dpi baseline, e.g. 320 dpi gives 2.0.
     */
    private float dp;
    private Context mContext = null;
    /**
     * Trace output; opened by startRecording and closed by stopRecording.
     */
    FileOutputStream fos;
    /**
     * Playback reader over the recorded trace; null when no replay is in progress, which onDraw
     * checks before reading.
     */
    BufferedReader in;
    private boolean initPoints = false;
    private static int x = 0, y = 0;
    
    /**
     * Y position of the next ruled line; reset to 75 at the start of each drawLines pass.
     */
    int ly = 75;
    /**
     * Ruled lines repeat in groups of three: a thick blue line, then two thin gray ones, with gaps
     * given as multiples of the stroke width.
     */
    int colors[] = {Color.BLUE, Color.GRAY, Color.GRAY};
    int[] gap = {5, 7, 5};
    // Drives trace playback: each message triggers a draw of the next recorded step
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onDraw(canvas);
        }
    };
    
    public MyCustomView(Context c, AttributeSet as) {
        super(c, as);
        mContext = c; 

        // Stroke width is 12 or 20 pixels depending on AppConstants.SMALL_SCREEN, and that width
        // also scales the ruled-line spacing in drawLines.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        if (AppConstants.SMALL_SCREEN) {
            mPaint.setStrokeWidth(12);
        } else {
            mPaint.setStrokeWidth(20);
        }

        lPaint = new Paint();
        lPaint.setAntiAlias(true);
        lPaint.setDither(true);
        lPaint.setStyle(Paint.Style.STROKE);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        dp = dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        mcv = this;

        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
                0.4f, 6, 3.5f);

        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A fresh bitmap of the new size is filled with bgColor, so any drawing made before a size
        // change is discarded.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(bgColor);
        initPoints = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Kept so the playback handler can call onDraw outside the normal draw pass.
        this.canvas = canvas;

        // During playback each draw pass consumes one trace line, and the invalidate() in each
        // case schedules the next pass, so the replay continues until the file ends.
        if (AppConstants.tracePlaying && in != null) {
            try {
                // A 25 ms pause per step paces the replay; it blocks the thread running onDraw.
                Thread.sleep(25);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                String line = in.readLine();
                if (line != null) {
                    
                    // Lines look like "1,120.5,300.0,"; String.split drops the trailing empty
                    // field, so a stop line "2," yields a single token.
                    String[] tokens = line.split(",");
                    switch (Integer.parseInt(tokens[0])) {
                    case 0: // start drawing a new point
                        mPath.reset();
                        mX = Float.parseFloat(tokens[1]);
                        mY = Float.parseFloat(tokens[2]);
                        mPath.moveTo(mX, mY);
                        invalidate();
                        break;
                    case 1: // continue drawing (using quad)
                        float x = Float.parseFloat(tokens[1]);
                        float y = Float.parseFloat(tokens[2]);
                        
                        // Same tolerance test as touch_move; recorded points already passed it, so
                        // here it mostly keeps mX and mY in step.
                        float dx = Math.abs(x - mX);
                        float dy = Math.abs(y - mY);
                        if ((dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE)) {
                            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                            mX = x;
                            mY = y;
                        }
                        invalidate();
                        break;
                    case 2: // stop drawing point (using line)
                        mPath.lineTo(mX, mY);
                        // commit the path to our offscreen
                        mCanvas.drawPath(mPath, mPaint);
                        // kill this so we don't double draw
                        mPath.reset();
                        invalidate();
                        break;
                    }
                } else {
                    // At end of file the reader is closed, playback mode is cleared and the canvas
                    // is wiped through resetDrawing.
                    in.close();
                    in = null;
                    AppConstants.tracePlaying = false;
                    resetDrawing();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Committed strokes are drawn first, then the path still in progress on top.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        } catch (Exception e) {
            
        }

        canvas.drawPath(mPath, mPaint);
    }

   

    /**
     * Starts a new stroke at the touch point and records a "0,x,y," line.
     */
    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        if (AppConstants.traceRecording && fos!=null) {
            try {
                fos.write(("0,"+x+","+y+",\n").getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moving from (10,10) to (12,13) gives dx 2 and dy 3, both under 4, so nothing changes;
        // moving to (15,10) gives dx 5 and adds a quad with control point (10,10) ending at the
        // midpoint (12.5,10).
        if ((dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE)) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;

            

            // Only moves that passed the tolerance test are written, so replay rebuilds the same
            // path.
            if (AppConstants.traceRecording && fos!=null) {
                try {
                    fos.write(("1,"+x+","+y+",\n").getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void touch_up() {
        // The stroke ends at the last accepted point, not at the release position.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();

        if (AppConstants.traceRecording && fos!=null) {
            try {
                // The stop record carries no coordinates.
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
        // Returning true claims the gesture so its move and up events keep arriving.
        return true;
    }
    
    /**
     * Replaces the bitmap with a blank one of the same size in bgColor, adding ruled lines when
     * AppConstants.LINES_BG is set. The old bitmap is recycled only after the new canvas exists.
     * An Error during this, such as running out of memory, restarts the activity.
     */
    public void resetDrawing() {
        try {
          
            Bitmap oldBitmap = mBitmap;
            mBitmap = Bitmap.createBitmap(mCanvas.getWidth(), mCanvas.getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(bgColor);
            if (AppConstants.LINES_BG) {
                drawLines(mCanvas);
            }
            
            oldBitmap.recycle();
            invalidate();
        } catch (Error e) {
            handleOutOfMemory();
        }
    }
    
    private void drawLines(Canvas c) {
        int index = 0;
        
        ly = 75;
        while (ly < c.getHeight()) {
            lPaint.setColor(colors[index%3]);
            if (index%3==0)
                lPaint.setStrokeWidth(5);
            else
                lPaint.setStrokeWidth(3);
            c.drawLine(0, ly, c.getWidth(), ly, lPaint);
            // With stroke width 20 the lines fall at 75, 175, 315 and 415, and then the blue line
            // repeats; with width 12 the gaps are 60, 84 and 60.
            ly += (gap[index%3]*mPaint.getStrokeWidth());
            index += 1;
        }
    }

    /**
     * Restarts the hosting activity by finishing it and starting its own intent again with
     * FLAG_ACTIVITY_CLEAR_TOP; mContext must be an Activity for the casts to succeed.
     */
    private void handleOutOfMemory() {
        System.gc();
        Intent intent = ((Activity)mContext).getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Activity)mContext).finish();
        mContext.startActivity(intent);
    }

    /**
     * Callers share this Paint, so changing its width also changes the ruled-line spacing on the
     * next reset.
     */
    public Paint getPaint() {
        return mPaint;
    }

    /**
     * When no recording exists, a toast is shown and the message still goes out, but onDraw
     * replays nothing while in is null.
     */
    public void playTrace() {
        // Switching to playback stops touch events from being written to the trace.
        AppConstants.traceRecording = false;
        AppConstants.tracePlaying = true;
        try {
            File cacheDir = mContext.getExternalCacheDir();
            
            File drawingFile = new File(cacheDir, "drawing"); 
            if (drawingFile.exists()) {
              // A reader left from an earlier replay is closed before a new one opens at the start
              // of the file.
              if (in != null) {
                in.close();
              }
              in = new BufferedReader(new InputStreamReader(new FileInputStream(drawingFile)));
            } else {
              Toast.makeText(mContext, "Please record writing and then Play", Toast.LENGTH_LONG).show();
            }
            
            // After a 100 ms delay the background thread posts one message. The handler belongs to
            // the thread that built the view, so onDraw runs there, and the replay then drives
            // itself through invalidate().
            new Thread() {
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                
                handler.sendEmptyMessage(0);
            }
            }.start();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 
    
    public void stopRecording() {
        try {
            // Clears the canvas before closing the trace; fos must have been opened by
            // startRecording first.
            resetDrawing();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppConstants.traceRecording = false;
    }
    
    public boolean startRecording() {
        // The flags are set before the directory check, so recording mode stays on even when false
        // is returned.
        AppConstants.traceRecording = true;
        AppConstants.tracePlaying = false;
        try {
            File cacheDir = mContext.getExternalCacheDir();
            if (cacheDir == null || !cacheDir.canWrite()) return false;
            
            File drawingFile = new File(cacheDir, "drawing");
            // Opening the stream truncates any earlier trace in the same file that playTrace
            // reads.
            fos = new FileOutputStream(drawingFile);
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Takes effect on the next resetDrawing or size change; the current bitmap is not repainted.
     */
    public void setBgColor(int c) {
        bgColor = c;
    }
    
    /**
     * Writes the committed strokes, without the stroke in progress, as drawing.png in the external
     * cache directory. Returns false if that directory is missing or not writable, or if writing
     * fails.
     */
    public boolean saveScreenshot() {
        try {
            File cacheDir = mContext.getExternalCacheDir();
            if (cacheDir==null || !cacheDir.canWrite()) return false;
            
            File drawingFile = new File(cacheDir, "drawing.png");
            FileOutputStream fos = new FileOutputStream(drawingFile);
            // PNG is lossless, so the quality value 100 has no effect.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }
}
