/*
 * A workflow submission record whose identity is its guid alone: equals, hashCode and compareTo
 * use only the guid, so records with the same guid but different fields count as the same in sets,
 * maps and sorting. The nested Builder, shared through the static builder field, writes a record
 * as one Sub element and reads one back from the first Sub element in a document. Optional fields
 * are written only when non-null and read back as null when absent, so their null state survives a
 * round trip.
 */
package com.evribex.model;

import com.evribex.xml.XMLBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class WorkFlowSubmission implements Comparable<WorkFlowSubmission>, Serializable {
	private static final long serialVersionUID = -6558436950993297012L;
	public static Builder builder = new Builder();
	public long workflow_id = 0;
	public long handoff_id;
	public String name = null;
	public Boolean isRejected = null;
	public String fileName = null;
	public String workFlowRejector = null;
	public String workFlowRejectionNote = null;
	public String lastWorkFlowUser = null;
	public final String guid;
	
	public WorkFlowSubmission(String guid) {
		// A null or empty guid becomes "", so equality and hashing never see null, and all such
		// records are equal to each other.
		this.guid = (guid == null || guid.length() <= 0) ? "" : guid;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WorkFlowSubmission)) return false;
		WorkFlowSubmission other = (WorkFlowSubmission)o;
		return this.guid.equals(other.guid);
	}
	
	@Override
	public int hashCode() {
		return this.guid.hashCode();
	}
	
	@Override
	public int compareTo(WorkFlowSubmission sub) {
		return this.guid.compareTo(sub.guid);
	}
	
	@Override
	public String toString() {
		// Locale.US keeps the numbers in ASCII digits whatever the device locale.
		return String.format(Locale.US,
				"Guid: %s wID: %d, hID: %d name: %s\nrej: %b file: %s note: %s",
				guid, workflow_id, handoff_id, name, isRejected, fileName, workFlowRejectionNote);
	}
	
	public static class Builder implements XMLBuilder<WorkFlowSubmission> {
		Builder() {}
		
		@Override
		public void toXML(OutputStream stream, WorkFlowSubmission sub) {
			try {
				XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
				// No startDocument call is made, so no XML declaration is written. The two IDs are
				// always written, while each optional attribute below appears only when its field
				// is non-null.
				serializer.setOutput(stream, "utf8");
				serializer.startTag("", "Sub")
					.attribute("", "guid", sub.guid)
					.attribute("", "workflow_id", Long.toString(sub.workflow_id))
					.attribute("", "handoff_id", Long.toString(sub.handoff_id));
				
				if (sub.name != null) {
					serializer.attribute("", "name", sub.name);
				}
				
				if (sub.fileName != null) {
					serializer.attribute("", "fileName", sub.fileName);
				}
				
				if (sub.workFlowRejector != null) {
					serializer.attribute("", "workFlowRejector", sub.workFlowRejector);
				}
				
				if (sub.workFlowRejectionNote != null) {
					serializer.attribute("", "workFlowRejectionNote", sub.workFlowRejectionNote);
				}
				
				if (sub.lastWorkFlowUser != null) {
					serializer.attribute("", "lastWorkFlowUser", sub.lastWorkFlowUser);
				}
				
				if (sub.isRejected != null) {
					serializer.attribute("", "isRejected", sub.isRejected.toString());
				}
				serializer.flush();
				// endDocument closes the still-open Sub tag; the errors below are only printed,
				// not rethrown.
				serializer.endDocument();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public WorkFlowSubmission fromXML(Reader reader) {
			WorkFlowSubmission sub = null;
			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(reader);
				int type = parser.getEventType();
				// Walks events until the first Sub start tag and returns the record built there;
				// other elements are skipped. If no Sub is found or parsing fails, the method
				// returns null.
				while(type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("Sub")) {
							String guid = parser.getAttributeValue("", "guid");
							// A missing or non-numeric ID attribute makes parseLong throw
							// NumberFormatException, which is not caught here and reaches the
							// caller.
							long wfid = Long.parseLong(parser.getAttributeValue("", "workflow_id"));
							long hid = Long.parseLong(parser.getAttributeValue("", "handoff_id"));
							String name = parser.getAttributeValue("", "name");
							String fileName = parser.getAttributeValue("", "fileName");
							String workFlowRejector = parser.getAttributeValue("", "workFlowRejector");
							String workFlowRejectionNote = parser.getAttributeValue("", "workFlowRejectionNote");
							String lastWorkFlowUser = parser.getAttributeValue("", "lastWorkFlowUser");
							
							String isRejectedLiteral = parser.getAttributeValue("", "isRejected");
							// An absent attribute stays null; a present value is true only for
							// "true" in any letter case, so "yes" gives false.
							Boolean isRejected = (isRejectedLiteral == null) ? null
									: Boolean.parseBoolean(isRejectedLiteral);
							sub = new WorkFlowSubmission(guid);
							sub.workflow_id = wfid;
							sub.handoff_id = hid;
							sub.name = name;
							sub.isRejected = isRejected;
							sub.workFlowRejector = workFlowRejector;
							sub.fileName = fileName;
							sub.workFlowRejectionNote = workFlowRejectionNote;
							sub.lastWorkFlowUser = lastWorkFlowUser;
							return sub;
						}
						break;
					default:
					}
					type = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return sub;
		}
	}
}
