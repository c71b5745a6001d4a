/*
 * Holds the builder's shared constants: string keys for a row, field and operation index, integer
 * codes for five named PDF field kinds, and JSON property names grouped under the code's own
 * headings. The HeaderColumn enum maps the integers -1 through 2 to named header columns and sends
 * any other number to its not-header constant.
 */
package com.evribex.builder;

public class BuilderConstants
{
	/**
	 * Key strings for a row index, a field index and an operation index.
	 */
	public static final String BUILDER_BND_ROW_INDEX = "BuilderRowIndex";
	public static final String BUILDER_BND_FIELD_INDEX = "BuilderFieldIndex";
	public static final String BUILDER_BND_OPERATION_INDEX = "BuilderOperationIndex";

	/**
	 * Five consecutive integer codes, 9995 through 9999, one for each named kind; no two are
	 * equal.
	 */
	public static final int PDF_FIELD_SUBMISSION_NUMBER = 9995;
	public static final int PDF_FIELD_FOOTER = 9996;
	public static final int PDF_FIELD_IMAGE = 9997;
	public static final int PDF_FIELD_HEADER = 9998;
	public static final int PDF_FIELD_TEXT = 9999;

	// Top level properties
	public static final String JSON_PDF_TEMPLATE = "pdf_template";
	/**
	 * JSON keys match exactly and are case-sensitive, so the string values, not the constant
	 * names, decide which property is read or written. Several values differ from their constant
	 * names.
	 */
	public static final String JSON_FORM = "form";

	public static final String JSON_PDF_VISIBILITY = "pdf_visibility";
	/**
	 * The value is all lowercase with no separators, unlike the snake_case keys around it.
	 */
	public static final String JSON_MOBILE_BUILDER_ENABLED = "mobilebuilderenabled";
	public static final String JSON_SHEET_STYLE_ENABLED = "sheet_style_enabled";
	public static final String JSON_WEB_VISIBILITY = "web_visibility";
	public static final String JSON_SECTIONS = "sections";

	// Form
	public static final String JSON_ID = "id";
	public static final String JSON_NAME = "name";
	public static final String JSON_DESCRIPTION = "description";
	public static final String JSON_BARCODE_ENABLED = "barcode_enabled";
	public static final String JSON_REQUIRED = "required";
	/**
	 * The value is the singular "allow_duplicate", although the constant name is plural.
	 */
	public static final String JSON_ALLOW_DUPLICATES = "allow_duplicate";
	public static final String JSON_AUTO_EMAIL_BODY = "auto_email_body";
	public static final String JSON_AUTO_EMAIL_SUBJECT = "auto_email_subject";
	public static final String JSON_AUTO_EMAIL_FILENAME = "auto_email_filename";
	public static final String JSON_CREATOR_ID = "creator_id";
	public static final String JSON_GPS_TIMEOUT = "gps_timeout";
	public static final String JSON_GPS_ACCURACY = "gps_accuracy";
	/**
	 * The value reads "inserts_page_break_at_the_end", which is worded differently from the
	 * constant name.
	 */
	public static final String JSON_INSERTS_PAGE_BREAKS_AT_END = "inserts_page_break_at_the_end";
	public static final String JSON_MAXIMUM = "maximum";
	public static final String JSON_MINIMUM = "minimum";

	// Mobile
	public static final String JSON_ENTRY_ID = "entry_id";
	public static final String JSON_EXPORT_LABEL = "export_label";
	public static final String JSON_MASK = "mask";
	public static final String JSON_DEFAULT = "default";
	public static final String JSON_OPERATION_TYPE_ID = "operation_type_id";
	public static final String JSON_REFERENCE_DATA_ID = "reference_data_id";
	public static final String JSON_REFERENCE_DATA_COLUMN = "reference_data_column";
	public static final String JSON_ENTRY_VALUES = "entry_values";
	public static final String JSON_AUTO_SUBMISSION_NAME = "auto_submission_name";
	public static final String JSON_ENTRY_TYPE_ID = "entry_type_id";
	public static final String JSON_ENTRY_GUID = "entry_guid";
	public static final String JSON_DEPENDENT_ENTRY = "dependent_entry";
	public static final String JSON_DEFAULT_DATA = "default_data";
	public static final String JSON_DIRECTION = "direction";
	public static final String JSON_SUMMARY_ENTRY = "summary_entry";
	public static final String JSON_VALUE_ENTRY = "value_entry";

	public static final String JSON_SELECTED = "selected";

	// Submission
	public static final String JSON_STATUS = "status";
	public static final String JSON_VALUES = "values";
	/**
	 * The value is camelCase and singular, "useGlobalProperty", while the keys around it use
	 * snake_case.
	 */
	public static final String JSON_USE_GLOBAL_PROPERTIES = "useGlobalProperty";
	public static final String JSON_GLOBAL_PROPERTIES = "global_properties";
	public static final String JSON_GPS_DISPLAY_TYPE = "gps_display_type";

	// Properties
	public static final String JSON_TYPE = "type";
	public static final String JSON_PROPERTIES = "properties";
	/**
	 * The value is camelCase, as are the pdfStyle, globalStyle and headerText values.
	 */
	public static final String JSON_LOCAL_STYLE = "localStyle";
	public static final String JSON_SHEETS = "sheets";
	public static final String JSON_GENERAL = "general";

	// General
	public static final String JSON_TEXT = "text";
	public static final String JSON_SHOW_LABEL = "show_label";
	public static final String JSON_COMPONENTS = "components";
	public static final String JSON_LABEL = "label";
	public static final String JSON_VALUE = "value";
	public static final String JSON_MULTI_SECTION = "multi_section";
	public static final String JSON_SHEET_TYPE_ID = "sheet_type_id";
	public static final String JSON_USE_AS_COMPANY_LOGO = "use_as_company_logo";

	// PDF
	public static final String JSON_PDF_STYLE = "pdfStyle";
	public static final String JSON_GLOBAL_STYLE = "globalStyle";
	public static final String JSON_WIDTH = "width";
	public static final String JSON_HEIGHT = "height";
	public static final String JSON_WIDTH_LENDED = "width_lended";

	// Font Styles
	public static final String JSON_FONT_STYLE = "font_style";
	public static final String JSON_FONT_WEIGHT = "font_weight";
	public static final String JSON_FONT_FAMILY = "font_family";
	public static final String JSON_TEXT_ALIGN = "text_align";
	public static final String JSON_TEXT_COLOR = "text_color";
	public static final String JSON_TEXT_DECORATION = "text_decoration";
	public static final String JSON_TEXT_SIZE = "text_size";

	// Positioning
	public static final String JSON_POSITION = "position";
	public static final String JSON_TOP = "top";
	public static final String JSON_HEADERS = "headers";
	public static final String JSON_FOOTERS = "footers";
	public static final String JSON_ROWS = "rows";
	public static final String JSON_COLUMNS = "columns";
	public static final String JSON_TABLE = "table";
	public static final String JSON_LIST = "list";
	public static final String JSON_COLUMN = "column";
	public static final String JSON_LEFT = "left";
	public static final String JSON_RIGHT = "right";
	public static final String JSON_BOTTOM = "bottom";

	// Borders
	public static final String JSON_SIZE = "size";
	public static final String JSON_BORDERS = "borders";
	public static final String JSON_STYLE = "style";

	public static final String JSON_COLOR = "color";

	// Margins & Padding
	public static final String JSON_PADDING = "padding";
	public static final String JSON_LEFT_MARGIN = "left_margin";
	public static final String JSON_RIGHT_MARGIN = "right_margin";
	public static final String JSON_TOP_MARGIN = "top_margin";
	public static final String JSON_BOTTOM_MARGIN = "bottom_margin";

	// Paging
	public static final String JSON_PAGES = "pages";
	public static final String JSON_BACKGROUND_COLOR = "bg_color";
	public static final String JSON_PAGE_NUMBER = "page_number";
	public static final String JSON_LINE_HEIGHT = "line_height";

	/**
	 * The singular "header" is a separate key from the plural "headers" listed under Positioning.
	 */
	public static final String JSON_HEADER = "header";
	public static final String JSON_LENGTH = "length";
	public static final String JSON_VERTICAL_SPACING = "vertical_spacing";

	// Section Extra Properties
	public static final String JSON_SECTION_TYPE_ID = "section_type_id";
	public static final String JSON_REPORT_LABEL = "report_label";
	public static final String JSON_RECEIPT_LABEL = "receipt_label";
	public static final String JSON_ZOOM_LEVEL = "zoom_level";
	public static final String JSON_SHOW_SHEET_NAME = "show_sheet_name";
	public static final String JSON_VERSION = "version";
	public static final String JSON_LINKS = "links";
	public static final String JSON_CONDITIONS = "conditions";
	public static final String JSON_FIELDS = "fields";
	public static final String JSON_OPERATIONS = "operations";
	public static final String JSON_HEADER_TEXT  = "headerText";

	// Entry Extra - OperationGroup Properties
	public static final String JSON_OVERRIDE_ALIGNMENT = "override_alignment";
	public static final String JSON_LINK = "link";
	public static final String JSON_HIDES_DETAIL_DESCRIPTION = "hides_detailed_description";

	// Misc Extra Properties
	public static final String JSON_READ_ONLY = "read_only";
	public static final String JSON_ERROR = "error";

	public static final String JSON_ORIENTATION = "orientation";

	public static final String JSON_VISIBLE = "visible";

	public static final String JSON_RESPONSE_GROUPS = "response_groups";
	public static final String JSON_ENTRIES = "entries";

	/**
	 * The value writes "pdfsection" as one word and ends in "_guid", so it does not follow the
	 * constant name.
	 */
	public static final String JSON_PDFSECTION_SCREEN_ENTRY = "pdfsection_screen_entry_guid";
	public static final String JSON_IMAGE_GUID = "image_guid";
	public static final String JSON_IMAGE_DATA = "image_data";
	/**
	 * This is the start of a data URI for base64-encoded JPEG data; the base64 text follows
	 * directly after the comma.
	 */
	public static final String JSON_IMAGE_DATA_PREFIX = "data:image/jpeg;base64,";

	public static final String JSON_GUID = "guid";
	public static final String JSON_MODIFIED = "modified";
	public static final String JSON_RESIZED = "resized";

	/**
	 * Maps header column numbers from -1 to 2 to named columns; -1 belongs to the not-header
	 * constant.
	 */
	public enum HeaderColumn
	{
		PDF_HEADER_NOT_HEADER_COLUMN( -1 ),
		PDF_HEADER_LOGO_COLUMN( 0 ),
		PDF_HEADER_COMPANY_INFO_COLUMN( 1 ),
		PDF_HEADER_COMPANY_APP_NAME_COLUMN( 2);

		/**
		 * The integer that getHeaderColumnFromInt compares against its argument.
		 */
		private int value;

		HeaderColumn( int value )
		{
			this.value = value;
		}

		/**
		 * Scans values() in declaration order and returns the first constant whose value equals
		 * the argument; for example, 2 gives PDF_HEADER_COMPANY_APP_NAME_COLUMN.
		 */
		public static HeaderColumn getHeaderColumnFromInt( int value )
		{
			for( HeaderColumn headerColumn : HeaderColumn.values() )
			{
				if( headerColumn.value == value )
					return headerColumn;
			}

			// Any number that matches no constant, such as 5 or -7, falls back to the same
			// constant -1 maps to, so the result is never null.
			return PDF_HEADER_NOT_HEADER_COLUMN;
		}
	}
}
