/*
 * Stand-in for the barcode-scanner activity: this machine has no camera, so the user keys in the
 * code the camera would have read. OK returns it as the result intent's action with RESULT_OK;
 * an empty field, or Back, returns RESULT_CANCELED. The DO_* keys name the symbologies a caller
 * asks for; a keyed-in code needs no decoding, so they are not read here.
 */
package com.zalrador.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Scan extends Activity implements View.OnClickListener {

	public static final String DO_UPCE = "DO_UPCE";
	public static final String DO_EAN8 = "DO_EAN8";
	public static final String DO_EAN13 = "DO_EAN13";
	public static final String DO_STICKY = "DO_STICKY";
	public static final String DO_QRCODE = "DO_QRCODE";
	public static final String DO_CODE128 = "DO_CODE128";
	public static final String DO_CODE39 = "DO_CODE39";
	public static final String DO_CODE93 = "DO_CODE93";
	public static final String DO_DATAMATRIX = "DO_DATAMATRIX";
	public static final String DO_RSS14 = "DO_RSS14";
	public static final String DO_ITF = "DO_ITF";

	EditText code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Scan");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		code = new EditText(this);
		code.setHint("Barcode");
		layout.addView(code);
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(this);
		layout.addView(ok);
		setContentView(layout);
	}

	public void onClick(View v) {
		String text = code.getText().toString().trim();
		if (text.length() == 0)
			setResult(RESULT_CANCELED);
		else
			setResult(RESULT_OK, new Intent(text));
		finish();
	}
}
