/*
 * Lets SimpleAdapter build and bind each row, then gives only the row at MyConstants.myPos a fixed
 * opaque background.
 */
package com.valbetix.nxsj.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter that highlights the row at MyConstants.myPos, the player's place.
 */
public class MySimple extends SimpleAdapter {

	public MySimple(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Every row's background is set, with the others made transparent, because convertView may
		// be a recycled view still painted from the highlighted row.
		v.setBackgroundColor(position == MyConstants.myPos ? 0xffffe082 : Color.TRANSPARENT);
		return v;
	}
}
