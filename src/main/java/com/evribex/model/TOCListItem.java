/*
 * Mutable row holder: two drawables, sheet name and numeric ID.
 */
package com.evribex.model;

import android.graphics.drawable.Drawable;

public class TOCListItem{
	public Drawable visitedState, sheetIcon;
	public String sheetName;
	public int sheetID;
}
