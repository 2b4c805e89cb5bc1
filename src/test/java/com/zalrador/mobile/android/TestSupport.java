package com.zalrador.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backoffice.BackOffice;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts screens the way the app does and reads what they show. */
public class TestSupport {

	BackOffice office;

	@Before
	public void startBackOffice() throws Exception {
		office = BackOffice.start(0);
	}

	@After
	public void stopBackOffice() {
		office.stop();
	}

	String host() {
		return "http://127.0.0.1:" + office.port();
	}

	/** The calls the back office received for one method, in order. */
	List<BackOffice.Call> calls(String method) {
		List<BackOffice.Call> found = new ArrayList<BackOffice.Call>();
		for (BackOffice.Call c : office.calls.toArray(new BackOffice.Call[0]))
			if (c.method.equals(method))
				found.add(c);
		return found;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The nine settings a user enters on the Settings screen, the EULA already accepted. */
	static void fillSettings(String host) {
		prefs().edit().putString("host_preference", host).putString("eula", "yes")
				.putString("first_preference", "Pat").putString("last_preference", "Lee")
				.putString("phone_preference", "5550100").putString("email_preference", "pat@example.com")
				.putString("customer_preference", "7001").putString("user_preference", "pat")
				.putString("password_preference", "secret").putString("store_preference", "1").commit();
	}

	static Zalrador launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		i.setClass(RuntimeEnvironment.getApplication(), Zalrador.class);
		return Robolectric.buildActivity(Zalrador.class, i).setup().get();
	}

	/** Runs the main looper until the condition holds, while SoapTask works on its own thread. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the call that showed the latest progress dialog shows its alert, and returns its message. */
	static String awaitAlert() {
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return alertMessage();
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
