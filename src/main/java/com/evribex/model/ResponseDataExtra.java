/*
 * Describes one extra item attached to an answer, such as an image in a multi-photo field, with a
 * type, index, content GUID, file name and status value. createFromXML reads one item from SAX
 * attributes. createXMLfromExtras writes a list back as an Extras element using the same attribute
 * names, so items can round-trip through stored XML.
 */
package com.evribex.model;

import com.evribex.xml.CanvasXmlMessages;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ResponseDataExtra implements Serializable {

    public static String EXTRA_TYPE_IMAGE = "image";
    
    /**
     * Status value for an image that was transmitted and later removed; ResponseData's
     * getImageList skips items carrying it.
     */
    public static String EXTRA_STATUS_DELETED = "Deleted";
    
	public static String EXTRA_XML_NODE_FILENAME = "FileName";

    String type = "";
    /**
     * -1 until set; ResponseData's addToImageList assigns 1 and upward.
     */
    int index = -1;
    String contentGUID = "";
    String filename = "";
    /**
     * A status rather than data: "" for a new file, the file name after renaming, or a marker that
     * ResponseData compares against.
     */
    String value = "";

    // Constructor
    public ResponseDataExtra(String type) {
        this.type = type;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *        the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @param index
     *        the index to set
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return the contentGUID
     */
    public String getContentGUID() {
        return contentGUID;
    }

    /**
     * @param contentGUID
     *        the contentGUID to set
     */
    public void setContentGUID(String contentGUID) {
        this.contentGUID = contentGUID;
    }

    /**
     * @return the filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @param filename the filename to set
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * Attribute local names must match exactly: "type" and "index" in lower case, "Value" and
     * "FileName" capitalised. Unmatched or null attributes are ignored, and missing ones keep
     * their defaults. A non-numeric index throws NumberFormatException.
     */
    public static ResponseDataExtra createFromXML( Attributes attributes ) {

        String type = "";
        int index = -1;
        String contentGUID= "";
        String filename = "";
        String value = "";

        for (int i = 0; i < attributes.getLength(); i++) {

            String attName = attributes.getLocalName(i);
            String attValue = attributes.getValue(i);
            if (attValue == null)
                continue;

            if (attName.equals("Type".toLowerCase()))
                type = attValue;
            else if ( attName.equals("Value"))
                value = attValue;
            else if ( attName.equals(EXTRA_XML_NODE_FILENAME))
            	filename = attValue;
            else if (attName.equals("Index".toLowerCase()))
                index = Integer.valueOf(attValue);
            else if (attName.equals(CanvasXmlMessages.REQ_CONTENT_CONTENT_GUID))
            	contentGUID = attValue;
        }

        ResponseDataExtra extra = new ResponseDataExtra( type );
        extra.setFilename(filename);
        extra.setValue(value);
        extra.setContentGUID(contentGUID);
        extra.setIndex(index);
        
        return extra;
        
    }
    
    /**
     * Writes one self-closing Extra element per item in list order, inserting the field values as
     * they are; an empty list gives "<Extras></Extras>".
     */
    public static String createXMLfromExtras( ArrayList<ResponseDataExtra> extras ) { 
    	
    	StringBuilder sb = new StringBuilder( "<Extras>" );
    	    	
    	for( ResponseDataExtra extra: extras ) { 

    		sb.append( "<Extra " + "Type".toLowerCase() + "=\"" );
    		sb.append( extra.getType() );
    		sb.append( "\" " + "Index".toLowerCase() + "=\"" );
    		sb.append( extra.getIndex() );
    		sb.append( "\" " + CanvasXmlMessages.REQ_CONTENT_CONTENT_GUID + "=\"" );
    		sb.append(extra.getContentGUID() );
    		sb.append("\" Value=\"" );
    		sb.append( extra.getValue() );
    		sb.append("\" " + EXTRA_XML_NODE_FILENAME + "=\"" );
    		sb.append( extra.getFilename() );
    		sb.append("\"/>" );
    		
    	}
    	
    	sb.append("</Extras>");
    	
    	return sb.toString();
    }
    
}
