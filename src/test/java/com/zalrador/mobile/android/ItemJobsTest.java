/*
 * Drives the inventory and price-check screens: lookup by SKU and by description, an item's detail
 * and its company sales, the default store's price check, the all-stores list with one store's
 * detail and sales in multi-store mode, lookup by a scanned UPC, and the alert for a refused call.
 * It also holds the static helpers search, title and scan; search and title are shared with the
 * customer and sales tests. Each test signs on, opens a screen from the main menu and compares the
 * text the screens show.
 */
package com.zalrador.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest extends TestSupport {

	/**
	 * Expected text of item 1001's detail, one line per row and group. Its figures agree: Qty
	 * Available is on hand less committed (320 - 40 = 280 for the store, 545 - 50 = 495 for the
	 * company), GP$ is retail less average cost (3.49 - 2.05 = 1.44) and GP% is 1.44 / 3.49, about
	 * 41.3.
	 */
	static final String STUD_DETAIL = "1001-2x4x8 Stud Pine\n[Store/Company Totals]\nQty On Hand=320/545\nQty On Order=100/150\n"
			+ "Qty Committed=40/50\nQty Available=280/495\n[Details]\nRetail Price=$3.49\nList Price=$3.99\nPromo. Price=$2.99\n"
			+ "Repl. Cost=$2.10\nAvg. Cost=$2.05\nGP$=$1.44\nGP%=41.3\nLast Sale=12/15/2026\nLast Receipt=12/01/2026\n"
			+ "Last Phy. Inv.=06/30/2026\nOrder Point=200\nDiscontinued=NO\nVendor=Northern Lumber\nInv. Area=Yard A\n";

	/**
	 * Types the text and fires the keyboard's search action, as pressing Search would, then waits
	 * for the progress dialog to close, so the returned list already holds the results.
	 */
	static ListView search(LookupActivity a, String text) {
		EditText e = a.findViewById(R.id.EditTextLookup);
		e.setText(text);
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitDone();
		return a.findViewById(R.id.ListViewLookup);
	}

	/**
	 * Text of any TextView by id; used for headers, titles and button labels alike.
	 */
	static String title(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void lookupBySkuAndByDescription() {
		LookupActivity a = fromMenu(R.id.InventoryImageButton, LookupActivity.class);
		assertEquals("Lookup By SKU", title(a, R.id.TextViewTitle));
		// SKU search matches as a prefix: "100" brings 1001 and 1002, each with its quantity on
		// hand.
		assertEquals("2x4x8 Stud Pine|SKU:|1001|QOH:|320\nPlywood Sheet 4x8 1/2in|SKU:|1002|QOH:|60\n", rows(search(a, "100")));
		a.findViewById(R.id.ImageButtonToggle).performClick();
		assertEquals("Lookup By Description", title(a, R.id.TextViewTitle));
		assertEquals("Interior Latex Paint Gallon White|SKU:|3001|QOH:|40\nPaint Roller 9in|SKU:|3002|QOH:|90\n",
				rows(search(a, "PAINT")));
		// A search with no match leaves an empty list and no alert follows: the latest dialog is
		// still the closed progress dialog.
		assertEquals("", rows(search(a, "zzz")));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		a.findViewById(R.id.ImageButtonToggle).performClick();
		assertEquals("Lookup By SKU", title(a, R.id.TextViewTitle));
	}

	@Test
	public void itemDetailThenCompanySales() {
		LookupActivity a = fromMenu(R.id.InventoryImageButton, LookupActivity.class);
		tap(search(a, "1001"), 0);
		GroupedListActivity detail = next(a, GroupedListActivity.class);
		assertEquals(STUD_DETAIL, grouped(detail));
		// Single-store mode, set before each test, hides All Stores.
		assertEquals(View.GONE, detail.findViewById(R.id.ButtonAllStores).getVisibility());
		detail.findViewById(R.id.ButtonSales).performClick();
		// Sales opens a grouped screen with five periods; for month to date, 120 units at the 3.49
		// retail price give $418.80, and at the 1.44 GP$ give $172.80.
		assertEquals("1001-2x4x8 Stud Pine\n[Month To Date]\nSales Units=120\nSales Dollars=$418.80\nGross Profit=$172.80\n"
				+ "[Last 30 Days]\nSales Units=220\nSales Dollars=$767.80\nGross Profit=$316.80\n"
				+ "[Year To Date]\nSales Units=420\nSales Dollars=$1465.80\nGross Profit=$604.80\n"
				+ "[Last Year]\nSales Units=140\nSales Dollars=$488.60\nGross Profit=$201.60\n"
				+ "[Last 12 Months]\nSales Units=500\nSales Dollars=$1745.00\nGross Profit=$720.00\n",
				grouped(next(detail, GroupedListActivity.class)));
	}

	@Test
	public void priceCheckShowsTheDefaultStorePrice() {
		LookupActivity a = fromMenu(R.id.PriceImageButton, LookupActivity.class);
		tap(search(a, "3001"), 0);
		GroupedListActivity price = next(a, GroupedListActivity.class);
		assertEquals("3001-Interior Latex Paint Gallon White\n[Main Street]\nRetail Price=$29.99\nPromo. Price=$26.99\n"
				+ "Qty On Hand=40\nQty On Order=12\nInv. Area=Aisle 9\n", grouped(price));
		// Price check shows one store's figures and no Sales button.
		assertEquals(View.GONE, price.findViewById(R.id.ButtonSales).getVisibility());
	}

	@Test
	public void allStoresThenOneStoresDetailAndSales() {
		LookupActivity a = fromMenu(R.id.InventoryImageButton, LookupActivity.class);
		// Set after the lookup screen starts but before the detail screen does, so the detail
		// offers All Stores.
		Utility.setMultiStore(true);
		tap(search(a, "1001"), 0);
		SelectionListViewActivity stores = open(next(a, GroupedListActivity.class), R.id.ButtonAllStores,
				SelectionListViewActivity.class);
		awaitDone();
		assertEquals("1001-2x4x8 Stud Pine", title(stores, R.id.HeaderText));
		// The three stores' quantities on hand add up to the company figure in the detail, 320 +
		// 150 + 75 = 545, and each Avail is QOH less Comm.
		assertEquals("Main Street|QOH: |320|QOO: |100|Comm: |40|Avail: |280\nRiverside|QOH: |150|QOO: |0|Comm: |10|Avail: |140\n"
				+ "Hilltop|QOH: |75|QOO: |50|Comm: |0|Avail: |75\n", rows(stores.getListView()));
		tap(stores.getListView(), 1);
		GroupedListActivity store = next(stores, GroupedListActivity.class);
		// Row 1 opens the second store's detail, whose totals group is named by store number.
		assertTrue(grouped(store).contains("[Store 2 Totals]\nQty On Hand=150\nQty On Order=0\nQty Committed=10\nQty Available=140\n"));
		assertEquals(View.GONE, store.findViewById(R.id.ButtonAllStores).getVisibility());
		Button sales = store.findViewById(R.id.ButtonSales);
		assertEquals("Sales", sales.getText().toString());
		sales.performClick();
		assertTrue(grouped(next(store, GroupedListActivity.class))
				.contains("[Month To Date]\nSales Units=30\nSales Dollars=$104.70\nGross Profit=$43.20\n"));
		// The first store-sales call carries the tapped store's number; 30 units at 3.49 give the
		// $104.70 checked above.
		assertEquals("2", calls("ItemSalesForStore").get(0).get("StoreNumber"));
	}

	/**
	 * Performs a scan without a camera: takes the request the Scan button started for a result,
	 * builds the Scan screen from that intent, types the code and fires its click handler with a
	 * null view, then hands the scanner's result code and intent back to the lookup screen as the
	 * answer to that request.
	 */
	static void scan(LookupActivity a, String code) {
		a.findViewById(R.id.ImageButtonScan).performClick();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		Scan scanner = Robolectric.buildActivity(Scan.class, request.intent).setup().get();
		scanner.code.setText(code);
		scanner.onClick(null);
		shadowOf(a).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	@Test
	public void scannedUpcListsItsItemOrSaysNotFound() {
		LookupActivity a = fromMenu(R.id.InventoryImageButton, LookupActivity.class);
		scan(a, "034567890124");
		// The scanned code starts a search, so awaitDone waits for it before the list is read.
		awaitDone();
		assertEquals("Interior Latex Paint Gallon White|SKU:|3001|QOH:|40\n", rows((ListView) a.findViewById(R.id.ListViewLookup)));
		scan(a, "000000000000");
		// An unknown UPC ends in this alert instead of rows.
		assertEquals("UPC not found", awaitAlert());
	}

	@Test
	public void serviceErrorIsShown() {
		LookupActivity a = fromMenu(R.id.InventoryImageButton, LookupActivity.class);
		// Clearing the token after sign-on makes the search send no AuthenticationID, and the
		// fault text reaches the user as this alert.
		Utility.setToken(null);
		search(a, "1001");
		assertEquals("Error: AuthenticationFailure No AuthenticationID was sent: the device must sign on first.", alertMessage());
	}
}
