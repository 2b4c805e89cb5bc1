/*
 * Checks Utility's number and date formatting, and how SoapTask hands a reply to its handler as a
 * WebServiceResponse, both for a service the back office does not know and for a reply written by
 * replyWith.
 */
package com.zalrador.mobile.android;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends TestSupport {

	@Test
	public void amountsAndDatesAreFormattedAsTheScreensShowThem() {
		// DecimalToInt drops the fraction toward zero, 12.75 giving 12 and -3.5 giving -3, and a
		// blank value stays blank.
		assertEquals("12 -3 ", Utility.DecimalToInt("12.75") + " " + Utility.DecimalToInt("-3.5") + " " + Utility.DecimalToInt(""));
		// DecimalToString rounds 2.345 up to 2.35 and pads to two places; blank gives 0.00, but
		// text that is no number gives a bare 0.
		assertEquals("2.35 0.00 0", Utility.DecimalToString("2.345", 2) + " " + Utility.DecimalToString("", 2) + " "
				+ Utility.DecimalToString("n/a", 2));
		assertEquals("($5.50) 5.50", Utility.DecimalToDollars("-5.5", 2) + " " + Utility.DecimalToDollars("5.5", 2));
		assertEquals("12/15/2026", Utility.DateParseToString("2026-12-15T08:00:00"));
		// Neither the 1900 value nor text already in month/day/year form yields a date; both give
		// empty text.
		assertEquals("", Utility.DateParseToString("1900-01-01T00:00:00") + Utility.DateParseToString("12/15/2026"));
	}

	@Test
	public void aSoapFaultReachesTheHandlerAsAParseErrorWithItsText() {
		signOn();
		WebServiceResponse[] response = new WebServiceResponse[1];
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AuthenticationID", Utility.getToken());
		// Payroll is no service the back office knows; the fault's text, naming the path built
		// from the service name, arrives as a ParseError.
		new SoapTask("Payroll", r -> response[0] = r, params).execute("GetPay");
		await(() -> response[0] != null);
		assertEquals(WebServiceResponse.ResponseType.ParseError, response[0].getResponseType());
		assertEquals("Unknown service /services-1.0/Payroll.asmx", response[0].getResponseMessage());
	}

	@Test
	public void leavesAfterARecordAndInALaterContainerFollowInOrder() throws Exception {
		replyWith("<ResponseCode>Success</ResponseCode><Sales><Row><Number>1</Number></Row><Count>1</Count></Sales>"
				+ "<Totals><NetSales>9.50</NetSales></Totals>");
		WebServiceResponse[] response = new WebServiceResponse[1];
		new SoapTask("Store", r -> response[0] = r, new HashMap<String, String>()).execute("SalesByStore");
		await(() -> response[0] != null);
		// getAllData gives the row's Number and the later Totals' NetSales in document order, but
		// not Count, which follows the record inside Sales and is read with getField instead.
		assertEquals("[1, 9.50]", response[0].getData().getAllData().toString());
		assertEquals("1 1", response[0].getField("Count") + " " + response[0].getData().getChildren().get(0).getField("Number"));
	}
}
