/*
 * Models one section of a PDF layout as a list of column widths plus a flat list of fields, read
 * from and written back to layout JSON. The JSON constructor fills both lists: page sections store
 * their fields row by row across the columns, while header and footer sections keep them column by
 * column. On output, page columns take their fields back by position modulo the column count,
 * while header columns take one field each, with any extra fields going to the last column. Each
 * JSON method catches errors, logs them and returns null; the constructor logs and keeps whatever
 * it had built.
 */
package com.evribex.model.builder;

import com.evribex.builder.BuilderConstants;
import com.evribex.model.Form;
import com.evribex.utils.Logger;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDFSection implements Serializable {
	private static final String TAG_NAME = PDFSection.class.getSimpleName();
	/**
	 * Total section width as a percentage; it is written out as the section width and split evenly
	 * across the columns in the PDF style.
	 */
	private int width = 100;
	/**
	 * One width per column, in the same order as the columns in the JSON.
	 */
	private Vector<PDFColumn> pdfColumns = new Vector<PDFColumn>();
	/**
	 * Flat field list whose order depends on how the section was built; getColumns and
	 * getColumnsForHeader both read fields by position, so that order must be kept.
	 */
	private Vector<PDFField> fields = new Vector<PDFField>();

	public PDFSection() {
		super();
		// A fresh section starts with one full-width column, so there is a column to divide widths
		// by.
		pdfColumns.add(new PDFColumn(100f));
	}

	/**
	 * Reads the columns array, and justHeader chooses which of the two field orders below is kept.
	 * A missing key or wrong type stops the rest of parsing, the error and the whole object are
	 * logged, and the section keeps the columns and fields added up to that point.
	 */
	public PDFSection(JSONObject jsonObject, Form form, boolean justHeader) {
		super();
		try {
			pdfColumns.clear();
			JSONArray arrayColumns = jsonObject.getJSONArray("columns");
			// Column-major list holding all fields of column 0, then all of column 1, and so on;
			// only header sections keep it.
			Vector<PDFField> tmpFields = new Vector<PDFField>();
			for (int i = 0; i < arrayColumns.length(); i++) {
				JSONObject column = arrayColumns.getJSONObject(i);
				JSONObject style = column.getJSONObject("style");
				pdfColumns.add(new PDFColumn(style.getInt("width")));

				JSONArray arrayFields = column.getJSONArray("fields");
				for (int k = 0; k < arrayFields.length(); k++) {
					JSONObject field = arrayFields.getJSONObject(k);
					tmpFields.add(new PDFField(field, form, justHeader));
				}
			}

			// Page sections: interleave the fields row by row across the columns
			if (!justHeader) {
				// Row count is the field count of the longest column: 2 columns with 2 fields each
				// give 2 rows, in the order a0, b0, a1, b1. A column with no field at a given row
				// index adds nothing for that row.
				int arrayFieldsSize = 0;
				for (int c = 0; c < arrayColumns.length(); c++) {
					arrayFieldsSize = Math.max(arrayFieldsSize, arrayColumns.getJSONObject(c).getJSONArray("fields").length());
				}
				for (int i = 0; i < arrayFieldsSize; i++) {
					for (int j = 0; j < pdfColumns.size(); j++) {
						JSONArray arrayFields = arrayColumns.getJSONObject(j).getJSONArray("fields");
						if (i < arrayFields.length()) {
							JSONObject field = arrayFields.getJSONObject(i);
							// Page fields are parsed again from the JSON in row order instead of
							// being taken from tmpFields.
							PDFField tmpField = new PDFField(field, form, false);
							getFields().add(tmpField);
						}
					}
				}
			} else {
				// Header order stays column by column: columns holding x, y and z give the list x,
				// y, z, which getColumnsForHeader maps back by index.
				getFields().addAll(tmpFields);
			}
		} catch (Exception e) {
			Logger.logAlways("JSON Error: " + TAG_NAME + " - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + jsonObject.toString(), TAG_NAME);
		}
	}

	/**
	 * An index outside the list throws ArrayIndexOutOfBoundsException; the callers here catch it
	 * and turn it into a logged null.
	 */
	public PDFField getField(int i) {
		return fields.get(i);
	}

	/**
	 * singleColumnTable adds the list property and forces width 100 on each column, and header
	 * selects the one-field-per-column layout. Returns null if any step throws.
	 */
	public JSONObject toJSONObject(boolean singleColumnTable, boolean header) {
		JSONObject json = new JSONObject();
		try {
			json.put("width", width);
			json.put("selected", false);
			if (header) {
				json.put("columns", getColumnsForHeader());
			} else {
				json.put("columns", getColumns(singleColumnTable));
			}
			json.put("properties", getProperties(singleColumnTable));
		} catch (Exception e) {
			Logger.logAlways("JSON Error: toJSONObject - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	/**
	 * Column i gets fields i, i+n, i+2n and so on, where n is the column count, which undoes the
	 * row-by-row order. For example, with 2 columns and fields a0, b0, a1, b1, column 0 gets a0,
	 * a1 and column 1 gets b0, b1.
	 */
	private JSONArray getColumns(boolean singleColumnTable) {
		JSONArray array = new JSONArray();
		try {

			for (int i = 0; i < pdfColumns.size(); i++) {
				JSONObject column = new JSONObject();
				// Both styles start from the shared template and then take this column's own width
				// in place of the computed one.
				JSONObject sectionStyle = getSectionStyle();
				sectionStyle.put("width", pdfColumns.get(i).getWidth());
				column.put("style", sectionStyle);

				JSONObject pdfStyle = getPDFStyle();
				pdfStyle.put("width", pdfColumns.get(i).getWidth());
				column.put("pdfStyle", pdfStyle);

				JSONArray jsonFields = new JSONArray();
				for (int j = i; j < getFields().size(); j = j + pdfColumns.size()) {
					jsonFields.put(getField(j).toJSONObject());
				}
				column.put("fields", jsonFields);

				column.put("resized", false);
				column.put("modified", false);
				column.put("width_lended", 0);
				// For a single-column table both styles are replaced by one plain width-100
				// object, and the same instance goes under both keys.
				if (singleColumnTable) {
					JSONObject sectionStyleST = new JSONObject();
					sectionStyleST.put("width", 100);
					column.put("style", sectionStyleST);

					column.put("pdfStyle", sectionStyleST);
				}
				array.put(column);
			}

		} catch (Exception e) {
			Logger.logAlways("JSON Error: getColumns - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + array.toString(), TAG_NAME);
			return null;
		}
		return array;
	}

	/**
	 * Column i gets only field i, typed through HeaderColumn by its index. There must be at least
	 * as many fields as columns, otherwise getField throws and the method logs and returns null.
	 */
	private JSONArray getColumnsForHeader() {
		JSONArray array = new JSONArray();
		try {
			JSONObject column = null;
			for (int i = 0; i < pdfColumns.size(); i++) {
				column = new JSONObject();
				column.put("style", getSectionStyle());
				column.put("pdfStyle", getPDFStyle());
				JSONArray fieldCol = new JSONArray();
				fieldCol.put(getField(i).toJSONObject(BuilderConstants.HeaderColumn.getHeaderColumnFromInt(i)));
				column.put("fields", fieldCol);
				column.put("resized", false);
				column.put("modified", false);
				column.put("width_lended", 0);
				array.put(column);
			}
			// Fields beyond the column count go into the last column built. For example, 3 columns
			// and 4 fields put field 3 after field 2 in column 2, typed as the company/app-name
			// header column.
			if (pdfColumns.size() < getFields().size()) {
				JSONArray arr = column.getJSONArray("fields");
				for (int j = pdfColumns.size(); j < getFields().size(); j++) {
					arr.put(getField(j).toJSONObject(BuilderConstants.HeaderColumn.PDF_HEADER_COMPANY_APP_NAME_COLUMN));
				}
				column.put("fields", arr);
			}
		} catch (Exception e) {
			Logger.logAlways("JSON Error: getColumnsForHeader - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + array.toString(), TAG_NAME);
			return null;
		}
		return array;
	}

	private JSONObject getSectionStyle() {
		return getPDFStyle(false);
	}

	private JSONObject getPDFStyle() {
		return getPDFStyle(true);
	}

	/**
	 * With isPdfStyle false the full section width is used; with true it is divided by the column
	 * count using integer division, so 100 / 3 gives 33. With no columns the division throws,
	 * which is caught and yields null.
	 */
	private JSONObject getPDFStyle(boolean isPdfStyle) {
		JSONObject json = new JSONObject();
		try {
			int tableWidth = width;
			json.put("width", isPdfStyle ? (tableWidth / pdfColumns.size()) : tableWidth);

			JSONObject borderSection = new JSONObject();
			borderSection.put("style", "solid");
			borderSection.put("width", "1");
			borderSection.put("color", "#000000");
			JSONObject borderDirection = new JSONObject();
			borderDirection.put("left", false);
			borderDirection.put("right", false);
			borderDirection.put("top", false);
			borderDirection.put("bottom", false);
			borderSection.put("direction", borderDirection);
			json.put("borders", borderSection);

			JSONObject paddingSection = new JSONObject();
			paddingSection.put("left", "8");
			paddingSection.put("right", "8");
			paddingSection.put("top", "8");
			paddingSection.put("bottom", "8");
			json.put("padding", paddingSection);
		} catch (Exception e) {
			Logger.logAlways("JSON Error: getPDFStyle - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	/**
	 * Returns an empty object unless singleColumnTable is set, which adds list true.
	 */
	private JSONObject getProperties(boolean singleColumnTable) {
		JSONObject json = new JSONObject();
		try {
			if (singleColumnTable) {
				json.put("list", true);
			}
		} catch (Exception e) {
			Logger.logAlways("JSON Error: getProperties - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	public int getColumnCount() {
		return pdfColumns.size();
	}

	/**
	 * Replaces all columns with equal float widths, so 3 gives three columns of about 33.33. The
	 * fields are not touched, and a value of zero or less leaves no columns.
	 */
	public void setColumnCount(int columns) {
		pdfColumns.clear();
		for (int i = 0; i < columns; i++) {
			pdfColumns.add(new PDFColumn(100f / columns));
		}
	}

	public Vector<PDFField> getFields() {
		return fields;
	}

	public void setFields(Vector<PDFField> fields) {
		// Stores the given vector itself, so later changes made by the caller show up in this
		// section.
		this.fields = fields;
	}

}
