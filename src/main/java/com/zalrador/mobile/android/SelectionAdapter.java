package com.zalrador.mobile.android;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * List adapter for a menu of choices: each row's "from" keys are bound to the "to" views.
 */
public class SelectionAdapter extends SimpleAdapter {

	public SelectionAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
