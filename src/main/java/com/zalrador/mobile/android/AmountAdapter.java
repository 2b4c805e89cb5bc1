package com.zalrador.mobile.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * List adapter for sales rows: the amount (text2) shows as dollars with two places, a negative
 * one in parentheses. Company totals have no number, so their number line is hidden.
 */
public class AmountAdapter extends SimpleAdapter {

	private final ServiceType serviceType;

	public AmountAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ServiceType serviceType) {
		super(context, data, resource, from, to);
		this.serviceType = serviceType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		int numberLine = serviceType == ServiceType.SalesCompany ? View.GONE : View.VISIBLE;
		v.findViewById(R.id.text3).setVisibility(numberLine);
		v.findViewById(R.id.text3lbl).setVisibility(numberLine);
		return v;
	}

	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, v.getId() == R.id.text2 ? Utility.DecimalToDollars(text, 2) : text);
	}
}
