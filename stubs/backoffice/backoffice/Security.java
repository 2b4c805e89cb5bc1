/*
 * Part of the back-office stand-in (see BackOffice): Security.asmx, the device licence server.
 * The stand-in always refuses: Authenticate answers DeviceUnknown and never issues an
 * AuthenticationID; RequestAuthentication records the request and answers Success, meaning
 * only that the request was received.
 */
package backoffice;

import java.util.ArrayList;
import java.util.List;

class Security extends Service {

	final List<String> requests = new ArrayList<String>();

	Security(BackOffice office) {
		super(office);
		methods.put("Authenticate", c -> Reply.of("DeviceUnknown",
				"Device " + c.get("DeviceID") + " is not licensed for customer " + c.get("CustomerNumber") + "."));
		methods.put("RequestAuthentication", this::request);
	}

	@Override
	boolean needsToken() {
		return false;
	}

	private Reply request(BackOffice.Call c) {
		String request = "customer " + c.get("CustomerNumber") + ", device " + c.get("DeviceID") + " (" + c.get("DeviceType")
				+ "), user " + c.get("LoginUser") + ", store " + c.get("Store") + ", " + c.get("FirstName") + " "
				+ c.get("LastName") + ", phone " + c.get("Phone");
		requests.add(request);
		office.log("licence request received: " + request);
		return Reply.success();
	}
}
