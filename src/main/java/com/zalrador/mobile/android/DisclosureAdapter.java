package com.zalrador.mobile.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * List adapter over HashMap rows: each key in "from" is bound to the view at the same index in
 * "to". A row layout may hold a disclosure marker (TextViewDisclose) that stays hidden unless
 * the adapter is built to show it, which marks rows that open a detail screen.
 */
public class DisclosureAdapter extends SimpleAdapter {

	private final boolean showDisclosure;

	public DisclosureAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		this(context, data, resource, from, to, false);
	}

	public DisclosureAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, boolean showDisclosure) {
		super(context, data, resource, from, to);
		this.showDisclosure = showDisclosure;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		View disclose = v.findViewById(R.id.TextViewDisclose);
		if (showDisclosure && disclose != null)
			disclose.setVisibility(View.VISIBLE);
		return v;
	}
}
