/*
 * Keeps ListData objects ordered by name, then by version. addList replaces a list with the same
 * ID unless the stored version compares higher as a string. getLists returns a snapshot array.
 */
package com.evribex.model;

import java.io.Serializable;
import java.util.Vector;

// ListData's are added in alphabetical order

public class ListsDataBase extends Vector<ListData> implements Serializable
{

	Vector _extraStuff = new Vector();
	private String _inputData;
	public ListsDataBase(String inputData)
	{
		super();
		 _inputData = inputData;
	}

	public ListData[] getLists()
	{
		synchronized( this )
		{
			ListData[] res = new ListData[this.size()];
			int len = res.length;
			for ( int i = 0; i < len; ++i )
			{
				res[i] = elementAt( i );
			}
			return res;
		}
	}

	/**
	 * Matches IDs ignoring case with no early exit, so it returns the last match, or null when
	 * none matches.
	 */
	public ListData getList(String listID)
	{
		int len = this.size();
		ListData res = null;
		for ( int i = 0; i < len; ++i )
		{
			if ( elementAt( i ).getID().equalsIgnoreCase( listID ) )
			{
				res = elementAt( i );
			}
		}
		return res;
	}

	public boolean addList(ListData newList)
	{
		synchronized( this )
		{
			int count = this.size(),
			id,
			name = 0;
			ListData lis = null;

			// look for an existing list with the same ID, starting from the end
			for ( id = count - 1; id >= 0; --id )
			{
				lis = elementAt( id );				

				if ( lis.compareIDs( newList ) == 0 )
				{
					// The versions compare as strings, so an existing "9" outranks an incoming
					// "10" and nothing changes.
					if ( lis.compareVersions( newList ) > 0 )
					{
						return false;
					}
					removeElementAt( id );
					break;
				}
			}

			// Inserts before the first list with a greater name, or with an equal name and a
			// greater version; otherwise appends.
			for ( ; name < this.size(); ++name )
			{
				lis = elementAt( name );

				int res = lis.compareNames( newList );
				if ( res > 0 )
				{
					insertElementAt( newList, name );
					return true;
				}
				else if ( res == 0 )
				{
					res = lis.compareVersions( newList );
					if ( res > 0 )
					{
						insertElementAt( newList, name );
						return true;
					}
				}
			}
			addElement( newList );
			return true;
		}
	}

	/**
	 * Removes the last case-insensitive ID match and returns true whether or not one was found.
	 */
	boolean removeList( String listID )
	{
		synchronized( this )
		{
			for ( int i = this.size() - 1; i >= 0; --i )
			{
				ListData lister = elementAt( i );
				if ( lister.getID().equalsIgnoreCase( listID ) )
				{
					removeElementAt( i );
					break;
				}
			}
			return true;
		}
	}
}
