/*
 * Holds one language's translated text for form objects, grouped first by object type (form,
 * section, sheet, entry, entry value, entry mask) and then by numeric object ID.
 * addTranslationItem fills the two-level map. Each getter looks up its object's ID under the
 * matching type and returns null when no translation was added.
 */
package com.evribex.model;

import java.util.HashMap;

public class FormTranslation {

	static final String OBJECT_TYPE_FORM = "Form";
	static final String OBJECT_TYPE_SECTION = "Section";
	static final String OBJECT_TYPE_SHEET = "Sheet";
	static final String OBJECT_TYPE_ENTRY = "Entry";
	static final String OBJECT_TYPE_ENTRY_VALUE = "EntryValue";
	static final String OBJECT_TYPE_ENTRY_MASK = "EntryMask";
	/**
	 * The outer key is one of the OBJECT_TYPE constants and the inner key is the object's ID.
	 * Adding the same type and ID twice keeps the last value.
	 */
	private HashMap<String,HashMap<Long,String>> translation = new HashMap<String,HashMap<Long,String>>();
	private String language;
	
	
	public FormTranslation(String language) {
		super();
		this.language = language;
	}
	
	public String getLanguage()
	{
		return language;
	}
	
	public void addTranslationItem(String type,Long objectID,String translatedValue)
	{
		if(!translation.containsKey(type))
		{
			translation.put(type, new HashMap<Long, String>());
		}
		HashMap<Long, String> objectTRanslation = translation.get(type);
		objectTRanslation.put(objectID, translatedValue);
	}
	private String getObjectTranslation(String objectType, Long objectId)
	{
		if(translation.containsKey(objectType))
		{
			HashMap<Long, String> objectTypeTranslations = translation.get(objectType);
			if(objectTypeTranslations.containsKey(objectId))
				return objectTypeTranslations.get(objectId);		
		}
		return null;
	}
	public String getFormName(Form form)
	{
		// The form's string ID is parsed with Long.valueOf, so a non-numeric ID throws
		// NumberFormatException instead of returning null.
		return getObjectTranslation(OBJECT_TYPE_FORM, Long.valueOf(form.getFormID()));
	}
	public String getSectionName(Section section)
	{
		return getObjectTranslation(OBJECT_TYPE_SECTION, Long.valueOf(section.getSectionID()));
	}
	public String getSheetName(Sheet sheet)
	{
		return getObjectTranslation(OBJECT_TYPE_SHEET, Long.valueOf(sheet.getSheetID()));
	}
	public String getEntryLabel(Entry entry)
	{
		return getObjectTranslation(OBJECT_TYPE_ENTRY, Long.valueOf(entry.getEntryID()));
	}
	public String getEntryValueText(EntryValue entryValue)
	{
		return getObjectTranslation(OBJECT_TYPE_ENTRY_VALUE, entryValue.getId());
	}
	
	/** Get Mask for an entry */
	public String getEntryMask(Entry entry)
	{
		return getObjectTranslation(OBJECT_TYPE_ENTRY_MASK, Long.valueOf(entry.getEntryID()));
	}
	
	
}
