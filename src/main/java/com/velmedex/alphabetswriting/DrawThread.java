/*
 * setRunning(true) must come before start(), because run exits at once when running is false.
 * Clearing the flag ends the loop after the current pass; the field is volatile, so the change
 * made on another thread is seen. Update and render happen while holding the surface holder's
 * lock, so other code synchronizing on the same holder waits for a whole frame.
 */
package com.velmedex.alphabetswriting;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The tracing board's frame loop: while running it updates and renders the panel on the
 * surface, then sleeps FRAME_PERIOD ms.
 */
public class DrawThread extends Thread {
	/**
	 * Milliseconds between frames, 1000 / fps. HandWriting's accel and decel change it.
	 */
	public static int FRAME_PERIOD = 1000 / 20;

	private SurfaceHolder surfaceHolder;
	private MyBoardPanel panel;
	private volatile boolean running;

	public DrawThread(SurfaceHolder surfaceHolder, MyBoardPanel panel) {
		this.surfaceHolder = surfaceHolder;
		this.panel = panel;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		while (running) {
			Canvas canvas = surfaceHolder.lockCanvas();
			// No canvas while the surface is not ready: the frame is skipped.
			if (canvas != null) {
				try {
					synchronized (surfaceHolder) {
						panel.update();
						panel.render(canvas);
					}
				} finally {
					// The unlock is in finally, so an exception in update or render still posts
					// and releases the canvas.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				// FRAME_PERIOD is read on every pass, so a change applies to the next sleep. At 20
				// fps it is 50 ms, added on top of the drawing time.
				Thread.sleep(FRAME_PERIOD);
			} catch (InterruptedException e) {
				// An interrupt ends the thread even while running is still true.
				return;
			}
		}
	}
}
