/*
 * Contract for value-list fields: report the current value, rebuild the options from a list, and
 * register a callback that receives the field, the new value and the chosen option's index.
 */
package com.evribex.presenter;

import com.evribex.utils.IndexedDataValue;

import java.util.ArrayList;

public interface ValueListInterface {

	public interface ValueListChangedCB {
		public void onValueChanged(CanvasField valueList, String newValue, int index);
	}

	public String getValue();
	public void populateListWithArray(ArrayList<IndexedDataValue> itemsList);
	
	//register this cb
	public void setValueListChangedCB(CanvasField field, ValueListChangedCB valueListCb);
	
}
