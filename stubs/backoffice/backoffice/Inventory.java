/*
 * Part of the back-office stand-in (see BackOffice): Inventory.asmx, the item look-ups, details,
 * quantities, prices and sales, computed from the items, quantities and sales tables. Available
 * is on hand less committed. Sales figures are summed from the sales lines up to the data's
 * current date (the day of its latest line). The top sellers and an item's sales by store are
 * for the interval holding the date sent.
 */
package backoffice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Inventory extends Service {

	Inventory(BackOffice office) {
		super(office);
		methods.put("LookupInventoryByItemNumberAndStore",
				c -> lookup(c, i -> i.get("ItemNumber").startsWith(c.get("ItemNumberMatch").trim())));
		methods.put("LookupInventoryByDescriptionAndStore",
				c -> lookup(c, i -> i.get("Description").toLowerCase().contains(c.get("DescriptionMatch").trim().toLowerCase())));
		methods.put("InventoryInquiryByUPC", this::upc);
		methods.put("ItemDetailsForDefaultStore", c -> details(c.get("ItemNumber"), defaultStore()));
		methods.put("ItemDetailsForStore", c -> details(c.get("ItemNumber"), c.get("StoreNumber")));
		methods.put("ItemQuantitiesForCompany", this::companyQuantities);
		methods.put("ItemQuantitiesForStore", this::storeQuantities);
		methods.put("ItemQuantitiesAllStores", this::allStores);
		methods.put("ItemPriceForDefaultStore", this::price);
		methods.put("ItemSalesForCompany", c -> itemSales(c.get("ItemNumber"), null));
		methods.put("ItemSalesForStore", c -> itemSales(c.get("ItemNumber"), c.get("StoreNumber")));
		methods.put("Top100ItemsSoldQuery", this::top100);
		methods.put("ItemSalesByAllStores", this::salesByStore);
	}

	/** On hand, on order, committed and available of an item in one store, or in all stores for null. */
	int[] quantities(String item, String store) {
		int[] q = new int[4];
		for (Map<String, String> row : data.where("quantities", "ItemNumber", item)) {
			if (store != null && !row.get("Store").equals(store.trim()))
				continue;
			q[0] += Integer.parseInt(row.get("OnHand"));
			q[1] += Integer.parseInt(row.get("OnOrder"));
			q[2] += Integer.parseInt(row.get("Committed"));
		}
		q[3] = q[0] - q[2];
		return q;
	}

	private Reply lookup(BackOffice.Call c, Predicate<Map<String, String>> match) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> i : data.table("items")) {
			if (!match.test(i))
				continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ItemNumber", i.get("ItemNumber"));
			row.put("Description", i.get("Description"));
			row.put("QuantityOnHand", quantities(i.get("ItemNumber"), c.get("StoreNumber"))[0]);
			rows.add(row);
		}
		return Reply.success().records("Items", "Item", rows);
	}

	private Reply upc(BackOffice.Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> i : data.where("items", "UPC", c.get("UPC"))) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ItemNumber", i.get("ItemNumber"));
			row.put("Description", i.get("Description"));
			row.put("QOH", quantities(i.get("ItemNumber"), defaultStore())[0]);
			rows.add(row);
		}
		return Reply.success().records("Items", "Item", rows);
	}

	private Reply details(String number, String store) {
		Map<String, String> i = item(number);
		if (i == null)
			return notFound("Item " + number);
		if (data.find("stores", "Number", store) == null)
			return notFound("Store " + store);
		BigDecimal retail = number(i.get("RetailPrice"));
		BigDecimal profit = retail.subtract(number(i.get("AverageCost")));
		Reply r = Reply.success().field("ItemNumber", number).field("ItemDescription", i.get("Description"));
		for (String f : new String[] { "RetailPrice", "ListPrice", "PromoPrice", "ReplacementCost", "AverageCost" })
			r.field(f, i.get(f));
		r.field("ItemProfit", money(profit));
		r.field("GpPercent", retail.signum() == 0 ? "0" : profit.multiply(BigDecimal.valueOf(100)).divide(retail, 1, RoundingMode.HALF_UP));
		for (String f : new String[] { "LastSaleDate", "LastReceiptDate", "LastPhysicalDate", "OrderPoint", "PopularityCode",
				"Discontinued", "PrimaryVendor", "MfgVendor", "Location1" })
			r.field(f, i.get(f));
		return r;
	}

	private Reply companyQuantities(BackOffice.Call c) {
		String number = c.get("ItemNumber");
		if (item(number) == null)
			return notFound("Item " + number);
		int[] store = quantities(number, defaultStore());
		int[] all = quantities(number, null);
		String[] names = { "OnHand", "OnOrder", "Committed", "Available" };
		Reply r = Reply.success();
		for (int k = 0; k < names.length; k++)
			r.field("Store" + names[k], store[k]).field(names[k], all[k]);
		return r;
	}

	private Map<String, Object> quantityRow(String item, String store) {
		int[] q = quantities(item, store);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("OnHand", q[0]);
		row.put("OnOrder", q[1]);
		row.put("Committed", q[2]);
		row.put("Available", q[3]);
		return row;
	}

	private Reply storeQuantities(BackOffice.Call c) {
		String number = c.get("ItemNumber");
		if (item(number) == null)
			return notFound("Item " + number);
		if (data.find("stores", "Number", c.get("StoreNumber")) == null)
			return notFound("Store " + c.get("StoreNumber"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(quantityRow(number, c.get("StoreNumber")));
		return Reply.success().records("Quantities", "Quantity", rows);
	}

	private Reply allStores(BackOffice.Call c) {
		String number = c.get("ItemNumber");
		if (item(number) == null)
			return notFound("Item " + number);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> s : data.table("stores")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("StoreNumber", s.get("Number"));
			row.put("StoreName", s.get("Name"));
			row.putAll(quantityRow(number, s.get("Number")));
			rows.add(row);
		}
		return Reply.success().records("Stores", "Store", rows);
	}

	private Reply price(BackOffice.Call c) {
		String number = c.get("ItemNumber");
		Map<String, String> i = item(number);
		if (i == null)
			return notFound("Item " + number);
		int[] q = quantities(number, defaultStore());
		return Reply.success().field("StoreName", data.find("stores", "Number", defaultStore()).get("Name"))
				.field("ItemDescription", i.get("Description")).field("RetailPrice", i.get("RetailPrice"))
				.field("PromoPrice", i.get("PromoPrice")).field("OnHand", q[0]).field("OnOrder", q[1])
				.field("Location1", i.get("Location1"));
	}

	/** Units, sales and gross profit month to date, last 30 days, year to date, last year and last 12 months. */
	private Reply itemSales(String number, String store) {
		if (item(number) == null)
			return notFound("Item " + number);
		if (store != null && data.find("stores", "Number", store) == null)
			return notFound("Store " + store);
		LocalDate today = today();
		LocalDate[][] periods = { { today.withDayOfMonth(1), today }, { today.minusDays(29), today },
				{ today.withDayOfYear(1), today }, { today.minusYears(1).withDayOfYear(1), today.withDayOfYear(1).minusDays(1) },
				{ today.minusYears(1).plusDays(1), today } };
		String[] names = { "MTD", "L30", "YTD", "LY", "L12" };
		Reply r = Reply.success();
		for (int p = 0; p < names.length; p++) {
			BigDecimal units = BigDecimal.ZERO, sales = BigDecimal.ZERO, cost = BigDecimal.ZERO;
			for (Map<String, String> line : lines(periods[p])) {
				if (!line.get("ItemNumber").equals(number.trim()) || (store != null && !line.get("Store").equals(store.trim())))
					continue;
				units = units.add(number(line.get("Units")));
				sales = sales.add(number(line.get("Sales")));
				cost = cost.add(number(line.get("Cost")));
			}
			r.field(names[p] + "Units", units).field(names[p] + "Sales", money(sales)).field(names[p] + "GrossProfit", money(sales.subtract(cost)));
		}
		return r;
	}

	/** True when a filter lets the value through: no values, or "true" and listed, or "false" and not listed. */
	private static boolean passes(List<String> values, String include, String value) {
		return values.isEmpty() || values.contains(value) == include.trim().equals("true");
	}

	/** The items sold in the interval, filtered by store, department and class, ranked by sales or units; at most 100. */
	private Reply top100(BackOffice.Call c) {
		Map<String, BigDecimal[]> sold = new LinkedHashMap<String, BigDecimal[]>();
		for (Map<String, String> line : lines(window(c.get("interval"), c.get("Date")))) {
			Map<String, String> i = item(line.get("ItemNumber"));
			if (!passes(c.list("Stores"), c.get("StoreIncludeOrExclude"), line.get("Store"))
					|| !passes(c.list("Departments"), c.get("DepartmentIncludeOrExclude"), i.get("Department"))
					|| !passes(c.list("Classes"), c.get("ClassIncludeOrExclude"), i.get("Class")))
				continue;
			BigDecimal[] total = sold.computeIfAbsent(i.get("ItemNumber"), k -> new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO });
			total[0] = total[0].add(number(line.get("Units")));
			total[1] = total[1].add(number(line.get("Sales")));
		}
		int rank = c.get("BySales").trim().equals("true") ? 1 : 0;
		List<String> items = new ArrayList<String>(sold.keySet());
		items.sort(Comparator.comparing((String n) -> sold.get(n)[rank]).reversed().thenComparing(n -> n));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String number : items.subList(0, Math.min(100, items.size()))) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ItemNumber", number);
			row.put("Description", item(number).get("Description"));
			row.put("Units", sold.get(number)[0]);
			row.put("Sales", money(sold.get(number)[1]));
			rows.add(row);
		}
		return Reply.success().records("Items", "Item", rows);
	}

	private Reply salesByStore(BackOffice.Call c) {
		String number = c.get("ItemNumber");
		if (item(number) == null)
			return notFound("Item " + number);
		List<Map<String, String>> lines = lines(window(c.get("interval"), c.get("Date")));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> s : data.table("stores")) {
			BigDecimal total = BigDecimal.ZERO;
			for (Map<String, String> line : lines)
				if (line.get("ItemNumber").equals(number.trim()) && line.get("Store").equals(s.get("Number")))
					total = total.add(number(line.get("Sales")));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("StoreName", s.get("Name"));
			row.put("StoreNumber", s.get("Number"));
			row.put("NetSales", money(total));
			rows.add(row);
		}
		return Reply.success().records("Stores", "Store", rows);
	}
}
