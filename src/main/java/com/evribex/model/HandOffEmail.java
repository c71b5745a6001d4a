/*
 * Holds one hand-off email recipient record and round-trips it through a single HandOffEmail XML
 * element. The public constructor takes a new emailID from the FileBasedDB singleton. fromXML
 * instead uses the private constructor, so the stored emailID survives a round trip. The shared
 * builder writes every ID as an attribute and adds displayName and emailAddr only when they are
 * non-null, so those two come back as null when they were absent.
 */
package com.evribex.model;

import com.evribex.utils.FileBasedDB;
import com.evribex.utils.Logger;
import com.evribex.xml.XMLBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HandOffEmail implements Serializable{
	
	private static final long serialVersionUID = -7399668856561881639L;
	final private static String TAG = "HandOffEmail";
	
	/**
	 * Shared builder that keeps no state: each toXML or fromXML call creates its own serializer or
	 * parser.
	 */
	public static HandOffEmail.Builder builder = new HandOffEmail.Builder();
	 
	public final long emailID;
	public final long handOffID;
	public final long workFlowID;
	
	public long entryID = -1;
	public long userID = -1;
	public String displayName = null;
	public String emailAddr = null;

	
	/**
	 * Used by fromXML so the emailID read from XML is kept rather than newly allocated;
	 * displayName is trimmed as in the public constructor, e.g. " Ann " becomes "Ann".
	 */
	private HandOffEmail(long emailID, long handOffID,  long workFlowID, long entryID, long userID, String displayName, String emailAddr){
		this.emailID = emailID;
		this.handOffID = handOffID;
		this.workFlowID = workFlowID;
		this.entryID = entryID;
		
		this.displayName = displayName!=null?displayName.trim():null;
		this.emailAddr = emailAddr;
		this.userID = userID;
	}
	
	/**
	 * The emailID comes from the FileBasedDB singleton, never from the caller.
	 */
	public HandOffEmail(long handOffID, long workFlowID, long entryID, long userID, String displayName, String emailAddr){
		this.emailID = FileBasedDB.getDB().getEmailID();
		this.handOffID = handOffID;
		this.workFlowID = workFlowID;
		this.entryID = entryID;
		
		this.displayName = displayName!=null?displayName.trim():null;
		this.emailAddr = emailAddr;
		this.userID = userID;
	}
	
	/**
	 * Copies every field as it is, including emailID, without trimming again or drawing a new ID.
	 */
	public HandOffEmail(HandOffEmail emailObj){
		this.emailID = emailObj.emailID;
		this.handOffID = emailObj.handOffID;
		this.workFlowID = emailObj.workFlowID;
		this.entryID = emailObj.entryID;
		this.userID = emailObj.userID;
		this.displayName = emailObj.displayName;
		this.emailAddr = emailObj.emailAddr;
	}
	
	/**
	 * Gives the bare address, or "" when none is set, so a record without one never prints "null".
	 */
	public String toString(){
		return emailAddr!=null?emailAddr:"";
	}
	
    public static class Builder implements XMLBuilder<HandOffEmail>{
		
		Builder(){
			
		}
		
		public void toXML(OutputStream stream, HandOffEmail obj) {
			try {
				XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();				
				serializer.setOutput(stream, "utf8");

				serializer.startTag("", "HandOffEmail")
							.attribute("", "emailID",  Long.toString(obj.emailID))
				          .attribute("", "handOffID",  Long.toString(obj.handOffID))
				          .attribute("", "workFlowID",  Long.toString(obj.workFlowID))
				          
				          .attribute("", "entryID", Long.toString(obj.entryID))
				          .attribute("", "userID", Long.toString(obj.userID));
				// When null, the attribute is left out, and getAttributeValue in fromXML then
				// returns null for it, restoring the same state.
				if(obj.displayName!=null) serializer.attribute("", "displayName", obj.displayName);
				if(obj.emailAddr!=null) serializer.attribute("", "emailAddr", obj.emailAddr);
				
				serializer.endTag("", "HandOffEmail");
				
				// Serializer and stream failures are only logged, so the caller gets no signal and
				// the stream may hold a partial element.
				serializer.flush();
				serializer.endDocument();
			}
			catch (XmlPullParserException e){
				Logger.logAndPrintStackTrace(e, TAG);       	
			}
			catch (IllegalArgumentException e) {		
				Logger.logAndPrintStackTrace(e, TAG);
			}
			catch (IllegalStateException e) {
				Logger.logAndPrintStackTrace(e, TAG);      	
			}
			catch (IOException e) {
				Logger.logAndPrintStackTrace(e, TAG);      	
			}
		}

		/**
		 * Builds the record from the first HandOffEmail start tag and returns null when there is
		 * none or the parser throws. The five ID attributes are required: a missing one reaches
		 * Long.parseLong as null, and the NumberFormatException that follows is not caught here.
		 */
		public HandOffEmail fromXML(Reader reader) {
			HandOffEmail newEmailObj = null;     
			try {      
				XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
				xpp.setInput(reader);
				
				int eventType = xpp.getEventType();
				
				//start the document
				while (eventType != XmlPullParser.END_DOCUMENT){
					
					if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("HandOffEmail")){
						
						final long emailID = Long.parseLong( xpp.getAttributeValue("", "emailID") );
						final long handOffID = Long.parseLong( xpp.getAttributeValue("", "handOffID") );
						final long workFlowID = Long.parseLong( xpp.getAttributeValue("", "workFlowID") );
						final long entryID = Long.parseLong( xpp.getAttributeValue("", "entryID") );
						final long userID = Long.parseLong( xpp.getAttributeValue("", "userID") );
						
						final String displayName = xpp.getAttributeValue("", "displayName");
						final String emailAddr = xpp.getAttributeValue("", "emailAddr");

						return new HandOffEmail(emailID, handOffID, workFlowID, entryID, userID, displayName, emailAddr);
					}
					
					eventType = xpp.next(); //go to the next tag
				}
				
			}
			catch (XmlPullParserException e){
				Logger.logAndPrintStackTrace(e, TAG);
			}
			catch (IOException e){
				Logger.logAndPrintStackTrace(e, TAG);
			}    	
			
			return newEmailObj;
			
		}
	}
	
}
