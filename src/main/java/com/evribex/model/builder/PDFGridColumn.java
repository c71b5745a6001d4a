/*
 * Pairs a PDFField with a column width inside a grid field, reading and writing the column objects
 * held in PDFField's value.columns array. Parsing takes the first element of values as the field
 * and an optional width, which defaults to 100; writing produces the same shape, with the field in
 * table style.
 */
package com.evribex.model.builder;

import com.evribex.builder.BuilderConstants;
import com.evribex.model.Form;
import com.evribex.utils.Logger;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDFGridColumn implements Serializable {
	
	private static final String TAG_NAME = "PDFGridColumn";

    private PDFField field;
    private double width = 100;

    public PDFGridColumn(PDFField field){
        this.field = field;
    }

    /**
     * Only the first element of values is read. On a JSON error the exception is logged, and field
     * can remain null.
     */
    PDFGridColumn(JSONObject gridColumnObject, Form form) {
        try {
        	JSONArray valuesArray = gridColumnObject.getJSONArray("values");
        	field = new PDFField(valuesArray.getJSONObject(0), form, false);
        	if (gridColumnObject.has("width")) {
        		width = gridColumnObject.getDouble("width");
        	}
		} catch (Exception e) {
			Logger.logAlways("JSON Error: PDFGridColumn - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + gridColumnObject.toString(), TAG_NAME);
		}
	}

    public double getWidth(){
        return width;
    }

    public void setWidth(double width){
        this.width = width;
    }

    public PDFField getPDFField(){
        return field;
    }

    public void setPDFField(PDFField field){
        this.field = field;
    }
    
    public JSONObject toJSONObject() {
    	JSONObject gridColumnObject = new JSONObject();
    	try {
    		// headerText repeats the field label, and resized is always written as true.
    		gridColumnObject.put("headerText", this.getPDFField().getLabel());
    		gridColumnObject.put("width", this.getWidth());
    		gridColumnObject.put("resized", true);
    		JSONArray valuesArray = new JSONArray();
    		valuesArray.put(this.getPDFField().toJSONObject(true, BuilderConstants.HeaderColumn.PDF_HEADER_NOT_HEADER_COLUMN));
    		gridColumnObject.put("values", valuesArray);
    	} catch (Exception e) {
			Logger.logAlways("JSON Error: PDFGridColumn - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + gridColumnObject.toString(), TAG_NAME);
		}
    	return gridColumnObject;
    }

}
