/*
 * Describes one workflow hand-off step: its sheet, position, resuming user, flags, start indexes
 * and a list of email IDs. The step round-trips through XML. The static builder writes the scalar
 * fields as attributes of a HandOffObj element and adds one Email child per emailFiles entry.
 * fromXML finds the first HandOffObj start tag and passes the parser to parseHandOff, which reads
 * those attributes and then collects the Email ids. emailFiles is final but mutable, so callers
 * fill it directly before serializing.
 */
package com.evribex.model;

import com.evribex.utils.Logger;
import com.evribex.xml.XMLBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HandOffObj implements Serializable{
	
	private static final long serialVersionUID = -1004244350941735539L;
	final private static String TAG = "HandOffObj";
	
	public static HandOffObj.Builder builder = new HandOffObj.Builder();
	 
	public final long handOffID;
	public final long workFlowID;
	
	public long sheet_id = -1;
	public boolean edit_existing = false;
	public boolean can_reject = false;
	public long sheet_user_resumes_after = -1;
	public String state_name = null;
	public int position;
	public int section_start_index = 0;
	public int sheet_start_index = 0;
	//information about the email recipients
	public final ArrayList<Long> emailFiles = new ArrayList<Long>();
	
	
	/**
	 * user_id is stored as sheet_user_resumes_after; the two start indexes are not parameters and
	 * stay 0 unless set afterwards, as parseHandOff does.
	 */
	public HandOffObj(long handOffID, long workFlowID, long sheet_id, int position, boolean edit_existing, boolean can_reject, long user_id, String state_name){
		this.handOffID = handOffID;
		this.workFlowID = workFlowID;
		this.sheet_id = sheet_id;
		this.position = position;
		this.edit_existing = edit_existing;
		this.can_reject = can_reject;
		this.sheet_user_resumes_after = user_id;
		this.state_name = state_name;
	}

	
	public static class Builder implements XMLBuilder<HandOffObj>{

		Builder(){
			
		}

		public void toXML(OutputStream stream, HandOffObj obj) {
			 try {
				XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();				
				serializer.setOutput(stream, "utf8");
				
				// The sheet_user_resumes_after field goes out under the name
				// sheet_user_resumes_at, and parseHandOff reads that same name, so both must
				// change together.
				serializer.startTag("", "HandOffObj")	  
				          .attribute("", "handOffID", Long.toString(obj.handOffID) )
						  .attribute("", "workFlowID", Long.toString(obj.workFlowID) )
						  .attribute("", "sheet_id",  Long.toString(obj.sheet_id))
				          .attribute("", "sheet_user_resumes_at",  Long.toString(obj.sheet_user_resumes_after))
						  .attribute("", "position",  Integer.toString(obj.position) )
						  .attribute("", "section_start_index", Integer.toString(obj.section_start_index))
				          .attribute("", "sheet_start_index", Integer.toString(obj.sheet_start_index))
						  .attribute("", "edit_existing", Boolean.toString(obj.edit_existing) )
				          .attribute("", "can_reject", Boolean.toString(obj.can_reject) );
				// state_name is the only optional attribute: it is skipped when null and parsed
				// back as null.
				if(obj.state_name!=null) serializer.attribute("", "state_name", obj.state_name);
						  
				// Each ID becomes an empty Email element with an id attribute, e.g. IDs 5 and 9
				// give two Email children in list order.
				for(Long emailID:obj.emailFiles){
					serializer.startTag("", "Email")
							  .attribute("", "id", emailID.toString() )
							  .endTag("", "Email");
							  
					
				}							
				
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
		 * Returns null when no HandOffObj start tag is found or the parser throws; a malformed
		 * number attribute throws NumberFormatException, which is not caught here.
		 */
		public HandOffObj fromXML(Reader reader) {
			HandOffObj newHandoffObj = null;     
			try {      
				XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
				xpp.setInput(reader);
				
				int eventType = xpp.getEventType();
				
				//start the document
				while (eventType != XmlPullParser.END_DOCUMENT){
					
					if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("HandOffObj")){
						return parseHandOff(xpp);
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
			
			return newHandoffObj;
			
		}
		
		/**
		 * Must be called while the parser is on the HandOffObj start tag, since it reads
		 * attributes before advancing. The numeric attributes are required, while a missing
		 * boolean parses as false.
		 */
		private HandOffObj parseHandOff(XmlPullParser xpp) throws XmlPullParserException, IOException{
			
			final long handOffID = Long.parseLong( xpp.getAttributeValue("", "handOffID"));
			final long workFlowID = Long.parseLong( xpp.getAttributeValue("", "workFlowID"));
			final long sheet_id = Long.parseLong( xpp.getAttributeValue("", "sheet_id"));
			final long user_id = Long.parseLong( xpp.getAttributeValue("", "sheet_user_resumes_at"));
			final int position = Integer.parseInt(xpp.getAttributeValue("", "position"));
			final int sec_start = Integer.parseInt(xpp.getAttributeValue("", "section_start_index"));
			final int sheet_start = Integer.parseInt(xpp.getAttributeValue("", "sheet_start_index"));
			final boolean edit_existing = Boolean.parseBoolean(xpp.getAttributeValue("", "edit_existing"));	
			final boolean can_reject = Boolean.parseBoolean(xpp.getAttributeValue("", "can_reject"));		
			
			final String state_name = xpp.getAttributeValue("", "state_name");
				
			// The constructor has no slots for the start indexes, so they are assigned right
			// after.
			HandOffObj newHandOffObj = new HandOffObj(handOffID, workFlowID, sheet_id, position, edit_existing, can_reject, user_id, state_name);
			newHandOffObj.section_start_index = sec_start;
			newHandOffObj.sheet_start_index = sheet_start;
			
	
			int eventType = xpp.getEventType();
			
			// Runs to the end of the whole document, not just to the HandOffObj end tag, adding
			// the id of each Email start tag it meets; the first check sees the HandOffObj tag
			// itself and skips it.
			while (eventType != XmlPullParser.END_DOCUMENT){
		
				 if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Email")){
					 newHandOffObj.emailFiles.add(Long.parseLong(xpp.getAttributeValue("", "id")));
				 }
				
				eventType = xpp.next(); //go to the next tag
				
			}//while
			
			return newHandOffObj;
		}
		
	}
	
}
