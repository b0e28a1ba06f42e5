/*
 * Builds a fresh TextView for each cell without reusing convertView. Cells 0 to 6 are 32 dp high
 * swatches filled from ColorPickerDialog.COLORS at the same index, and cell 7 shows the word
 * Clear.
 */
package com.velmedex.alphabetswriting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The colour grid of HandWriting and BlackBoard: cells 0 to 6 are colours and cell 7 clears the
 * board. On HandWriting the colours open the picker; on BlackBoard they set SELECTED_COLOR_INDEX.
 */
public class CanvasColorsAdapter extends BaseAdapter {
	private Context mContext;

	public CanvasColorsAdapter(Context context) {
		mContext = context;
	}

	public int getCount() {
		// Eight cells. COLORS also has eight entries, but the colour at index 7 is never shown
		// because that cell is Clear.
		return 8;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = new TextView(mContext);
		cell.setMinHeight((int) (32 * mContext.getResources().getDisplayMetrics().density));
		cell.setGravity(Gravity.CENTER);
		if (position == 7) {
			cell.setText("Clear");
		} else {
			cell.setBackgroundColor(ColorPickerDialog.COLORS[position]);
		}
		return cell;
	}
}
