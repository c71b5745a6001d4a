/*
 * Keeps lists data in one static ListsDataBase, created empty on demand and filled by
 * ProcessDialogFragment.loadLists for a form. Callers look lists up by numeric ID, add or remove
 * them, and check that each list's column data was fully loaded.
 */
package com.evribex.model;

import com.evribex.helper.DataStoreHelper;
import com.evribex.utils.Logger;
import com.evribex.view.fragment.ProcessDialogFragment;

public class AppLists {

	private static final String TAG_NAME = "AppLists";

	// The current list of Lists data
	public static ListsDataBase m_oListDB = null;

	public static ListsDataBase getListsDataBase(String formID) {
		Logger.logDebug("getListsDataBase", TAG_NAME);
		// On first use an empty database is created and lists are then loaded for the given form
		// ID. Later calls return the same object whatever formID is passed.
		if ( m_oListDB == null )
		{
			resetLists();
			ProcessDialogFragment.loadLists(formID);
			Logger.logDebug("ListDB size" +String.valueOf(m_oListDB.size()),TAG_NAME);
		}
		return m_oListDB;
	}

	public static void resetLists()
	{
		Logger.logDebug("resetLists", TAG_NAME);
		m_oListDB = new ListsDataBase("");
	}

	public static void removeList(String id)
	{
		Logger.logDebug("removeList", TAG_NAME);
		if ( m_oListDB == null ) return;
		m_oListDB.removeList(id);
	}


	public static boolean verifyLists(String formID) {
		Logger.logDebug("verifyLists", TAG_NAME);
		boolean isOK = true;
		ListsDataBase ldb = getListsDataBase(formID);
		for ( int i = 0; i < ldb.size(); i++)
		{
			ListData list = ldb.elementAt(i);
			// A list whose columns were not all loaded is logged and its files are deleted. Every
			// list is still checked, and the method returns false if any one failed.
			if ( list.getColumnsLoaded() == false)
			{
				Logger.logAlways("loadLists - columnsNotLoaded - " + list.getID(), TAG_NAME);
				Logger.logAlways("loadLists - total column count - " + list.getColumns().size(), TAG_NAME);
				Logger.logAlways("loadLists - loaded column count - " + list.getColumnData().size(), TAG_NAME);
				DataStoreHelper.deleteListFiles(list.getID());
				isOK = false;
			}
		}
		return isOK;
	}

	public static ListData getList(long ID)
	{
		String sID = String.valueOf(ID);
		// List IDs are strings, so the number is compared as text: 42 matches "42".
		if ( m_oListDB == null ) return null;
		for( int  i = 0; i <  m_oListDB.size(); i++)
		{
			ListData list =  m_oListDB.elementAt(i);
			if ( sID.equalsIgnoreCase(list.getID()) )
			{
				return list;
			}
		}
		Logger.logDebug("getList - returned NULL", TAG_NAME);
		return null;
	}

	public static void addList(ListData list)
	{
		Logger.logDebug("addList", TAG_NAME);
		if (m_oListDB == null) resetLists();
		m_oListDB.add(list);
	}

	
	public static ListsDataBase getListDB()
	{
		// Unlike getListsDataBase, this creates an empty database without loading any lists.
		if ( m_oListDB == null )
		{
			m_oListDB = new ListsDataBase("");
		}
		return m_oListDB;
	}


	public static ListData[] getAllListHeadersOnly()
	{
		Logger.logDebug("getLists", TAG_NAME);
		ListsDataBase ldb = ProcessDialogFragment.loadLists(null, true);
		return ldb.getLists();
	}
}
