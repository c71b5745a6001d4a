package com.evribex.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A named set of string properties. The map starts empty and is returned directly, so callers fill
 * it in place.
 */
public class ResponseExtra implements Serializable {
	private HashMap<String,String> properties;
	private String name;

	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            name of the extra object
	 */
	public ResponseExtra(String name) {
		this.name = name;

		properties = new HashMap<String, String>();

	}

	/**
	 * @return the map of properties for this extra.
	 */
	public HashMap<String, String> getProperties() {
		return properties;
	}
}
