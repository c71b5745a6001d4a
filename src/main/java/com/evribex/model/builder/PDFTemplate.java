/*
 * Holds a PDF layout made of a header section, a footer section and page sections grouped into
 * rows, either as blank defaults or parsed from layout JSON, and writes it back with fixed page
 * settings and constant global styles. The header is addressed by field position: 0 is the logo
 * image, 1 the company text, 2 the app title and an optional 3 a submission number, tracked by
 * showSubmissionNumber. toJSONObject first overwrites the app title, then assembles pages, header
 * and footer from each section's own toJSONObject. Parsing and output catch errors and log them,
 * falling back to the defaults or to null.
 */
package com.evribex.model.builder;

import android.app.Application;

import com.evribex.builder.BuilderConstants;
import com.evribex.model.Form;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDFTemplate implements Serializable {
	private static final String TAG_NAME = PDFTemplate.class.getSimpleName();
	/**
	 * Label of the title field in a blank header until toJSONObject or setHeaderAppTitle replaces
	 * it.
	 */
	public static final String DEFAULT_APP_NAME = "Untitled App";
	/**
	 * These initializers run before any constructor body, so the JSON constructor replaces the
	 * blank sections only when parsing reaches them. Building the blank header reads the company
	 * or user name from AppConfiguration.
	 */
	private PDFSection headerSection = blankHeader();
	private PDFSection footerSection = blankFooter();
	/* Default Properties */
	private static final String orientation = "Portrait";
	private static final String size = "us-letter";
	private static final int topMargin = 2;
	private static final int rightMargin = 2;
	private static final int leftMargin = 2;
	private static final int bottomMargin = 2;
	/**
	 * Decides whether the header output carries a submission-number field; it is set from the
	 * parsed header and applied in getHeaderJSON.
	 */
	private boolean showSubmissionNumber = true;

	/**
	 * Page sections in layout order, with each row holding one or two sections.
	 */
	private Vector<PDFRow> rows = new Vector<PDFRow>();

	public PDFTemplate() {
		super();
	}

	/**
	 * Reads the headers, the footers and the sections of the first page only. A missing headers,
	 * footers or pages key stops parsing there and keeps the defaults and any rows already added.
	 * Errors inside a single header or footer are handled by applyHeaders and applyFooters and do
	 * not stop the pages.
	 */
	public PDFTemplate(JSONObject pdfLayoutJSON, Form form) {
		super();
		try {

			JSONObject components = pdfLayoutJSON.getJSONObject("components");
			JSONArray arrayHeaders = components.getJSONArray("headers");
			applyHeaders(arrayHeaders);

			JSONArray arrayFooters = components.getJSONArray("footers");
			applyFooters(arrayFooters);

			JSONArray pages = components.getJSONArray("pages");
			JSONArray sections = pages.getJSONObject(0).getJSONArray("sections");

			// A section without grid columns shares its row with the section that follows it
			boolean newRow = true;
			PDFRow pdfRow = null;
			for (int k = 0; k < sections.length(); k++) {
				JSONObject firstSection = sections.getJSONObject(k);
				// Parsed as a page section, so its fields are in row-by-row order.
				PDFSection firstPDFSection = new PDFSection(firstSection, form, false);
				if (newRow) {
					pdfRow = new PDFRow();
					// The clear makes sure the new row starts with no sections before this one is
					// added.
					pdfRow.getSections().clear();
					getRows().add(pdfRow);

					// Only a section that opens a row is checked. For example, A (first field
					// without grid columns), B, C (with grid columns) give rows [A, B] and [C]. An
					// empty section also lets the next one join it. A joining section resets
					// newRow to true, so no row holds more than two sections.
					newRow = firstPDFSection.getFields().size() > 0
							&& firstPDFSection.getFields().firstElement().getGridColumns().size() > 0;
				} else {
					newRow = true;
				}

				pdfRow.getSections().add(firstPDFSection);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public Vector<PDFRow> getRows() {
		return rows;
	}

	public void setRows(Vector<PDFRow> rows) {
		this.rows = rows;
	}

	/**
	 * Reads the image GUID of header field 0; this throws if the header has no fields.
	 */
	public String getLogoGUID() {
		return headerSection.getField(0).getImageGuid();
	}

	/**
	 * Builds three equal columns and three static fields at the positions the header accessors
	 * use. No submission-number field is added here; getHeaderJSON appends one to the output when
	 * needed.
	 */
	private PDFSection blankHeader() {
		PDFSection header = new PDFSection();
		header.setColumnCount(3);

		PDFField logoField = new PDFField();
		logoField.setPdfType(PDFField.Type.IMAGE_STATIC);
		header.getFields().add(logoField);

		PDFField companyInfo = new PDFField();
		companyInfo.setPdfType(PDFField.Type.TEXT_STATIC);
		companyInfo.setLabel(PDFTemplate.getDefaultCompanyInfo());
		header.getFields().add(companyInfo);

		PDFField blankField = new PDFField();
		blankField.setPdfType(PDFField.Type.TEXT_STATIC);
		blankField.setLabel(PDFTemplate.DEFAULT_APP_NAME);
		header.getFields().add(blankField);

		return header;
	}

	/**
	 * Uses the first and last name joined by a space when no company name is set, then appends two
	 * placeholder address lines.
	 */
	public static String getDefaultCompanyInfo() {
		String name = AppConfiguration.getCompanyName();
		if (CanvasUtils.isEmpty(name)) {
			name = AppConfiguration.getUserFirstName() + " " + AppConfiguration.getUserLastName();
		}
		return name + "\nAddress\nCity, State 12345";
	}

	/**
	 * One full-width column with a single footer field.
	 */
	private PDFSection blankFooter() {
		PDFSection header = new PDFSection();
		header.setColumnCount(1);
		PDFField blankField = new PDFField();
		blankField.setPdfType(PDFField.Type.FOOTER);
		header.getFields().add(blankField);
		return header;
	}

	/**
	 * Only the first section of the first header is read, using the header field order. More than
	 * 3 fields means the stored header already carries a submission number, so showing it is
	 * turned on; otherwise it is turned off. On error the blank header and the current flag stay.
	 */
	private void applyHeaders(JSONArray arrayHeaders) {
		try {
			JSONObject header = arrayHeaders.getJSONObject(0);
			JSONArray sections = header.getJSONArray("sections");
			JSONObject firstSection = sections.getJSONObject(0);
			headerSection = new PDFSection(firstSection, null, true);
			setShowSubmissionNumber(headerSection.getFields().size() > 3);
		} catch (Exception e) {
			Logger.logAlways("JSON Error: applyHeaders - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + arrayHeaders.toString(), TAG_NAME);
		}
	}

	private PDFField getHeaderCompanyLogoField() {
		return headerSection.getFields().get(0);
	}

	/**
	 * Sends the Builder_Edit_Logo metrics event before storing the image data on field 0.
	 */
	public void setHeaderLogo(String logoImage, Application application) {
		CanvasMetrics.sendEvent("Builder_Edit_Logo");
		getHeaderCompanyLogoField().setImageData(logoImage);
	}

	public String getHeaderLogo() {
		return getHeaderCompanyLogoField().getImageData();
	}

	private PDFField getHeaderAppTitleField() {
		return headerSection.getFields().get(2);
	}

	public String getHeaderAppTitle() {
		return getHeaderAppTitleField().getLabel();
	}

	public void setHeaderAppTitle(String appName) {
		getHeaderAppTitleField().setLabel(appName);
	}

	private PDFField getHeaderTextField() {
		return headerSection.getFields().get(1);
	}

	public String getHeaderText() {
		// Returns the label of field 1 with surrounding whitespace trimmed.
		return getHeaderTextField().getLabel().trim();
	}

	public void setHeaderText(String headerText) {
		getHeaderTextField().setLabel(headerText);
	}

	/**
	 * Does the same as applyHeaders for the first footer section; on error the blank footer stays.
	 */
	private void applyFooters(JSONArray arrayFooters) {
		try {
			JSONObject header = arrayFooters.getJSONObject(0);
			JSONArray sections = header.getJSONArray("sections");
			JSONObject firstSection = sections.getJSONObject(0);
			footerSection = new PDFSection(firstSection, null, true);
		} catch (Exception e) {
			Logger.logAlways("JSON Error: applyFooters - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + arrayFooters.toString(), TAG_NAME);
		}
	}

	/**
	 * Writes formName into the header title field first, so serializing also changes the stored
	 * template. creator_id is the user ID parsed as a long, with 0 passed as the default. Returns
	 * null if any step throws.
	 */
	public JSONObject toJSONObject(String formName) {

		JSONObject jsonResult = new JSONObject();
		try {
			setHeaderAppTitle(formName);
			jsonResult.put("orientation", orientation);
			jsonResult.put("creator_id", CanvasUtils.getLongFromString(AppConfiguration.getUserID(), 0L));
			jsonResult.put("size", size);
			jsonResult.put("top_margin", topMargin);
			jsonResult.put("right_margin", rightMargin);
			jsonResult.put("left_margin", leftMargin);
			jsonResult.put("bottom_margin", bottomMargin);
			jsonResult.put("components", getComponents());
			jsonResult.put("global_properties", getGlobalProperties());
		} catch (Exception e) {
			Logger.logAlways("JSON Error: toJSONObject - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + jsonResult.toString(), TAG_NAME);
			return null;
		}
		return jsonResult;
	}

	/**
	 * Pages, headers and footers are each written as a one-element array.
	 */
	private JSONObject getComponents() {
		JSONObject json = new JSONObject();
		try {

			JSONArray pages = new JSONArray();
			pages.put(getPageJSON());
			json.put("pages", pages);

			JSONArray headers = new JSONArray();
			headers.put(getHeaderJSON());
			json.put("headers", headers);

			JSONArray footers = new JSONArray();
			footers.put(getFooterJSON());
			json.put("footers", footers);

		} catch (Exception e) {
			Logger.logAlways("JSON Error: getComponents - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	private JSONObject getPageJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "PdfTemplatePage");
			json.put("page_number", 1);
			JSONArray sections = new JSONArray();
			for (PDFRow pdfRow : getRows()) {
				for (PDFSection pdfSection : pdfRow.getSections()) {
					// A row with a single section is written as a single-column table, with the
					// list property on and each column width set to 100. Sections that share a row
					// keep their own widths.
					sections.put(pdfSection.toJSONObject(pdfRow.getSections().size() == 1, false));
				}
			}
			json.put("sections", sections);
		} catch (Exception e) {
			Logger.logAlways("JSON Error: getPageJSON - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	private JSONObject getHeaderJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "PdfTemplateHeader");
			JSONArray sections = new JSONArray();
			json.put("default_data", new JSONObject());

			// Hiding the submission number removes field 3 from the stored header before it is
			// serialized, so the field is also gone for later calls.
			if (!showSubmissionNumber && headerSection.getFields().size() > 3) {
				headerSection.getFields().remove(3);
			}
			JSONObject headerSectionJSON = headerSection.toJSONObject(false, true);
			JSONObject headerSectionPropJSON = headerSectionJSON.getJSONObject("properties");
			// Header output gets empty properties, so height is the only key here.
			headerSectionPropJSON.put("height", 1.25);
			// When showing is on but the header has no field 3, a temporary field is added only to
			// the JSON of column 2, next to the title. The stored header is not changed, so
			// repeated calls do not add it twice. At least three columns are needed; otherwise
			// getJSONObject throws and the method returns null.
			if (showSubmissionNumber && headerSection.getFields().size() < 4) {
				JSONArray fields = headerSectionJSON.getJSONArray("columns").getJSONObject(2).getJSONArray("fields");
				PDFField tmpField = new PDFField();
				tmpField.setPdfType(PDFField.Type.SUBMISSION_NUMBER);
				tmpField.setLabel("No.");
				fields.put(tmpField.toJSONObject(false, BuilderConstants.HeaderColumn.PDF_HEADER_COMPANY_APP_NAME_COLUMN));
			}
			sections.put(headerSectionJSON);

			json.put("sections", sections);
		} catch (Exception e) {
			Logger.logAlways("JSON Error: getHeaderJSON - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	private JSONObject getFooterJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "PdfTemplateFooter");
			JSONArray sections = new JSONArray();
			// The footer uses the header layout: one field per column, with any extra fields in
			// the last column.
			sections.put(footerSection.toJSONObject(false, true));
			json.put("sections", sections);
		} catch (Exception e) {
			Logger.logAlways("JSON Error: getFooterJSON - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	public boolean getShowSubmissionNumber() {
		return showSubmissionNumber;
	}

	public void setShowSubmissionNumber(boolean showSubmissionNumber) {
		this.showSubmissionNumber = showSubmissionNumber;
	}

	/**
	 * Constant style tree written into every template; each call builds fresh objects.
	 */
	static JSONObject getGlobalProperties() {
		JSONObject json = new JSONObject();
		try {

			json.put("general", getGlobalProperties_General());
			json.put("table", getGlobalProperties_Table());
			json.put("column", getGlobalProperties_Column());
			json.put("fields", getGlobalProperties_Fields());
		} catch (Exception e) {
			Logger.logAlways("JSON Error: getGlobalProperties - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	/**
	 * Returns a new empty array on every call.
	 */
	static JSONArray getSocialLinks() {
		JSONArray json = new JSONArray();
		return json;
	}

	/**
	 * Field defaults: labels shown, line height 143% and no borders.
	 */
	private static JSONObject getGlobalProperties_Fields() {
		JSONObject json = new JSONObject();
		try {
			json.put("show_label", true);
			json.put("line_height", "143%");
			JSONObject borders = new JSONObject();
			borders.put("left", false);
			borders.put("right", false);
			borders.put("top", false);
			borders.put("bottom", false);
			json.put("borders", borders);
		} catch (Exception e) {
			Logger.logAlways("JSON Error: getGlobalProperties_Fields - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	/**
	 * The table header and row styles both use all four borders, left and right padding 2 and text
	 * size 12 in black Arial; only their background colors differ.
	 */
	private static JSONObject getGlobalProperties_Table() {
		JSONObject json = new JSONObject();
		try {
			JSONObject borders = new JSONObject();
			borders.put("left", true);
			borders.put("right", true);
			borders.put("top", true);
			borders.put("bottom", true);
			JSONObject general = new JSONObject();
			general.put("vertical_spacing", "1");
			general.put("text_color", "#000000");
			general.put("text_size", "12");
			general.put("font_family", "Arial");
			JSONObject padding = new JSONObject();
			padding.put("left", "2");
			padding.put("right", "2");
			JSONObject header = new JSONObject();
			header.put("bg_color", "#6f7e91");
			header.put("text_align", "left");
			header.put("useGlobalProperty", true);
			header.put("borders", borders);
			header.put("padding", padding);
			header.put("general", general);
			json.put("header", header);
			json.put("rows", getGlobalProperties_Rows());
		} catch (Exception e) {
			Logger.logAlways("JSON Error: getGlobalProperties_Table - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	/**
	 * Row style used under the table key; same values as the table header except for the white
	 * background and the override_alignment flag.
	 */
	private static JSONObject getGlobalProperties_Rows() {
		JSONObject json = new JSONObject();
		try {
			JSONObject borders = new JSONObject();
			borders.put("left", true);
			borders.put("right", true);
			borders.put("top", true);
			borders.put("bottom", true);
			json.put("override_alignment", false);
			json.put("bg_color", "#ffffff");
			json.put("text_align", "left");
			json.put("useGlobalProperty", true);
			json.put("borders", borders);
			JSONObject general = new JSONObject();
			general.put("vertical_spacing", "1");
			general.put("text_color", "#000000");
			general.put("text_size", "12");
			general.put("font_family", "Arial");
			json.put("general", general);
			JSONObject padding = new JSONObject();
			padding.put("left", "2");
			padding.put("right", "2");
			json.put("padding", padding);
		} catch (Exception e) {
			Logger.logAlways("JSON Error: getGlobalProperties_Rows - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	/**
	 * Same border and padding values as the section style in PDFSection, plus a black background.
	 */
	private static JSONObject getGlobalProperties_Column() {
		JSONObject json = new JSONObject();
		try {
			json.put("bg_color", "#000000");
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
			Logger.logAlways("JSON Error: getGlobalProperties_Column - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

	/**
	 * General text defaults, the same values that are repeated in the table header and rows.
	 */
	private static JSONObject getGlobalProperties_General() {
		JSONObject json = new JSONObject();
		try {
			json.put("vertical_spacing", "1");
			json.put("text_color", "#000000");
			json.put("text_size", "12");
			json.put("font_family", "Arial");
		} catch (Exception e) {
			Logger.logAlways("JSON Error: getGlobalProperties_General - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}
		return json;
	}

}
