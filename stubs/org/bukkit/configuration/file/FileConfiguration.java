// Stand-in for the Bukkit API, which no registry serves: only what SayLol and JavaPlugin call,
// top-level keys only.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private boolean copyDefaults;

	public class Options {

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return new Options();
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public int getInt(String path) {
		Object value = get(path);
		// A value that is not a number gives 0 here, while Bukkit falls back to the default's
		// number.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List)
			for (Object each : (List<?>) value)
				list.add(String.valueOf(each));
		return list;
	}

	/**
	 * Reads the file, if there is one.
	 */
	public void load(File file) throws IOException {
		// A missing file is skipped here, while Bukkit's load(File) throws FileNotFoundException.
		if (file.exists())
			try (Reader reader = Files.newBufferedReader(file.toPath())) {
				Map<String, Object> map = new Yaml().load(reader);
				if (map != null)
					values.putAll(map);
			}
	}

	/**
	 * Writes the values, and with copyDefaults the defaults of the keys that have none.
	 */
	public void save(File file) throws IOException {
		if (copyDefaults)
			for (String path : defaults.keySet())
				values.putIfAbsent(path, defaults.get(path));
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = Files.newBufferedWriter(file.toPath())) {
			new Yaml(options).dump(values, writer);
		}
	}
}
