/*
 * Holds a prompt's type and ID taken from SAX attributes. The private constructor makes
 * createFromXML the only way to build one, and it runs processAttributes on the new instance.
 */
package com.evribex.model;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class Prompt implements Serializable
{
    public static String UserResponse_ATTR_Type = "Type";
    public static String UserResponse_ATTR_ID = "ID";    
    
    /**
     * Both stay null when the matching attribute is absent or empty.
     */
    String _promptID = null;
    String _promptType = null;
    
    /**
     * Stamped when the object is created, in milliseconds since the epoch, which does not depend
     * on the device time zone.
     */
    long _createdUTCTime = System.currentTimeMillis();

    private Prompt() {}
    
    public String getID()
    {
        return _promptID;
    }
    
    public String getType()
    {
        return _promptType;
    }
    
    static public Prompt createFromXML(Attributes atts)
    {
        Prompt newPrompt = new Prompt();
        newPrompt.processAttributes(atts);
        return newPrompt;
    }
    
    private void processAttributes(Attributes atts)
    {        
        for (int i=0; i<atts.getLength(); ++i)
        {
            String key = atts.getLocalName(i);
            String value = atts.getValue(i);
            if (value == null || value.length()==0)
            {
                continue;
            }
            
            if (key.equals(UserResponse_ATTR_Type))
            {
                _promptType = value;
            }
            else if (key.equals(UserResponse_ATTR_ID))
            {
                _promptID = value;
            }
        }
    }
}
