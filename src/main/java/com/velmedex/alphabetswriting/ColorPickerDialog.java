/*
 * Builds the dialog's whole content in the constructor: a horizontal row with one 36 by 48 dp view
 * per entry of COLORS, each backed by a GradientDrawable in that colour.
 */
package com.velmedex.alphabetswriting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of colours, the initial one framed. A tap on one hands it to the listener.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * CanvasColorsAdapter paints grid cell i with COLORS[i], so the grid and this row share the
	 * same order.
	 */
	static final int[] COLORS = { Color.BLACK, Color.RED, 0xFFFF8000, Color.YELLOW,
			Color.GREEN, Color.BLUE, 0xFF8000FF, Color.MAGENTA };

	public ColorPickerDialog(Context context, final OnColorChangedListener listener,
			int initialColor) {
		super(context);
		setTitle("Pick a colour");
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(context);
		for (final int color : COLORS) {
			GradientDrawable swatch = new GradientDrawable();
			swatch.setColor(color);
			// Only an exact ARGB match gets the 4 dp grey frame. An initial colour not in the list
			// frames nothing.
			if (color == initialColor) {
				swatch.setStroke((int) (4 * dp), Color.GRAY);
			}
			View view = new View(context);
			view.setBackground(swatch);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener decides whether the dialog closes; BlackBoard dismisses it in
					// colorChanged.
					listener.colorChanged(color);
				}
			});
			row.addView(view, new LinearLayout.LayoutParams((int) (36 * dp), (int) (48 * dp)));
		}
		setContentView(row);
	}
}
