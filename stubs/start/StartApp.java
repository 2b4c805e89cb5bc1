/*
 * The start command (README): starts the app the way its users do, in its host (Robolectric).
 * It starts the back-office stand-in, fills in the Settings from stubs/start/settings.properties,
 * launches the main screen from the launcher intent, taps Agree on the EULA (the screen then
 * closes, so it launches it again), and prints each dialog's message in order and each menu
 * button's enabled state. Run by `mvn -B -q -Pstart test`; not part of the test run.
 */
package com.zalrador.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileReader;
import java.net.URI;
import java.util.Properties;

import backoffice.BackOffice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	static final int[] BUTTONS = { R.id.SalesImageButton, R.id.PriceImageButton, R.id.Top25ImageButton,
			R.id.CustomerImageButton, R.id.ApprovalImageButton, R.id.ReportsImageButton, R.id.AlertsImageButton,
			R.id.InventoryImageButton, R.id.LockImageButton };

	@Test
	public void start() throws Exception {
		Properties settings = new Properties();
		try (FileReader r = new FileReader("stubs/start/settings.properties")) {
			settings.load(r);
		}
		BackOffice office = BackOffice.start(URI.create(settings.getProperty("host_preference")).getPort());
		try {
			SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
			for (String key : settings.stringPropertyNames())
				e.putString(key, settings.getProperty(key));
			e.commit();

			launch();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Zalrador z = launch();
			long end = System.currentTimeMillis() + 30000;
			while (ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}

			for (Dialog d : ShadowDialog.getShownDialogs())
				System.out.println("Dialog: " + shadowOf((AlertDialog) d).getMessage());
			for (int id : BUTTONS) {
				View b = z.findViewById(id);
				TextView label = (TextView) ((ViewGroup) b.getParent()).getChildAt(1);
				System.out.println("Button " + label.getText() + ": " + (b.isEnabled() ? "enabled" : "disabled"));
			}
		} finally {
			office.stop();
		}
	}

	private static Zalrador launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		i.setClass(RuntimeEnvironment.getApplication(), Zalrador.class);
		Zalrador z = Robolectric.buildActivity(Zalrador.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return z;
	}
}
