/*
 * Holds one image record (an ID, a parent ID, a description and a bitmap) and builds it from SAX
 * attributes. createFromXML scans the attributes, keeps the non-empty ones it recognizes and
 * passes them to the three-argument constructor. The bitmap starts null and is only set through
 * setImage.
 */
package com.evribex.model;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;

public class AppStoreImage 
{
    public static String AppStoreItem_ATTR_ID = "ID";
    public static String AppStoreItem_ATTR_Parent_ID = "ParentID";
    public static String AppStoreItem_ATTR_Description = "Description";
        
    /**
     * These defaults apply only to the no-argument constructor; createFromXML uses -1 for a
     * missing ID or parent ID.
     */
    int _id = 0;
    int _parentID = 0;
    String _desc = "";
    Bitmap _image = null;
    
    public AppStoreImage() {}
    public AppStoreImage(int id, int parentID, String desc)
    {
        _id = id;
        _parentID = parentID;
        _desc = desc;
    }
    
    public int getID()
    {
        return _id;
    }
    
    public int getParentID()
    {
        return _parentID;
    }
    
    public void setDescription(String desc)
    {
        _desc = desc;
    }
    
    public String getDescription()
    {
        return _desc;
    }
    
    public void setImage(Bitmap image)
    {
        _image = image;
    }
    
    public Bitmap getImage()
    {
        return _image;
    }
    
    
    static public AppStoreImage createFromXML(Attributes atts)
    {
        String descString = "";
        String idString = null;
        String parentIdString = null;
        
        for (int i=0; i<atts.getLength(); ++i)
        {
            String key = atts.getLocalName(i);
            String value = atts.getValue(i);
            // Empty values are skipped, so they never overwrite a default or reach parseInt.
            if (value == null || value.length()==0)
            {
                continue;
            }

            if (key.equals(AppStoreItem_ATTR_ID))
            {
                idString = value;
            }
            else if (key.equals(AppStoreItem_ATTR_Parent_ID))
            {
                parentIdString = value;
            }            
            else if(key.equals(AppStoreItem_ATTR_Description))
            {
                descString = value;
            }
        }
        
        int id = -1;
        int parentID = -1;
        
        if(idString != null)
        {
            // A non-numeric value such as "12a" throws NumberFormatException out of this method.
            id = Integer.parseInt(idString);
        }
        
        if(parentIdString != null)
        {
            parentID = Integer.parseInt(parentIdString);
        }

        return new AppStoreImage(id, parentID, descString);
    }
}
