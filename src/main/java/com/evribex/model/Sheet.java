/*
 * Models one sheet of a section: its entries, display conditions, style, optional multi-section
 * link and per-language names. createFromJSON builds a sheet and delegates each entry to
 * Entry.createFromJSON, while createFromXML reads SAX attributes and validates them through the
 * constructor. getDisplaySheet decides visibility from the conditions, with the first-sheet flag
 * set by Section overriding them. isFirstSheetInASection uses getDisplaySheet to find the first
 * sheet a user can reach. toJSONObject serialises the sheet back and looks up the linked section
 * through the Form to name it.
 */
package com.evribex.model;

import android.text.TextUtils;

import com.evribex.utils.AppConfiguration;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;

public class Sheet implements Serializable
{
    /**
     * Value of _multisec meaning the sheet belongs to no multi-section.
     */
    private static final String NO_MULTI_SECTION_ID = "-1";
    
	public static final int 
		Sheet_TYPE_Short = 0, 
		Sheet_TYPE_Long = 1,
		Sheet_TYPE_Single = 2,
		Sheet_TYPE_Multiple = 3,
		Sheet_TYPE_Signature = 4,
		Sheet_TYPE_Drawing = 5;
	
	public static final int
		Sheet_STYLE_Normal = 0,
		Sheet_STYLE_Grid = 1,
		Sheet_STYLE_Grid_Populate = 2;
	
	private static final String
		Sheet_ATTR_Name = "Name",
		Sheet_ATTR_ID = "ID",
		Sheet_ATTR_Type = "Type",
		Sheet_ATTR_MultiSec = "MultiSec",
		Sheet_ATTR_DisplayEntryID = "DisplayEntryID",
		Sheet_ATTR_AllowDuplicate = "AllowDuplicate",
		Sheet_ATTR_Style = "Style";
	
	public Section _parent = null;
	
	private String _sheetID = null;
	
	private String _sheetName = null;
	
	private int _sheetType = Sheet_TYPE_Short;
	
	/**
	 * Multi-section reference, where null or "-1" means none; the XML constructor requires it,
	 * while the JSON loader leaves it null.
	 */
	private String _multisec = null;

	private String _displayEntryID = "";
	
	private Vector<Entry> _entries = new Vector<Entry>();
	
	private boolean _AllowDuplicates = false;
	
	/**
	 * This class has no add method for conditions; callers fill the live vector returned by
	 * getConditions.
	 */
	private Vector<Condition> _conditions = new Vector<Condition>();
	
	private int _sheetStyle = Sheet_STYLE_Normal;
	
	/**
	 * Set by Section through setFirstSheetFlag and setLastSheetFlag; nothing in this class clears
	 * them.
	 */
	private boolean _firstSheetFlag = false, _lastSheetFlag = false;

	private static final String TAG_NAME = "Sheet";
	
	/**
	 * Description of the linked multi-section; only the JSON loader fills it.
	 */
	private String multisecDescription = null;
	private HashMap<String, String> translations = new HashMap<String, String>();

	public Sheet(){
	    
	}
	
	/**
	 * The ID is trimmed but the name is not. A type of "2" gives 2, while null or "abc" gives -1
	 * and throws, as does a missing ID, name or multisec. allowDuplicate must be non-null, and
	 * "TRUE" in any case enables duplicates.
	 */
	public Sheet(String sheetID, String sheetName, String sheetType, String multisec, String allowDuplicate, String displayEntryID, int sheetStyle)
	{
		_sheetID = sheetID !=null ? sheetID.trim() : sheetID;
		_sheetName = sheetName;
		
		try
		{
			_sheetType = Integer.parseInt(sheetType);
		}
		catch (Exception e)
		{
			_sheetType = -1;
		}
		
		_sheetStyle = sheetStyle;
		_multisec = multisec;
		_displayEntryID = displayEntryID;
		_AllowDuplicates = allowDuplicate.equalsIgnoreCase("true")? true: false;
		
		if(_sheetID == null || _sheetName == null || _sheetType == -1 || _multisec == null){
			throw new RuntimeException("Sheet creation supplied with invalid values.");
        }
	}
	
	/**
	 *  Used to determine if the current sheet is the first sheet we're able to display in any of the data sets
	 *  we have
	 */
	public static boolean isFirstSheetInASection(int sectionType, int sheetStyle,
			Vector<Section> _dataSet, Sheet sheet, long filterEntryId) {
		// A normal section with normal style returns true at once. Otherwise sections and their
		// sheets are scanned in order, and the first sheet that getDisplaySheet passes for the
		// current response is compared with sheet by numeric ID, ending the scan. Example: if the
		// first section holds hidden A and shown B, passing B returns true and passing A returns
		// false. When no sheet is displayable the result is false.
		boolean ret = false;
		boolean foundIt = false;
		
		if(sectionType == Section.Section_TYPE_Normal && sheetStyle == Sheet_STYLE_Normal){
			ret = true;
        }
		
		if(!ret){
			for(Section s : _dataSet){
				for(Sheet sh : s.getSheets()){
					if(sh.getDisplaySheet(filterEntryId, ResponseManager.getCurrentResponse())){
						ret = sheet.getSheetID_Long().equals(sh.getSheetID_Long());
						
						foundIt = true;
						break;
					}
				}
				
				if(foundIt)
					break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Orders two strings only by presence, treating "" like null. Both absent gives 0, only str1
	 * present gives 1 (so ("a","") gives 1), and only str2 present gives -1. Both present gives
	 * null, leaving the caller to compare their contents.
	 */
	public static Integer compareIfNull(String str1, String str2){
		// if anything is empty string treat it as null
		if(str1 != null && str1.length() == 0){
			str1 = null;	
		}

		if(str2 != null && str2.length() == 0){
			str2 = null;	
		}
		
		Integer res = null;
		
		if(str1 != null && str2 != null){
			res = null;
		}else if(str1 == null && str2 == null){
			res = 0;
		}else if(str1 != null){
			res = 1;
		}else{
			res = -1;
		}
		
		return res;
	}
	
	/********
	 * METHODS RELATED TO JSON LOAD
	********/

	public static Sheet createFromJSON(JSONObject jsonSheet, Form parentForm)
	{
	    Sheet sheetObj = new Sheet();
	    
	    // The ID is a random UUID's hash written as a decimal string, possibly negative such as
	    // "-42", so getSheetID_Long can parse it.
	    sheetObj.setSheetID(String.valueOf(UUID.randomUUID().hashCode()));
	    
		try
		{
            sheetObj.setSheetName(jsonSheet.getString("description"));
            sheetObj._sheetType = jsonSheet.getInt("sheet_type_id");
            // getString and getInt throw for a missing key or a non-numeric value; the catch then
            // logs and returns null.
            sheetObj.setStyle(jsonSheet.getInt("style"));
	        
            // Set entries
            JSONArray jsonEntries = jsonSheet.getJSONArray("entries");
	        
		    for(int i=0; i < jsonEntries.length(); i++){
                // Each entry receives the form and this sheet; a null entry aborts the sheet with
                // null without logging here.
                Entry entryObj = Entry.createFromJSON(jsonEntries.getJSONObject(i), parentForm, sheetObj);
		        if(entryObj == null){
		            return null;
	            }
		        sheetObj.addEntry(entryObj);
		    }
		  
		    // multi_section is optional and only its description is kept, so _multisec stays null
		    // for JSON-loaded sheets.
		    if(jsonSheet.has("multi_section")){
			    JSONObject multiSec = jsonSheet.getJSONObject("multi_section");
			    if(multiSec != null){
			    	sheetObj.setMultisecDescription(multiSec.getString("description"));	
			    }
		    }
		}
		catch (Exception e)
		{
			Logger.logAlways("JSON Error: createFromJSON - "+ e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: "+ jsonSheet.toString(), TAG_NAME);
			
			return null;
		}

        return sheetObj;
	}

	/********
	 * METHODS RELATED TO XML LOAD
	********/

	public static Sheet createFromXML(Attributes atts)
	{
		String sheetType = null;
		String sheetID = null;
		String sheetName = null;
		String sheetMultiSec = null;
		// Values used when an attribute is absent: duplicates off, an empty display entry ID and
		// normal style.
		String sheetAllowDuplicate = "false";
		String sheetDisplayEntryID = "";
		
		int sheetStyle = Sheet_STYLE_Normal;
		
		for(int a=0; a<atts.getLength(); a++)
		{
			String name = atts.getLocalName(a);
			String value = atts.getValue(a);

			// Empty values are skipped and so keep the values above; a repeated attribute keeps
			// its last value.
			if(value == null || value.length() == 0) continue;
			
			if(name.equals(Sheet_ATTR_ID))
			{
				sheetID = value;
			}
			else if(name.equals(Sheet_ATTR_Name))
			{
				sheetName = value;
			}
			else if(name.equals(Sheet_ATTR_Type))
			{
				sheetType = value;
			}
			else if(name.equals(Sheet_ATTR_MultiSec))
			{
				sheetMultiSec = value.trim();
			}
			else if(name.equals(Sheet_ATTR_AllowDuplicate))
			{
				sheetAllowDuplicate = value.trim();
			}
			else if(name.equals(Sheet_ATTR_DisplayEntryID))
			{
				sheetDisplayEntryID = value.trim();
			}
			else if(name.equals(Sheet_ATTR_Style))
			{
				// A non-numeric Style throws NumberFormatException out of this method.
				sheetStyle = Integer.parseInt(value);
			}
		}
		
		// A missing ID, name or MultiSec, or an absent or non-numeric Type, makes the constructor
		// throw.
		return new Sheet(sheetID, sheetName, sheetType, sheetMultiSec, 
						sheetAllowDuplicate, sheetDisplayEntryID, sheetStyle);
	}
	
	/********
	 * METHODS RELATED TO FIELDS
	********/

	public void setFirstSheetFlag()
	{
		_firstSheetFlag = true;
	}

	public void setLastSheetFlag()
	{
		_lastSheetFlag = true;
	}

	public String getSheetID()
	{
		return _sheetID;
	}
	
	public void setSheetID(String sheetID)
	{
		_sheetID = sheetID;
	}

	/**
	 * Parses the string ID as a long; a non-numeric ID such as a UUID string is logged and gives
	 * null.
	 */
	public Long getSheetID_Long()
	{
	    Long result = null;
	    
	    try {
	        result = Long.parseLong(_sheetID);
        } catch (NumberFormatException e) {
            Logger.logAlways("NumberFormatException: "+ e.toString(), TAG_NAME);
        }
	    
		return result;
	}

	public String getSheetName()
	{
		// Same lookup order as Section.getSectionName: a current-language translation first, then
		// the raw name.
		if(translations.size() > 0 && translations.containsKey(AppConfiguration.getLanguage())) 
			return translations.get(AppConfiguration.getLanguage());

		return _sheetName;
	}
	
	public void setSheetName(String sheetName)
	{
		_sheetName = sheetName;
	}
	
	public int getSheetType()
	{
		return _sheetType;
	}
	
	public Section getSheetParent()
	{
		return _parent;
	}
	
	public String getSheetMultiSecID()
	{
		// Returns null both when unset and when holding the "-1" value, so callers need only one
		// check.
		if(_multisec != null && !_multisec.equals(NO_MULTI_SECTION_ID)){
		    return _multisec;
        }
		
		return null;
	}
	
	public void setSheetMultiSecID(String secId)
	{
		_multisec = secId;
	}
	
	public boolean isFirstSheetFlag()
	{
		return _firstSheetFlag;
	}

	public boolean isLastSheetFlag()
	{
		return _lastSheetFlag;
	}
	
	public boolean getAllowDuplicates()
	{
		return _AllowDuplicates;
	}
	
	public Vector<Condition> getConditions()
	{
		return _conditions;
	}
	
	public String getDisplayEntryID(){
		return _displayEntryID;
	}
	
	public int getStyle()
	{
		return _sheetStyle;
	}
	
	public void setStyle(int sheetStyle)
	{
		_sheetStyle = sheetStyle;
	}
	
	public boolean isMultiSectional()
	{
		return !_multisec.equals(NO_MULTI_SECTION_ID);
	}

	/********
	 * METHODS RELATED TO ENTRIES FIELDS
	********/
	
	public void addEntry(Entry pEntry){
		_entries.addElement(pEntry);	
	}

	public void addTranslation(String lang, String value) {
		translations.put(lang, value);
	}
	
	public Entry[] getVisibleEntries()
	{
		ArrayList<Entry> entries = new ArrayList<Entry>();
		// Builds a new array on each call, keeping the order of _entries.
		for(int e=0; e<_entries.size(); e++)
		{
			Entry entry = _entries.elementAt(e);
			// entry type 24 is never listed as visible
			if(entry.getVisible() && entry.getEntryType() != Entry.Type.STATIC_IMAGE)
			{
				entries.add(entry);
			}
		}
		return entries.toArray(new Entry[0]);
	}
	
	public Vector<Entry> getEntries()
	{
	    if(_entries == null){
            _entries = new Vector<Entry>();
        }
	    
		return _entries;
	}
	
	public String getMultisecDescription() {
		return multisecDescription;
	}

	public void setMultisecDescription(String multisecDescription) {
		this.multisecDescription = multisecDescription;
	}

	/**
	 * Gets an entry from the current sheet
	 */
	public Entry getEntry(long entryID)
	{
		// Linear scan that returns the first entry whose numeric ID matches, or null when none
		// does.
		for(Entry e: _entries){
			if(e.getEntryIdAsLong() == entryID){
				return e;
			}
		}
		
		return null;
	}
	

	public Entry getFirstEntry()
	{
		if(_entries.size() > 0) return _entries.elementAt(0);
		
		return null;
	}
	
	public boolean getDisplaySheet(long filterEntryID, Response response)
	{
	    // A sheet without conditions is always shown.
	    if(_conditions.size() == 0){
            return true;
        }
	    
		// The sheet flagged first in its section is shown regardless of its conditions.
		if(isFirstSheetFlag() == true){
            return true;
        }
		
		// Otherwise visibility is whatever Condition.conditionsPass decides for this response and
		// filter entry.
		return Condition.conditionsPass(_conditions, response, filterEntryID);
	}

	/********
	 * METHODS RELATED TO JSON PUSH
	********/

	public JSONObject toJSONObject(Form form) {
	    JSONObject object = new JSONObject();
        try {
            object.put("description", _sheetName);
            object.put("sheet_type_id", String.valueOf(_sheetType));
            // Need to load the section that has the sheet with this section id
            // to be able to determine its name
            if(!TextUtils.isEmpty(_multisec) && !_multisec.equalsIgnoreCase(NO_MULTI_SECTION_ID))
            {
            	Section multiSec = form.getSection(_multisec);
                // When the form has no section with that ID, the multi_section key is left out.
                if(multiSec != null)
                {
                	JSONObject multiSecObject = new JSONObject();
                	
                	// getSectionName is used here, so the linked section's current-language
                	// translation is written when one exists.
                	multiSecObject.put("description", multiSec.getSectionName());
                	object.put("multi_section", multiSecObject);
                }
            }
            
            // These keys always carry the same fixed string values, whatever the sheet's state.
            object.put("inserts_page_break_at_the_end", "false");
            object.put("pdf_visibility", "true");
            object.put("show_sheet_name", "true");
            
            object.put("allow_duplicate", String.valueOf(getAllowDuplicates()));
            object.put("style", String.valueOf(_sheetStyle));
            
            object.put("error", "false");
            
            // Set conditions
            JSONArray array = new JSONArray();
            for(Condition condition : getConditions()){
                // Each condition is written with this sheet's numeric ID. A non-numeric ID makes
                // getSheetID_Long return null, the unboxing throws, and the catch returns null for
                // the whole sheet.
                JSONObject childObject = condition.toJSONObject(getSheetID_Long().longValue(), true);
                array.put(childObject);
            }
            object.put("conditions", array);
            
            // Set entries
            array = new JSONArray();
            // Each entry's position is its zero-based index in _entries.
            int i = 0;
            for(Entry child : getEntries()){
                array.put(child.toJSONObject(form, i));
                i++;
            }
            object.put("entries", array);
            
        } catch (Exception e) {
            Logger.logAlways("JSON Error: toJSONObject - "+ e.getMessage(), TAG_NAME);
            Logger.logAlways("JSON Error: Object: "+ object.toString(), TAG_NAME);
            
            return null;
        }
        
        return object;
	}
}
