package com.evribex.model;

import com.evribex.utils.Logger;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;
import org.xml.sax.Attributes;

/**
 * Class representing a calculation metric entry. 
 * Note this isn't an actual entry, though it represents data for one.
 */
public class Operation implements Serializable{

	// Enum value constants representing the operations
	// These numbers are used to store values in the efi file.
	public final static int Operation_TYPE_Addition = 0,
					         	     Operation_TYPE_Subtraction = 1,
					         	     Operation_TYPE_Division = 2,
					         	     Operation_TYPE_Multiplication = 3;		

	// Values of attributes that exist in efi file
	public final static String Operation_ATTR_Value = "Value";
	public final static String Operation_ATTR_Operation = "OperationId";
	public final static String Operation_ATTR_EntryID = "EntryId";

	// Data members
	private double _value;
	private long _entryID;
	// _entryID is pulled out of the XML, but later in the fields DB, an entry
	//  is built that really represents most of the values of the saved metrics.
	private int _operationType;
	private boolean _useValue;
	//the entry GUID is saved during the load process when the entry can't be resolved
	private String entryGUID;
	
	Vector _extraStuff = new Vector();

	// private constructor used to have default values
	private Operation(){ _value = 0; _entryID = 0; _operationType = 0; _useValue = false; entryGUID=null; }
	public Operation( int type, long entryID, double value, boolean useValue ){ _value = value; _operationType = type; _entryID = entryID; _useValue = useValue; }
	public double getValue() { return _value; }
	public void setValue( double newValue ) { _value = newValue; }
	public long getEntryID() { return _entryID; }
	public void setEntryID( long newID ) { _entryID = newID; }
	public int getOperationType() { return _operationType; }
	public void setOperationType( int newType ) { _operationType = newType; }
	public boolean getUseValue() { return _useValue; }
	public void setUseValue( boolean newUseValue) { _useValue = newUseValue; }
	public String getEntryGUID(){ return entryGUID; }

	private static final String TAG_NAME = "Operation";
	
	long _createdUTCTime;

	/**
	 * useValue becomes true whenever a non-empty Value attribute exists, even if parsing it fails
	 * and leaves 0.0. The operation type is kept as given, with no range check.
	 */
	public static Operation createFromXML(Attributes attrs)
	{
		String value,
		number;

		boolean useValue = false;
		
		double val = 0;
		int operType = 0,
			entryID = 0;


		// process the attributes/values pairs inside the
		//  Operation tag.
		for (int i=0; i<attrs.getLength(); i++){			
			number = attrs.getLocalName(i);
			value =  attrs.getValue(i);
			// ignore values that are empty or null
			// (they keep our defaults)
			if(value == null || value.length() == 0 )
				continue;

			if (number.equals(Operation_ATTR_EntryID)){
				// Parsed as an int, so IDs beyond the int range throw NumberFormatException.
				entryID = Integer.parseInt(value);
			}
			else if(number.equals(Operation_ATTR_Operation)){
				operType = Integer.parseInt(value);
			}		
			else if(number.equals(Operation_ATTR_Value)){
				//make sure locale settings won't mess the parsing up
				NumberFormat pf1 = NumberFormat.getInstance(Locale.US);
				try {
					// A US-format parse reads "1,234.5" as 1234.5 and stops at the first character
					// it cannot use, so "12abc" gives 12.
					double nnum = pf1.parse(value).doubleValue();
					val = nnum;
				} 
				catch (ParseException e) {
					if ( value.length() > 0 )
						Logger.logInfo("Error converting to double: " + value, TAG_NAME);
					
					val = 0.0;
				}
				useValue = true;
			}	

		}//for

		return new Operation( operType, entryID, val, useValue );
	}


	/**
	 * Any exception is logged and makes this return null.
	 */
	public JSONObject toJSONObject(Form owningForm)
  {
		JSONObject operation= new JSONObject();
		try
		{
			// The operation type is sent as a string, for example "2" for division.
			operation.put("operation_type_id",String.valueOf(_operationType));
			if (!getUseValue())
			{
				//grab the GUID for the entry that should be used for the operation
				Entry valueEntry = owningForm.getEntry(getEntryID());
				JSONObject guidObj= new JSONObject();
				guidObj.put("guid",(valueEntry == null && entryGUID != null) ? entryGUID : valueEntry.getGuid());
				operation.put("value_entry",guidObj);
				operation.put("value",JSONObject.NULL);
			}
			else
			{
        // round to at most six decimal places
        String convert = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US)).format(_value);
        operation.put("value",String.valueOf(convert));
			}
		}
		catch (Exception JSONEx)
		{
			Logger.logAlways("JSON Error: toJSONObject - " + JSONEx.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + operation.toString(), TAG_NAME);
			return null;
		}
		return operation;
	}
	/**
	 * Any exception, including a missing operation_type_id or value, makes this return null.
	 */
	public static Operation createFromJSON(JSONObject operationJSON, Form owningForm)
  {
		Operation myOperation = new Operation();
		try
		{
			myOperation._operationType = operationJSON.getInt("operation_type_id");
			// Double.MIN_VALUE is the smallest positive double. It stays as the value when an
			// entry is used.
			myOperation._value = Double.MIN_VALUE;
			//now check for a GUID, if we don't have a GUID then we might have a
			//value instead
			JSONObject valueEntry = null;
			// A missing value_entry or a JSON null means the numeric "value" is used instead.
			if (!operationJSON.has("value_entry") || operationJSON.get("value_entry") == JSONObject.NULL)
			{
				//The serialized data doesn't have a value_entry, use the value
				valueEntry = null;
			}
			else
			{
				valueEntry = operationJSON.getJSONObject("value_entry");
			}
			if (valueEntry == null || valueEntry == JSONObject.NULL)
			{
				//pull the value from the JSON
				myOperation._value = operationJSON.getDouble("value");
				myOperation.setUseValue(true);
			}
			else
			{
				//pull the entry id of the entry with an entry_id equal to the guid
			  Entry sourceEntry = owningForm.getEntry(valueEntry.getString("guid"));
				// An unresolved GUID is kept in entryGUID, and _entryID stays 0.
				if (sourceEntry != null)
				{
				  myOperation._entryID = owningForm.getEntry(valueEntry.getString("guid")).getEntryIdAsLong();
				}
				else
				{
					//we didn't find the entry by
					//GUID on the operation, keep the GUID
					//as a hold over
					myOperation.entryGUID = valueEntry.getString("guid");
				}
			}
		}
		catch (Exception JSONEx)
		{
			Logger.logAlways("JSON Error: createFromJSON - " + JSONEx.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + operationJSON.toString(), TAG_NAME);
			return null;
		}
		return myOperation;
	}

}
