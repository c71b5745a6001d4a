/*
 * Builds a workflow handoff record from the attributes of one XML element and keeps it in public
 * fields: dates, assignees and their initials, a name and a rejected flag.
 */
package com.evribex.model;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class WFHistory_Handoff implements Serializable{
	public static String Handoff_ATTR_ASSIGNEDDATE = "AssignedDate";
	public static String Handoff_ATTR_SUBMITTEDDATE = "SubmittedDate";
	public static String Handoff_ATTR_ASSIGNEDTO = "AssignedTo";
	public static String Handoff_ATTR_ASSIGNEDTOINITIALS = "AssignedToInitials";
	public static String Handoff_ATTR_ASSIGNEDFROM = "AssignedFrom";
	public static String Handoff_ATTR_ASSIGNEDFROMINITIALS = "AssignedFromInitials";
	public static String Handoff_ATTR_NAME = "Name";
	public static String Handoff_ATTR_REJECTED = "Rejected";
	public static String Handoff_ATTR_ID = "id";
	
	public int _id;
	public long _assignedDate;
	public long _submittedDate;
	public String _assignedTo;
	public String _assignedFrom;
	public String _name;
	public String _assignedToInitials;
	public String _assignedFromInitials;
	public boolean _rejected;
	
	/**
	 * Attributes are matched by exact local name, and unknown names are ignored. Empty values are
	 * skipped, so their fields keep the defaults set above: 0 for id and dates, blank text, and
	 * false for rejected.
	 */
	public static WFHistory_Handoff createSubmissionFromXML(Attributes attr) {
		long aDDate = 0;
		long sDDate = 0;
		String aToName = "";
		String aFromName = "";
		String name = "";
		String aFromObscuredName = "";
		String aToObscuredName = "";
		boolean rejected = false;
		int id = 0;
		
		for (int i = 0; i < attr.getLength(); i++) {
			String atrribute = attr.getLocalName(i);
			String value = attr.getValue(i);
			if (value == null || value.length() == 0)
				continue;
			
			if (atrribute.equals(Handoff_ATTR_ID)) {
				// id and both dates are trimmed and parsed as numbers. Text that is not a number
				// throws NumberFormatException out of this method; id must fit an int, such as 42,
				// and the dates a long.
				id = Integer.valueOf(value.trim());
			} else
			if (atrribute.equals(Handoff_ATTR_ASSIGNEDDATE)) {
				aDDate = Long.valueOf(value.trim());
				continue;
			} else
			if (atrribute.equals(Handoff_ATTR_SUBMITTEDDATE)) {
				sDDate = Long.valueOf(value.trim());
				continue;
			}
			else if (atrribute.equals(Handoff_ATTR_ASSIGNEDFROM))
				aFromName = value.trim();
			else if (atrribute.equals(Handoff_ATTR_ASSIGNEDTO))
				aToName = value.trim();
			else if (atrribute.equals(Handoff_ATTR_NAME))
				name = value.trim();
			else if (atrribute.equals(Handoff_ATTR_ASSIGNEDFROMINITIALS))
				aFromObscuredName = value.trim();
			else if (atrribute.equals(Handoff_ATTR_ASSIGNEDTOINITIALS))
				aToObscuredName = value.trim();
			else if (atrribute.equals(Handoff_ATTR_REJECTED))
				rejected = value.trim().equalsIgnoreCase("true");
		}
		
		// The constructor is private, so this method is the only way to build a handoff; rejected
		// is true only when the trimmed value equals true ignoring case.
		WFHistory_Handoff sub = new WFHistory_Handoff(id, aDDate, sDDate, aToName, aFromName, name, aToObscuredName, aFromObscuredName, rejected);
		return sub;
	}
	
	private WFHistory_Handoff(int id, long aDDate, long sDDate, String aToName, String aFromName, String name, String aToInitials, String aFromInitials, boolean rejected) {
		_id = id;
		_assignedDate = aDDate;
		_submittedDate = sDDate;
		_assignedTo = aToName;
		_assignedFrom = aFromName;
		_name = name;
		_assignedToInitials = aToInitials;
		_assignedFromInitials = aFromInitials;
		_rejected = rejected;
	}
	
}
