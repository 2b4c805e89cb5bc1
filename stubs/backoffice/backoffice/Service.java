/*
 * Part of the back-office stand-in (see BackOffice): one .asmx service, its methods by name.
 * Every service but Security answers AuthenticationFailure to an empty AuthenticationID.
 */
package backoffice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

abstract class Service {

	final BackOffice office;
	final Data data;
	final Map<String, Function<BackOffice.Call, Reply>> methods = new HashMap<String, Function<BackOffice.Call, Reply>>();

	Service(BackOffice office) {
		this.office = office;
		this.data = office.data;
	}

	Map<String, String> item(String number) {
		return data.find("items", "ItemNumber", number);
	}

	String defaultStore() {
		return data.find("stores", "Default", "true").get("Number");
	}

	/** The data's current date: the day of its latest sales line. */
	LocalDate today() {
		LocalDate today = LocalDate.MIN;
		for (Map<String, String> line : data.table("sales"))
			if (when(line).toLocalDate().isAfter(today))
				today = when(line).toLocalDate();
		return today;
	}

	/**
	 * The first and last day an interval covers for a date (yyyy-MM-dd): Daily and Hourly that
	 * day, Weekly the week (Sunday to Saturday) holding it, Monthly its month.
	 */
	static LocalDate[] window(String interval, String date) {
		LocalDate d = LocalDate.parse(date.trim());
		if (interval.equals("Weekly")) {
			LocalDate sunday = d.minusDays(d.getDayOfWeek().getValue() % 7);
			return new LocalDate[] { sunday, sunday.plusDays(6) };
		}
		if (interval.equals("Monthly"))
			return new LocalDate[] { d.withDayOfMonth(1), d.withDayOfMonth(d.lengthOfMonth()) };
		return new LocalDate[] { d, d };
	}

	/** The sales lines from the first to the last day, inclusive. */
	List<Map<String, String>> lines(LocalDate[] days) {
		List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
		for (Map<String, String> line : data.table("sales")) {
			LocalDate day = when(line).toLocalDate();
			if (!day.isBefore(days[0]) && !day.isAfter(days[1]))
				lines.add(line);
		}
		return lines;
	}

	static LocalDateTime when(Map<String, String> salesLine) {
		return LocalDateTime.parse(salesLine.get("DateTime").replace(' ', 'T'));
	}

	static BigDecimal number(String s) {
		return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
	}

	static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static Reply notFound(String what) {
		return Reply.of("InternalError", what + " was not found.");
	}

	boolean needsToken() {
		return true;
	}

	/** The reply, or null for a method this service doesn't have. */
	Reply answer(BackOffice.Call call) {
		Function<BackOffice.Call, Reply> method = methods.get(call.method);
		if (method == null)
			return null;
		if (needsToken() && call.get("AuthenticationID").isEmpty())
			return Reply.of("AuthenticationFailure", "No AuthenticationID was sent: the device must sign on first.");
		return method.apply(call);
	}
}
