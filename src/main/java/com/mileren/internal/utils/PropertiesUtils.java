package com.mileren.internal.utils;

import java.util.Map;
import java.util.Properties;

public class PropertiesUtils {

	/**
	 * Copies the map into a new Properties object; null keys or values are skipped.
	 */
	public static Properties fromMap(Map<String, String> map) {
		// A null map gives an empty Properties. Null keys and values are skipped because
		// Properties, a Hashtable, rejects them.
		Properties properties = new Properties();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null)
					properties.setProperty(entry.getKey(), entry.getValue());
			}
		}
		return properties;
	}
}
