/*
 * Reads follow-up types (ID, label, position and critical flag) from a locally stored defined-list
 * file. loadFollowUpTypes gets the file name for the follow-up type list and reads the file
 * through DataStoreHelper. It then walks the file with a pull parser and builds one instance for
 * each FollowUpType start tag. The fields have no setters: parsed instances are filled in
 * directly, and instances from the public constructor keep position at 0.
 */
package com.evribex.model;

import com.evribex.helper.DataStoreHelper;
import com.evribex.utils.DefinedListUtils;
import com.evribex.xml.XMLSimplePullParser;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FollowUpType implements Serializable {
	private static String XML_ATTRIBUTE_FOLLOW_UP_TYPE_DESCRIPTION = "Label";
	private static String XML_ATTRIBUTE_FOLLOW_UP_TYPE_ID = "ID";
	private static String XML_ATTRIBUTE_FOLLOW_UP_TYPE_POSITION = "Position";
	private static String XML_ATTRIBUTE_FOLLOW_UP_TYPE_CRITICAL = "FollowUpCritical";
	
	private String description = "";
	private long ID = 0;
	private long position = 0;
	/**
	 * Parsed items overwrite this with Boolean.valueOf of the attribute, so a missing attribute or
	 * any text other than a case-insensitive "true" gives false.
	 */
	private boolean critical = true;
	
	/**
	 * Constructor.
	 */
	private FollowUpType()
	{
		
	}
	
	/**
	 * Constructor.
	 */
	public FollowUpType(long ID, String description, boolean critical)
	{
		this.ID = ID;
		this.description = description;
		this.critical = critical;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public long getID() 
	{
		return this.ID;
	}
	
	public long getPosition()
	{
		return this.position;
	}
	
	public boolean isCritical()
	{
		return this.critical;
	}

	/**
	 * This retrieves the follow-up types from the internal defined list file.
	 * @return A list of predefined follow-up types. Returns an empty vector if an error is encountered
	 */
	public static Vector<FollowUpType> loadFollowUpTypes()
	{
		Vector<FollowUpType> followUpTypes = new Vector<FollowUpType>();
		
		// Any exception, such as an unreadable file or malformed XML, is swallowed below. The
		// caller then gets the types added before the failure, and a partial list looks the same
		// as a complete one.
		try
	     {
			//The follow-up types are always entry ID -3
			String filename = DefinedListUtils.getDefinedListFileName(DefinedListUtils.DEFINED_LIST_FOLLOWUP_TYPE_LIST_ID);
			String definedListFileContents = DataStoreHelper.getFileContentsAsStringIsEncryped(filename);
	    	
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp  = factory.newPullParser();
    	 	
            xpp.setInput(new StringReader(definedListFileContents));
                
        	int eventType;
            
            // Only FollowUpType start tags, matched case-insensitively, are used; every other
            // event is passed over until the end of the document.
            while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT)
            {
            	String name = xpp.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                    	if (name.equalsIgnoreCase("FollowUpType")) 
                    	{
                    		FollowUpType typeItem = new FollowUpType();
                    		
                    		typeItem.ID = XMLSimplePullParser.getAttributeValueOrZero(xpp, XML_ATTRIBUTE_FOLLOW_UP_TYPE_ID);
                    		typeItem.description = XMLSimplePullParser.getAttributeValueOrBlank(xpp, XML_ATTRIBUTE_FOLLOW_UP_TYPE_DESCRIPTION);
                    		typeItem.critical = Boolean.valueOf(XMLSimplePullParser.getAttributeValueOrBlank(xpp, XML_ATTRIBUTE_FOLLOW_UP_TYPE_CRITICAL));
                    		// A missing Position attribute reads as 0, so that item is kept.
                    		typeItem.position = XMLSimplePullParser.getAttributeValueOrZero(xpp, XML_ATTRIBUTE_FOLLOW_UP_TYPE_POSITION);
                    		
                    		// For example, Position="-1" is dropped and Position="2" is kept. The
                    		// vector keeps document order and is not sorted by position.
                    		if(typeItem.getPosition() >= 0)
                    		{
                    			//Only add items to the structure where the position isn't negative. Otherwise we're all set
                    			followUpTypes.add(typeItem);
                    		}
                    	}
                    	break;
                }
            }
	     }
	     catch (Exception e)
	     {
	    	 //Do nothing. The returned list will either be empty or incomplete
	     }
		
		return followUpTypes;
	}
}
