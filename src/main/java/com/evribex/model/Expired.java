/*
 * Reads expiry flags, an admin name and feature descriptions from SAX attributes into one object.
 * createExpiredFromXML builds it and createFeatureDescriptionFromXML can then be called for each
 * further element, both going through processAttributes, so descriptions accumulate while any
 * recognised flag on a later element overwrites the earlier value.
 */
package com.evribex.model;

import java.io.Serializable;
import java.util.Vector;

import org.xml.sax.Attributes;

public class Expired implements Serializable {
	private static final String EXPIRED_ATTR_LOSING_FEATURES = "LosingFeatures";


	private static final String EXPIRED_ATTR_LOSING_USERS = "LosingUsers";


	private static final String EXPIRED_ATTR_IS_ADMIN = "IsAdmin";


	private static final String EXPIRED_ATTR_ADMINNAME = "AdminName";


	private static final String EXPIRED_ATTR_FEATURE_DESC = "Description";


	private boolean isLosingFeatures;

	private boolean isLosingUsers;
	private boolean isAdmin;
	private String adminName;
	private Vector<String> expiredFeatureDescriptions = new Vector<String>();

	public static Expired createExpiredFromXML(Attributes attr) {
		Expired expired = new Expired();
		expired.processAttributes(attr);
		return expired;
	}

	private void processAttributes(Attributes attr) {
		for (int i = 0; i < attr.getLength(); i++) {

			String name = attr.getLocalName(i);
			String val = attr.getValue(i);
			// Flags treat any nonzero integer as true, so "2" gives true and "0" false; a
			// non-numeric value throws NumberFormatException.
			if (name.equals(EXPIRED_ATTR_LOSING_FEATURES)) {
				isLosingFeatures = Integer.parseInt(val) == 0 ? false : true;
			}
			else if (name.equals(EXPIRED_ATTR_LOSING_USERS)) {
				isLosingUsers = Integer.parseInt(val) == 0 ? false : true;
			}
			else if (name.equals(EXPIRED_ATTR_IS_ADMIN)) {
				isAdmin = Integer.parseInt(val) == 0 ? false : true;
			}
			else if (name.equals(EXPIRED_ATTR_ADMINNAME)) {
				adminName = val;
			}
			else if (name.equals(EXPIRED_ATTR_FEATURE_DESC)) {
				// Descriptions are appended in call order and duplicates are kept.
				expiredFeatureDescriptions.add(val);
			}

		}
	}
	
	public void createFeatureDescriptionFromXML(Attributes attr) {
		processAttributes(attr);
	}

	public boolean isLosingFeatures() {
		return isLosingFeatures;
	}

	public boolean isLosingUsers() {
		return isLosingUsers;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public String getAdminName() {
		return adminName;
	}

	/**
	 * Returns the live vector, so changes by the caller show up in this object.
	 */
	public Vector<String> getExpiredFeatureDescriptions() {
		return expiredFeatureDescriptions;
	}
}
