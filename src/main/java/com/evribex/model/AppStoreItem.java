/*
 * Represents one store listing entry, either a category (type 0) or an app (type 1), built from
 * SAX attributes by one of two factories. Each factory scans the attributes, keeps the last
 * non-empty value for each name it checks, parses the ID, and fills the rest in through setters;
 * attributes it does not check are ignored. The icon, screenshots and paging values are not read
 * from XML and start as null, an empty vector and zero until set.
 */
package com.evribex.model;

import android.graphics.Bitmap;

import java.util.Vector;

import org.xml.sax.Attributes;

public class AppStoreItem 
{    
    public static String AppStoreItem_ATTR_ID = "ID";
    public static String AppStoreItem_ATTR_Description = "Description";
    public static String AppStoreItem_ATTR_Name = "Name";
    public static String AppStoreItem_ATTR_Price = "Price";
    public static String AppStoreItem_ATTR_Platforms = "Platforms";
    public static String AppStoreItem_ATTR_Creator = "Creator";
    public static String AppStoreItem_ATTR_CreatorID = "CreatorID";
    public static String AppStoreItem_ATTR_Categories = "Categories";
    
    /**
     * Set to 0 by createCategoryFromXML and to 1 by createAppFromXML.
     */
    int _type = 0;
    int _id = 0;
    String _title = "";
    String _desc = "";
    String _price = "";
    String _platforms = "";
    String _categories = "";
    String _designer = "";
    Bitmap _icon = null;
    Vector<AppStoreImage> _screenShots = new Vector<AppStoreImage>();
    
    int _pageNumber = 0;
    int _totalPages = 0;
    
    public AppStoreItem(int id, String title, int type)
    {
        _id = id;
        _title = title;
        _type = type;
    }
    
    public int getID()
    {
        return _id;
    }
    
    public String getTitle()
    {
        return _title;
    }
    
    public int getType()
    {
        return _type;
    }
    
    public void setDescription(String desc)
    {
        _desc = desc;
    }
    
    public String getDescription()
    {
        return _desc;
    }
    
    public void setPrice(String price)
    {
        _price = price;
    }
    
    public String getPrice()
    {
        return _price;
    }
    
    public void setPlatforms(String platforms)
    {
        _platforms = platforms;
    }
    
    public String getPlatforms()
    {
        return _platforms;
    }

    public void setCategories(String cat)
    {
        _categories = cat;
    }
    
    public String getCategories()
    {
        return _categories;
    }
    
    public void setDesigner(String desigener)
    {
        _designer = desigener;
    }
    
    public String getDesigner()
    {
        return _designer;
    }
    
    public void setIcon(Bitmap icon)
    {
        _icon = icon;
    }
    
    public Bitmap getIcon()
    {
        return _icon;
    }
    
    /**
     * Returns the live vector, not a copy, so screenshots the caller adds or removes change this
     * item's list.
     */
    public Vector<AppStoreImage> getScreenShots()
    {
        return _screenShots;
    }
    
    public void setPageNumber(int number)
    {
        _pageNumber = number;
    }
    
    public int getPageNumber()
    {
        return _pageNumber;
    }
    
    public void setTotalPages(int total)
    {
        _totalPages = total;
    }
    
    public int getTotalPages()
    {
        return _totalPages;
    }
    
    
    static public AppStoreItem createCategoryFromXML(Attributes atts)
    {
        // Stays null when no non-empty Name attribute is present, so getTitle can return null.
        String titleString = null;
        String descString = "";
        String idString = null;
        
        for (int i=0; i<atts.getLength(); ++i)
        {
            String key = atts.getLocalName(i);
            String value = atts.getValue(i);
            // Skipping empty values keeps the defaults and keeps an empty ID from reaching
            // parseInt.
            if (value == null || value.length()==0)
            {
                continue;
            }

            if (key.equals(AppStoreItem_ATTR_ID))
            {
                idString = value;
            }
            else if (key.equals(AppStoreItem_ATTR_Name))
            {
                titleString = value;              
            }
            else if(key.equals(AppStoreItem_ATTR_Description))
            {
                descString = value;
            }
        }
        
        // A missing ID becomes -1; a non-numeric one, for example ID="x", throws
        // NumberFormatException to the caller.
        int id = -1;
        if(idString != null)
        {
            id = Integer.parseInt(idString);
        }

        // Only ID, Name and Description are read here, so price, platforms, categories and
        // designer keep their empty-string defaults.
        AppStoreItem newItem = new AppStoreItem(id, titleString, 0);
        newItem.setDescription(descString);
        return newItem;
    }
    
    static public AppStoreItem createAppFromXML(Attributes atts)
    {
        String titleString = null;
        String idString = null;
        // Each text field defaults to an empty string, unlike the title, so only a missing Name
        // yields null.
        String descString = "";
        String price = "";
        String designer = "";
        String cat = "";
        String platforms = "";
        
        for (int i=0; i<atts.getLength(); ++i)
        {
            String key = atts.getLocalName(i);
            String value = atts.getValue(i);
            if (value == null || value.length()==0)
            {
                continue;
            }

            if (key.equals(AppStoreItem_ATTR_ID))
            {
                idString = value;
            }
            else if (key.equals(AppStoreItem_ATTR_Name))
            {
                titleString = value;              
            }
            else if(key.equals(AppStoreItem_ATTR_Description))
            {
                descString = value;
            }
            else if(key.equals(AppStoreItem_ATTR_Creator))
            {
                // The Creator attribute is stored as the designer.
                designer = value;
            }
            else if(key.equals(AppStoreItem_ATTR_Categories))
            {
                // Categories and Platforms are kept as the raw attribute text; nothing here splits
                // them into lists.
                cat = value;
            }
            else if(key.equals(AppStoreItem_ATTR_Price))
            {
                price = value;
            }
            else if(key.equals(AppStoreItem_ATTR_Platforms))
            {
                platforms = value;
            }
        }
        
        int id = -1;
        if(idString != null)
        {
            id = Integer.parseInt(idString);
        }
        
        // Type 1 marks an app; every string field is set even when its attribute was absent, using
        // the empty defaults.
        AppStoreItem newItem = new AppStoreItem(id, titleString, 1);
        newItem.setDescription(descString);
        newItem.setCategories(cat);
        newItem.setDesigner(designer);
        newItem.setPrice(price);
        newItem.setPlatforms(platforms);
        
        return newItem;
    }    
}
