/*
 * Drives the sales screens: the Sales By menu with its company, store, group and section lists, a
 * store's chart and its interval options, an image shown in a web view, and the Top 25 screen with
 * its interval, date, ranking, saved group and section filters, and taps that open an item's
 * detail or its sales by store. Each list first loads for today, which has no data and ends in an
 * alert, then reloads for a date picked in the date dialog. Calls the screens sent are checked
 * through calls, in the order the back office received them.
 */
package com.zalrador.mobile.android;

import static com.zalrador.mobile.android.ItemJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalesJobsTest extends TestSupport {

	/**
	 * Opens a menu row's list, which first loads today's sales and shows the no-data alert with
	 * today on the date button, then picks a date and waits for that reload.
	 */
	SelectionListViewActivity salesList(SelectionListViewActivity menu, int row) {
		tap(menu.getListView(), row);
		SelectionListViewActivity list = next(menu, SelectionListViewActivity.class);
		assertEquals("No data for the requested time period", awaitAlert());
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), title(list, R.id.ButtonDate));
		pickDate(list.findViewById(R.id.ButtonDate), 2026, 12, 15);
		return list;
	}

	@Test
	public void salesByEachDimensionForTodayThenForAPickedDate() {
		SelectionListViewActivity menu = fromMenu(R.id.SalesImageButton, SelectionListViewActivity.class);
		assertEquals("Sales By:", title(menu, R.id.HeaderText));
		assertEquals("Company\nStore\nGroup\nSection\n", rows(menu.getListView()));
		// The menu hides its toolbar.
		assertEquals(View.GONE, menu.findViewById(R.id.Toolbar).getVisibility());
		// Header and rows for each menu row sit at 2*row and 2*row + 1. The lists agree: stores
		// and groups each add up to the company's 494.21 (299.54 + 104.70 + 89.97), and the lumber
		// sections to the lumber group's 344.26 (244.30 + 99.96). The company row shows no number
		// line, which AmountAdapter hides for company totals.
		String[] expected = { "Sales by Company:", "Northside Building Supply|494.21\n",
				"Sales by Store:", "Main Street|Store:|1|299.54\nRiverside|Store:|2|104.70\nHilltop|Store:|3|89.97\n",
				"Sales by Group:", "Lumber|Grp:|10|344.26\nPaint|Grp:|30|149.95\n",
				"Sales by Section:", "Dimensional Lumber|Sect:|101|244.30\nSheet Goods|Sect:|102|99.96\nInterior Paint|Sect:|301|149.95\n" };
		for (int row = 0; row < 4; row++) {
			SelectionListViewActivity list = salesList(menu, row);
			assertEquals(expected[2 * row], title(list, R.id.HeaderText));
			assertEquals(expected[2 * row + 1], rows(list.getListView()));
			// Only the company list is also checked for a second date, which reloads it in place.
			if (row == 0) {
				pickDate(list.findViewById(R.id.ButtonDate), 2026, 12, 2);
				assertEquals("12/02/2026", title(list, R.id.ButtonDate));
				assertEquals("Northside Building Supply|174.50\n", rows(list.getListView()));
			}
		}
	}

	@Test
	public void salesRowOpensItsChartAndEachOptionReloadsIt() throws Exception {
		SelectionListViewActivity menu = fromMenu(R.id.SalesImageButton, SelectionListViewActivity.class);
		SelectionListViewActivity stores = salesList(menu, 1);
		tap(stores.getListView(), 0);
		ImageViewActivity chart = next(stores, ImageViewActivity.class);
		awaitDone();
		// The chart arrives as an image 320 pixels wide.
		assertEquals(320, ((BitmapDrawable) ((ImageView) chart.findViewById(R.id.ImageView)).getDrawable()).getBitmap().getWidth());
		// Parameters are sorted by name for a stable text: the first chart call asks for Hourly,
		// the picked date in year-month-day form and the tapped row's store 1.
		assertEquals("{AuthenticationID=test-token, Date=2026-12-15, Interval=Hourly, StoreNumber=1}",
				new java.util.TreeMap<>(calls("SalesByStoreChart").get(0).params).toString());
		String[] intervals = { "Hourly", "Daily", "Weekly", "Monthly" };
		int[] options = { R.id.option1, R.id.option2, R.id.option3, R.id.option4 };
		// Each option reloads the chart, and call i + 1 is its reload since call 0 was the first
		// load. The chosen option turns bold and the next one, wrapping from option4 to option1,
		// is not.
		for (int i = 0; i < 4; i++) {
			chart.findViewById(options[i]).performClick();
			awaitDone();
			assertEquals(intervals[i], calls("SalesByStoreChart").get(i + 1).get("Interval"));
			assertTrue(bold(chart, options[i]));
			assertFalse(bold(chart, options[(i + 1) % 4]));
		}

		// A base64 image that replyWith returns as the ImageAsBase64 field of every reply.
		String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
		replyWith("<ResponseCode>Success</ResponseCode><ImageAsBase64>" + png + "</ImageAsBase64>");
		// Started directly with nothing before it; this method's image goes to the web view with
		// id 642, which receives the base64 text unchanged.
		ImageViewActivity cash = start(ImageViewActivity.class, new Intent().putExtra("Service", "Store")
				.putExtra("Method", "CashBalanceByTerminalByClerkList").putExtra("params", new HashMap<String, String>()));
		awaitDone();
		assertEquals(png, shadowOf((WebView) cash.findViewById(642)).getLastLoadData().data);
	}

	/**
	 * Whether a label's typeface is bold, the mark of the chosen option.
	 */
	static boolean bold(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getTypefaceStyle() == Typeface.BOLD;
	}

	/**
	 * Waits out the first load, which has no data for today, then picks the date with data and
	 * returns the same screen.
	 */
	static Top100Activity top25(Top100Activity t) {
		awaitDone();
		pickDate(t.findViewById(R.id.optionDate), 2026, 12, 15);
		return t;
	}

	/**
	 * Resource id of a label's top drawable; getCompoundDrawables lists left, top, right, bottom,
	 * so index 1 is the top.
	 */
	static int drawable(Top100Activity t, int id) {
		return shadowOf(((TextView) t.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void top25ByIntervalDateAndRanking() {
		Top100Activity t = fromMenu(R.id.Top25ImageButton, Top100Activity.class);
		assertEquals("No data for the requested time period", awaitAlert());
		// The screen starts on Daily, ranked by dollars.
		assertTrue(bold(t, R.id.ButtonDaily));
		assertEquals(R.drawable.mmdaily, drawable(t, R.id.ButtonDaily));
		assertEquals(R.drawable.bydollars, drawable(t, R.id.dollars));
		ListView list = top25(t).findViewById(R.id.ListViewTop100);
		assertEquals("12/15/2026", title(t, R.id.optionDate));
		// Ranked by dollars, each row shows whole dollars first and units last; cents are dropped,
		// e.g. $244 for item 1001's 244.30 (139.60 + 104.70 + 0.00 by store).
		assertEquals("2x4x8 Stud Pine|$244|SKU:|1001|70\nInterior Latex Paint Gallon White|$149|SKU:|3001|5\n"
				+ "Plywood Sheet 4x8 1/2in|$99|SKU:|1002|4\n", rows(list));
		pickDate(t.findViewById(R.id.optionDate), 2026, 12, 2);
		assertEquals("12/02/2026", title(t, R.id.optionDate));
		// The other date reloads the same list in place.
		assertEquals("2x4x8 Stud Pine|$174|SKU:|1001|50\n", rows(list));
		pickDate(t.findViewById(R.id.optionDate), 2026, 12, 15);

		// The ranking button switches to units: its icon changes, units move to the front and
		// dollars to the end.
		t.findViewById(R.id.dollars).performClick();
		awaitDone();
		assertEquals(R.drawable.byunits, drawable(t, R.id.dollars));
		assertEquals("2x4x8 Stud Pine|70|SKU:|1001|$244\nInterior Latex Paint Gallon White|5|SKU:|3001|$149\n"
				+ "Plywood Sheet 4x8 1/2in|4|SKU:|1002|$99\n", rows(list));

		t.findViewById(R.id.ButtonWeekly).performClick();
		awaitDone();
		// Call 5 is the weekly reload: 0 was the first load, 1 the picked date, 2 the other date,
		// 3 the date back again, 4 the units ranking.
		assertEquals("Weekly", calls("Top100ItemsSoldQuery").get(5).get("interval"));
		// Daily is no longer bold; the weekly list, still by units, holds five items.
		assertFalse(bold(t, R.id.ButtonDaily));
		assertEquals("2x4x8 Stud Pine|70|SKU:|1001|$244\nPaint Roller 9in|6|SKU:|3002|$38\nDeck Screws 1lb Box|5|SKU:|2001|$44\n"
				+ "Interior Latex Paint Gallon White|5|SKU:|3001|$149\nPlywood Sheet 4x8 1/2in|4|SKU:|1002|$99\n", rows(list));

		t.findViewById(R.id.ButtonMonthly).performClick();
		awaitDone();
		// Monthly reloads again; only the first rows are checked.
		assertTrue(rows(list).startsWith("2x4x8 Stud Pine|120|SKU:|1001|$418\nPlywood Sheet 4x8 1/2in|6|SKU:|1002|$149\n"));

		// Started with an empty intent, the screen still defaults to Daily and loads today.
		Top100Activity plain = start(Top100Activity.class, new Intent());
		assertEquals("No data for the requested time period", awaitAlert());
		assertTrue(bold(plain, R.id.ButtonDaily));
	}

	@Test
	public void filtersAreSavedAndNarrowTheTop25() throws Exception {
		Top100Activity t = top25(fromMenu(R.id.Top25ImageButton, Top100Activity.class));
		// Single-store mode hides the store filter.
		assertEquals(View.GONE, t.findViewById(R.id.storeFilter).getVisibility());
		assertEquals("Group", title(t, R.id.deptFilter));
		t.findViewById(R.id.deptFilter).performClick();
		FilterActivity groups = next(t, FilterActivity.class);
		awaitDone();
		assertEquals("Filter by Group", title(groups, R.id.HeaderText));
		assertEquals("Lumber\nHardware\nPaint\n", rows(groups.getListView()));
		// No group is chosen yet and the star marks Exclude as the current mode; Include moves the
		// star.
		assertEquals(0, groups.getListView().getCheckedItemCount());
		assertEquals("Include|Exclude*", title(groups, R.id.ButtonInclude) + "|" + title(groups, R.id.ButtonExclude));
		groups.findViewById(R.id.ButtonInclude).performClick();
		assertEquals("Include*|Exclude", title(groups, R.id.ButtonInclude) + "|" + title(groups, R.id.ButtonExclude));
		tap(groups.getListView(), 0);
		// Row 0 is Lumber; Filter starts a new Top 25 screen narrowed to it.
		groups.findViewById(R.id.ButtonFilter).performClick();

		Top100Activity lumber = next(groups, Top100Activity.class);
		awaitDone();
		// The narrowed screen disables the group filter that produced it.
		assertFalse(lumber.findViewById(R.id.deptFilter).isEnabled());
		assertEquals("2x4x8 Stud Pine|$244|SKU:|1001|70\nPlywood Sheet 4x8 1/2in|$99|SKU:|1002|4\n",
				rows((ListView) lumber.findViewById(R.id.ListViewTop100)));
		// Call 2 is the filtered load, after the first load and the picked date, and sends group
		// 10 with DepartmentIncludeOrExclude "true" for Include.
		assertEquals("10 true", calls("Top100ItemsSoldQuery").get(2).get("Departments") + " "
				+ calls("Top100ItemsSoldQuery").get(2).get("DepartmentIncludeOrExclude"));

		lumber.findViewById(R.id.classFilter).performClick();
		FilterActivity sections = next(lumber, FilterActivity.class);
		awaitDone();
		tap(sections.getListView(), 0);
		sections.findViewById(R.id.ButtonFilter).performClick();
		Top100Activity sheets = next(sections, Top100Activity.class);
		awaitDone();
		// The section filter narrows the lumber list again, down to one item.
		assertEquals("Plywood Sheet 4x8 1/2in|$99|SKU:|1002|4\n", rows((ListView) sheets.findViewById(R.id.ListViewTop100)));

		t.findViewById(R.id.deptFilter).performClick();
		FilterActivity again = next(t, FilterActivity.class);
		awaitDone();
		// Reopened from the first screen, the filter shows the saved choice and mode.
		assertTrue(again.getListView().isItemChecked(0));
		assertEquals("Include*", title(again, R.id.ButtonInclude));
		again.findViewById(R.id.ButtonClear).performClick();
		// Clear unchecks every row, but without Filter the saved choice stays, as the next
		// reopening shows.
		assertEquals(0, again.getListView().getCheckedItemCount());

		// Trailing spaces in a department number still match the saved "10", so the row comes back
		// checked.
		replyWith("<ResponseCode>Success</ResponseCode><Records><Department><Number>10  </Number><Name>Lumber</Name></Department></Records>");
		t.findViewById(R.id.deptFilter).performClick();
		FilterActivity padded = next(t, FilterActivity.class);
		awaitDone();
		assertTrue(padded.getListView().isItemChecked(0));
	}

	@Test
	public void top25ItemOpensItsDetailOrItsSalesByStore() {
		Top100Activity t = top25(fromMenu(R.id.Top25ImageButton, Top100Activity.class));
		tap((ListView) t.findViewById(R.id.ListViewTop100), 0);
		// In single-store mode a tapped item opens its detail.
		assertTrue(grouped(next(t, GroupedListActivity.class)).startsWith("1001-2x4x8 Stud Pine\n[Store/Company Totals]"));

		// Multi-store mode shows the store filter, and a tapped item opens its sales by store
		// instead.
		Utility.setMultiStore(true);
		t = top25(fromMenu(R.id.Top25ImageButton, Top100Activity.class));
		assertEquals(View.VISIBLE, t.findViewById(R.id.storeFilter).getVisibility());
		tap((ListView) t.findViewById(R.id.ListViewTop100), 0);
		SelectionListViewActivity stores = next(t, SelectionListViewActivity.class);
		awaitDone();
		assertEquals("1001 - 2x4x8 Stud Pine", title(stores, R.id.HeaderText));
		// The stores add up to the item's dollars: 139.60 + 104.70 + 0.00 = 244.30, shown as $244
		// on the Top 25 list.
		assertEquals("Main Street|Store:|1|139.60\nRiverside|Store:|2|104.70\nHilltop|Store:|3|0.00\n", rows(stores.getListView()));
		tap(stores.getListView(), 1);
		assertTrue(grouped(next(stores, GroupedListActivity.class)).contains("[Store 2 Totals]\nQty On Hand=150\n"));
	}

	@Test
	public void serviceErrorIsShown() {
		Top100Activity t = fromMenu(R.id.Top25ImageButton, Top100Activity.class);
		// Lets the first load's no-data alert appear first, so the next awaitAlert waits for the
		// weekly load's alert.
		awaitAlert();
		Utility.setToken(null);
		t.findViewById(R.id.ButtonWeekly).performClick();
		assertEquals("Error: AuthenticationFailure No AuthenticationID was sent: the device must sign on first.", awaitAlert());
	}
}
