/*
 * Keeps three reference lists (employees, locations, follow-up types), keyed by negative ids, as
 * encrypted XML files whose names come from the id. parseServerResponse takes a server reply,
 * copies out the first plural container element (such as Employees), serialises it as a document
 * of its own and saves it; every other public method reads that file back.
 * loadDefinedListasReferenceListData turns each singular element's attributes into ListData
 * columns, getDefinedListColumn gathers one attribute as lower-case strings, and
 * getLastUpdatedAtForList finds the largest UpdatedAt value. Saving and reading meet only through
 * getDefinedListFileName, so both sides must pass the same id.
 */
package com.evribex.utils;

import com.evribex.helper.DataStoreHelper;
import com.evribex.model.ListData;
import com.evribex.xml.XMLSimplePullParser;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DefinedListUtils
{
	static final String	DEFINED_LIST_EMPLOYEES_NODE_NAME = "Employees";
	static final String DEFINED_LIST_EMPLOYEE_NODE_NAME = "Employee";

	static final String	DEFINED_LIST_LOCATIONS_NODE_NAME = "Locations";
	static final String DEFINED_LIST_LOCATION_NODE_NAME = "Location";

	public static final String DEFINED_LIST_FOLLOWUP_TYPES_NODE_NAME = "FollowUpTypes";
	public static final String DEFINED_LIST_FOLLOWUP_TYPE_NODE_NAME = "FollowUpType";

	/**
	 * The ids are negative and go into the file name as they are, so the employee list lives in
	 * list_-1.lml.
	 */
	public static final int DEFINED_LIST_EMPLOYEE_LIST_ID = -1;
	public static final int DEFINED_LIST_LOCATION_LIST_ID = -2;
	public static final int DEFINED_LIST_FOLLOWUP_TYPE_LIST_ID = -3;
	

	/**
	 * Maps the id to its singular element name, reads the stored file and, if it has content,
	 * fills a fresh ListData from it. A parse failure is logged and the partly filled ListData is
	 * still returned, without being marked loaded. An id outside the three constants leaves the
	 * name empty, so no element matches and the result has no columns.
	 */
	public static ListData loadDefinedListasReferenceListData(int pDefinedListId)
	{
		String definedListNodeName = "";
		switch (pDefinedListId)
		{
			case DEFINED_LIST_EMPLOYEE_LIST_ID:
			{
				definedListNodeName = DEFINED_LIST_EMPLOYEE_NODE_NAME;
			}
			break;

			case DEFINED_LIST_LOCATION_LIST_ID:
			{
				definedListNodeName = DEFINED_LIST_LOCATION_NODE_NAME;
			} 
			break;
			
			case DEFINED_LIST_FOLLOWUP_TYPE_LIST_ID:
			{
			    definedListNodeName = DEFINED_LIST_FOLLOWUP_TYPE_NODE_NAME;
            } 
            break;
		}

        String definedListContents = DataStoreHelper.getFileContentsAsStringIsEncryped(getDefinedListFileName(pDefinedListId));

        ListData definedListData;

		// A null return from the helper would throw here. An empty file gives a ListData with a
		// single ID column and no rows, marked loaded, so callers still see one column.
		if (definedListContents.length() > 0)
		{
	        definedListData = new ListData(String.valueOf(pDefinedListId), definedListNodeName, "0", 0);
	        
	        try
	        {
				parseDefinedList(definedListData, definedListContents, definedListNodeName);
	        }
	        catch (Exception ex)
	        {
	        	Logger.logException(ex);
	        }
		}
		else
		{
			definedListData = new ListData(String.valueOf(pDefinedListId), definedListNodeName, "0", 0);
			definedListData.getColumns().add("ID");
			definedListData.getColumnData().add(new Vector<String>());
			definedListData.setColumnsLoaded(true);
		}

        return definedListData;
	}
	
	/**
	 * Each start tag whose name matches definedListNodeName, ignoring case, is one row. Values are
	 * matched to columns only by attribute position, so every row is expected to carry the same
	 * attributes in the same order as the first. Any parser exception propagates to the caller.
	 */
	public static void parseDefinedList(ListData definedListData, String definedListContents, String definedListNodeName) throws XmlPullParserException, IOException
	{
		Vector<StringBuilder>	columnData = new Vector<StringBuilder>();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser pullParser = factory.newPullParser();

		pullParser.setInput(new StringReader(definedListContents));

		// Event for Start Tag, Text, End Tag, etc...
		int event = pullParser.next();

		// Continue until the end of stream
		while (event != XmlPullParser.END_DOCUMENT)
		{
			String name = pullParser.getName();

			// If we find a start tag
			if (event == XmlPullParser.START_TAG)
			{
				if (name.equalsIgnoreCase(definedListNodeName))
				{
					int attributesSize = pullParser.getAttributeCount();
					// Columns are built from the first matching element only while the ListData
					// has none. For a first row <Employee ID="7" Name=" Ann "/>, the columns
					// become ID and Name and the row adds 7 and Ann, trimmed.
					if(definedListData.getColumns().size() == 0)
					{
						
						for (int i = 0; i < attributesSize; i++)
						{
							String attribAlias = pullParser.getAttributeName(i);
							definedListData.getColumns().add(attribAlias);
							definedListData.getColumnData().add(new Vector<String>());
		    				columnData.add(new StringBuilder());
    					}
					}
				
					for (int i = 0; i < attributesSize; i++)
					{
						String attributeValue = pullParser.getAttributeValue(i);
						definedListData.getColumnData().elementAt(i).add(attributeValue.trim());

					}
				}
			}

			// Get the next event
			event = pullParser.next();
		}
		
		// Reached only when the whole document parsed; an exception above leaves this flag unset.
		definedListData.setColumnsLoaded(true);
	}
	
	/**
	 * Reads the file for the given id and takes the named attribute from every Employee element,
	 * lower-cased. Values for which CanvasUtils.isEmpty is true are skipped, so the result can be
	 * shorter than the row count. A parse error is logged and the values gathered up to that point
	 * are returned.
	 */
	public static ArrayList<String> getDefinedListColumn(int definedListId, String attributeName)
	{
		ArrayList<String> columnTexts = new ArrayList<String>();
        String definedListContents = DataStoreHelper.getFileContentsAsStringIsEncryped(getDefinedListFileName(definedListId));

		if (definedListContents.length() > 0)
		{
			try
			{
				Vector<StringBuilder> columnData = new Vector<StringBuilder>();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser pullParser = factory.newPullParser();

				pullParser.setInput(new StringReader(definedListContents));

				// Event for Start Tag, Text, End Tag, etc...
				int event = pullParser.next();

				// Continue until the end of stream
				while (event != XmlPullParser.END_DOCUMENT)
				{
					String name = pullParser.getName();

					// If we find a start tag
					if (event == XmlPullParser.START_TAG)
					{
						// Only Employee elements match here, whatever list id was passed.
						if (name.equalsIgnoreCase(DEFINED_LIST_EMPLOYEE_NODE_NAME))
						{
							String attributeValue = XMLSimplePullParser.getAttributeValueOrBlank(pullParser, attributeName);
							if(!CanvasUtils.isEmpty(attributeValue))
							{
								columnTexts.add(attributeValue.toLowerCase());
							}
						}
					}

					// Get the next event
					event = pullParser.next();
				}
			}
			catch (Exception ex)
			{
				Logger.logException(ex);
			}
		}

		return columnTexts;
	}

	/**
	 * Returns the newest UpdatedAt among the list's elements as a decimal string, or "0" when the
	 * file is empty, the id is unknown or parsing fails.
	 */
	public static String getLastUpdatedAtForList(int definedListId)
	{
		String definedListNodeName = "";
		switch (definedListId)
		{
			case DEFINED_LIST_EMPLOYEE_LIST_ID:
			{
				definedListNodeName = DEFINED_LIST_EMPLOYEE_NODE_NAME;
			}
			break;

			case DEFINED_LIST_LOCATION_LIST_ID:
			{
				definedListNodeName = DEFINED_LIST_LOCATION_NODE_NAME;
			} 
			break;

			case DEFINED_LIST_FOLLOWUP_TYPE_LIST_ID:
			{
				definedListNodeName = DEFINED_LIST_FOLLOWUP_TYPE_NODE_NAME;
			} 
			break;
		}

        String definedListContents = DataStoreHelper.getFileContentsAsStringIsEncryped(getDefinedListFileName(definedListId));

		if (definedListContents.length() > 0)
		{
			ListData definedListData = new ListData(String.valueOf(definedListId), definedListNodeName, "0", 0);

			try
			{
				return getLastUpdatedAt(definedListData, definedListContents, definedListNodeName);
			}
			catch (Exception ex)
			{
				Logger.logException(ex);
			}
		}
		
		return "0";
	}
	
	/**
	 * Keeps a running maximum that starts at 0: UpdatedAt values 100, 250 and 180 give "250",
	 * while a file with no matching elements or only negative values gives "0".
	 */
	private static String getLastUpdatedAt(ListData definedListData, String definedListContents, String definedListNodeName) throws XmlPullParserException, IOException
	{
		Vector<StringBuilder>	columnData = new Vector<StringBuilder>();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser pullParser = factory.newPullParser();

		pullParser.setInput(new StringReader(definedListContents));

		// Event for Start Tag, Text, End Tag, etc...
		int event = pullParser.next();
		long lastUpdatedAt = 0;

		// Continue until the end of stream
		while (event != XmlPullParser.END_DOCUMENT)
		{
			String name = pullParser.getName();

			// If we find a start tag
			if (event == XmlPullParser.START_TAG)
			{
				if (name.equalsIgnoreCase(definedListNodeName))
				{
					long currLastUpdated = XMLSimplePullParser.getAttributeValueOrZero(pullParser, "UpdatedAt");
					if(lastUpdatedAt < currLastUpdated)
					{
						lastUpdatedAt = currLastUpdated;
					}
				}
			}

			// Get the next event
			event = pullParser.next();
		}
		
		return String.valueOf(lastUpdatedAt);
	}
	
	/**
	 * Parses the whole reply as a DOM, picks the plural container name for the id and, if such an
	 * element exists, saves a copy of the first one under the list's file name and reloads it.
	 * When no container is found nothing is written and the previous file stays. Every exception
	 * is printed and swallowed, so callers cannot tell whether the save happened.
	 */
	public static void parseServerResponse(String listXML, int listId)
	{
	    try
	    {
		    String filePath = getDefinedListFileName(listId);
	    	// get a factory
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// do not resolve external entities
	    	try
	    	{
	    		// External general and parameter entities are turned off where the parser supports
	    		// those features; a parser that rejects them throws, which is ignored, and parsing
	    		// goes on with its defaults.
	    		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	}
	    	catch (ParserConfigurationException ignored)
	    	{
	    		// feature not supported by this parser
	    	}
	    	// get a new document builder
	    	DocumentBuilder dConfig = dbf.newDocumentBuilder();
	    	// parse the document
	    	Document doc = dConfig.parse(new InputSource(new StringReader(listXML)));
	    	doc.getDocumentElement().normalize();
	
	    	String nodeName = "";
	
	    	// An id outside the three constants leaves nodeName empty, so no element is found and
	    	// nothing is saved.
	    	switch (listId)
	    	{
	    		case DEFINED_LIST_FOLLOWUP_TYPE_LIST_ID:
	    		{
	    			nodeName = DEFINED_LIST_FOLLOWUP_TYPES_NODE_NAME;
	    			break;
	    		}
	
	    		case DEFINED_LIST_EMPLOYEE_LIST_ID:
	    		{
	    			nodeName = DEFINED_LIST_EMPLOYEES_NODE_NAME;
	    			break;
	    		}
	
	    		case DEFINED_LIST_LOCATION_LIST_ID:
	    		{
	    			nodeName = DEFINED_LIST_LOCATIONS_NODE_NAME;
	    			break;
	    		}
	    	}
	
	    	NodeList nodeList = doc.getElementsByTagName(nodeName);
	    	
	    	int pages = nodeList.getLength();
	    	if (pages > 0)
	        {
	    		Node rootNode = nodeList.item(0);
	    		String text = rootNode.getTextContent();
	
	    		Document newDoc = dConfig.newDocument();
	
	    		// The deep clone brings all child rows along; adoptNode moves it into the new
	    		// document so it can be appended there as the root element.
	    		Node newPage = rootNode.cloneNode(true);
	    		newDoc.adoptNode(newPage);
	    		newDoc.appendChild(newPage);
	
	    		DOMSource domSource = new DOMSource(newDoc);
	    		StringWriter writer = new StringWriter();
	    		StreamResult result = new StreamResult(writer);
	    		TransformerFactory tf = TransformerFactory.newInstance();
	    		Transformer transformer = tf.newTransformer();
	    		transformer.transform(domSource, result);
	
	    		String xmlString = writer.toString();
	    		DataStoreHelper.saveStringToFileEncrypted(filePath, xmlString);
	    		// The returned ListData is discarded; the call only parses the freshly saved file
	    		// again, logging any parse error.
	    		DefinedListUtils.loadDefinedListasReferenceListData(listId);
	        }
    	}
		catch (Exception e)
	    {
			e.printStackTrace();
	    }
	}

	/**
	 * Both the save and the read paths build the name here, so list -3 is always read from and
	 * written to list_-3.lml.
	 */
	public static String getDefinedListFileName(int definedListId)
	{
		return "list_" + definedListId + ".lml";
	}
}
