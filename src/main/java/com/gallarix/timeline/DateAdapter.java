/*
 * Binds each DateText of the given list to an item_time_line view, reusing recycled rows, with the
 * date in one TextView and the action plus its score in the other.
 */
package com.gallarix.timeline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallarix.R;

import java.util.ArrayList;

/**
 * The sign-in log as a time line: the date, then the action with its score.
 */
public class DateAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is kept by reference, so rows added to it appear after notifyDataSetChanged.
	 */
	private ArrayList<DateText> list;

	public DateAdapter(Context context, ArrayList<DateText> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_time_line, null);
		}
		// The second line joins text, " +", score and the suffix, so text "签到" with score "5"
		// reads "签到 +5积分".
		DateText item = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_date_time)).setText(item.getDate());
		((TextView) convertView.findViewById(R.id.txt_date_content)).setText(item.getText() + " +" + item.getScore() + "积分");
		return convertView;
	}
}
