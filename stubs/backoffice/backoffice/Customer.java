/*
 * Part of the back-office stand-in (see BackOffice): Customer.asmx, the customer look-ups,
 * details, jobs, contacts, credit and sales, from the accounts table (job 0 is the account
 * itself, any other job number one of its jobs) and the contacts table.
 */
package backoffice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Customer extends Service {

	static final String[] CREDIT = { "CreditLimit", "CurrentBalance", "Balance30", "Balance60", "Balance90", "BalanceOver90",
			"FinanceChargeBalance", "ReturnsYTD", "FinanceChargeLYR", "FinanceChargeYTD", "CreditRep", "Times1to30",
			"Times31to60", "Times61to90", "TimesOver90", "TimesNoActivity" };

	Customer(BackOffice office) {
		super(office);
		methods.put("LookupCustomersByNumber", c -> lookup(a -> a.get("Customer").startsWith(c.get("CustomerNumberMatch").trim())));
		methods.put("LookupCustomersByName",
				c -> lookup(a -> a.get("Name").toLowerCase().contains(c.get("NameMatch").trim().toLowerCase())));
		methods.put("LookupCustomersByPhone", c -> lookup(a -> {
			String digits = c.get("CustomerPhoneMatch").replaceAll("\\D", "");
			return !digits.isEmpty() && a.get("Phone").replaceAll("\\D", "").contains(digits);
		}));
		methods.put("CustomerDetailsS", this::details);
		methods.put("CustomerJobs", this::jobs);
		methods.put("CustomerContactsS", this::contacts);
		methods.put("CustomerCreditInformationS", this::credit);
		methods.put("CustomerSalesInformationS", this::sales);
	}

	private Map<String, String> account(BackOffice.Call c) {
		for (Map<String, String> a : data.where("accounts", "Customer", c.get("CustomerNumber")))
			if (a.get("Job").equals(c.get("JobNumber").trim()))
				return a;
		return null;
	}

	private static Reply unknown(BackOffice.Call c) {
		return notFound("Customer " + c.get("CustomerNumber") + " job " + c.get("JobNumber"));
	}

	private Reply lookup(Predicate<Map<String, String>> match) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> a : data.where("accounts", "Job", "0")) {
			if (!match.test(a))
				continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("Number", a.get("Customer"));
			row.put("Name", a.get("Name"));
			rows.add(row);
		}
		return Reply.success().records("Customers", "Customer", rows);
	}

	private static Map<String, Object> address(Map<String, String> a) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("JobNumberAsString", a.get("Job"));
		for (String f : new String[] { "Name", "Address1", "Address2", "City", "State", "Zip" })
			row.put(f, a.get(f));
		return row;
	}

	private Reply details(BackOffice.Call c) {
		Map<String, String> a = account(c);
		if (a == null)
			return unknown(c);
		Reply r = Reply.success().field("CustomerNumber", a.get("Customer"));
		for (Map.Entry<String, Object> e : address(a).entrySet())
			r.field(e.getKey(), e.getValue());
		return r.field("Phone", a.get("Phone")).field("Fax", a.get("Fax")).field("Contact", a.get("Contact"));
	}

	private Reply jobs(BackOffice.Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> a : data.where("accounts", "Customer", c.get("CustomerNumber")))
			if (!a.get("Job").equals("0"))
				rows.add(address(a));
		return Reply.success().records("Jobs", "Job", rows);
	}

	private Reply contacts(BackOffice.Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> k : data.where("contacts", "Customer", c.get("CustomerNumber"))) {
			if (!k.get("Job").equals(c.get("JobNumber").trim()))
				continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>(k);
			row.remove("Customer");
			row.remove("Job");
			rows.add(row);
		}
		return Reply.success().records("Contacts", "Contact", rows);
	}

	private Reply credit(BackOffice.Call c) {
		Map<String, String> a = account(c);
		if (a == null)
			return unknown(c);
		Reply r = Reply.success();
		for (String f : CREDIT)
			r.field(f, a.get(f));
		return r;
	}

	private Reply sales(BackOffice.Call c) {
		Map<String, String> a = account(c);
		if (a == null)
			return unknown(c);
		Reply r = Reply.success();
		for (String f : new String[] { "SalesLastYear", "SalesPeriodToDate", "SalesYearToDate", "CostLastYear", "CostPeriodToDate",
				"CostYearToDate" })
			r.field(f, a.get(f));
		BigDecimal lastYearGp = number(a.get("SalesLastYear")).subtract(number(a.get("CostLastYear")));
		BigDecimal ytdGp = number(a.get("SalesYearToDate")).subtract(number(a.get("CostYearToDate")));
		r.field("LastYearGPAmount", money(lastYearGp)).field("GrossProfitDollars", money(ytdGp));
		for (String f : new String[] { "TradeDiscount", "SalesTermsDiscount", "InvoiceTotal", "TransactionCount" })
			r.field(f, a.get(f));
		return r;
	}
}
