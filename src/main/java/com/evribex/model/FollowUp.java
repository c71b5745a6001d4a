package com.evribex.model;

import com.evribex.helper.DataStoreHelper;
import com.evribex.utils.CalculationUpdater;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.ReferenceDataUtil;
import com.evribex.xml.CanvasXmlMessages;
import com.evribex.xml.XMLSimplePullParser;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import com.evribex.utils.DefinedListUtils;

/**
 * A follow-up on a response. When isNew is true, as from the public constructor or a ResultForm,
 * createXML sends the whole response and needs response set. When isNew is false, the object was
 * built only from FollowUp element attributes, and createXML sends one FollowUp element.
 */
public class FollowUp implements Serializable {
	private static String XML_NODE_FOLLOW_UP = "FollowUp";
	
	private static String XML_ATTRIBUTE_FOLLOW_UP_Response_GUID = "GUID";
	private static String XML_ATTRIBUTE_FOLLOW_UP_Form_ID = "FormID";
	private static String XML_ATTRIBUTE_FOLLOW_UP_DueDate = "FollowUpDueDate";
	private static String XML_ATTRIBUTE_FOLLOW_UP_TypeID = "FollowUpTypeID";
	private static String XML_ATTRIBUTE_FOLLOW_UP_Type_Desc = "FollowUpTypeLabel";
	private static String XML_ATTRIBUTE_FOLLOW_UP_Type_Critical = "FollowUpCritical";
	private static String XML_ATTRIBUTE_FOLLOW_UP_AssignedUserEmail = "AssignedUserEmail";
	private static String XML_ATTRIBUTE_FOLLOW_UP_AssignedUserName = "AssignedUserName";
	private static String XML_ATTRIBUTE_FOLLOW_UP_CompletedDate = "CompletedDate";
	private static String XML_ATTRIBUTE_FOLLOW_UP_CompletedUserEmail = "CompletedUserEmail";
	private static String XML_ATTRIBUTE_FOLLOW_UP_CompletedUserName = "CompletedUserName";
	private static String XML_ATTRIBUTE_FOLLOW_UP_LocationName = "LocationName";
	private static String XML_ATTRIBUTE_FOLLOW_UP_LocationID = "LocationID";
	private static String XML_ATTRIBUTE_FOLLOW_UP_ValueID = "ServerValueID";
	
	private String formID = "";
	private long entryID = 0;
	private long keyID = 0;
	private boolean isNew = true;
	private String type = "Follow Up";
	private long typeID = 0;
	private boolean typeCritical = false;
	private long dueDate = 0;
	private String assignedUserEmail;
	private String assignedUserName;
	private long completedDate = 0;
	private String completedUserEmail = "";
	private String completedUserName = "";
	private long locationID = 0;
	private String locationName = "";
	private long serverValueID;
	
	private Response response;
	
	private String responseGUID;

	/**
	 * Constructor.
	 */
	private FollowUp()
	{
		
	}
	
	/**
	 * Constructor. 
	 * @param response - The response the Follow-Up data is read from.
	 * @param entryID - The entry ID in the response that has the Follow-Up
	 * @param keyID - The key ID of the Follow-Up entry
	 * @param isNew - Whether the Follow-Up is new
	 */
	public FollowUp(Response response, long entryID, long keyID, boolean isNew)
	{
		this.response = response;
		this.entryID = entryID;
		this.keyID = keyID;
		this.isNew = isNew;
		// Fields are copied from the response once, here. formID stays "", the completed fields
		// stay blank and 0, and serverValueID stays 0.
		this.responseGUID = response.getGUID();
		this.typeCritical = response.getFollowUpTypeCritical();
		this.typeID = response.getFollowUpType();
		this.type = response.getFollowUpTypeDesciption();
		this.dueDate = response.getFollowUpDueDate();
		this.assignedUserEmail = response.getHandOffEmail();
		this.assignedUserName = response.gethandoffUsername();
		this.locationID = response.getFollowUpLocationID();
		this.locationName = response.getFollowUpLocationName();
	}
	
	public String getFormID() 
	{
		return this.formID;
	}

	public long getEntryID()
	{
		return this.entryID;
	}
	
	public long getKeyID()
	{
		return this.keyID;
	}
	
	public boolean isNew()
	{
		return this.isNew;
	}
	
	public String getResponseGUID()
	{
		return this.responseGUID;
	}
	
	public String getType()
	{
		return this.type;
	}
	
	public long getTypeID()
	{
		return this.typeID;
	}
	
	public boolean isTypeCritical()
	{
		return this.typeCritical;
	}
	
	public long getDueDate()
	{
		return this.dueDate;
	}
	
	public String getAssignedUserEmail()
	{
		return this.assignedUserEmail;
	}
	
	public String getAssignedUserName()
	{
		return this.assignedUserName;
	}
	
	/**
	 * Get the user information is a little different from other places since we want to return the name that displays.
	 * @return priority is completed user name, completed user email, handoff user name, handoff user email, and then return "Unassigned".
	 */
	public String getDisplayUserInfo()
	{
		// The completed user wins over the assigned user, and the name wins over the e-mail. The
		// assigned fields have no default and stay null when the FollowUp element lacks them.
		if (!CanvasUtils.isEmpty(completedUserName))
		{
			return completedUserName;
		}
		else if (!CanvasUtils.isEmpty(completedUserEmail))
		{
			return completedUserEmail;
		}
		else if (!CanvasUtils.isEmpty(assignedUserName))
		{
			return assignedUserName;
		}
		else if (!CanvasUtils.isEmpty(assignedUserEmail))
		{
			return assignedUserEmail;
		}
		return "Unassigned";
	}
	
	public long getCompletedDate()
	{
		return this.completedDate;
	}
	
	public String getCompletedUserEmail()
	{
		return this.completedUserEmail;
	}
	
	public String getCompletedUserName()
	{
		return this.completedUserName;
	}
	
	public long getLocationID()
	{
		return this.locationID;
	}
	
	public String getLocationName()
	{
		return this.locationName;
	}
	
	/**
	 * Returns the location name if it's not null or empty. Otherwise returns the location ID.
	 * If there is no location data, it returns an empty string.
	 */
	public String getDisplayLocationInfo()
	{
		// A location ID of 0 or less hides the location even when a name is set. For example, ID 0
		// with name "Depot" gives "", and ID 7 with no name gives "7".
		if(locationID <= 0)
		{
			return "";
		}
		else if(CanvasUtils.isEmpty(locationName))
		{
			return String.valueOf(locationID);
		}
		return locationName;
	}
	
	public long getServerValueID()
	{
		return this.serverValueID;
	}
	
	public Response getResponse()
	{
		return this.response;
	}
		
	/**
	 * This only creates the entire Follow-Up XML when it is new and goes up with the response.
	 * Otherwise just the FollowUp element is created.
	 * @param 	isBeingSent - A boolean flag set to true if it is intended to actually be updated on the server. 
	 * 			Only then are the local content chunks of the response deleted.
	 * @return the XML, or an empty string on error
	 */
	public String createXML(boolean isBeingSent) {
		try {
			String toReturn = "";

			// An existing follow-up is sent as a single FollowUp element built only from this
			// object's fields, so it needs no response. A new one needs response and its form to
			// be set.
			if (!isNew) 
			{
				CanvasXmlMessages xml = CanvasXmlMessages.CanvasXMLMessagesInit();
				
				xml.startTag(XML_NODE_FOLLOW_UP)
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_Response_GUID, getResponseGUID())
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_Form_ID, getFormID())
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_TypeID, getTypeID())
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_Type_Desc, getType())
			            .attribute(XML_ATTRIBUTE_FOLLOW_UP_Type_Critical, String.valueOf(isTypeCritical()))
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_DueDate, getDueDate())
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_AssignedUserEmail, getAssignedUserEmail())
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_AssignedUserName, getAssignedUserName())
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_CompletedDate, getCompletedDate())
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_CompletedUserEmail, getCompletedUserEmail())
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_CompletedUserName, getCompletedUserName())
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_LocationID, getLocationID())
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_LocationName, getLocationName())
		            	.attribute(XML_ATTRIBUTE_FOLLOW_UP_ValueID, getServerValueID());
					
				return CanvasXmlMessages.finish(xml);
			} 
	        else 
	        {
				// The key ties the file to form and response. For example, form ID "12" and GUID
				// "ab" give "form_12_ab" and the file "form_12_ab.rml". setFileName changes the
				// response even when isBeingSent is false.
				String ruffKey = "form_" + response.getForm().getFormID() + "_" + response.getGUID();
				String ruffFileName = ruffKey + ".rml";
				response.setFileName(ruffFileName);
				
				// Chunk deletion runs before the response XML is built, so the chunks are gone
				// even if building that XML then throws and this method returns "".
				if(isBeingSent)
				{
					//Only delete locally saved content chunks when the response is actually being sent.
					DataStoreHelper.deleteContentChunksForResponse(response);	
				}

				toReturn += getResponse().createXML(ruffKey, isBeingSent);
				return toReturn;
	        }
		} 
		catch (Exception e) 
		{
			// Any exception, including a null response on the new path, ends here and yields "".
			// Callers must treat an empty result as failure.
			Logger.logException(e);
		}
		return "";
	}
	

	/**
	 * Creates an instance of the FollowUp object from a ResultForm element in the server's XML.
	 * @param guid
	 * @param xmlResultForm
	 * @return the Follow-Up, or null on error
	 */
    public static FollowUp createFromXML_ResultForm(String guid, String xmlResultForm)
    {
    	try
    	{
	     	// A null response makes response.getGUID() throw, and the catch turns that into a null
	     	// result, the same as any other parse error.
	     	Response response = parseResponseFromFollowUpResultForm(guid, xmlResultForm);
	     	
	     	// The private constructor leaves isNew true, so createXML sends the whole response for
	     	// a follow-up built here.
	     	FollowUp f = new FollowUp();
	     	f.response = response;
	     	f.responseGUID = response.getGUID();
	     	f.formID = response.getForm().getFormID();
	     	f.dueDate = response.getFollowUpDueDate();
	     	f.typeID = response.getFollowUpType();
	     	f.locationID = response.getForm().getDefinedListEntry(DefinedListUtils.DEFINED_LIST_LOCATION_LIST_ID);
	 		
	     	
	     	f.entryID = response.getFollowUpEntryID();
	     	f.keyID = response.getFollowUpKeyID();
	     	
	    	//new fields on the Follow-Up app have to be manually loaded
	     	f.type = response.getFollowUpTypeDesciption();
	     	f.typeCritical = response.getFollowUpTypeCritical();
	     	Form followUpForm = response.getForm();
			long myLocationID = followUpForm.getDefinedListEntry(DefinedListUtils.DEFINED_LIST_LOCATION_LIST_ID);
			Section s = followUpForm.getSections().firstElement();
			Sheet sheet = s.getSheets().firstElement();
			// The location name comes from the first entry of the first sheet in the first section
			// that uses list -2 and whose entry ID differs from the location ID read above. Its
			// value at key 0 is stored on the response and then copied here. A form with no
			// sections or sheets makes firstElement throw, giving a null result.
			for (Entry r : sheet.getEntries())
			{
				if (r.getListID() == DefinedListUtils.DEFINED_LIST_LOCATION_LIST_ID && r.getEntryIdAsLong() != myLocationID)
				{
					ResponseData data = response.getResponseForEntry(r.getEntryIdAsLong(), 0);
					response.setFollowUpLocationName(data.getValue());
					break;
				}
			}
			f.locationName = response.getFollowUpLocationName();
			//completed by should NOT be set 
			f.assignedUserName = response.gethandoffUsername();
			f.assignedUserEmail = response.getHandOffEmail();
	     	
	     	return f;
    	}
    	catch (Exception e)
    	{
    		Logger.logException(e);
    	}
    	return null;
    }
    

    /**
     * Reads the response data directly from the Follow-Up result form XML from the server.
     * @param guid
     * @param resultForm
     * @return the response, or null if the form definition is not found
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static Response parseResponseFromFollowUpResultForm(String guid, String resultForm) throws XmlPullParserException, IOException
        {
        	Form app = FormManager.FollowUpApp();
        	
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            

            int eventType;
            Response response = null;
            
            ResponseValue responseValue = null;
            
            //We'll store all the response values in memory then look through them afterwards
            //Because we want to attach the Multi answers from the child sheets to the proper parent entry
            Vector<ResponseValue> responseValues = new Vector<ResponseValue>();
            
            xpp.setInput(new StringReader(resultForm));
            
            // The label lets the end tag of the matching ResultForm stop the whole parse, so
            // ResultForms after it are never read.
            parseLoop:
            while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT)
            {
                String name = xpp.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:

                        if (name.equalsIgnoreCase("ResultForm"))
                        {
                        	// GUIDs are compared case-insensitively. For a ResultForm with another
                        	// GUID, response stays null, so the null checks below skip its
                        	// Response and Extra elements.
                        	if(!guid.equalsIgnoreCase(xpp.getAttributeValue(null, "GUID")))
                        	{
                        		//This might be a result form for a different ticket. Ignore it.
                        		continue;
                        	}
                        	
                        	String formID = xpp.getAttributeValue(null, "FormID");

                            // app is replaced by the form named in the matching ResultForm, and
                            // every later Response element is parsed against it.
                            app = Form.findForm(formID);
                            if (app == null) 
                            {
                            	//The form definition was not found, so the Response returned will be null and the follow-up can not be viewed.
								Logger.logError(String.format("Follow-Up Found (%s) but form definition not found for form %s", guid, formID), FollowUp.class.getSimpleName());
                            	return null;
                        	}
                            
                            response = new Response(app);

                            response.setGUID(xpp.getAttributeValue(null, "GUID"));
                            response.setFollowUpDueDate(XMLSimplePullParser.getAttributeValueOrZero(xpp, "FollowUpDueDate")); 
                            response.setHandOffUserID(XMLSimplePullParser.getAttributeValueOrZero(xpp, "HandoffUserId"));
                            response.setHandOffUsername(XMLSimplePullParser.getAttributeValueOrBlank(xpp, "HandoffUsername"));
                            response.setHandOffEmail(XMLSimplePullParser.getAttributeValueOrBlank(xpp, "HandoffEmail"));
                            response.setDepartmentID(XMLSimplePullParser.getAttributeValueOrBlank(xpp, "DepartmentID"));

                            response.setFollowUpType(XMLSimplePullParser.getAttributeValueOrZero(xpp, "FollowUpTypeID"));
                            response.setFollowUpTypeDesciption(XMLSimplePullParser.getAttributeValueOrBlank(xpp, "FollowUpTypeDesc"));
	                     	// Boolean.parseBoolean yields true only for "true" in any case. A
	                     	// missing or other value gives false.
	                     	response.setFollowUpTypeCritical(Boolean.parseBoolean(XMLSimplePullParser.getAttributeValueOrBlank(xpp, "FollowUpCritical")));

	                     	response.setFollowUpEntryID(XMLSimplePullParser.getAttributeValueOrZero(xpp, "FollowUpEntryID"));
	                     	response.setFollowUpKeyID(XMLSimplePullParser.getAttributeValueOrZero(xpp, "FollowUpKeyID"));
                        }
                        if (name.equalsIgnoreCase("Response"))
                        {
                        	//If we're here in a second app's ResultForm, its guard rails are to skip this
                        	if(response == null)
                        	{
                        		continue;
                        	}
                        	
                            // responseValue stays set until the Response end tag, so Extra
                            // elements nested inside a Response attach to it. An Extra outside any
                            // Response is parsed and dropped.
                            responseValue = parseResponseData(app, xpp);
                            
                            //Add the response to our list
                            responseValues.add(responseValue);
                        }
                        if (name.equalsIgnoreCase("Extra"))
                        {
                        	//If we're here in a second app's ResultForm, its guard rails are to skip this
                        	if(response == null)
                        	{
                        		continue;
                        	}
                        	
                        	ResponseDataExtra extra = parseResponseExtra(xpp);
                            if (responseValue != null) 
                            {
                            	responseValue.getExtras().add(extra);
                            }
                        }                       
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("ResultForm"))
                        {
                        	if(response != null)
                        	{
                        		//We've now investigated the data we were looking for within the ResultForm, so break out of the while loop to stop processing.
                        		break parseLoop;
                        	}
                        }
                        if (name.equalsIgnoreCase("Response"))
                        {
                            responseValue = null;
                        }
                        break;
                }
            }
            
            //We've now pulled all the response values in
            for(ResponseValue rv : responseValues)
            {
            	// EntryID is parsed as a long, so a Response without a numeric EntryID throws
            	// NumberFormatException out of this method.
            	Entry e = app.getEntry(Long.parseLong(rv.getEntryID()));
            	ResponseData rd = new ResponseData(rv, e);
            	
            	//If it is a child response (with a Key value), see if we already have this item included
            	if(rv.getKeyValue().length() > 0 && rd.getKeyID() == 0)
            	{
                	//We have a Multi Entry. Try and find the proper Sheet and innermost Sheet that this response goes on.
            		
            		//Try and find the innermost Sheet to add the Response to
                    for (Section sec : app.getSections())
                    {
                    	for(Sheet s : sec.getSheets())
                    	{
                    		if(s.getSheetMultiSecID() == null)
                    		{
                    			//Level 1 Sheets have no Section to search through
                    			continue;
                    		}
                    		
                    		Section multiSec = app.getSection(s.getSheetMultiSecID());
                    		for(Sheet mSec : multiSec.getSheets())
                    		{
                    			// The match is on the entry's parent sheet being one of the sheets
                    			// in the section that sheet s points to.
                    			if(mSec.getSheetID().equals(e.getEntryParentSheet().getSheetID()))
                    			{
                    				//We found a sheet, now find the last (innermost) value and use the LiveID from that
                    				Entry firstEntry = s.getFirstEntry();
                    	            Vector<ResponseData> entryResponses = response.getResponsesForEntry(firstEntry.getEntryIdAsLong());
		                			// Responses are added to the response in the order their
		                			// values appear in the XML, so a parent row must come before
		                			// its children. The default key is the ID of the last row
		                			// added for the sheet's first entry. lastElement throws
		                			// NoSuchElementException when that vector is empty, and the
		                			// exception leaves this method.
		                			ResponseData lastResponse = entryResponses.lastElement();
		                				                				                					
		                			//Found it!
    	                			long keyID = lastResponse.getID();
	
	    	                		//See if our server key matches any of the local keys
									if(rd.getServerValueID() > 0)
	    	                		{
	    	                			for(ResponseData rData : entryResponses)
		    	                		{
	    	                				if(rData.getServerValueID() == rd.getServerKeyValueID())
		    	                			{
		    	                				keyID = rData.getID();
		    	                				break;
		    	                			}
		    	                		}
	    	                		}
                    				
                    				
                    				// The break below leaves only the loop over the multi
                    				// section's sheets. The loops over sections and sheets keep
                    				// going, so a later sheet whose multi section also holds this
                    				// entry's parent sheet sets the key again, and the last match
                    				// wins.
                    				rd.setKeyID(keyID);
                    				
                    				//Done!!
    								break;
                    			}
                    		}
                    	}
                    }   
            	}
            	//End setting key for multi secion
            	
            	//Add the Response Data to the Response
            	response.addResponse(rd);
            }
            
        
            //Loop through every Entry from every Response and fill in calculated and referenced values.
            HashMap<Long, Vector<Long>> updatedSheets = new HashMap<Long, Vector<Long>>();
            // Iterating a clone lets the loop body add responses to the response without
            // disturbing this iteration. Responses added during the pass are not visited
            // themselves.
            for(ResponseData data : (Vector<ResponseData>) response.getAllResponses().clone()) 
            {
            	Sheet s = data.getEntry().getEntryParentSheet();
            	Long sheetId = s.getSheetID_Long();
            	
            	// Entries on sheets of type 3 get no calculation or reference update.
            	if(s.getSheetType() == Sheet.Sheet_TYPE_Multiple) {
            		// do nothing - because we don't want to add these entries
    			} else {
            	
                	Vector<Long> updatedKeys;
                	if(updatedSheets.containsKey(sheetId))
                	{
                		//Get the vector with the already-updated keys
                		updatedKeys = updatedSheets.get(sheetId);
                		
            			//If we've already updated this key, do nothing
                		if(updatedKeys.contains(data.getKeyID()))
                		{
                			continue;
                		}
                	}
                	else
                	{
                		updatedKeys = new Vector<Long>();
                	}
                	
                    
            		Vector<Entry> sheetEntries = s.getEntries();
            		for(Entry e : sheetEntries)
            		{
            			
            			// Every entry on the sheet is refreshed for this response's key. Type 21
            			// entries get a recalculated value, and all others go through the
            			// reference data update.
            			ResponseData updatedData = response.getResponseForEntry(e.getEntryIdAsLong(), data.getKeyID(), true, false);
            			//Calculation entries
            			if(updatedData.getEntry().getEntryType() == Entry.Type.CALCULATION) 
    					{
    						updatedData.setValue(CalculationUpdater.getCalculationValue(response, updatedData));
    					}
    					//Do referenced entries instead
    					else
    					{
    						ReferenceDataUtil.updateReferenceData(response, updatedData);
    					}
            			
            		}
            	}
            }
            
            return response;
        }

    private static ResponseValue parseResponseData(Form f, XmlPullParser xpp) {
        ResponseValue rd = new ResponseValue(
                        XMLSimplePullParser.getAttributeValueOrBlank(xpp, "EntryID"),
                        XMLSimplePullParser.getAttributeValueOrBlank(xpp, "Value"),
                        XMLSimplePullParser.getAttributeValueOrBlank(xpp, "MultiKey"),
                        XMLSimplePullParser.getAttributeValueOrBlank(xpp, "ParentValue"),
                        0L, 0L,
                        XMLSimplePullParser.getAttributeValueOrBlank(xpp, "Index"),
                        XMLSimplePullParser.getAttributeValueOrZero(xpp, "DataID"),
                        XMLSimplePullParser.getAttributeValueOrZero(xpp, "ParentDataID")
                        );

        // ParentIndex, ValueIndex and Displayed are set only when present, so otherwise the
        // ResponseValue keeps its own values.
        if (XMLSimplePullParser.getAttributeValueOrBlank(xpp, "ParentIndex").length() > 0) {
            rd.setParentIndex(XMLSimplePullParser.getAttributeValueOrBlank(xpp, "ParentIndex"));
        }
        if (XMLSimplePullParser.getAttributeValueOrBlank(xpp, "ValueIndex").length() > 0) {
            rd.setValueIndex(XMLSimplePullParser.getAttributeValueOrBlank(xpp, "ValueIndex"));
        }
        if (XMLSimplePullParser.getAttributeValueOrBlank(xpp, "Displayed").length() > 0) {
            rd.setDisplayed(Boolean.parseBoolean(XMLSimplePullParser.getAttributeValueOrBlank(xpp, "Displayed")));
        }
        
        if (XMLSimplePullParser.getAttributeValueOrBlank(xpp, "DrawingPath") != null) {
			rd.setDrawingPath(XMLSimplePullParser.getAttributeValueOrBlank(xpp, "DrawingPath"));
		}

        return rd;
    }
    
	/**
	 * Used when parsing xml into a {@link ResponseDataExtra} object.
	 * 
	 * @param xpp the parser
	 * @return the new extra object
	 */
	public static ResponseDataExtra parseResponseExtra(XmlPullParser xpp) {
		// Extra attributes are read as lowercase "type" and "index", unlike the mixed-case names
		// on Response. Index is read as an int.
		String extraType = "";
		if (XMLSimplePullParser.getAttributeValueOrBlank(xpp, "Type".toLowerCase()) != null)
			extraType = XMLSimplePullParser.getAttributeValueOrBlank(xpp, "Type".toLowerCase());
		ResponseDataExtra extra = new ResponseDataExtra(extraType);

		if (XMLSimplePullParser.getAttributeValueOrBlank(xpp, ResponseDataExtra.EXTRA_XML_NODE_FILENAME) != null)
			extra.setFilename(XMLSimplePullParser.getAttributeValueOrBlank(xpp, ResponseDataExtra.EXTRA_XML_NODE_FILENAME));

		if (XMLSimplePullParser.getAttributeValueOrBlank(xpp, CanvasXmlMessages.REQ_CONTENT_CONTENT_GUID) != null)
			extra.setContentGUID(XMLSimplePullParser.getAttributeValueOrBlank(xpp, CanvasXmlMessages.REQ_CONTENT_CONTENT_GUID));

		if (XMLSimplePullParser.getAttributeValueOrBlank(xpp, "Index".toLowerCase()) != null)
			extra.setIndex( XMLSimplePullParser.getAttributeValueOrZeroInt(xpp, "Index".toLowerCase()) );
		
		return extra;
	}

    
    /**
	 * Creates an instance of the FollowUp object from the attributes of a FollowUp element.
	 * @param attrs
	 * @return the Follow-Up
	 */
    public static FollowUp createFromXML_FollowUp(Attributes attrs)
    {
     	// Objects built here are never new, so createXML sends only the FollowUp element. response
     	// stays null and getResponse returns null. Attributes are matched by local name, and
     	// unknown ones are ignored.
     	FollowUp f = new FollowUp();
     	f.isNew = false;
     	for (int i = 0; i < attrs.getLength(); i++)
    	{
    		String name = attrs.getLocalName(i);
    		String value = attrs.getValue(i);
    		
    		if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_Response_GUID))
			{
				f.responseGUID = value;
			}
			else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_Form_ID))
			{
				f.formID = value;
			}
    		else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_Type_Desc))
			{
				f.type = value;
			}
    		else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_TypeID))
			{
				if(!CanvasUtils.isEmpty(value))
				{
					f.typeID = CanvasUtils.getLongFromString(value, 0L);
				}
			}
    		else if (name.equalsIgnoreCase(XML_ATTRIBUTE_FOLLOW_UP_DueDate))
			{
				if(!CanvasUtils.isEmpty(value))
				{
					// Long.parseLong throws NumberFormatException on non-numeric text, as it does
					// for LocationID and ServerValueID, and nothing here catches it. CompletedDate
					// instead goes through CanvasUtils.getLongFromString with 0L as its default.
					f.dueDate = Long.parseLong(value);
				}
			}
    		else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_AssignedUserEmail))
			{
				f.assignedUserEmail = value;
			}
    		else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_AssignedUserName))
			{
				f.assignedUserName = value;
			}
    		else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_CompletedDate))
			{
				if(!CanvasUtils.isEmpty(value))
				{
					f.completedDate = CanvasUtils.getLongFromString(value, 0L);
				}
			}
    		else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_CompletedUserEmail))
			{
				f.completedUserEmail = value;
			}
    		else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_CompletedUserName))
			{
				f.completedUserName = value;
			}
    		else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_LocationID))
			{
				if(!CanvasUtils.isEmpty(value))
				{
					f.locationID = Long.parseLong(value);
				}
			}
			else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_ValueID))
			{
				if(!CanvasUtils.isEmpty(value))
				{
					f.serverValueID = Long.parseLong(value);
				}
			}
    		else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_LocationName))
			{
				if(!CanvasUtils.isEmpty(value))
				{
					f.locationName = value;
				}
			}
    		else if (name.equals(XML_ATTRIBUTE_FOLLOW_UP_Type_Critical))
			{
				if(!CanvasUtils.isEmpty(value))
				{
					// Boolean.valueOf gives true only for "true" in any case. An empty value
					// leaves the false default.
					f.typeCritical = Boolean.valueOf(value);
				}
			}
    	}

     	return f;
    }
}
