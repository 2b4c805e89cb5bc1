/*
 * Robolectric tests that drive the override, alert, report, unlock and service-error screens from
 * the main menu, checking what each screen shows and which parameters reached the back office
 * through calls(...). The helpers build on each other: override taps a list row and returns the
 * detail screen it starts, enterCode presses Approve on that screen and fills in the code prompt,
 * and ok taps the positive button of the latest alert and then drains the main looper. In the
 * override test, decision(n) reads the n-th OverrideTransactionS call, so its indexes follow the
 * order in which the test approves and denies.
 */
package com.zalrador.mobile.android;

import static com.zalrador.mobile.android.ItemJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backoffice.BackOffice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class UserJobsTest extends TestSupport {

	/**
	 * Robolectric's Activity shadow builds a managed dialog with onCreateDialog(int) alone, while
	 * Android calls onCreateDialog(int, Bundle), which the override screen implements: this shadow
	 * hands showDialog and removeDialog to the framework's own code.
	 */
	@Implements(Activity.class)
	public static class FrameworkDialogs extends ShadowActivity {
		/**
		 * The shadowed Activity itself, which reflector needs so that its calls reach that
		 * Activity's real code.
		 */
		@RealObject
		Activity activity;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// @Direct runs Android's own Activity.showDialog rather than this shadow's method, so
			// the call does not come back here and the Bundle reaches onCreateDialog(int, Bundle).
			return reflector(Framework.class, activity).showDialog(id, args);
		}

		@Implementation
		protected void removeDialog(int id) {
			// Sent to the framework in the same way as showDialog, so a dialog that Android's own
			// code created is also removed by Android's own code.
			reflector(Framework.class, activity).removeDialog(id);
		}

		@ForType(Activity.class)
		interface Framework {
			@Direct
			boolean showDialog(int id, Bundle args);

			@Direct
			void removeDialog(int id);
		}
	}

	/** Taps OK on the alert shown, which runs its listener. */
	static void ok() {
		// The click runs the button's listener, and idling the main looper then runs whatever that
		// listener posted, such as finishing the screen, before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Row indexes count from 0 in the list as it stands now, and the list shrinks after each
	 * decision: once Acme is approved, Cedar moves from row 2 to row 1.
	 */
	static GroupedListActivity override(SelectionListViewActivity list, int row) {
		tap(list.getListView(), row);
		return next(list, GroupedListActivity.class);
	}

	/**
	 * Works only on a screen whose Approve button opens the code prompt, as Baker's does; the
	 * title and message checks fail on any other prompt.
	 */
	static void enterCode(GroupedListActivity detail, String code) {
		detail.findViewById(R.id.ButtonApprove).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Authentication Code Required", shadowOf(prompt).getTitle().toString());
		assertEquals("2 - 12/15/2026 10:42", shadowOf(prompt).getMessage().toString());
		((EditText) prompt.findViewById(1)).setText(code);
		// Submits the typed code through the prompt's OK listener.
		ok();
	}

	/**
	 * FrameworkDialogs is needed here because the code prompt is a managed dialog built with a
	 * Bundle, which the default shadow would build through onCreateDialog(int) alone.
	 */
	@Test
	@Config(shadows = FrameworkDialogs.class)
	public void overridesApproveDenyAndTheAuthorizationCode() {
		SelectionListViewActivity list = fromMenu(R.id.ApprovalImageButton, SelectionListViewActivity.class);
		awaitDone();
		assertEquals("Overrides:", title(list, R.id.HeaderText));
		// Each row is written as its two texts joined by "|", with one row per line, in the order
		// the service lists them.
		assertEquals("Approval ID: 12|Name: Acme Builders\nAmount: $1250.00\nLimit: $25000.00\nOver credit limit\n"
				+ "Approval ID: 7|Name: Baker Remodeling\nAmount: $640.75\nLimit: $15000.00\nPast due 60 days\n"
				+ "Approval ID: 3|Name: Cedar Roofing Co\nAmount: $89.99\nLimit: $8000.00\nAccount on hold\n", rows(list.getListView()));

		GroupedListActivity acme = override(list, 0);
		assertEquals("Override\n[Transaction]\nApproval ID=12\nStore=1\nReason=Over credit limit\nCustomer Code=7001\n"
				+ "Transaction#=50321\nName=Acme Builders\nAmount=1250.00\n[Account]\nPhone=555-201-3344\nCredit Limit=25000.00\n"
				+ "Credit Type=Open\nCredit Message=Review account\nStmt. Balance=7800.00\nCurrent Balance=8420.50\n30 days=3100.00\n"
				+ "60 days=950.25\n90 days=0.00\nOver 90 days=0.00\nAvailable Credit=16579.50\nOpen Order Amt=400.00\n"
				+ "Last Charge Date=12/14/2026\nLast Pay Date=12/01/2026\nHighest Balance=12000.00\n", grouped(acme));
		// The Deny button is visible for an override that can be refused.
		assertEquals(View.VISIBLE, acme.findViewById(R.id.ButtonDeny).getVisibility());
		// For Acme, Approve completes at once with no code prompt, unlike Baker below.
		acme.findViewById(R.id.ButtonApprove).performClick();
		assertEquals("Request Complete", awaitAlert());
		ok();
		assertTrue(acme.isFinishing());
		// Approve, CustomerNumber, Store and Terminal as sent; the Terminal parameter carries the
		// approval ID, which is 12 here.
		assertEquals("true 7001 1 12", decision(0));

		// Going back reloads the list, which now holds Baker in row 0 and Cedar in row 1.
		comeBack(list);
		awaitDone();
		GroupedListActivity cedar = override(list, 1);
		grouped(cedar);
		cedar.findViewById(R.id.ButtonDeny).performClick();
		assertEquals("Request Complete", awaitAlert());
		// A denial is sent with Approve=false: customer 7100, store 1, approval ID 3.
		assertEquals("false 7100 1 3", decision(1));

		comeBack(list);
		awaitDone();
		GroupedListActivity baker = override(list, 0);
		// Baker's detail adds a [Consolidated] group after the account figures.
		assertTrue(grouped(baker).endsWith("[Consolidated]\nCurrent Balance=5400.00\nOpen Order Amt=250.00\n"
				+ "Available Credit=34600.00\nCredit Limit=40000.00\nLast Pay Date=12/05/2026\n"));
		enterCode(baker, "1111");
		assertEquals("Invalid Authorization Code", alertMessage());
		// Still 2 (Acme and Cedar), so a rejected code sends no override request.
		assertEquals(2, calls("OverrideTransactionS").size());
		enterCode(baker, "4321");
		assertEquals("Request Complete", awaitAlert());
		// The second try with the accepted code sends approval ID 7 for store 2.
		assertEquals("true 7002 2 7", decision(2));

		comeBack(list);
		// All three overrides have been decided, so the reloaded list is empty and the screen says
		// so.
		assertEquals("There are no overrides", awaitAlert());
	}

	/**
	 * Call.get gives "" for a missing parameter, so a missing value leaves an empty slot between
	 * the spaces, as in "true  1 12".
	 */
	String decision(int n) {
		BackOffice.Call c = calls("OverrideTransactionS").get(n);
		return c.get("Approve") + " " + c.get("CustomerNumber") + " " + c.get("Store") + " " + c.get("Terminal");
	}

	@Test
	public void alertDetailItemInfoAndDismiss() {
		SelectionListViewActivity list = fromMenu(R.id.AlertsImageButton, SelectionListViewActivity.class);
		awaitDone();
		assertEquals("Stud Pine below order point|\n2026-12-15 07:30\nRegister 4 drawer over by $40|\n2026-12-15 09:10\n",
				rows(list.getListView()));
		tap(list.getListView(), 0);
		SelectionListViewActivity detail = next(list, SelectionListViewActivity.class);
		awaitDone();
		assertEquals("Alert Detail:", title(detail, R.id.HeaderText));
		assertEquals("Time|2026-12-15 07:30\nMessage|Stud Pine below order point\nNote|Reorder from Northern Lumber\nSKU|1001\n"
				+ "Department|10\nDescription|2x4x8 Stud Pine\n", rows(detail.getListView()));
		// On the alert detail screen the ButtonDate view carries the Item Info label.
		assertEquals("Item Info", title(detail, R.id.ButtonDate));
		detail.findViewById(R.id.ButtonDate).performClick();
		// Item Info opens the grouped item screen for the alert's SKU, including its per-store
		// totals.
		assertTrue(grouped(next(detail, GroupedListActivity.class)).contains("[Store 2 Totals]\nQty On Hand=150\n"));

		// Dismissing shows a confirmation and closes the detail screen.
		detail.findViewById(R.id.ButtonDismiss).performClick();
		assertEquals("Alert dismissed.", awaitAlert());
		assertTrue(detail.isFinishing());
		comeBack(list);
		awaitDone();
		// The dismissed alert is missing from the reloaded list, so row 0 is now the register
		// alert.
		assertEquals("Register 4 drawer over by $40|\n2026-12-15 09:10\n", rows(list.getListView()));
		tap(list.getListView(), 0);
		SelectionListViewActivity noItem = next(list, SelectionListViewActivity.class);
		awaitDone();
		// The register alert's detail hides the Item Info button entirely (GONE, which takes no
		// space).
		assertEquals(View.GONE, noItem.findViewById(R.id.ButtonDate).getVisibility());
	}

	@Test
	public void reportIsEmailed() {
		SelectionListViewActivity list = fromMenu(R.id.ReportsImageButton, SelectionListViewActivity.class);
		awaitDone();
		assertEquals("Daily Sales Summary|Sales by store for the data's current date\n"
				+ "Below Order Point|Items at or below their order point\n", rows(list.getListView()));
		tap(list.getListView(), 1);
		EmailActivity email = next(list, EmailActivity.class);
		assertEquals("Below Order Point", title(email, R.id.TextViewDesc));
		// The address field starts out filled from stored data and is then replaced before
		// sending.
		assertEquals("pat@example.com", title(email, R.id.EditTextEmail));
		((EditText) email.findViewById(R.id.EditTextEmail)).setText("ops@example.com");
		email.findViewById(R.id.ButtonEmail).performClick();
		assertEquals("Report Submitted", awaitAlert());
		ok();
		assertTrue(email.isFinishing());
		BackOffice.Call run = calls("RunTask").get(0);
		// RunTask receives the report's Guid and the edited address rather than the prefilled one.
		assertEquals("6f1c2a8e-0b1d-4c57-9a0e-1d2b3c4d5e02 ops@example.com", run.get("Guid") + " " + run.get("EmailAddress"));
	}

	@Test
	public void unlockAUser() {
		signOn();
		// The unlock screen is built directly after sign-on, not reached through the menu.
		UnlockActivity u = Robolectric.buildActivity(UnlockActivity.class).setup().get();
		u.findViewById(R.id.Button01).performClick();
		// An empty user name stops at a toast, and nothing is sent.
		assertEquals("You must enter a user", ShadowToast.getTextOfLatestToast());
		assertEquals(0, calls("UnlockUser").size());

		((EditText) u.findViewById(R.id.EditTextUnlock)).setText("jsmith");
		// Ticking the box makes the request carry RequirePasswordChange=true.
		u.findViewById(R.id.CheckBoxRequire).performClick();
		u.findViewById(R.id.Button01).performClick();
		assertEquals("User Unlocked", awaitAlert());
		assertEquals("true", calls("UnlockUser").get(0).get("RequirePasswordChange"));

		((EditText) u.findViewById(R.id.EditTextUnlock)).setText("nobody");
		u.findViewById(R.id.Button01).performClick();
		// For an unknown user, the service's message is shown under the failure heading.
		assertEquals("Request Failed\n\nUser nobody was not found.", awaitAlert());
	}

	@Test
	public void serviceErrorIsShown() {
		Zalrador z = signOn();
		// Clearing the token after sign-on makes the next request go out without an authentication
		// ID, so the list screen still opens but its request fails.
		Utility.setToken(null);
		z.onClick(z.findViewById(R.id.AlertsImageButton));
		next(z, SelectionListViewActivity.class);
		// The alert shows the service's fault code followed by its text.
		assertEquals("Error: AuthenticationFailure No AuthenticationID was sent: the device must sign on first.", awaitAlert());
	}
}
