package com.evribex.model;

import com.evribex.utils.CanvasUtils;

import java.io.Serializable;
import java.util.Vector;

import org.xml.sax.Attributes;

// ListData class consists of the ID, Version, etc.
// of a list, along with its columns and column data
public class ListData implements Serializable
{
	private String _listID,
			   _listName;
	public String _listVersion;
	private int _columnCount;
	private Vector<String> _columns;
	private Vector<Vector<String>> _columnData;
	private boolean _loaded;

	private static final String TAG_NAME = "ListData";
	
	// Values of attributes that exist in efi file
	private static final String ListData_ATTR_ID = "ID";
	private static final String ListData_ATTR_Name = "Name";
	private static final String ListData_ATTR_Version = "Version";
	private static final String ListData_ATTR_ColumnCount = "ColumnCount";
	
	public ListData(String listID, String listName, String listVersion, int columnCount)
	{
		_columns = new Vector<String>();
		_columnData = new Vector<Vector<String>>();
		_loaded = false;
		_listID = listID;
		_listName = listName == null ? "" : listName;
		_listVersion = listVersion;
		_columnCount = columnCount;
		// A null version always throws. A null ID is accepted only when the version is "-1".
		if ( (_listID == null || _listVersion == null) && !"-1".equalsIgnoreCase( _listVersion ) )
			throw new RuntimeException("ListData creation supplied with null values.");
	}
	
	/**
	 * Creates an instance of this object from a form efi xml attributes
	 * @param  Attributes - an attribute set from the efi xml that has the
	 * needed data to create this object
	 * @return ListData - object that was parsed out of this form xml
	 */
	public static ListData createFromXML(Attributes attrs){
		String listID  =null,
		listVersion =null,
		listName = null;

		// Stays 0 unless a ColumnCount attribute is present. A non-numeric value makes
		// Integer.parseInt throw.
		int columnCount = 0;

		// process the attributes/values pairs inside the
		//  tag.
		for(int i=0; i < attrs.getLength(); i++){
			String number = attrs.getLocalName(i);
			String value =  attrs.getValue(i);
			// ignore values that are empty or null
			// (they keep our defaults)
			if(CanvasUtils.isEmpty(value))
				continue;		

			// Attribute names are matched case-sensitively, and unknown attributes are ignored.
			if (number.equals(ListData_ATTR_ID)){
				listID = value;
			}
			else if(number.equals(ListData_ATTR_Name)){
				listName = value;
			}
			else if(number.equals(ListData_ATTR_Version)){
				listVersion = value;
			}	
			else if(number.equals(ListData_ATTR_ColumnCount)){
				columnCount = Integer.parseInt(value);
			}

		}//for

		// Throws when ID or Version is missing, unless Version is "-1".
		return new ListData(listID, listName, listVersion, columnCount);
	}

	public String getID() { return _listID; }
	public String getVersion() { return _listVersion; }
	public String getName() { return _listName; }
	public Vector<String> getColumns() { return _columns; }
	public Vector<Vector<String>> getColumnData() { return _columnData; }
	public int getColumnCount() { return _columnCount; }
	public boolean getColumnsLoaded() { return _loaded; }
	public void setColumnsLoaded( boolean newState ) { _loaded = newState; }

	/**
	 * Case-sensitive, while lookups in ListsDataBase ignore case.
	 */
	final int compareIDs(ListData newGuy)
	{
		String id1 = getID(),
		id2 = newGuy.getID();

		return id1.compareTo(id2);
	}

	/**
	 * Versions are compared as strings, so "10" sorts before "9".
	 */
	final int compareVersions(ListData newGuy)
	{
		String v1 = getVersion(),
		v2 = newGuy.getVersion();

		return v1.compareTo(v2);
	}

	final int compareNames(ListData newGuy)
	{
		String n1 = getName(),
		n2 = newGuy.getName();

		return n1.compareTo(n2);
	}

	/**
	 * For example, ID "a1", version "3" and 4 columns give "a1,Name,3,4".
	 */
	public String getListHeader()
	{
		//"listID,Name,listVersion,columnCount"
		return getID() + ",Name," + getVersion() + "," + String.valueOf( getColumnCount() );
	}

	/**
	 * For an empty name or when no columns are known, this returns the first column's data, or a
	 * new empty vector if there is none.
	 */
	public Vector<String> getColumnByName( String name )
	{
		int index = findColumnIndex( name );
		if ( index < 0 )
		{
			if ( !_columnData.isEmpty() )
				return _columnData.elementAt( 0 );
			return new Vector<String>();
		}
		
		int len = _columnData.size();
		Vector<String> res = null;
		for ( int i = 0; i < len; ++i )
		{
			if ( _columnData.elementAt( i ).size() > 0 )
			{
				res = _columnData.elementAt( i );
				String test = res.elementAt( 0 );
			}
		}

		// Throws if _columnData has fewer entries than the matched column index.
		return _columnData.elementAt( index );
	}

	/**
	 * Matching ignores case and trims stored names. Returns -1 for an empty name or no columns,
	 * and 0 when nothing matches, so an unknown name maps to the first column.
	 */
	private int findColumnIndex( String name )
	{
		if(CanvasUtils.isEmpty(name) || _columns == null || _columns.size() <= 0)
			return -1;
		
		int len = _columns.size();
		for ( int i = 0; i < len; ++i )
		{
			if ( name.equalsIgnoreCase( _columns.elementAt( i ).trim() ) )
				return i;
		}
		
		return 0;
	}
}
