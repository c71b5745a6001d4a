/*
 * Turns XML text, from server replies or from stored files, into model objects and single values
 * using XmlPullParser. Each parsing method builds its own pull parser over a StringReader and
 * walks events until END_DOCUMENT, matching start tags by name without regard to case.
 * Single-value methods stop at the first matching element. The list methods collect objects across
 * start and end tags, with nested child tags updating the current object. The attribute helpers
 * turn missing or malformed values into "" or 0. Some methods catch and log every exception and
 * return a default, while others pass parser and I/O errors to the caller.
 */
package com.evribex.xml;

import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Department;
import com.evribex.model.FormBase;
import com.evribex.model.Response;
import com.evribex.model.Submission;
import com.evribex.model.User;
import com.evribex.network.ResponseNode;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.utils.SubmissionHeader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLSimplePullParser
{
	/**
	 * parseUserList uses this name twice: at a start tag to create a User, and at the matching end
	 * tag to add it to the list.
	 */
	private static final String XML_User_Element = "User";
	private final static String TAG_NAME = "XMLSimplePullParser";
	
	/**
	 * Fills a ResponseNode from the error attributes of the first Response element. If there is no
	 * such element, or parsing throws, the node is returned just as its constructor built it.
	 */
	public static ResponseNode parseForServerError(String xml_content)
	{
		ResponseNode responseNode = new ResponseNode();
		try
		{
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(new StringReader(xml_content));
			
			int eventType = XmlPullParser.START_DOCUMENT;
			String name = null;
			// The first parser.next() moves past START_DOCUMENT. getName may be null for text
			// events, but it is only dereferenced inside the START_TAG branch.
			while(	(eventType = parser.next()) != XmlPullParser.END_DOCUMENT)
			{
				name = parser.getName();
				if(eventType == XmlPullParser.START_TAG)
				{
					if (name.equalsIgnoreCase("Response"))
					{
						// Missing attributes arrive as "", so setErrorDetails never receives null
						// from here.
						responseNode.setErrorDetails(getAttributeValueOrBlank(parser, ResponseNode.ResponseNode_ATTR_Error),
							getAttributeValueOrBlank(parser, ResponseNode.ResponseNode_ATTR_ErrorTitle),
							getAttributeValueOrBlank(parser, ResponseNode.ResponseNode_ATTR_ErrorDesc),
							getAttributeValueOrBlank(parser, ResponseNode.ResponseNode_ATTR_RequestID));
						break;
					}
				}
			}
		}catch(Exception e)
		{
			Logger.logError("getResponseGUIDForChunkFile - Error getting GUID", TAG_NAME);
			Logger.logException(e);
		}
		return responseNode;
	}

	/**
	 * Creates a FormBase at each Form start tag. Folder and Image start tags that follow update
	 * that most recent form, and the form is added to the list at its Form end tag. Malformed XML
	 * and bad Folder IDs are thrown to the caller.
	 */
	public static Vector<FormBase> parseFormsList(String xml_content) throws XmlPullParserException, IOException
	{
		Vector<FormBase> forms = new Vector<FormBase>();
		
		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		XmlPullParser parser = parserFactory.newPullParser();
		parser.setInput(new StringReader(xml_content));
		
		int eventType = XmlPullParser.START_DOCUMENT;
		String name = null;
		FormBase toAdd = null;
		while(	(eventType = parser.next()) != XmlPullParser.END_DOCUMENT)
		{
			name = parser.getName();
			if(eventType == XmlPullParser.START_TAG)
			{
				if (name.equalsIgnoreCase("Form"))
				{
					// ID, Name, Version and Status are passed as raw attribute values and may be
					// null. Zeros, "" and false fill the constructor's other arguments.
					toAdd = new FormBase
					(
						parser.getAttributeValue(null, "ID"),
						parser.getAttributeValue(null, "Name"),
						parser.getAttributeValue(null, "Version"),
						0,
						"",
						parser.getAttributeValue(null, "Status"),
						0,
						false
						);
					toAdd.setParentFormID(parser.getAttributeValue(null, "ParentID"));
					toAdd.setImageID(parser.getAttributeValue(null, "ImageID"));
					// Boolean.valueOf gives true only for "true" in any case, so a missing
					// attribute (null) or any other text yields false.
					toAdd.setBuilderEnabled(Boolean.valueOf(parser.getAttributeValue(null, "MobileBuilderEnabled")));
					toAdd.setAssignmentsReassignEnabled(Boolean.valueOf(parser.getAttributeValue(null, "AssignmentsReassignEnabled")));
					toAdd.setAssignmentsUnassignEnabled(Boolean.valueOf(parser.getAttributeValue(null, "AssignmentsUnassignEnabled")));
					toAdd.setAssignmentsClaimEnabled(Boolean.valueOf(parser.getAttributeValue(null, "AssignmentsClaimEnabled")));
					toAdd.setAllowFollowUps(Boolean.valueOf(parser.getAttributeValue(null, "AllowFollowUps")));
					
					// If the Form has been "retired" (local dml file exists)
					// then change the form status.
					File f = new File(AppEnvironment.getInstance().getConcealedDirectory(),
							"form_" + toAdd.getFormID() + ".dml");
					// A stored form_<ID>.dml file in the concealed directory overrides whatever
					// status the server sent.
					if (f.exists())
					{
						toAdd.setStatus("retired");
					}
				}
				else if (name.equalsIgnoreCase("Folder"))
				{
					// A Folder or Image tag that comes before any Form is ignored.
					if(toAdd != null)
					{
						// Long.valueOf throws NumberFormatException when ID is missing or
						// non-numeric. Nothing here catches it, so the whole parse ends with that
						// exception.
						toAdd.setFolderID(Long.valueOf(parser.getAttributeValue(null, "ID")));
						toAdd.setFolderName(parser.getAttributeValue(null, "Name"));
					}
				}
				else if (name.equalsIgnoreCase("Image"))
				{
					if(toAdd != null)
					{
						// An Image child replaces the ImageID that was read from the Form
						// element's own attribute.
						toAdd.setImageID(parser.getAttributeValue(null, "ID"));
					}
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				if(name.equalsIgnoreCase("Form"))
				{
					forms.add(toAdd);
				}
			}
		}
		return forms;
	}

	/**
	 * Returns the Description of the first ResultForm. It returns "" when no such element exists
	 * and null when the element lacks the attribute.
	 */
	public static String parsePendingSubDescription(String xml_content)
			throws XmlPullParserException, IOException
	{
		String description = "";
		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		XmlPullParser parser = parserFactory.newPullParser();
		parser.setInput(new StringReader(xml_content));
		
		int eventType = XmlPullParser.START_DOCUMENT;
		String name = null;
		while((eventType = parser.next()) != XmlPullParser.END_DOCUMENT)
		{
			name = parser.getName();
			if(eventType == XmlPullParser.START_TAG)
			{
				if (name.equalsIgnoreCase("ResultForm"))
				{
					description = parser.getAttributeValue(null, "Description");
					break;
				}
                
			}
		}
		return description;
	}
	
	

	/**
	 * Builds Users with nested Department children. Any exception is logged and the users
	 * completed so far are returned, so a malformed document gives a partial list rather than an
	 * error.
	 */
	public static ArrayList<User> parseUserList(String xml_content)
	{
		ArrayList<User> users = new ArrayList<User>();
		
		try
		{
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(new StringReader(xml_content));
			
			int eventType = XmlPullParser.START_DOCUMENT;
			String name = null;
			User toAdd = null;
			Department dept = null;
			while(	(eventType = parser.next()) != XmlPullParser.END_DOCUMENT)
			{
				name = parser.getName();
				if( eventType == XmlPullParser.START_TAG)
				{
					if(name.equalsIgnoreCase(XML_User_Element))
					{
						// A missing or non-numeric ID becomes user 0.
						toAdd = new User(getAttributeValueOrZero(parser, "ID"));
						toAdd.setFirstName(getAttributeValueOrBlank(parser, "First"));
						toAdd.setLastName(getAttributeValueOrBlank(parser, "Last"));
						toAdd.setEmailAddress(getAttributeValueOrBlank(parser, "Email"));
					}
					if(name.equalsIgnoreCase("Department"))
					{
						dept = new Department(getAttributeValueOrBlank(parser, "ID"), getAttributeValueOrBlank(parser,"Name"));
						// A Department that comes before any User dereferences a null toAdd. The
						// resulting exception is caught below and ends parsing.
						toAdd.getDepartments().add(dept);
					}
				}else if( (eventType == XmlPullParser.END_TAG))
				{
					// The null check keeps a stray User end tag from adding null.
					if(name.equalsIgnoreCase(XML_User_Element) && toAdd != null)
					{
						users.add(toAdd);
					}
				}
			}
		}catch(Exception e)
		{
			Logger.logError("Error parsing user list.", TAG_NAME);
			Logger.logException(e);
		}
		return users;		
	}

	/**
	 * Unlike the other parsers, this one leaves the factory's namespace setting at its default.
	 */
	public static Vector<Submission> parseSubmissions(String xml_content) throws XmlPullParserException, IOException
	{
		Vector<Submission> subs = new Vector<Submission>();
		
		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserFactory.newPullParser();
		parser.setInput(new StringReader(xml_content));
		
		int eventType = XmlPullParser.START_DOCUMENT;
		String name = null;
		// The TotalPages value from Subs is stamped on each Sub that follows it. For example,
		// TotalPages="3" gives every submission setTotalPages(3), while a Sub seen before any Subs
		// gets 0.
		int totalPages = 0;
		while((eventType = parser.next()) != XmlPullParser.END_DOCUMENT)
		{
			switch(eventType)
			{
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if(name.equalsIgnoreCase("Subs"))
					{
						totalPages = getAttributeValueOrZeroInt(parser, "TotalPages");
					}
					else
					{
						if(name.equalsIgnoreCase("Sub"))
						{
							Submission toAdd = parseSubmissionElement(parser);
							if(toAdd != null)
							{
								toAdd.setTotalPages(totalPages);
								subs.add(toAdd);
							}
						}
					}
					break;
				default:
					break;
			}
		}
		return subs;
	}
	
	/**
	 * Reads the attributes of the Sub start tag the parser is currently on. Name, From, FormName,
	 * FormID and Date become "" when absent, and GUID is stored as returned.
	 */
	private static Submission parseSubmissionElement(XmlPullParser parser)
	{
		String guid_val = parser.getAttributeValue("", "GUID");
		String sub_name = parser.getAttributeValue("", "Name");
		if(sub_name == null || sub_name.length() <= 0)
		{
			sub_name =""; 
		}
		Submission toRet = new Submission(sub_name);
		toRet.setGUID(guid_val);
		
		String lastWorkflowUser = parser.getAttributeValue("", "From");
		if(lastWorkflowUser == null)
			lastWorkflowUser = "";
		toRet.setLastWorkFlowUser(lastWorkflowUser);
		
		String form_name = parser.getAttributeValue("", "FormName");
		if(form_name == null)
			form_name = "";
		toRet.setFormName(form_name);
		
		String form_id = parser.getAttributeValue("", "FormID");
		if(form_id == null)
			form_id = "";
		toRet.setFormID(form_id);
		
		String date_str = parser.getAttributeValue("", "Date");
		if(date_str == null)
		{
			date_str = "";
		}
		toRet.setDate(date_str);
		return toRet;
	}
	
	/**
	 * Loads the file named responseId from the concealed directory. It returns null when parsing
	 * throws, with only the message logged, and also when the content has no ResultForm.
	 */
	public static SubmissionHeader getSubmissionHeader(String responseId)
	{
		String responseXML = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(),
				responseId, true);
		SubmissionHeader rh = null;
    	try
    	{
    		rh = parseSubmissionHeader(responseId, responseXML);
    	}
    	catch(Exception e)
    	{
    		Logger.logAlways(String.format("Unable to parse submission: %s - %s", responseId, e.getMessage()), "XMLPullParser");
    	}
    	return rh;
	}
	
	
	/**
	 * Builds a SubmissionHeader from the first ResultForm only. It returns null if none is found,
	 * and parser or I/O errors go to the caller.
	 */
	public static SubmissionHeader parseSubmissionHeader(String filenameForResponse, String xml_content)
			throws XmlPullParserException, IOException
	{
		SubmissionHeader rh = null;
		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		XmlPullParser parser = parserFactory.newPullParser();
		parser.setInput(new StringReader(xml_content));
		
		int eventType = XmlPullParser.START_DOCUMENT;
		String name = null;
		while((eventType = parser.next()) != XmlPullParser.END_DOCUMENT)
		{
			name = parser.getName();
			if(eventType == XmlPullParser.START_TAG)
			{
				if (name.equalsIgnoreCase("ResultForm"))
				{
					// Found the first Result Form tag.
					String desc = parser.getAttributeValue(null, "Description");
					String guid = parser.getAttributeValue(null, "GUID");
					rh = new SubmissionHeader(desc, guid);
					rh.setFormID(parser.getAttributeValue(null, "FormID"));
					rh.scheduledAt = getAttributeValueOrBlank(parser,"ScheduledAt");
					// FollowUpDueDate, PreviousHandoffId and WorkflowId are numeric and fall back
					// to 0 when missing or not numbers.
					rh.dueAt = getAttributeValueOrZero(parser, "FollowUpDueDate");
					rh.rejectorName = getAttributeValueOrBlank(parser, "WorkflowRejector");
					// The header counts as rejected if HandoffRejected is "true" or if any
					// rejector name is present. For example, an absent HandoffRejected with a
					// non-empty WorkflowRejector still marks it rejected, and only then is the
					// rejection note read.
					rh.setRejected(Boolean.valueOf(getAttributeValueOrBlank(parser, "HandoffRejected")) 
							|| !CanvasUtils.isEmpty( rh.rejectorName ));
					if (rh.isRejected()) {
						rh.rejectionNote = getAttributeValueOrBlank(parser, "HandoffRejectedNote");
					}
					rh.setDispatchID(getAttributeValueOrBlank(parser,"DispatchItemID"));
					rh.dateTime = parseSaveDateTime(getAttributeValueOrBlank(parser,"DateTime"));
					// fileName records the caller's source name, not a value from the XML.
					rh.fileName = filenameForResponse;
					rh.setHandoffId(getAttributeValueOrBlank(parser, "HandoffId"));
					rh.setPreviousHandoffID(getAttributeValueOrZero(parser, "PreviousHandoffId"));
					rh.setSaveToCloud(Boolean.valueOf(getAttributeValueOrBlank(parser,"SaveToCloud")));
					rh.setWorkflowID(getAttributeValueOrZero(parser, "WorkflowId"));
					rh.setLastWorkFlowUser(getAttributeValueOrBlank(parser, "LastWorkflowUser"));
					
					try
					{
						// A missing attribute gives Long.valueOf(""), which throws, so the save
						// time falls back to 0.
						rh.setSaveToCloudDateTime(Long.valueOf(getAttributeValueOrBlank(parser,"SaveToCloudTime")));
					}
					catch(Exception e)
					{
						rh.setSaveToCloudDateTime(0L);
					}
					break;
				}
			}
		}
		return rh;
	}
	
	/**
	 * Uses a null namespace, matching the other lookups in this class.
	 */
	public static String getAttributeValueOrBlank(XmlPullParser parser, String attributeName)
	{
		String str_val = parser.getAttributeValue(null, attributeName);
		
		if(str_val == null)
		{
			str_val = "";
		}
		return str_val;
	}
	
	/**
	 * Converts a seconds-since-epoch string into local display text using
	 * Response.sdFormatDateTimeLocal. For example, "60" becomes 60000 ms and is then formatted.
	 * Text that fails Long.parseLong, including "", is returned unchanged.
	 */
	private static String parseSaveDateTime(String dt)
	{
		String toRet = dt;
		
		// Date time comes in as a string of seconds since the epoch.
		try
		{
			long seconds = Long.parseLong(dt);
			// Multiplying by 1000 is not range-checked, so seconds above Long.MAX_VALUE / 1000
			// wrap around silently.
			long milliseconds = seconds * 1000;
			toRet = Response.sdFormatDateTimeLocal.format(milliseconds);
		}catch(Exception e)
		{
			// Not a unix time stamp, keep the original string
		}
		return toRet;
	}
	
	/**
	 * Returns the attribute as a long, so "42" gives 42, while "abc" or a missing attribute gives
	 * 0.
	 */
	public static long getAttributeValueOrZero(XmlPullParser parser, String attributeName)
	{
		long toRet = 0;
		String str_val = parser.getAttributeValue(null, attributeName);
		if(str_val == null)
		{
			return 0;
		}else
		{
			try
			{
				toRet = Long.valueOf(str_val);
			}catch(Exception e)
			{
				toRet = 0;
			}
		}
		return toRet;
	}
	
	/**
	 * Works like getAttributeValueOrZero but for int. A value outside int range, such as
	 * "3000000000", fails Integer.valueOf and gives 0.
	 */
	public static int getAttributeValueOrZeroInt(XmlPullParser parser, String attributeName)
	{
		int toRet = 0;
		String str_val = parser.getAttributeValue(null, attributeName);
		if(str_val == null)
		{
			return 0;
		}else
		{
			try
			{
				toRet = Integer.valueOf(str_val);
			}catch(Exception e)
			{
				toRet = 0;
			}
		}
		return toRet;
	}
	
	/**
	 * Reads the file through getFileContentsAsStringIsEncryped and hands the text to the shared
	 * GUID scan. The File overload below differs only in how it reads the file.
	 */
	public static String getResponseGUIDForChunkFile(String filename)
	{
		// Open the file and try to get the GUID
		String str_file_contents = "";
		str_file_contents = DataStoreHelper.getFileContentsAsStringIsEncryped(filename);
		return getResponseGUIDForChunkFileContent(str_file_contents);
	}
	
	
	public static String getResponseGUIDForChunkFile(File queueFile)
	{
		String str_file_contents = "";
		str_file_contents = DataStoreHelper.getFileContentsAsString(queueFile, true);
		return getResponseGUIDForChunkFileContent(str_file_contents);
	}
	
	
	/**
	 * Returns the result-form GUID attribute from the first element named
	 * CanvasXmlMessages.REQ_MSG_NODE_CONTENT. It returns "" when there is no such element or an
	 * exception is logged, and null when the attribute is absent.
	 */
	private static String getResponseGUIDForChunkFileContent(String strFileContent)
	{
		String guid = "";
		try
		{
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(new StringReader(strFileContent));
			
			int eventType = XmlPullParser.START_DOCUMENT;
			String name = null;
			while(	(eventType = parser.next()) != XmlPullParser.END_DOCUMENT)
			{
				name = parser.getName();
				if(eventType == XmlPullParser.START_TAG)
				{
					if (name.equalsIgnoreCase(CanvasXmlMessages.REQ_MSG_NODE_CONTENT))
					{
						guid = parser.getAttributeValue(null, CanvasXmlMessages.REQ_CONTENT_RESULT_FORM_GUID);
						break;
					}
				}
			}
		}catch(Exception e)
		{
			Logger.logError("getResponseGUIDForChunkFile - Error getting GUID", TAG_NAME);
			Logger.logException(e);
		}
		return guid;
	}
	
	
	
	/**
	 * Works like the chunk-file scan but looks for the first ResultForm. Because the file read
	 * sits inside the try, read failures are logged as well and "" is returned.
	 */
	public static String getResponseGUIDFromResponseFile(String filename)
	{
		String guid = "";
		try
		{
			// Open the file and try to get the GUID
			String str_file_contents = DataStoreHelper.getFileContentsAsStringIsEncryped(filename);
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(new StringReader(str_file_contents));
			
			int eventType = XmlPullParser.START_DOCUMENT;
			String name = null;
			while(	(eventType = parser.next()) != XmlPullParser.END_DOCUMENT)
			{
				name = parser.getName();
				if(eventType == XmlPullParser.START_TAG)
				{
					if (name.equalsIgnoreCase("ResultForm"))
					{
						guid = parser.getAttributeValue(null, "GUID");
						break;
					}
                    
				}
			}
		}catch(Exception e)
		{
			Logger.logError("getResponseGUIDFromResponseFile - Error getting GUID", TAG_NAME);
			Logger.logException(e);
		}
		return guid;
	}	
}
