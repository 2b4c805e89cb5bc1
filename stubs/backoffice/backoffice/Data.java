/*
 * Part of the back-office stand-in (see BackOffice): its data, the comma-separated tables in
 * stubs/backoffice/data (lines starting with # are comments; the first other line names the
 * columns), loaded at start and kept in memory.
 */
package backoffice;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Data {

	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();

	Data(Path dir) throws IOException {
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.csv")) {
			for (Path f : files) {
				List<String> lines = Files.readAllLines(f);
				lines.removeIf(line -> line.startsWith("#"));
				String[] columns = lines.get(0).split(",");
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (String line : lines.subList(1, lines.size())) {
					if (line.isBlank())
						continue;
					String[] values = line.split(",", -1);
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int i = 0; i < columns.length; i++)
						row.put(columns[i], i < values.length ? values[i].trim() : "");
					rows.add(row);
				}
				String name = f.getFileName().toString();
				tables.put(name.substring(0, name.length() - 4), rows);
			}
		}
	}

	List<Map<String, String>> table(String name) {
		return tables.get(name);
	}

	/** The rows whose column holds the value, in table order. */
	List<Map<String, String>> where(String table, String column, String value) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table))
			if (row.get(column).equals(value.trim()))
				rows.add(row);
		return rows;
	}

	/** The first row whose column holds the value, or null. */
	Map<String, String> find(String table, String column, String value) {
		List<Map<String, String>> rows = where(table, column, value);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
