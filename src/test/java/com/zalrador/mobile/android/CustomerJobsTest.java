/*
 * Drives the customer screens end to end under Robolectric, against the back office that
 * TestSupport starts for each test: lookup in its three modes, one account's detail, its jobs and
 * contacts, its credit and sales figures, and the alert a refused call shows. Each test signs on
 * from the main menu and follows the intents each screen starts, through next and open, reading
 * lists and grouped screens back as text. Lists load on SoapTask's thread, so each load is
 * followed by awaitDone or awaitAlert before its rows are read.
 */
package com.zalrador.mobile.android;

import static com.zalrador.mobile.android.ItemJobsTest.search;
import static com.zalrador.mobile.android.ItemJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest extends TestSupport {

	/**
	 * Searches in the default code mode and taps row 0, so the number must bring the wanted
	 * account up first; callers read the returned detail through grouped, which waits for it to
	 * load.
	 */
	GroupedListActivity customer(String number) {
		LookupActivity a = fromMenu(R.id.CustomerImageButton, LookupActivity.class);
		tap(search(a, number), 0);
		return next(a, GroupedListActivity.class);
	}

	/** Opens Acme Builders and taps one of its buttons. */
	GroupedListActivity acme(int button) {
		// Account 7001's detail; open waits for its groups to load before tapping the button and
		// starting the grouped screen it opens.
		return open(customer("7001"), button, GroupedListActivity.class);
	}

	@Test
	public void lookupByCodeNameAndPhone() {
		LookupActivity a = fromMenu(R.id.CustomerImageButton, LookupActivity.class);
		assertEquals("Lookup By Code", title(a, R.id.TextViewTitle));
		// Customer lookup hides the scan button that inventory lookup uses.
		assertEquals(View.GONE, a.findViewById(R.id.ImageButtonScan).getVisibility());
		// A partial code matches as a prefix: "70" returns both 7001 and 7002.
		assertEquals("Acme Builders|Code:|7001\nBaker Remodeling|Code:|7002\n", rows(search(a, "70")));
		a.findViewById(R.id.ImageButtonToggle).performClick();
		assertEquals("Lookup By Name", title(a, R.id.TextViewTitle));
		// Name search in upper case still finds a mixed-case name that contains the word, so
		// matching ignores case.
		assertEquals("Cedar Roofing Co|Code:|7100\n", rows(search(a, "ROOF")));
		a.findViewById(R.id.ImageButtonToggle).performClick();
		assertEquals("Lookup By Phone", title(a, R.id.TextViewTitle));
		// Phone search with the area code in parentheses and a space finds the account even though
		// its stored phone is written with dashes.
		assertEquals("Acme Builders|Code:|7001\n", rows(search(a, "(201) 3344")));
		search(a, "999");
		// A search with no match ends in this alert; search has already waited for the load, so
		// the latest alert is read directly.
		assertEquals("Customer not found", alertMessage());
		a.findViewById(R.id.ImageButtonToggle).performClick();
		// The toggle cycles code, name, phone and back to code.
		assertEquals("Lookup By Code", title(a, R.id.TextViewTitle));
	}

	@Test
	public void customerDetailJobsAndAJobsDetail() {
		GroupedListActivity acme = customer("7001");
		assertEquals("7001 - Acme Builders\n[Details]\nCustomer#=7001\nName=Acme Builders\nAddress 1=400 Industrial Way\n"
				+ "Address 2=Suite 2\nCity=Springfield\nState=IL\nZip/Postal=62701\nPhone#=555-201-3344\nFax#=555-201-3345\n"
				+ "Contact=Dana Smith\n", grouped(acme));
		acme.findViewById(R.id.ButtonJobs).performClick();
		SelectionListViewActivity jobs = next(acme, SelectionListViewActivity.class);
		awaitDone();
		assertEquals("7001 Jobs:", title(jobs, R.id.HeaderText));
		// Each job row ends in ">", marking rows that open a job's detail; a job with two address
		// lines shows both, one per line.
		assertEquals("Maple Court Homes|12 Maple Ct\nSpringfield IL 62704|>\n"
				+ "Riverside Deck|88 River Rd\nLot 4\nShelbyville IL 62565|>\n", rows(jobs.getListView()));
		tap(jobs.getListView(), 0);
		GroupedListActivity job = next(jobs, GroupedListActivity.class);
		assertTrue(grouped(job).startsWith("7001 - Maple Court Homes\n[Details]\nCustomer#=7001\nJob#=1\nName=Maple Court Homes\n"));
		// A job's detail hides the Jobs button, so jobs cannot be listed from a job.
		assertEquals(View.GONE, job.findViewById(R.id.ButtonJobs).getVisibility());

		open(customer("7002"), R.id.ButtonJobs, SelectionListViewActivity.class);
		// Account 7002 has no jobs: the list screen's load ends in this alert instead of rows.
		assertEquals("There are no jobs for this customer", awaitAlert());
	}

	@Test
	public void contactsOfTheAccountAndOfAJob() {
		SelectionListViewActivity contacts = open(customer("7001"), R.id.ButtonContacts, SelectionListViewActivity.class);
		awaitDone();
		assertEquals("7001 Contacts:", title(contacts, R.id.HeaderText));
		// Rows leave out empty fields: the second contact has no phone line.
		assertEquals("Dana Smith|Purchasing\n555-201-3344 Mobile: 555-777-1000\ndana@acme.example Loyalty Id: L1001\n"
				+ "Joe Ortiz|Owner\njoe@acme.example\n", rows(contacts.getListView()));

		open(customer("7002"), R.id.ButtonContacts, SelectionListViewActivity.class);
		assertEquals("There are no contacts for this customer", awaitAlert());
		// Contacts asked for from an account's detail send JobNumber "0" rather than a job's
		// number.
		assertEquals("0", calls("CustomerContactsS").get(1).get("JobNumber"));
	}

	@Test
	public void creditDetails() {
		assertEquals("7001 - Acme Builders\n[Credit Details]\nCredit Limit=$25000.00\nCurrent Balance=$8420.50\n"
				+ "1-30 Day Balance=$3100.00\n31-60 Day Balance=$950.25\n61-90 Day Balance=$0.00\n90 and Over Balance=$0.00\n"
				+ "Fin. Charge Balance=$12.40\nReturns YTD=$310.00\nFin. Charge Last Yr=$45.10\nFin. Charge YTD=$12.40\n"
				+ "Credit Rep.=JR\nTimes 1-30=14\nTimes 31-60=3\nTimes 61-90=1\nTimes Over 90=0\nTimes No Activity=2\n",
				grouped(acme(R.id.ButtonCredit)));
	}

	@Test
	public void salesDetails() {
		// Sales figures show two places without a dollar sign unless negative, where they take the
		// form DecimalToDollars gives, e.g. -120 becomes ($120.00).
		assertEquals("7001 - Acme Builders\n[Sales Details]\nSales Last Year=182450.00\nSales Period To Date=($120.00)\n"
				+ "Sales Year To Date=160300.75\nCost Last Year=131200.00\nCost Period To Date=($80.00)\nCost Year To Date=114900.50\n"
				+ "Last Year GP=51250.00\nGross Dollars=45400.25\nTrade Discount=1820.00\nTerms Discount=640.25\n"
				+ "Invoice Total=8420.50\nTransactions=212\n", grouped(acme(R.id.ButtonSalesC)));
	}

	@Test
	public void serviceErrorIsShown() {
		LookupActivity a = fromMenu(R.id.CustomerImageButton, LookupActivity.class);
		// Clearing the token after sign-on makes the next lookup send no AuthenticationID; the
		// service's fault code and text come back as the alert, prefixed "Error: ".
		Utility.setToken(null);
		search(a, "7001");
		assertEquals("Error: AuthenticationFailure No AuthenticationID was sent: the device must sign on first.", alertMessage());
	}
}
