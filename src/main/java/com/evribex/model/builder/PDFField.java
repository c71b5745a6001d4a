/*
 * Models one field of a PDF layout and converts it between the builder's JSON format and form
 * entries. A field is built from JSON, from a form Entry, from a form Section or from a bare Type.
 * The JSON constructor resolves the entry, then its Type, then its owning section, and
 * toJSONObject writes the same keys back, with nested grid columns handled by PDFGridColumn. The
 * Type enum carries each kind's numeric code and display label; getPDFTypeFromEntryType maps entry
 * types onto it, and updateEntryType maps it back onto the held entry, so that direction needs a
 * non-null entry. Style blocks are read from PDFTemplate's static global properties.
 */
package com.evribex.model.builder;

import android.annotation.SuppressLint;

import com.evribex.R;
import com.evribex.builder.BuilderConstants;
import com.evribex.helper.DateTimeHelper;
import com.evribex.model.Entry;
import com.evribex.model.Form;
import com.evribex.model.Section;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDFField implements Serializable {
	
	/**
	 * Each constant pairs the numeric code written as entry_type_id with the label returned by
	 * toString. Codes are not unique: TEXT, PHONE and BARCODE share 0, and DROP_DOWN and
	 * MULTIPLE_CHOICE share 5. A code alone therefore cannot recover the constant, so the JSON
	 * constructor takes the type from the entry when it has one, and otherwise maps the code
	 * through getTypeFromInt.
	 */
	public enum Type {
		TEXT(0, "Text"), 
		STATIC_TEXT(9, "Static Text"),
		NUMBER(2, "Number"),
		EMAIL(11, "Email"), 
		PHONE(0, "Phone"), 
		DATE(3, "Date"),
		TIME(4, "Time"),
		DROP_DOWN(5, "Drop Down"), 
		CHECKBOX(7, "Checkbox"),
		PHOTO(10, "Photo"),
		SIGNATURE(99, "Signature"),
		DRAWING(98, "Drawing"),
		SUMMARY(20, "Summary"),
		CALCULATION(21, "Calculation"),
		GPS(22, "GPS"),
		MULTIPLE_CHOICE(5, "Multiple Choice"),
		BARCODE(0, "Barcode"),		
		/**
		 * The codes 9995 to 9999 belong to layout-only kinds that have no form entry; toJSONObject
		 * writes GRID_HEADER's code for any entry-less field that holds grid columns.
		 */
		GRID_HEADER(9998, "Header"),
        TEXT_STATIC(9999, "Text"),
        IMAGE_STATIC(9997, "Image"),
        FOOTER(9996, "Footer"),
        SUBMISSION_NUMBER(9995, "Submission No.");

		private final int fieldType;
		private final String displayString;

        Type(int fieldType, String pdfGenDisplayString) {
            this.fieldType = fieldType;
            this.displayString = pdfGenDisplayString;
        }
		
		@Override
		public String toString() {
            return displayString;
        }
		
		public int getFieldType() {
			return fieldType;
		}
	}
	
	private static final String TAG_NAME = "PDFField";

	/**
	 * Display text; the JSON constructor and toJSONObject convert its newlines to and from div
	 * markup, depending on builder mode and header column.
	 */
	private String label = "Label";
	private String guid;
	private Type pdfType = Type.TEXT_STATIC; //default to text as static
	/**
	 * Non-empty only for a grid field; its size decides whether toJSONObject emits a table value
	 * block, table styles and the GRID_HEADER code.
	 */
	private Vector<PDFGridColumn> gridColumns = new Vector<PDFGridColumn>();

	/**
	 * Base64 image body without its data-URI prefix; when non-empty it takes precedence over
	 * imageGuid on output.
	 */
	private String imageData = null;
    private String imageGuid = "";

    // Set different than blank if the field is from the form, blank otherwise
    private String sheetEntryGUID = "";

	/**
	 * Backing form entry; null for layout-only fields, while resetEntry and updateEntryType need
	 * it set.
	 */
	private Entry entry;

    // Set different than null if the field is from the form, null otherwise
    private Section formSection = null;

    public PDFField() {}

	/**
	 * The steps run in order because each depends on the one before. The entry is looked up first
	 * so the type can come from it, falling back to the numeric entry_type_id. The section is then
	 * taken from pdfsection_screen_entry_guid, or else from the entry's parent sheet. Any
	 * exception is logged and swallowed, so values parsed before the failure are kept and the rest
	 * keep their defaults.
	 */
	public PDFField(JSONObject fieldJson, Form form, boolean builderDisplay) {
		try {
            // In builder mode the div-wrapped text becomes plain newline text for editing;
            // otherwise the markup is kept as stored.
            if(builderDisplay) {
                label = replaceDivsForBuilderDisplay(fieldJson.getString("text"));
            }
            else {
                label = fieldJson.getString("text");
            }
            if (fieldJson.has("entry_guid") && !fieldJson.isNull("entry_guid")) {
                String entryGuid = fieldJson.getString("entry_guid");
				if (entryGuid != null && form != null) {
					entry = form.getEntry(entryGuid);
				}
			}
			
			if (entry != null) {
				pdfType = getPDFTypeFromEntryType(entry);
			}
			else {
				pdfType = getTypeFromInt(fieldJson.getInt("entry_type_id"));
			}
			
			JSONObject propertyObject = fieldJson.getJSONObject("properties");

            if (propertyObject.has("image_data")) {
                String fullData = propertyObject.getString("image_data");
                // Drops the 23-character prefix "data:image/jpeg;base64," that toJSONObject
                // prepends, keeping only the base64 body.
                imageData = fullData.substring(23);
            }

            if (propertyObject.has("image_guid")) {
                imageGuid = propertyObject.getString("image_guid");
            }

			// A section link in the properties wins; the entry-based fallback below runs only when
			// this lookup left formSection null.
			if (propertyObject.has("pdfsection_screen_entry_guid")) {
				sheetEntryGUID = propertyObject.getString("pdfsection_screen_entry_guid");
				Entry sectionEntry = form.getEntry(sheetEntryGUID);
				if(sectionEntry != null) {
					formSection = form.getSection(sectionEntry.getEntryParentSheet().getSheetID_Long());
				}
			}

			//Set the formSection
			if(formSection == null && entry != null) {
				formSection = form.getSection(entry.getEntryParentSheet().getSheetID_Long());
                // sheetEntryGUID is replaced with the field's own entry guid, which is the value
                // toJSONObject writes for fields that have an entry.
                sheetEntryGUID = entry.getGuid();
			}
			
			if (fieldJson.has("value")) {
				JSONObject valueObject = fieldJson.getJSONObject("value");
				// Each column object becomes a PDFGridColumn, which parses its own nested field
				// with builder mode off.
				if (valueObject.has("columns")) {
					JSONArray gridColumnsArray = valueObject.getJSONArray("columns");
					for (int i = 0; i < gridColumnsArray.length(); i++) {
						JSONObject columnObject = gridColumnsArray.getJSONObject(i);
						PDFGridColumn column = new PDFGridColumn(columnObject, form);
						getGridColumns().add(column);
					}
				}
			}
		} catch (Exception e) {
			Logger.logAlways("JSON Error: PDFField - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + fieldJson.toString(), TAG_NAME);
		}
		
	}

    /**
     * The type is derived before the label because an empty entry label is replaced by the type's
     * display string and also written back to the entry; for example, an unlabeled date entry gets
     * the label Date. The entry's guid becomes this field's guid.
     */
    public PDFField(Entry entry) {
        this.pdfType = getPDFTypeFromEntryType(entry);

        if(entry.getEntryLabel().length() > 0) {
            this.label = entry.getEntryLabel();
        }
        else {
            this.label = pdfType.toString();
            entry.setEntryLabel(label);
        }

        guid = entry.getGuid();

        setEntry(entry);
    }

    /**
     * Links the field to a form section only. sheetEntryGUID takes the first entry of the first
     * sheet and stays blank when the section has no sheets or that sheet has no entries. No entry
     * is set, so the type keeps its TEXT_STATIC default.
     */
    public PDFField(Section section) {
        this.formSection = section;

        if(formSection.getSheets().size() > 0) {
            if(formSection.getFirstSheet().getFirstEntry() != null) {
                sheetEntryGUID = formSection.getFirstSheet().getFirstEntry().getGuid();
            }
        }
    }

    /**
     * Creates an entry-less field whose label is the type's display string; for example, Type.GPS
     * gives the label GPS.
     */
    public PDFField(Type type) {
        this.pdfType = type;
        this.label = type.toString();
    }

	/**
	 * Returns the large icon for a field type. TEXT and every type without a case, including the
	 * layout-only kinds, fall through to the text icon.
	 */
	public static int getResId(Type fieldType) {
		switch(fieldType) {
			case STATIC_TEXT:
				return R.drawable.ic_static_lg;
			case NUMBER:
				return R.drawable.ic_number_lg;
			case EMAIL:
				return R.drawable.ic_email_lg;
			case PHONE:
				return R.drawable.ic_phone_lg;
			case DATE:
				return R.drawable.ic_date_lg;
			case TIME:
				return R.drawable.ic_time_lg;
			case DROP_DOWN:
				return R.drawable.ic_dropdown_lg;
			case CHECKBOX:
				return R.drawable.ic_checkbox_lg;
			case PHOTO:
				return R.drawable.ic_photo_cap_lg;
			case SIGNATURE:
				return R.drawable.ic_signature_lg;
			case DRAWING:
				return R.drawable.ic_drawing_lg;
			case SUMMARY:
				return R.drawable.ic_summary_lg;
			case CALCULATION:
				return R.drawable.ic_calcu_lg;
			case GPS:
				return R.drawable.ic_gps_lg;
			case MULTIPLE_CHOICE:
				return R.drawable.ic_multiple_choice_lg;
			case BARCODE:
				return R.drawable.ic_barcode_lg;
		}
		
		return R.drawable.ic_text_lg;
	}
	
	// Maps the entry's type to the matching PDF field type
	@SuppressLint("SwitchIntDef")
    private static Type getPDFTypeFromEntryType(Entry entry) {
		// Unmatched entry types fall to TEXT, so the result is never null.
		switch(entry.getEntryType()) {
			case Entry.Type.TEXT:
				// Barcode is checked before style, so a barcode-enabled entry with the email style
				// still maps to BARCODE.
				if(entry.getBarcodeEnabled()) {
					return Type.BARCODE;
				}
				if(entry.getStyle() == Entry.TextStyle.EMAIL_ADDRESS) {
					return Type.EMAIL;
				}
				// A text entry with the number style is treated as PHONE, which matches how
				// updateEntryType stores PHONE.
				if(entry.getStyle() == Entry.TextStyle.NUMBER) {
					return Type.PHONE;
				}
				return Type.TEXT;
			case Entry.Type.STATIC_TEXT:
				return Type.STATIC_TEXT;
			case Entry.Type.VALUE_LIST:
				// Check if its a radio button
				if(entry.isValueListRadioButton()) {
					return Type.MULTIPLE_CHOICE;
				} else {
					// Or a Checkbox group
					if(entry.isValueListCheckboxes()) {
						return Type.MULTIPLE_CHOICE;
					} else {
						// Otherwise, assume drop down
						return Type.DROP_DOWN;
					}
				}
			// All three numeric entry types collapse to NUMBER, and updateEntryType writes NUMBER
			// back only as DECIMAL.
			case Entry.Type.INTEGER:
			case Entry.Type.DECIMAL:
			case Entry.Type.CURRENCY:
				return Type.NUMBER;
			case Entry.Type.DATE:
				return Type.DATE;
			case Entry.Type.TIME:
				return Type.TIME;
			case Entry.Type.CHECKBOX:
				return Type.CHECKBOX;
			case Entry.Type.PICTURE_CAPTURE:
				return Type.PHOTO;
			case Entry.Type.SIGNATURE_CAPTURE:
				return Type.SIGNATURE;
			case Entry.Type.DRAWING:
				return Type.DRAWING;
			case Entry.Type.SUMMATION:
				return Type.SUMMARY;
			case Entry.Type.CALCULATION:
				return Type.CALCULATION;
			case Entry.Type.GPS:
				return Type.GPS;
            default:
                return Type.TEXT;
		}
	}
	
	/**
	 * Builds a new list on each call: eight types for the compact layout and seventeen otherwise,
	 * in the order they are added.
	 */
	public static Vector<Type> getPDFFieldTypeList(boolean compactLayout) {
		Vector<Type> fieldTypeList = new Vector<Type>();
		
		if(compactLayout) {
			fieldTypeList.add(Type.TEXT);
			fieldTypeList.add(Type.EMAIL);
			fieldTypeList.add(Type.PHONE);
			fieldTypeList.add(Type.NUMBER);
			fieldTypeList.add(Type.DROP_DOWN);
			fieldTypeList.add(Type.DATE);
			fieldTypeList.add(Type.TIME);
            fieldTypeList.add(Type.BARCODE);
        }
		else {
			fieldTypeList.add(Type.TEXT);
            fieldTypeList.add(Type.STATIC_TEXT);
			fieldTypeList.add(Type.NUMBER);
			fieldTypeList.add(Type.DATE);
            fieldTypeList.add(Type.TIME);
            fieldTypeList.add(Type.DROP_DOWN);
            fieldTypeList.add(Type.CHECKBOX);
			fieldTypeList.add(Type.PHOTO);
			fieldTypeList.add(Type.SUMMARY);
			fieldTypeList.add(Type.CALCULATION);
			fieldTypeList.add(Type.GPS);
            fieldTypeList.add(Type.DRAWING);
            fieldTypeList.add(Type.SIGNATURE);
            fieldTypeList.add(Type.MULTIPLE_CHOICE);
            fieldTypeList.add(Type.BARCODE);
            fieldTypeList.add(Type.EMAIL);
            fieldTypeList.add(Type.PHONE);
		}
		
		return fieldTypeList;
	}

    public String getLabel() {
        return label;
    }

    public void setLabel(String text) {
        this.label = text;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Type getType() {
        return pdfType;
    }

    public void setPdfType(Type pdfType) {
        this.pdfType = pdfType;
    }

    String getImageGuid() {
        return imageGuid;
    }

    /**
     * Returns the held entry's mask, barcode flag, style, operations, values, source entry,
     * required flag and default value to blank settings. updateEntryType sets style, mask or
     * barcode only for some types and leaves them untouched for the rest, so settings from an
     * earlier type remain unless this clears them. Needs a non-null entry.
     */
    public void resetEntry() {
        entry.setMask(null);
        entry.setBarcodeEnabled(false);
        entry.setStyle(0);
        entry.getOperationsVector().clear();
        entry.getValues().clear();
        entry.setSourceEntryID(0);
        entry.setIsRequired(false);
        entry.setDefaultValue("");
    }

	/**
	 * Writes pdfType onto the held entry's type. DATE and TIME also pass the entry to
	 * DateTimeHelper.defaultDateTimeEntryToLocaleSettings, PHOTO sets mask "1" and MULTIPLE_CHOICE
	 * sets style 1. The layout-only kinds reach default and leave the entry unchanged.
	 */
	public void updateEntryType() {
		switch(pdfType) {
			case STATIC_TEXT:
				entry.setEntryType(Entry.Type.STATIC_TEXT);
				break;
			case NUMBER:
				entry.setEntryType(Entry.Type.DECIMAL);
				break;
			case EMAIL:
				entry.setEntryType(Entry.Type.TEXT);
				entry.setStyle(Entry.TextStyle.EMAIL_ADDRESS);
				break;
			case PHONE:
				entry.setEntryType(Entry.Type.TEXT);
				entry.setStyle(Entry.TextStyle.NUMBER);
				break;
			case DATE:
				entry.setEntryType(Entry.Type.DATE);
                DateTimeHelper.defaultDateTimeEntryToLocaleSettings(entry);
				break;
			case TIME:
				entry.setEntryType(Entry.Type.TIME);
                DateTimeHelper.defaultDateTimeEntryToLocaleSettings(entry);
				break;
			case DROP_DOWN:
				entry.setEntryType(Entry.Type.VALUE_LIST);
				break;
			case CHECKBOX:
				entry.setEntryType(Entry.Type.CHECKBOX);
				break;
			case PHOTO:
				entry.setEntryType(Entry.Type.PICTURE_CAPTURE);
				entry.setMask("1");
				break;
			case SIGNATURE:
				entry.setEntryType(Entry.Type.SIGNATURE_CAPTURE);
				break;
			case DRAWING:
				entry.setEntryType(Entry.Type.DRAWING);
				break;
			case SUMMARY:
				entry.setEntryType(Entry.Type.SUMMATION);
				break;
			case CALCULATION:
				entry.setEntryType(Entry.Type.CALCULATION);
				break;
			case GPS:
				entry.setEntryType(Entry.Type.GPS);
				break;
			case MULTIPLE_CHOICE:
				entry.setEntryType(Entry.Type.VALUE_LIST);
                entry.setStyle(1);
				break;
            case BARCODE:
                entry.setEntryType(Entry.Type.TEXT);
                entry.setBarcodeEnabled(true);
                break;
            case TEXT:
                entry.setEntryType(Entry.Type.TEXT);
                break;
			default:
				break;
		}
	}

    public Entry getEntry() {
        return entry;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

	/**
	 * Returns the live vector, so callers add columns to it directly, as the JSON constructor
	 * does.
	 */
	public Vector<PDFGridColumn> getGridColumns() {
		return gridColumns;
	}

    String getImageData() {
        return imageData;
    }

    void setImageData(String imageData) {
        this.imageData = imageData;
    }
	
	/**
	 * Maps only the builder's layout-only codes; any other value, including an entry type code
	 * whose entry is not in the form, becomes TEXT_STATIC.
	 */
	private Type getTypeFromInt(int fieldType) {
		switch(fieldType) {
            case BuilderConstants.PDF_FIELD_SUBMISSION_NUMBER:
                return Type.SUBMISSION_NUMBER;
			case BuilderConstants.PDF_FIELD_FOOTER:
				return Type.FOOTER;
			case BuilderConstants.PDF_FIELD_IMAGE:
				return Type.IMAGE_STATIC;
			case BuilderConstants.PDF_FIELD_HEADER:
				return Type.GRID_HEADER;
            case BuilderConstants.PDF_FIELD_TEXT:
                return Type.TEXT_STATIC;
			default:
				return Type.TEXT_STATIC;
		}
	}

    public Section getFormSection() {
        return formSection;
    }

    public void setFormSection(Section section) {
        this.formSection = section;
    }

    // Turns <div>-wrapped lines into newline-separated text
    private String replaceDivsForBuilderDisplay(String prevString) {
		// For example, <div>a</div><div>b</div> becomes a, newline, b, newline, so the result
		// keeps a trailing newline.
		return prevString.replace("<div>", "").replace("</div>", "\n");
	}

    /**
     * Works in the opposite direction for the company info column: a, newline, b becomes
     * <div>a</div><div>b</div>, and text with no newline is still wrapped in a single div.
     */
    private String addDivsToOutputForPDF(String prevString) {
        String temp = prevString.replace("\n","</div><div>");
        return "<div>" + temp + "</div>";
    }

    public JSONObject toJSONObject() {
    	// Uses the non-table style and the non-header column.
    	return toJSONObject(false, BuilderConstants.HeaderColumn.PDF_HEADER_NOT_HEADER_COLUMN);
    }

	public JSONObject toJSONObject(BuilderConstants.HeaderColumn headerColumn) {
		return toJSONObject(false, headerColumn);
	}
    
    /**
     * Builds the builder JSON for this field and, through PDFGridColumn, for each of its grid
     * columns. alwaysTableStyle forces the table and column global styles and turns
     * useGlobalProperty off; grid columns use it this way for their inner fields. Any exception is
     * logged and null is returned. When no entry is set, sheetEntryGUID is recomputed as a side
     * effect.
     */
    public JSONObject toJSONObject(boolean alwaysTableStyle, BuilderConstants.HeaderColumn headerColumn) {
    	JSONObject fieldJSONObject = new JSONObject();
		try {
			// Only the company info header column gets div markup, and the same flag keeps a
			// TEXT_STATIC label from being bold below.
			boolean addDivs = headerColumn == BuilderConstants.HeaderColumn.PDF_HEADER_COMPANY_INFO_COLUMN;
			fieldJSONObject.put("text", addDivs ? addDivsToOutputForPDF(this.label) : this.label);
			if (this.entry != null) {
				fieldJSONObject.put("id", this.entry.getEntryIdAsLong());
				fieldJSONObject.put("entry_guid", this.entry.getGuid());
				// Currency entries are written with code 2, the same code Type.NUMBER carries; all
				// other entries write their own type code.
				if (this.entry.getEntryType() == Entry.Type.CURRENCY) {
					fieldJSONObject.put("entry_type_id", 2);
				}
				else {
					fieldJSONObject.put("entry_type_id", this.entry.getEntryType());
				}
			}
			else {
				fieldJSONObject.put("id", "");
				fieldJSONObject.put("entry_guid", JSONObject.NULL);
				// An entry-less field writes a layout code: GRID_HEADER's 9998 when it has grid
				// columns, otherwise the code of pdfType.
				if (this.getGridColumns().size() > 0) {
					fieldJSONObject.put("entry_type_id", Type.GRID_HEADER.getFieldType());
				}
				else {
					fieldJSONObject.put("entry_type_id", this.pdfType.getFieldType());
				}
			}
			
			JSONObject propertiesObject = new JSONObject();
			
			JSONObject globalStyleObject = new JSONObject();
			// Style blocks are read from PDFTemplate's static global properties, so every field
			// serialised at the same time shares the same values.
			globalStyleObject.put("fields", PDFTemplate.getGlobalProperties().getJSONObject("fields"));
			globalStyleObject.put("general", PDFTemplate.getGlobalProperties().getJSONObject("general"));
			if (alwaysTableStyle || this.getGridColumns().size() > 0) {
				globalStyleObject.put("table", PDFTemplate.getGlobalProperties().getJSONObject("table"));
                globalStyleObject.put("column", PDFTemplate.getGlobalProperties().getJSONObject("column"));
			}

            // An embedded image wins over a guid reference; it is marked as the company logo and
            // its guid is written blank. The prefix added here is the one the JSON constructor
            // strips.
            if (!CanvasUtils.isEmpty(imageData)) {
                propertiesObject.put("use_as_company_logo", true);
                propertiesObject.put("image_data", "data:image/jpeg;base64," + imageData);
                propertiesObject.put("image_guid", "");
            }
            else if(!CanvasUtils.isEmpty(imageGuid)) {
                propertiesObject.put("image_guid", imageGuid);
            }
			
			propertiesObject.put("globalStyle", globalStyleObject);
			
			JSONObject localStyleObject = new JSONObject();
			switch (headerColumn) {
				case PDF_HEADER_COMPANY_INFO_COLUMN:
					localStyleObject.put("text_align", "center");
					break;
				case PDF_HEADER_COMPANY_APP_NAME_COLUMN:
					localStyleObject.put("text_align", "right");
					break;
				case PDF_HEADER_NOT_HEADER_COLUMN:
				default:
					localStyleObject.put("text_align", "left");
					break;
			}
			localStyleObject.put("font_style", "normal");
			// For example, a TEXT_STATIC label in a non-header column is bold, while the same
			// label in the company info column has normal weight.
			if (this.pdfType == Type.TEXT_STATIC && !addDivs) {
				localStyleObject.put("font_weight", "bold");
			}
			else {
				localStyleObject.put("font_weight", "normal");
			}
			localStyleObject.put("bg_color", "#ffffff");
			localStyleObject.put("text_decoration", "none");
			
			propertiesObject.put("localStyle", localStyleObject);
			propertiesObject.put("useGlobalProperty", !alwaysTableStyle);
			
			propertiesObject.put("link", "");
			
			// Link the field to its form section/screen through the first entry's guid
            if(entry != null) {
                propertiesObject.put("pdfsection_screen_entry_guid", entry.getGuid());
            }
            else {
                // Without an entry, the link is rebuilt from the first entry of the section's
                // first sheet and left out when there is none. The stored sheetEntryGUID is
                // overwritten either way.
                sheetEntryGUID = "";
                if(formSection != null && formSection.getSheets().size() > 0) {
                    if(formSection.getFirstSheet().getFirstEntry() != null) {
                        sheetEntryGUID = formSection.getFirstSheet().getFirstEntry().getGuid();
                    }
                }
                if(sheetEntryGUID.length() > 0) {
                    propertiesObject.put("pdfsection_screen_entry_guid", sheetEntryGUID);
                }
            }
			
			if (this.getType() == Type.GPS) {
				propertiesObject.put("gps_display_type", 0);
				propertiesObject.put("zoom_level", 4);
			}
			
			if (this.getType() == Type.FOOTER) {
				// Footer fields carry PDFTemplate's social links.
				propertiesObject.put("links", PDFTemplate.getSocialLinks());
			}
			
			fieldJSONObject.put("properties", propertiesObject);
			
			if (this.getGridColumns().size() > 0) {
				JSONObject valueObject = new JSONObject();
				valueObject.put("type", "table");
				// The table's entry_guid comes from the first column's field entry, so that field
				// must have an entry; otherwise the exception is caught and the whole method
				// returns null.
				valueObject.put("entry_guid", this.getGridColumns().get(0).getPDFField().getEntry().getGuid());
				
				JSONArray columnsArray = new JSONArray();
				Iterator iter = this.getGridColumns().iterator();
				while (iter.hasNext()) {
					PDFGridColumn gridColumn = (PDFGridColumn)iter.next();
					columnsArray.put(gridColumn.toJSONObject());
				}
				valueObject.put("columns", columnsArray);
				
				JSONObject valuePropertiesObject = new JSONObject();
				valuePropertiesObject.put("response_groups", true);
				valueObject.put("properties", valuePropertiesObject);
				
				fieldJSONObject.put("value", valueObject);
			}
			
			return fieldJSONObject;
		} catch (Exception e) {
			Logger.logAlways("JSON Error: toJSONObject - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + fieldJSONObject.toString(), TAG_NAME);
			return null;
		}
	}
}
