/*
 * Persists small per-form values, currently the last submit time, in one encrypted JSON file
 * shared by all forms. The file is read lazily into the static formInfo object on the first get or
 * set. Each form gets its own nested object keyed by form ID, and every set rewrites the whole
 * file.
 */
package com.evribex.model;

import com.evribex.helper.DataStoreHelper;
import com.evribex.utils.Logger;

import org.json.JSONObject;

public class FormInfo {
	public static final String FILENAME = "forminfo.cfg";
	private static final String KEY_LAST_SUBMIT_TIME_EPOCH = "LastSyncDateTime";
	private static JSONObject formInfo;
	
	private static void saveFormInfo()
	{
		if (formInfo == null)
			return;
		DataStoreHelper.saveStringToFileEncrypted(FILENAME, formInfo.toString());
	}
	
	private static void loadFormInfo()
	{
		// Unreadable or invalid content is logged and replaced with an empty object, which the
		// next save writes over the old file.
		formInfo = null;
		String formInfoString = DataStoreHelper.getFileContentsAsStringIsEncryped(FILENAME);
		try
		{
			formInfo = new JSONObject(formInfoString);
		}catch (Exception ex)
		{
			Logger.logException(ex);
			formInfo = new JSONObject();
		}
		
	}
	
	private static void setFormInfo (String formID,String key,String value)
	{
		if (formInfo == null)
		{
			loadFormInfo();
		}
		try
		{
			if (!formInfo.has(formID))
			{
				formInfo.put(formID, new JSONObject());
			}
			JSONObject o = (JSONObject) formInfo.get(formID);
			o.put(key, value);
			saveFormInfo();
		}
		catch(Exception ex)
		{
			Logger.logException(ex);
		}
		
	}
	
	private static String getFormInfo(String formID,String key)
	{
		if(formInfo==null)
		{
			loadFormInfo();
		}
		try
		{
			if(!formInfo.has(formID))
			{
				return "";
			}
			JSONObject o= (JSONObject) formInfo.get(formID);
			// A form entry without the requested key throws here; the exception is logged and ""
			// is returned, as for a missing form.
			return o.get(key).toString();
			
		}
		catch (Exception ex)
		{
			Logger.logException(ex);
		}
		return "";
		
	}
	
	public static void setLastSubmitTime(String formID, long unixTime)
	{
		setFormInfo(formID, KEY_LAST_SUBMIT_TIME_EPOCH, String.valueOf(unixTime));
	}
	
	public static long getLastSubmitTime(String formID)
	{
		try
		{
			// An empty string fails to parse, so absent or unparsable values come back as 0.
			long result = Long.valueOf(getFormInfo(formID, KEY_LAST_SUBMIT_TIME_EPOCH));
			return result;
		}
		catch (Exception ex)
		{
			
		}
		return 0;
	}

}
