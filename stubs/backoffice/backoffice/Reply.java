/*
 * Part of the back-office stand-in (see BackOffice): the inside of a <Method>Result, in the shape
 * the app's WebServiceResponse reads: leaf fields first, then containers of records.
 */
package backoffice;

import java.util.List;
import java.util.Map;

class Reply {

	private final StringBuilder xml = new StringBuilder();

	static Reply of(String code, String message) {
		return new Reply().field("ResponseCode", code).field("ResponseMessage", message);
	}

	static Reply success() {
		return of("Success", "");
	}

	Reply field(String name, Object value) {
		xml.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
		return this;
	}

	Reply records(String container, String record, List<? extends Map<String, ?>> rows) {
		xml.append('<').append(container).append('>');
		for (Map<String, ?> row : rows) {
			xml.append('<').append(record).append('>');
			for (Map.Entry<String, ?> e : row.entrySet())
				field(e.getKey(), e.getValue());
			xml.append("</").append(record).append('>');
		}
		xml.append("</").append(container).append('>');
		return this;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public String toString() {
		return xml.toString();
	}
}
