/*
 * Part of the back-office stand-in (see BackOffice): one .asmx service, its methods by name.
 * Every service but Security answers AuthenticationFailure to an empty AuthenticationID.
 */
package backoffice;

import java.util.HashMap;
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
