/*
 * Serializable holder for an entry ID, full file path and field name.
 */
package com.evribex.model;

import java.io.Serializable;

public class ImageErrorPOJO implements Serializable{

	public String entryID;
	public String fullFilePath;
	public String fieldName;
	
	public ImageErrorPOJO() {
	}

}
