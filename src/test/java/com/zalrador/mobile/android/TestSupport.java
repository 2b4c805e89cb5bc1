package com.zalrador.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts screens the way the app does and reads what they show. */
public class TestSupport {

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

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
