/*
 * resetPoints lays out dots for the section in AppConstants.SELECTED_INDEX and the item from the
 * activity's getSelectedIndex, using the activity's line gap and size. update advances
 * panel.pointIndex on a timer, and drawLinePoints draws the first pointIndex dots over the bitmap
 * that draw paints. The context must be a HandWriting activity, since the constructor casts it.
 */
package com.velmedex.alphabetswriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The dotted pattern that lines (category 0) and shapes (category 1) are traced on. The dots of
 * the current item appear one by one, counted in the panel's pointIndex, and start over once all
 * are shown.
 */
public class SpriteAnimation {
	private MyBoardPanel panel;
	private HandWriting activity;
	private Bitmap bitmap;
	private float radius;
	private float step;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<PointF> points = new ArrayList<PointF>();
	private long lastUpdate;
	private int w, h;

	/**
	 * @param radius the dots' radius in dp
	 */
	public SpriteAnimation(MyBoardPanel panel, Context context, Bitmap bitmap, int radius) {
		this.panel = panel;
		this.activity = (HandWriting) context;
		this.bitmap = bitmap;
		// The radius is converted to pixels here. At density 2 a radius of 3 dp is 6 px, and the
		// dots are then 24 px apart.
		this.radius = radius * context.getResources().getDisplayMetrics().density;
		// Dots are two diameters apart along a line.
		this.step = this.radius * 4;
		paint.setColor(Color.GRAY);
		resetPoints(bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * Lays out the dots of the current item for a w x h board and starts showing them again.
	 */
	public void resetPoints(int w, int h) {
		this.w = w;
		this.h = h;
		points.clear();
		// Resetting pointIndex restarts the reveal from no dots.
		panel.pointIndex = 0;
		int gap = activity.getLineGap();
		float cx = w / 2f, cy = h / 2f;
		// s is half the item size in pixels: a size of 81 at density 2 gives 81.
		float s = activity.getSize() * activity.getResources().getDisplayMetrics().density / 2;
		if (AppConstants.SELECTED_INDEX == 0) {
			switch (activity.getSelectedIndex()) {
			case 0: // Sleeping Line
				// Rows start half a gap down: with a gap of 60 and a height of 200 they sit at y
				// 30, 90 and 150.
				for (int y = gap / 2; y < h; y += gap) {
					addLine(0, y, w, y);
				}
				break;
			case 1: // Standing Line
				for (int x = gap / 2; x < w; x += gap) {
					addLine(x, 0, x, h);
				}
				break;
			case 2: // Slanting Line, top left to bottom right
				// Starting at x = -h lets the diagonals also cover the left part of the board; add
				// drops the dots that fall outside it.
				for (int x = -h; x < w; x += gap) {
					addLine(x, 0, x + h, h);
				}
				break;
			case 3: // Slanting Line, top right to bottom left
				// x runs up to w + h, so lines that start past the right edge still reach back
				// into the board.
				for (int x = 0; x < w + h; x += gap) {
					addLine(x, 0, x - h, h);
				}
				break;
			case 4: // Curves
				for (int y = gap / 2; y < h; y += gap) {
					for (float x = 0; x <= w; x += step) {
						// Each row rises by up to a third of the gap and meets the row again at
						// every multiple of the gap. With a gap of 60, the peak at x 30 is 20 px
						// above the row.
						add(x, y - (float) Math.abs(Math.sin(Math.PI * x / gap)) * gap / 3);
					}
				}
				break;
			}
		} else if (AppConstants.SELECTED_INDEX == 1) {
			switch (activity.getSelectedIndex()) {
			case 0: // Triangle
				// The apex is at the top centre and the base is 2s wide along y = cy + s; the
				// sides are drawn top, bottom right, bottom left.
				addLine(cx, cy - s, cx + s, cy + s);
				addLine(cx + s, cy + s, cx - s, cy + s);
				addLine(cx - s, cy + s, cx, cy - s);
				break;
			case 1: // Rectangle
				// The rectangle is 2s by s and the square 2s by 2s, both centred on the board.
				addRectangle(cx - s, cy - s / 2, cx + s, cy + s / 2);
				break;
			case 2: // Square
				addRectangle(cx - s, cy - s, cx + s, cy + s);
				break;
			case 3: // Circle
				// A circle of radius s; the oval has radii s across and s / 2 down.
				addOval(cx, cy, s, s);
				break;
			case 4: // Oval
				addOval(cx, cy, s, s / 2);
				break;
			}
		}
	}

	private void add(float x, float y) {
		// Points outside the w x h board are dropped, so only the visible parts are revealed.
		if (x >= 0 && x <= w && y >= 0 && y <= h) {
			points.add(new PointF(x, y));
		}
	}

	/**
	 * Dots from (x0, y0) towards (x1, y1), the end itself left to the next line.
	 */
	private void addLine(float x0, float y0, float x1, float y1) {
		// n is the number of whole steps along the line, at least 1. A 100 px line with a step of
		// 24 gives 4 dots, at 0, 25, 50 and 75 px, and a zero-length line gives one dot.
		int n = Math.max(1, (int) (Math.hypot(x1 - x0, y1 - y0) / step));
		for (int i = 0; i < n; i++) {
			add(x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n);
		}
	}

	private void addRectangle(float left, float top, float right, float bottom) {
		addLine(left, top, right, top);
		addLine(right, top, right, bottom);
		addLine(right, bottom, left, bottom);
		addLine(left, bottom, left, top);
	}

	private void addOval(float cx, float cy, float rx, float ry) {
		// n is the perimeter, estimated as pi(rx + ry), divided by step. The dots start at the top
		// (angle 0) and go clockwise on screen, since x grows with sin.
		int n = (int) (Math.PI * (rx + ry) / step);
		for (int i = 0; i < n; i++) {
			double a = 2 * Math.PI * i / n;
			add(cx + rx * (float) Math.sin(a), cy - ry * (float) Math.cos(a));
		}
	}

	/**
	 * Shows the next dot once MyBoardPanel.pointSleep ms, divided by the animation speed, have
	 * passed.
	 */
	public void update(long now) {
		if (now - lastUpdate >= MyBoardPanel.pointSleep / activity.getFPS()) {
			lastUpdate = now;
			// pointIndex climbs from 0 to points.size(), so one tick shows every dot before the
			// next tick resets it to 0.
			panel.pointIndex = panel.pointIndex < points.size() ? panel.pointIndex + 1 : 0;
		}
	}

	public void drawLinePoints(Canvas canvas) {
		// The size bound stops a pointIndex larger than the list from reading past its end.
		for (int i = 0; i < panel.pointIndex && i < points.size(); i++) {
			canvas.drawCircle(points.get(i).x, points.get(i).y, radius, paint);
		}
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
}
