/*
 * Holds one column width, fixed by its only constructor.
 */
package com.evribex.model.builder;

import java.io.Serializable;

public class PDFColumn implements Serializable {

	private float width = 100;

	PDFColumn(float width) {
		this.width = width;
	}
	
	public float getWidth() {
		return width;
	}
}
