package com.zalrador.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backoffice.BackOffice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts screens the way the app does and reads what they show. */
public class TestSupport {

	BackOffice office;
	final List<HttpServer> repliers = new ArrayList<HttpServer>();

	@Before
	public void startBackOffice() throws Exception {
		office = BackOffice.start(0);
		Utility.setToken(null);
		Utility.setMultiStore(false);
	}

	@After
	public void stopBackOffice() {
		office.stop();
		for (HttpServer s : repliers)
			s.stop(0);
		controllers.clear();
	}

	String host() {
		return "http://127.0.0.1:" + office.port();
	}

	/**
	 * Points the app at a server that answers every call with one <Method>Result's contents, for
	 * replies that the back office stand-in never gives.
	 */
	void replyWith(String result) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] out = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Response><Result>"
					+ result + "</Result></Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		s.start();
		repliers.add(s);
		Utility.setUrl("http://127.0.0.1:" + s.getAddress().getPort());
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
		return start(Zalrador.class, i);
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

	/** Waits until the calls behind the latest progress dialog have been handled. */
	static void awaitDone() {
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Waits for the alert that the calls behind the latest progress dialog show, and returns its message. */
	static String awaitAlert() {
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return alertMessage();
	}

	static final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<Activity, ActivityController<?>>();

	/** Signs on as the tests do (the licence server issues no token): the main screen, resumed, sets the host. */
	Zalrador signOn() {
		fillSettings(host());
		Utility.setToken("test-token");
		return start(Zalrador.class, new Intent(Intent.ACTION_MAIN));
	}

	/** Signs on and taps a main-menu button. */
	<T extends Activity> T fromMenu(int button, Class<T> screen) {
		Zalrador z = signOn();
		z.onClick(z.findViewById(button));
		return next(z, screen);
	}

	/** Starts the screen that the given one asked for, with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return start(screen, i);
	}

	/** Creates, starts and resumes a screen with an intent, keeping its controller for comeBack. */
	static <T extends Activity> T start(Class<T> screen, Intent i) {
		ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	/** Draws a grouped screen, taps one of its buttons and starts the screen the button opens. */
	static <T extends Activity> T open(GroupedListActivity from, int button, Class<T> screen) {
		grouped(from);
		from.findViewById(button).performClick();
		return next(from, screen);
	}

	/** Returns to a screen that started another: it pauses and resumes. */
	static void comeBack(Activity a) {
		controllers.get(a).pause().resume();
	}

	/** Each shown text of a view, in order, joined by "|". */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			if (!t.isEmpty())
				b.append(b.length() > 0 ? "|" : "").append(t);
		}
		return b.toString();
	}

	/** The rows a list shows, one line each. */
	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			b.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		return b.toString();
	}

	/** The title and the groups a grouped screen shows, once it has loaded. */
	static String grouped(GroupedListActivity a) {
		ExpandableListView list = a.findViewById(R.id.expandableListView);
		await(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder b = new StringBuilder(((TextView) a.findViewById(R.id.subTitle)).getText()).append('\n');
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			b.append('[').append(adapter.getGroup(g)).append("]\n");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				List<?> child = (List<?>) adapter.getChild(g, c);
				b.append(child.get(0)).append('=').append(child.get(1)).append('\n');
			}
		}
		return b.toString();
	}

	/** Taps a row of a list. */
	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Picks a date in the date dialog that a button opens, and waits for the reload. */
	static void pickDate(View button, int year, int month, int day) {
		button.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitDone();
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
