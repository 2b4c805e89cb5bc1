/*
 * Robolectric tests of the main menu screen and its settings screen: the start-up checks (host
 * set, EULA accepted, all settings filled, network present), the initial state of the buttons, the
 * summaries of the preferences, the options menu, the Deliveries link, and the intent each feature
 * button starts. Preferences are set up through prefs() and fillSettings before launch(), and
 * intents the screen starts are read with getNextStartedActivity. Several tests read and discard
 * one started intent right after launch so that the next read returns the one their click started.
 */
package com.zalrador.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZalradorTest extends TestSupport {

	/**
	 * Parallel to BW: BW[i] is the image expected on FEATURES[i] while that button is disabled, so
	 * the two arrays must keep the same order and length.
	 */
	static final int[] FEATURES = { R.id.SalesImageButton, R.id.PriceImageButton, R.id.Top25ImageButton,
			R.id.CustomerImageButton, R.id.ApprovalImageButton, R.id.ReportsImageButton, R.id.AlertsImageButton,
			R.id.InventoryImageButton };
	static final int[] BW = { R.drawable.mmsalesbw, R.drawable.mmpricecheckbw, R.drawable.mmtop100bw,
			R.drawable.mmcustomerbw, R.drawable.mmoverridebw, R.drawable.mmreportsbw, R.drawable.mmalertsbw,
			R.drawable.mmiteminfobw };

	@Test
	public void noHostShowsToastAndOpensSettings() {
		Zalrador z = launch();
		// With no host set, start-up shows a toast and opens the settings screen.
		assertEquals("Server Preferences Not Set", ShadowToast.getTextOfLatestToast());
		assertEquals(ZalradorPreferences.class.getName(),
				shadowOf(z).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eulaAgreeStoresItAndClosesCancelLeavesItUnset() {
		// A host is set so that start-up goes past the host check and shows the EULA.
		prefs().edit().putString("host_preference", "http://127.0.0.1:1").commit();
		Zalrador z = launch();
		assertTrue(alertMessage().startsWith("IMPORTANT-READ CAREFULLY"));
		// Cancelling leaves "eula" unset and keeps the screen open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", prefs().getString("eula", ""));
		assertFalse(z.isFinishing());

		// The EULA appears again on the next launch because nothing was stored; agreeing stores
		// "yes" and finishes the screen.
		z = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("yes", prefs().getString("eula", ""));
		assertTrue(z.isFinishing());
	}

	@Test
	public void emptySettingOrNoNetworkAlertsAndSendsNothing() {
		// With the EULA already accepted but the other settings empty, the settings check fails
		// next.
		prefs().edit().putString("host_preference", "http://127.0.0.1:1").putString("eula", "yes").commit();
		launch();
		assertTrue(alertMessage().startsWith("All settings must be entered."));

		fillSettings("http://127.0.0.1:1");
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A null active network counts as no connection, even with every setting filled.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		assertTrue(alertMessage().startsWith("This device is not connected to the internet."));
	}

	@Test
	public void featureButtonsStartDisabledAndDeliveriesEnabled() {
		Zalrador z = launch();
		for (int i = 0; i < FEATURES.length; i++) {
			ImageButton b = z.findViewById(FEATURES[i]);
			assertFalse(b.isEnabled());
			// getCreatedFromResId gives the resource the button's drawable was loaded from, which
			// is BW[i].
			assertEquals(BW[i], shadowOf(b.getDrawable()).getCreatedFromResId());
		}
		// The Deliveries button is enabled while every feature button is disabled.
		assertTrue(z.findViewById(R.id.LockImageButton).isEnabled());
		assertEquals("Deliveries", ((TextView) z.findViewById(R.id.TextViewSecurity)).getText().toString());
	}

	@Test
	public void settingsSummariesShowValuesAndMaskThePassword() {
		fillSettings("http://127.0.0.1:1");
		// setup() takes the preference screen through create, start and resume, so its summaries
		// are already filled in.
		ZalradorPreferences p = Robolectric.buildActivity(ZalradorPreferences.class).setup().get();
		EditTextPreference host = (EditTextPreference) p.findPreference("host_preference");
		assertEquals("http://127.0.0.1:1", host.getSummary().toString());
		assertEquals("Pat", p.findPreference("first_preference").getSummary().toString());
		// The password summary is a fixed mask: after the change below to a 5-letter value it is
		// still eight asterisks.
		assertEquals("********", p.findPreference("password_preference").getSummary().toString());
		// The change listener accepts the value (it returns true) and updates the summary to the
		// new host.
		assertTrue(host.getOnPreferenceChangeListener().onPreferenceChange(host, "http://10.0.2.2:8080"));
		assertEquals("http://10.0.2.2:8080", host.getSummary().toString());
		EditTextPreference password = (EditTextPreference) p.findPreference("password_preference");
		password.getOnPreferenceChangeListener().onPreferenceChange(password, "other");
		assertEquals("********", password.getSummary().toString());
	}

	@Test
	public void menuOpensSettingsShowsInfoAndExits() {
		Zalrador z = launch();
		shadowOf(z).getNextStartedActivity();
		// A fake menu filled by the screen's own onCreateOptionsMenu; items are found by title, so
		// their order does not matter.
		RoboMenu menu = new RoboMenu(z);
		z.onCreateOptionsMenu(menu);
		MenuItem settings = null, info = null, exit = null;
		for (int i = 0; i < menu.size(); i++) {
			String t = menu.getItem(i).getTitle().toString();
			if (t.equals("Settings")) settings = menu.getItem(i);
			if (t.equals("Info")) info = menu.getItem(i);
			if (t.equals("Exit")) exit = menu.getItem(i);
		}
		z.onOptionsItemSelected(settings);
		assertEquals(ZalradorPreferences.class.getName(),
				shadowOf(z).getNextStartedActivity().getComponent().getClassName());
		z.onOptionsItemSelected(info);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("ECSPro Mobile Manager", d.getTitle().toString());
		assertTrue(d.getMessage().toString().startsWith("Version: 1.0 Build: 1"));
		// The Info message starts with the version and build and ends with the device ID.
		assertTrue(d.getMessage().toString().endsWith(Utility.getDeviceId()));
		z.onOptionsItemSelected(exit);
		assertTrue(z.isFinishing());
	}

	@Test
	public void deliveriesOpensTheSettingOrTheDefault() {
		Zalrador z = launch();
		shadowOf(z).getNextStartedActivity();
		// With ddms_preference unset, Deliveries opens the default portal address in a VIEW
		// intent.
		z.findViewById(R.id.LockImageButton).performClick();
		Intent i = shadowOf(z).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://ddms.example/ddmswebportal", i.getDataString());
		// The setting is read when the button is clicked, so a value stored after launch takes
		// effect on the next click.
		prefs().edit().putString("ddms_preference", "http://127.0.0.1/ddms").commit();
		z.findViewById(R.id.LockImageButton).performClick();
		assertEquals("http://127.0.0.1/ddms", shadowOf(z).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuButtonsOpenTheirScreensWithTheirExtras() {
		Zalrador z = launch();
		shadowOf(z).getNextStartedActivity();
		// Each route gives a button, the activity it must start, and its extras as sorted
		// key=value pairs joined by spaces; the Type extras are ServiceType ordinals, and Top25
		// expects none.
		Object[][] routes = {
				{ R.id.InventoryImageButton, LookupActivity.class, "Mode=Item SubMode=Item" },
				{ R.id.PriceImageButton, LookupActivity.class, "Mode=Item SubMode=Price" },
				{ R.id.CustomerImageButton, LookupActivity.class, "Mode=Customer" },
				{ R.id.Top25ImageButton, Top100Activity.class, "" },
				{ R.id.SalesImageButton, SelectionListViewActivity.class, "Type=" + ServiceType.Sales.ordinal() },
				{ R.id.ApprovalImageButton, SelectionListViewActivity.class, "Type=" + ServiceType.Approval.ordinal() },
				{ R.id.AlertsImageButton, SelectionListViewActivity.class, "Type=" + ServiceType.Alerts.ordinal() },
				{ R.id.ReportsImageButton, SelectionListViewActivity.class, "Type=" + ServiceType.Reports.ordinal() } };
		for (Object[] r : routes) {
			z.onClick(z.findViewById((Integer) r[0]));
			Intent i = shadowOf(z).getNextStartedActivity();
			assertEquals(((Class<?>) r[1]).getName(), i.getComponent().getClassName());
			StringBuilder extras = new StringBuilder();
			// A TreeSet sorts the keys so the string does not depend on Bundle order; for example,
			// Price gives "Mode=Item SubMode=Price".
			for (String k : new java.util.TreeSet<String>(i.getExtras().keySet()))
				extras.append(extras.length() > 0 ? " " : "").append(k).append('=').append(i.getExtras().get(k));
			assertEquals(r[2], extras.toString());
		}
	}
}
