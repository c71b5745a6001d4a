/*
 * Holds a department's id and name, read from an XML element's attributes by createFromXML.
 */
package com.evribex.model;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class Department implements Serializable {

	private static final String ATTRIBUTE_NAME = "Name";
	private static final String ATTRIBUTE_ID = "ID";

	public Department() {

	}

	public Department(String id, String name) {
		_id = id;
		_name = name;
	}

	public String _id;
	public String _name;

	/**
	 * Only ID and Name are read, matched case-sensitively; empty values are stored as given, and a
	 * missing attribute leaves its field null.
	 */
	public static Department createFromXML(Attributes attrs) {

		Department dept = new Department();

		// process the attributes, if any
		int size = attrs.getLength();
		for (int i = 0; i < size; i++) {
			String name = attrs.getLocalName(i);
			String value = attrs.getValue(i);

			if (name.equals(ATTRIBUTE_ID)) {
				dept._id = value;
				continue;
			}

			if (name.equals(ATTRIBUTE_NAME)) {
				dept._name = value;
				continue;
			}

		}

		return dept;
	}
}
