/*
 * Wraps one text value with an optional numeric id and per-language translations, built from SAX
 * attributes by createFromXML and written out by toJSONObject. getValue returns the translation
 * for the configured language when one exists and falls back to the trimmed base text, which
 * getValueReal always returns.
 */
package com.evribex.model;

import com.evribex.utils.AppConfiguration;
import com.evribex.utils.Logger;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;
import org.xml.sax.Attributes;

public class EntryValue implements Serializable {

	private static final String TAG_NAME = "EntryValue";
	
	private static final String Value_ATTR_Value = "Value";
	private static final String Value_ATTR_ID = "ID";
	
	private String _value = null;
	/**
	 * Stays -1 until setID is called or the XML carries an ID attribute.
	 */
	private long id = -1;
	private HashMap<String,String> translations = new HashMap<String,String>();
	
	public EntryValue(String v) {
		setValue(v);
	}
	
	public long getId() {
		return id;
	}
	
	public void setID(long eventId){	    
		id = eventId;
	}
	
	public void addTranslation(String lang, String txt) {
		translations.put(lang, txt);
	}
	
	public static EntryValue createFromXML(Attributes attr) {
		String valueString = null;
		long valueID = -1;
		EntryValue entryValue = null;
		// The ID may appear before or after Value, so it is held in a local and applied once the
		// loop ends.
		for (int i = 0; i < attr.getLength(); i++) {
			if (attr.getLocalName(i).equals(
					Value_ATTR_Value)) {
				valueString = attr.getValue(i);
				entryValue = new EntryValue(valueString);
			} else if (attr.getLocalName(i).equals(
					Value_ATTR_ID)) {
				valueID = Long.valueOf(attr.getValue(i));
			}		
		}
		entryValue.setID(valueID);
		return entryValue;
	}

	public JSONObject toJSONObject(long entryId) {
		JSONObject value = new JSONObject();
		try {
			value.put("entry_id", String.valueOf(entryId));
			value.put("text", _value);
			return value;
		}
		catch (Exception e) {
			Logger.logAlways("JSON Error: toJSONObject - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + value.toString(), TAG_NAME);
			return null;
		}
	}
	
	public String getValue() {
		if (translations.size() > 0 && translations.containsKey(AppConfiguration.getLanguage()))
			return translations.get(AppConfiguration.getLanguage());
		else
			return _value;
	}
	
	public String getValueReal() {
		return _value;
	}
	
	public void setValue(String value) {
		// Null or empty input becomes an empty string and other input is trimmed, so "  Red " is
		// stored as "Red".
		_value = (value != null && value.length() != 0) ? value.trim() : "";
	}
}
