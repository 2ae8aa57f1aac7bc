package com.gallarix.base;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows the cells of a wrapped adapter in rows of numColumns, so a ListView looks like a grid.
 * Row pos holds the wrapped items pos * numColumns up to (pos + 1) * numColumns - 1 (realPos);
 * the last row may be short. A change of the wrapped adapter redraws the rows.
 */
public class GridAdapter<T extends BaseAdapter> extends BaseAdapter {

	public interface OnGridItemClickListener {
		void onItemClick(int pos, int realPos);
	}

	private Context context;
	private T adapter;
	private int numColumns = 1;
	private OnGridItemClickListener onGridItemClickListener;

	public GridAdapter(Context context, T adapter) {
		this.context = context;
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnGridItemClickListener listener) {
		this.onGridItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return (adapter.getCount() + numColumns - 1) / numColumns;
	}

	/** The wrapped adapter's item at realPos. */
	@Override
	public Object getItem(int realPos) {
		return adapter.getItem(realPos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(context);
		View[] old = new View[numColumns];
		for (int c = 0; c < numColumns && c < row.getChildCount(); c++) {
			old[c] = row.getChildAt(c);
		}
		row.removeAllViews();
		for (int c = 0; c < numColumns; c++) {
			final int realPos = pos * numColumns + c;
			View cell;
			if (realPos < adapter.getCount()) {
				cell = adapter.getView(realPos, old[c] != null && old[c].getVisibility() == View.VISIBLE ? old[c] : null, row);
				cell.setVisibility(View.VISIBLE);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onGridItemClickListener != null) {
							onGridItemClickListener.onItemClick(pos, realPos);
						}
					}
				});
			} else {
				cell = new View(context);
				cell.setVisibility(View.INVISIBLE);
			}
			row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		return row;
	}
}
