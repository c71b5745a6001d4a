package com.evribex.model;

import java.util.ArrayList;

/**
 * Small class to create when a response is queried.
 *
 */
public class ResponseValue {
	/** this is just the entryID */
	private String _entryID = "";
	/** this is the value of the response */
	String _entryValue = "";
	/** will be populated with the index of the value if applicable */
	String _valueIndex = "";
	/** this is used on multi key fields (table/matrix) for parent value. */
	String _parentValue = "";
	/** this is used on multi key fields (table/matrix) for parent index. */
	String _parentIndex = "";
	/** this is used on multi key fields (table/matrix) for row value. */
	String _multiKey = "";
	/** this is used on multiphoto */
	ArrayList<ResponseDataExtra> extras = new ArrayList<ResponseDataExtra>();
	/** the value index */
	String _index = "";
	/** server value ID */
	long _serverValueID = 0;
	/** server key value ID */
	long _serverKeyValueID = 0;
	/** response data ID */
	Long _responsDataID = null;
	/** key data ID */
	Long _keyDataID = null;
	
	/**
	 * Defaults to null, while the string fields default to "".
	 */
	private String drawingPath = null;
	/**
	 * This tells us whether or not a value is currently displayed on the form.
	 */
	boolean _displayed = false;
	
	/**
	 * Parent index, value index, displayed flag, drawing path and extras are not set here. They
	 * keep their defaults until the setters run. The index argument is stored in _index, which
	 * getIndex does not return.
	 */
	public ResponseValue(String entryID, String entryValue,
			String multiKeyValue, String parentValue, long serverValueID,
			long serverKeyValueID, String index, Long responseDataID,
			Long keyDataID) {

		_entryID = entryID;
		_entryValue = entryValue;
		_parentValue = parentValue;
		_multiKey = multiKeyValue;
		_index = index;
		_responsDataID = responseDataID;
		_keyDataID = keyDataID;
		_serverValueID = serverValueID;
		_serverKeyValueID = serverKeyValueID;
	}
	
	/**
	 * @return the entry ID
	 */
	public String getEntryID() {
		return _entryID;
	}

	/**
	 * @return value of the response.
	 */
	public String getValue() {
		return _entryValue;
	}
	
	/**
	 * @return value index of the response if applicable
	 */
	public String getIndex() {
		// Returns what setValueIndex set, or "" if it was never called. ResponseData parses this
		// only when non-empty.
		return _valueIndex;
	}
	
	/**
	 * @return parent value of the response
	 */
	public String getParentValue() {
		return _parentValue;
	}
	
	/**
	 * @return parent value index of the response
	 */
	public String getParentIndex() {
		return _parentIndex;
	}
	
	/**
	 * @return row value of the response - non-null on multi-key entity
	 * (i.e. matrix and table)
	 */
	public String getKeyValue() {
		return _multiKey;
	}

	/**
	 * @return the extra array list in case this is a multiphoto field. 
	 */
	public ArrayList<ResponseDataExtra> getExtras() {
		return extras;
	}
	
	/**
	 * Set the parent index.
	 * @param parentIndex
	 */
	public void setParentIndex(String parentIndex){
		_parentIndex = parentIndex;
	}
	/**
	 * Set the value index.
	 * @param valueIndex
	 */
	public void setValueIndex(String valueIndex){
		_valueIndex = valueIndex;
	}
	
	/**
	 * Null means no ID was supplied, and ResponseData then keeps its clock-generated ID.
	 */
	public Long getDataID() {
		return _responsDataID;
	}
	
	public Long getKeyDataID() {
		return _keyDataID;
	}
	
	public long getServerValueID() {
		return _serverValueID;
	}
	
	public long getServerKeyValueID() {
		return _serverKeyValueID;
	}
	
	/**
	 * @param displayed true if the child is displayed
	 */
	public void setDisplayed(boolean displayed) {
		_displayed = displayed;
	}
	
	/**
	 * @return  true if the child is displayed
	 */
	public boolean getDisplayed() {
		return _displayed;
	}

	public String getDrawingPath() {
		return drawingPath;
	}
	
	public void setDrawingPath(String drawingPath) {
		this.drawingPath = drawingPath;
	}
	
	public transient boolean visited;
}
