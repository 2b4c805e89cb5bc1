/*
 * Part of the back-office stand-in (see BackOffice): Store.asmx, Department.asmx, Class.asmx and
 * Company.asmx, one instance per dimension: the look-up of its rows, their sales for an interval
 * and date, and a chart of them, all summed from the sales lines (a line's department and class
 * are its item's). The chart is plain bars drawn with java.awt, one for each step of the
 * interval: Hourly the hours of the day, Daily the days of the week, Weekly the weeks of the
 * month, Monthly the months of the year.
 */
package backoffice;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Sales extends Service {

	private final String dimension;
	private final String table;

	Sales(BackOffice office, String dimension, String table) {
		super(office);
		this.dimension = dimension;
		this.table = table;
		if (table != null)
			methods.put("Lookup" + Character.toUpperCase(table.charAt(0)) + table.substring(1), this::lookup);
		methods.put("SalesBy" + dimension, this::sales);
		methods.put("SalesBy" + dimension + "Chart", this::chart);
	}

	/** The number of the dimension's row a sales line counts for ("" for the company). */
	private String key(Map<String, String> line) {
		if (dimension.equals("Store"))
			return line.get("Store");
		if (dimension.equals("Company"))
			return "";
		Map<String, String> item = item(line.get("ItemNumber"));
		return item == null ? "" : item.get(dimension.equals("Class") ? "Class" : "Department");
	}

	private List<Map<String, String>> rows(BackOffice.Call c) {
		if (table == null) {
			Map<String, String> company = new LinkedHashMap<String, String>(data.table("company").get(0));
			company.put("Number", "");
			return List.of(company);
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : data.table(table))
			if (row.get("Name").toLowerCase().contains(c.get("NameMatch").trim().toLowerCase()))
				rows.add(row);
		return rows;
	}

	private Reply lookup(BackOffice.Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> row : rows(c)) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("Number", row.get("Number"));
			r.put("Name", row.get("Name"));
			rows.add(r);
		}
		return Reply.success().records("Records", "Record", rows);
	}

	private Reply sales(BackOffice.Call c) {
		List<Map<String, String>> lines = lines(window(c.get("Interval"), c.get("Date")));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> row : rows(c)) {
			BigDecimal total = BigDecimal.ZERO;
			boolean sold = false;
			for (Map<String, String> line : lines) {
				if (key(line).equals(row.get("Number"))) {
					total = total.add(number(line.get("Sales")));
					sold = true;
				}
			}
			if (!sold)
				continue;
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("Name", row.get("Name"));
			if (table != null)
				r.put("Number", row.get("Number"));
			r.put(dimension.equals("Store") ? "Sales" : "NetSales", money(total));
			rows.add(r);
		}
		return Reply.success().records("Records", "Record", rows);
	}

	private Reply chart(BackOffice.Call c) {
		String interval = c.get("Interval");
		LocalDate day = LocalDate.parse(c.get("Date").trim());
		LocalDate[] span;
		int steps;
		if (interval.equals("Daily")) {
			span = window("Weekly", c.get("Date"));
			steps = 7;
		} else if (interval.equals("Weekly")) {
			span = window("Monthly", c.get("Date"));
			steps = (span[0].getDayOfWeek().getValue() % 7 + day.lengthOfMonth() + 6) / 7;
		} else if (interval.equals("Monthly")) {
			span = new LocalDate[] { day.withDayOfYear(1), day.withDayOfYear(day.lengthOfYear()) };
			steps = 12;
		} else {
			span = window("Daily", c.get("Date"));
			steps = 24;
		}
		String number = c.get(dimension + "Number");
		double[] bars = new double[steps];
		for (Map<String, String> line : lines(span)) {
			if (!number.isEmpty() && !key(line).equals(number.trim()))
				continue;
			LocalDate d = when(line).toLocalDate();
			int step = interval.equals("Daily") ? d.getDayOfWeek().getValue() % 7
					: interval.equals("Weekly") ? (span[0].getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1) / 7
					: interval.equals("Monthly") ? d.getMonthValue() - 1 : when(line).getHour();
			bars[step] += number(line.get("Sales")).doubleValue();
		}
		return Reply.success().field("ImageAsBase64", Base64.getEncoder().encodeToString(png(bars)));
	}

	static byte[] png(double[] bars) {
		int width = 320, height = 200, slot = width / bars.length;
		double max = 0;
		for (double b : bars)
			max = Math.max(max, b);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(0x1565c0));
		for (int i = 0; i < bars.length; i++) {
			int h = max > 0 ? (int) Math.round(bars[i] / max * (height - 20)) : 0;
			g.fillRect(i * slot + 2, height - 10 - h, Math.max(slot - 4, 1), h);
		}
		g.setColor(Color.BLACK);
		g.drawLine(0, height - 10, width, height - 10);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
