/*
 * Part of the back-office stand-in (see BackOffice): User.asmx, the pending overrides, alerts,
 * report tasks and user accounts, from the overrides, alerts, tasks and users tables. Deciding
 * an override or dismissing an alert removes it, unlocking a user clears its lock, and a report
 * request is recorded; each change is kept in memory for the run and logged.
 */
package backoffice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class User extends Service {

	final List<String> reportRequests = new ArrayList<String>();

	User(BackOffice office) {
		super(office);
		methods.put("GetPendingOverrides", c -> Reply.success().records("Overrides", "Override", data.table("overrides")));
		methods.put("OverrideTransactionS", this::decide);
		methods.put("GetAlerts", this::alerts);
		methods.put("GetAlertDetail", this::alertDetail);
		methods.put("RemoveAlert", this::removeAlert);
		methods.put("GetTasks", c -> Reply.success().records("Tasks", "Task", data.table("tasks")));
		methods.put("RunTask", this::runTask);
		methods.put("UnlockUser", this::unlock);
	}

	private Reply decide(BackOffice.Call c) {
		for (Map<String, String> o : data.table("overrides")) {
			if (o.get("Terminal").equals(c.get("Terminal").trim()) && o.get("Store").equals(c.get("Store").trim())
					&& o.get("CustomerNumber").equals(c.get("CustomerNumber").trim())) {
				data.table("overrides").remove(o);
				office.log("override " + o.get("TransactionNumber") + " at store " + o.get("Store") + " terminal " + o.get("Terminal")
						+ (c.get("Approve").trim().equals("true") ? " approved" : " denied"));
				return Reply.success();
			}
		}
		return notFound("A pending override for terminal " + c.get("Terminal") + ", store " + c.get("Store") + ", customer "
				+ c.get("CustomerNumber"));
	}

	private Reply alerts(BackOffice.Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> a : data.table("alerts")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ControlNumber", a.get("ControlNumber"));
			row.put("AlertMessage", a.get("AlertMessage"));
			row.put("AlertTime", a.get("AlertTime"));
			rows.add(row);
		}
		return Reply.success().records("Alerts", "Alert", rows);
	}

	private Reply alertDetail(BackOffice.Call c) {
		Map<String, String> a = data.find("alerts", "ControlNumber", c.get("ControlNumber"));
		if (a == null)
			return notFound("Alert " + c.get("ControlNumber"));
		Map<String, String> item = item(a.get("ItemNumber"));
		Reply r = Reply.success();
		for (String f : new String[] { "AlertTime", "AlertMessage", "Note", "ItemNumber", "StoreNumber", "DepartmentNumber" })
			r.field(f, a.get(f));
		return r.field("ItemDescription", item == null ? "" : item.get("Description"));
	}

	private Reply removeAlert(BackOffice.Call c) {
		Map<String, String> a = data.find("alerts", "ControlNumber", c.get("ControlNumber"));
		if (a == null)
			return notFound("Alert " + c.get("ControlNumber"));
		data.table("alerts").remove(a);
		office.log("alert " + a.get("ControlNumber") + " dismissed");
		return Reply.success();
	}

	private Reply runTask(BackOffice.Call c) {
		Map<String, String> t = data.find("tasks", "Guid", c.get("Guid"));
		if (t == null)
			return notFound("Report task " + c.get("Guid"));
		String request = t.get("Name") + " to " + c.get("EmailAddress");
		reportRequests.add(request);
		office.log("report requested: " + request);
		return Reply.success();
	}

	private Reply unlock(BackOffice.Call c) {
		Map<String, String> u = data.find("users", "User", c.get("User"));
		if (u == null)
			return notFound("User " + c.get("User").trim());
		u.put("Locked", "false");
		u.put("RequirePasswordChange", c.get("RequirePasswordChange").trim());
		office.log("user " + u.get("User") + " unlocked, password change required: " + u.get("RequirePasswordChange"));
		return Reply.success();
	}
}
