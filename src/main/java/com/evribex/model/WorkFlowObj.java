/*
 * Holds one workflow's IDs, version and initial state, together with the handoff file IDs and
 * submission GUIDs attached to it, and converts it to and from XML. The shared static builder
 * writes a WorkFlowObj element whose attributes carry the scalar fields and whose HandOffID and
 * Sub children carry the two lists. fromXML finds the first WorkFlowObj element and reads the same
 * shape back, and removeSub edits subFiles in place.
 */
package com.evribex.model;

import com.evribex.utils.Logger;
import com.evribex.xml.XMLBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class WorkFlowObj implements Serializable{    

		private final static String TAG = WorkFlowObj.class.getSimpleName();
	   
	public final long workflowID;
	public final long form_id;
	public long version;
	public String initialState;
	private static final long serialVersionUID = 4482911743139790703L;
	 
	/**
	 * The list references are final but their contents change: parseWorkFlowTag fills both lists,
	 * and removeSub removes from subFiles.
	 */
	public final ArrayList<Long> handoffFiles = new ArrayList<Long>();
	public final ArrayList<String> subFiles = new ArrayList<String>();
	 
	public WorkFlowObj(long workflowID, long form_id, long version, String initialState) {
		this.workflowID = workflowID;
		this.form_id = form_id;
		this.version = version;
		this.initialState = initialState;
	}
	  
	/**
	 * Removes only the first matching GUID, going through the iterator, which is how ArrayList
	 * allows removal while iterating. From [a, b, a], removeSub(a) leaves [b, a]; a GUID not in
	 * the list changes nothing.
	 */
	public void removeSub(String subGuid) {
		 
		Iterator<String> iter = subFiles.iterator();
		 
		while (iter.hasNext()) {
			String tmpSubGuid = iter.next();
			
			if (tmpSubGuid.equals(subGuid)) {
				iter.remove();
				break;
			}
		}
	}

	/**
	 * Shared instance; Builder's constructor is package-private, so code in other packages uses
	 * this field.
	 */
	public static Builder builder = new Builder(); 
	
	public static class Builder implements XMLBuilder<WorkFlowObj> {

		Builder() {}				// package-private constructor
		 
		public void toXML(OutputStream os, WorkFlowObj item) { 
			 
			try {
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				
				XmlSerializer serializer = factory.newSerializer();
				
				serializer.setOutput(os, "utf8");
				
				serializer
					.startTag("", "WorkFlowObj")
					.attribute("", "workflowID", Long.toString(		item.workflowID)
					).attribute("",  "form_id", Long.toString(		item.form_id)
					).attribute("", "version", Long.toString(		item.version)
					);
				
				// When initialState is null the attribute is left out, and reading it back gives a
				// null state again through getAttributeValue.
				if (item.initialState != null) { 
					serializer.attribute("", "initialState", 	item.initialState);
				}
				
				for (Long handoffFileID : item.handoffFiles) {
					
					serializer.startTag("", 	"HandOffID")
					.attribute("", 		"id", 	handoffFileID.toString()
					).endTag("", 		"HandOffID")
					;
				}
					
				for (String subGuid : item.subFiles) {
					
					serializer.startTag("", "Sub")
					.attribute("", 	"guid", 	subGuid
					).endTag("", 	"Sub");	
				}
				
				serializer.flush();
				
				// XmlSerializer.endDocument closes any tags still open, which is what closes the
				// WorkFlowObj element here. An error is only logged, and leaves os with whatever
				// was written before it.
				serializer.endDocument();
				
			} catch (XmlPullParserException e) {
				
				Logger.logAndPrintStackTrace(e, TAG);
				
			} catch (IllegalArgumentException e) {
				
				Logger.logAndPrintStackTrace(e, TAG);
				
			} catch (IllegalStateException e) {
				
				Logger.logAndPrintStackTrace(e, TAG);
				
			} catch (IOException e) {
				
				Logger.logAndPrintStackTrace(e, TAG);
			}
		}
	
		public WorkFlowObj fromXML(Reader str) {
			
			// Stays null if no WorkFlowObj element is found or if parsing fails.
			WorkFlowObj result = null;
			
			try {
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(str);

				int eventType = xpp.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					
					if(eventType == XmlPullParser.START_TAG) {
						
						String tag_name = xpp.getName();
						
						if (tag_name.equals("WorkFlowObj")) {
						
							// Parsing stops at the first WorkFlowObj element; any later ones are
							// ignored.
							result = parseWorkFlowTag(xpp);
							
							break;
						}
					}

					eventType = xpp.next();
				}
				
			} catch (XmlPullParserException e) {
				
				Logger.logAndPrintStackTrace(e, TAG);
				
			} catch (IOException e) {
				
				Logger.logAndPrintStackTrace(e, TAG);
			}
			
			return result;
		}
		 
		private WorkFlowObj parseWorkFlowTag(XmlPullParser xpp) throws XmlPullParserException, IOException {
			 
			// workflowID, form_id and version are required: a missing one hands null to
			// Long.parseLong, and the resulting NumberFormatException is not among the exceptions
			// fromXML catches.
			long workflowID = Long.parseLong(	xpp.getAttributeValue("", "workflowID"));
			long formID = Long.parseLong(		xpp.getAttributeValue("", "form_id")); 
			long version = Long.parseLong(		xpp.getAttributeValue("", "version")); 
			String state = xpp.getAttributeValue("", "initialState");
			 
			WorkFlowObj rtn = new WorkFlowObj(workflowID, formID, version, state);
			 
			int eventType = xpp.getEventType();
			 
			// The loop runs to the end of the document rather than to the WorkFlowObj end tag, so
			// HandOffID and Sub elements anywhere after the opening tag are added. It starts on
			// the WorkFlowObj start tag itself, which matches neither name.
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if(eventType == XmlPullParser.START_TAG) {

					String tag_name = xpp.getName();

					if (tag_name.equals("HandOffID")) {

						long idFile = Long.parseLong(xpp.getAttributeValue("", "id"));
						 
						rtn.handoffFiles.add(idFile);
					}
					else if (tag_name.equals("Sub")) {
						 
						String subGuid = xpp.getAttributeValue("", "guid");
						 
						rtn.subFiles.add(subGuid);
					}
				}
				 
				eventType = xpp.next();
			}
			 
			return rtn;
		}
	};
}
