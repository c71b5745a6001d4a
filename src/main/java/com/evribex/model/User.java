/*
 * Holds a user's ID, name parts, email address and a list of departments, and can be serialized.
 */
package com.evribex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {
	public static final long UNASSIGN_USER_ID = -999;
	private ArrayList<Department> departments;
	private String firstName;
	private String lastName;
	private String emailAddress;
	private long userID;
	
	public User(long userID) {
		// The departments list is created here, and getDepartments returns this same list, so
		// callers add to it directly.
		this.departments = new ArrayList<Department>();
		this.userID = userID;		
	}

	public long getUserID() {
		return userID;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public ArrayList<Department> getDepartments() {
		return departments;
	}
	
	public String getFullName() {
		// Unset parts print as null: with only firstName A set, this returns A null.
		return String.format("%s %s", this.firstName, this.lastName);
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	
	
	public String getEmailAddress() {
		return emailAddress;
	}
}
