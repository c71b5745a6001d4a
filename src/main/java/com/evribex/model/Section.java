/*
 * Models one section of a form: an ordered list of sheets plus a name that can be overridden per
 * language. A section is built either by createFromJSON, which gives it a random UUID and builds
 * each child sheet through Sheet.createFromJSON, or by createFromXML, which reads SAX attributes
 * and validates them in the constructor. Once sheets are added, setFirstSheetFlag and
 * setLastSheetFlag mark the boundary sheets. toJSONObject walks the sheets again to rebuild the
 * JSON shape that createFromJSON reads.
 */
package com.evribex.model;

import com.evribex.utils.AppConfiguration;
import com.evribex.utils.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;

public class Section implements Serializable
{
	static final String TAG_NAME = "Section";

	/**
	 * Sheet.isFirstSheetInASection compares a section type against the Normal value.
	 */
	public static int 
		Section_TYPE_Normal = 0, 
		Section_TYPE_MultiSec = 1;
	
	private static final String
		Section_ATTR_Name = "Name",
		Section_ATTR_ID = "ID",
		Section_ATTR_Type = "Type";
	
	/**
	 * Back-reference assigned through setSectionParent; createFromJSON does not set it.
	 */
	public Form _parent = null;
	
	private String _sectionID = null;
	
	private String _sectionName = null;
	
	private int _sectionType = 0;
	
	/**
	 * Kept in insertion order; the first and last elements are the ones setFirstSheetFlag and
	 * setLastSheetFlag mark.
	 */
	private Vector<Sheet> _sheets = new Vector<Sheet>();

	/**
	 * Maps a language code to a display name; getSectionName consults it before _sectionName.
	 */
	private HashMap<String, String> translations = new HashMap<String, String>();
	
	/**
	 * Leaves every field at its default so createFromJSON can fill them without the public
	 * constructor's validation.
	 */
	protected Section(){
		
	}
	
	/**
	 * A type string "1" becomes 1, while null or "x" fails parseInt and becomes -1. A missing ID
	 * or name, or a type of -1 (a literal "-1" included), throws RuntimeException, so no
	 * half-built section is returned.
	 */
	public Section(String secid, String secname, String secType){
		_sectionID = secid;
		_sectionName = secname;
		
		try
		{
			_sectionType = Integer.parseInt(secType);
		}
		catch (Exception e)
		{
			_sectionType = -1;
		}
		
		if(_sectionID == null || _sectionName == null || _sectionType == -1)
		{
			throw new RuntimeException("Section creation supplied with invalid values.");
		}
	}
	
	/********
	 * METHODS RELATED TO JSON LOAD
	********/
	
	public static Section createFromJSON(JSONObject jsonSection, Form parentForm)
	{
	    Section sectionObj = new Section();
	    // JSON sections carry no ID, so each load assigns a fresh random UUID string; loading the
	    // same JSON twice yields different IDs.
	    sectionObj.setSectionID(UUID.randomUUID().toString());
	    
		try
		{
		    sectionObj.setSectionName(jsonSection.getString("description"));
		    // getString and getInt throw for a missing key or a non-numeric value, which lands in
		    // the catch below and returns null.
		    sectionObj._sectionType = jsonSection.getInt("section_type_id");
		    
		    // Load sheets
		    JSONArray jsonSheets = jsonSection.getJSONArray("sheets");
		    
		    for(int i=0; i < jsonSheets.length(); i++){
                Sheet sheetObj = Sheet.createFromJSON(jsonSheets.getJSONObject(i), parentForm);
		        // One sheet that fails to parse discards the whole section with null;
		        // Sheet.createFromJSON has already logged its own error.
		        if(sheetObj == null){
		            return null;
	            }
		        sectionObj.addSheet(sheetObj);
		    }
		} 
		catch (Exception e)
		{
			Logger.logAlways("JSON Error: createFromJSON - "+ e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: "+ jsonSection.toString(), TAG_NAME);
			
			return null;
		}

        return sectionObj;
	}
	
	/********
	 * METHODS RELATED TO XML LOAD
	********/

	public static Section createFromXML(Attributes atts)
	{
		String secid = null;
		String secname = null;
		String secType = null;
		
		// Empty values are skipped, so an empty ID attribute counts as missing; a repeated
		// attribute keeps its last value.
		for(int a=0; a<atts.getLength(); a++)
		{
			String name = atts.getLocalName(a);
			String value = atts.getValue(a);

			if(value == null || value.length() == 0) continue;
			
			if(name.equals(Section_ATTR_ID))
			{
				secid = value;
			}
			else if(name.equals(Section_ATTR_Name))
			{
				secname = value;
			}
			else if(name.equals(Section_ATTR_Type))
			{
				secType = value;
			}
		}
		
		// A missing ID or name, or a non-numeric type, makes the constructor throw; nothing here
		// catches it.
		return new Section(secid, secname, secType);
	}
	
	/********
	 * METHODS RELATED TO FIELDS
	********/

	public String getSectionID()
	{
		return _sectionID;
	}
	
	void setSectionID(String sectionID)
	{
		_sectionID = sectionID;
	}

	public String getSectionName()
	{
		// A translation for the current language wins; otherwise the raw name is returned, null
		// included.
		if(translations.size() > 0 && translations.containsKey(AppConfiguration.getLanguage())) 
			return translations.get(AppConfiguration.getLanguage());

		return _sectionName;
	}
	
	public void setSectionName(String sectionName)
	{
		_sectionName = sectionName;
	}
	
	public int getSectionType()
	{
		return _sectionType;
	}
	
	public Form getSectionParent()
	{
		return _parent;
	}

	void setSectionParent(Form parent)
	{
		_parent = parent;
	}
	
	public void addTranslation(String lang, String value) {
		translations.put(lang, value);
	}
	
	/********
	 * METHODS RELATED TO SHEET FIELD
	********/
	
	public void addSheet(Sheet pSheet){
		_sheets.addElement(pSheet);	
	}

	/**
	 * Returns the live vector, so callers that add or remove sheets change this section directly.
	 */
	public Vector<Sheet> getSheets()
	{
	    if(_sheets == null){
            _sheets = new Vector<Sheet>();
        }
	    
		return _sheets;
	}
	
	/**
	 * Marks the sheet only; Sheet.getDisplaySheet then shows it without checking its conditions.
	 * Does nothing when the section has no sheets.
	 */
	public void setFirstSheetFlag()
	{
		if(_sheets.size() > 0) _sheets.elementAt(0).setFirstSheetFlag();
	}
	
	public void setLastSheetFlag()
	{
		if(_sheets.size() > 0) _sheets.elementAt(_sheets.size()-1).setLastSheetFlag();
	}
	
	public Sheet getFirstSheet()
	{
		if(_sheets.size() > 0) return _sheets.elementAt(0);
		
		return null;
	}
	
	/********
	 * METHODS RELATED TO JSON PUSH
	********/

	public JSONObject toJSONObject(Form form, int position) {
	    // Writes the untranslated _sectionName, the type and the caller's position as strings,
	    // then each sheet serialised against the same form; any exception is logged and null is
	    // returned.
	    JSONObject object = new JSONObject();
	    
		try {
		    object.put("description", _sectionName);
            object.put("section_type_id", String.valueOf(_sectionType));
            
            object.put("position", String.valueOf(position));
            object.put("hides_detailed_description", "false");

            JSONArray array = new JSONArray();
            for(Sheet child : getSheets()){
                JSONObject childObject = child.toJSONObject(form);
                array.put(childObject);
            }
            object.put("sheets", array);
            
        } catch (Exception e) {
            Logger.logAlways("JSON Error: toJSONObject - "+ e.getMessage(), TAG_NAME);
            Logger.logAlways("JSON Error: Object: "+ object.toString(), TAG_NAME);
            
            return null;
        }
        
        return object;
    }

	
}
