/*
 * Holds one form definition: an ordered list of sections, each holding sheets and entries, plus
 * departments, folder data, define-list links, mirror-entry groups and a PDF layout template. A
 * form is built in one of two ways. XML parsing calls createFromXML, folderFromXML and
 * setImageAttributes as elements arrive, then finalise once all sections are added. A JSON draft
 * goes through createFromJSON, which can also re-key every ID and link PDF rows to sections.
 * findForm checks the current response's form, then the loaded list, then files on disk, and
 * drafts are written back through toJSONObject, getDraftJSONString and saveDraft.
 */
package com.evribex.model;

import android.text.TextUtils;

import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.DateTimeHelper;
import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFGridColumn;
import com.evribex.model.builder.PDFRow;
import com.evribex.model.builder.PDFSection;
import com.evribex.model.builder.PDFTemplate;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasFileFilter;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.xml.XMLResponseHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;

/**
 * Fields such as formID, formVersion, folderID, folderName, parentFormID, imageID and
 * translationsRaw are inherited from FormBase and filled in by the parsing methods here.
 */
public class Form extends FormBase implements Serializable
{
	private static final String TAG_NAME = "Form";

	// Public constants
	public static final String XML_ResultForm_Element	= "ResultForm";
	
	/**
	 * Attribute names that createFromXML compares with a case-sensitive equals against each
	 * attribute's local name.
	 */
	public static final String ATTRIBUTE_ID				= "ID";
	public static final String ATTRIBUTE_NAME			= "Name";
	public static final String ATTRIBUTE_STATUS			= "Status";
	public static final String ATTRIBUTE_VERSION		= "Version";
	public static final String ATTRIBUTE_PARENT_ID		= "ParentID";
	public static final String ATTRIBUTE_IMAGE_ID		= "ImageID";
	public static final String ATTRIBUTE_MOBILE_BUILDER_ENABLED = "MobileBuilderEnabled";

	public static final String  ATTRIBUTE_ASSIGNMENTS_CLAIM_ENABLED		= "AssignmentsClaimEnabled";
	public static final String  ATTRIBUTE_ASSIGNMENTS_REASSIGN_ENABLED	= "AssignmentsReassignEnabled";
	public static final String  ATTRIBUTE_ASSIGNMENTS_UNASSIGN_ENABLED	= "AssignmentsUnassignEnabled";
	public static final String ATTRIBUTE_ALLOW_FOLLOW_UPS				= "AllowFollowUps";

	public static final String ATTRIBUTE_COMPRESSION_DIMENSION 			= "CompressionDimension";
	public static final String ATTRIBUTE_COMPRESSION_QUALITY			= "CompressionQuality";

	/**
	 * Same strings as ATTRIBUTE_ID and ATTRIBUTE_NAME, but only read by folderFromXML, whose
	 * values go to folderID and folderName.
	 */
	public static final String FOLDER_ATTRIBUTE_FOLDER_ID	= "ID";
	public static final String FOLDER_ATTRIBUTE_FOLDER_NAME	= "Name";

	// Private Constants
	private static final String ATTRIBUTE_ALLOW_EMAIL	= "AllowEmail";
	private static final String ATTRIBUTE_USERNAME		= "Username";
	private static final String ATTRIBUTE_EDITABLE		= "Editable";
	private static final String ATTRIBUTE_SHOW_MENU		= "ShowMenu";
	private static final String ATTRIBUTE_SHOW_REMEMBER_RECALL	= "RemRecall";
	private static final String ATTRIBUTE_WORKFLOW_ID   = "WorkflowId";

	// Form sections
	private Vector<Section> 	     sectionVector	 			= new Vector<Section>();
	public  Vector<Department>       departmentVector			= new Vector<Department>();
	/**
	 * Lazy cache that stays null until getMirrorFields builds it. After that it is never rebuilt,
	 * so sections added later are not reflected.
	 */
	private HashMap <Long, ArrayList<Entry>> mirrorFields		= null;
	/**
	 * Both stay -1 when the attribute is absent or, via parseLong, cannot be parsed. createFromXML
	 * narrows the parsed long to int.
	 */
	public int compQuality = -1,compDim = -1;

	/**
	 * Stays null until setPdfTemplate. updatePDFwithFormSections and getDraftJSONString
	 * dereference it, so a template must be set before either is called.
	 */
	private PDFTemplate pdfTemplate = null;

	private boolean gpsHidden;

	// Hash map which defines which list entries (key) should filter which
	// define list entries (values)
	private HashMap <Long, Long> defineListEntries = new HashMap<Long, Long>();
	
	public void setPdfTemplate(PDFTemplate pdfTemplate) {
		this.pdfTemplate = pdfTemplate;
	}

	public boolean isGpsHidden() {
		return gpsHidden;
	}

	public void setGpsHidden(boolean gpsHidden) {
		this.gpsHidden = gpsHidden;
	}

	public PDFTemplate getPdfTemplate() {
		return pdfTemplate;
	}

	protected Form()
	{
	}
	
	public Form (String formID, String formName, String formVersion, int allowEmail,
				 String username, String status, int ShowMenu, boolean rememberRecall)
	{
		super(formID, formName, formVersion, allowEmail, username, status, ShowMenu, rememberRecall);
	}

	public void addSection(Section newSection)
	{
		sectionVector.addElement(newSection);
	}

	public void addSection(Section newSection, int index)
	{
		sectionVector.add(index, newSection);
	}

	public boolean hasDepartments()
	{
		// Tests both null and empty, so a form with no departments answers false either way.
		if(departmentVector!=null)
		{
			if(!departmentVector.isEmpty()) return true;
		}
		
		return false;
	}
	
	@Override
	public boolean hasFolders()
	{
		// Needs both a non-empty name and a positive ID. A folder ID left at -1 by a failed
		// parseLong therefore reports no folder.
		if(TextUtils.isEmpty(folderName) || folderID <=0){return false;}
		
		return true;
	}
	
	public void addDepartment(Department newDepartment)
	{
		departmentVector.addElement(newDepartment);
	}

	public Vector<Department> getDepartments()
	{
		return departmentVector;
	}
	
	public String getDepartmentsString()
	{
		// Joins department IDs with commas and removes the trailing comma. IDs 4 and 9 give
		// "4,9,", which is cut to "4,9"; no departments give "".
		String departments = "";
		if(departmentVector!=null && departmentVector.size()>0)
		{
			for(Department department : departmentVector)
			{
				departments += department._id+",";
			}
			
			departments = departments.substring(0, departments.length()-1);
		}
		return departments;
	}
	
	public int getShowMenu(){
		return showMenu;
	}

	public boolean getShowRemRecall(){
		return _showRemRecall;
	}

	public void setDefinedListEntry(long listEntryID, long definedListEntryID) {
		defineListEntries.put(listEntryID, definedListEntryID);
	}

	/* 
	 * Gets the ID of the Define List Entry (data entry) which should be dependend on
	 * the response of the given List Entry (data entry)
	 */
	public long getDefinedListEntry(long listEntryID) {
		// Returns 0 when the list entry has no mapping, and callers treat 0 as no dependent entry.
		if (defineListEntries.containsKey(listEntryID)) {
			return defineListEntries.get(listEntryID);
		}
		return 0;									
	}

	public String getDefinedListValue(long listEntryID, Response response) {
		// Looks up the dependent entry's response data with a second argument of 0. If there is no
		// mapping, it looks up entry 0. Returns "" when no data is found.
		ResponseData definedListEntryResponseData = response.getResponseForEntry(Long.valueOf(getDefinedListEntry(listEntryID)), 0);
		return definedListEntryResponseData !=null?definedListEntryResponseData.getValue():"";
	}
	
	public boolean equals (Form aForm)
	{	
		// Forms match when ID and version are equal ignoring case. This overloads rather than
		// overrides equals(Object), so Java only picks it when the argument's static type is Form.
		return (this.getFormID().equalsIgnoreCase(aForm.getFormID()) && this.getFormVersion().equalsIgnoreCase(aForm.getFormVersion()));
	}
	
	public final int compareIDs(Form aForm)
	{
		// Plain String ordering, case-sensitive, so "10" sorts before "9".
		return this.getFormID().compareTo(aForm.getFormID());
	}

	public final int compareVersions(Form aForm)
	{
		// Compares versions as integers, so "3" against "10" gives -7 (numeric, not text, order).
		// A non-numeric version throws NumberFormatException.
		return Integer.parseInt(this.getFormVersion()) - Integer.parseInt(aForm.getFormVersion());
	}

	public final int compareNames(Form aForm)
	{
		return this.getFormName().compareToIgnoreCase(aForm.getFormName());
	}
	
	/**
	 * Locate a form
	 * @param formID
	 * @return
	 */
	public static Form findForm(String formID)
	{
		// See if the form is currently in use
		Response response = ResponseManager.getCurrentResponse(false);
		
		if (response != null)
		{
			// This dereference expects a current form to exist whenever getCurrentResponse returns
			// a response.
			if (ResponseManager.getCurrentForm().getFormID().equalsIgnoreCase(formID))
			{
				return ResponseManager.getCurrentForm();
			}
		}
		
		// Check for the form locally vs. in memory
		Vector<Form> aFormsList = FormManager.getForms();
		
		for (Form aForm : aFormsList)
		{
			if (aForm.getFormID().equalsIgnoreCase(formID))
			{
				// A listed form with a draft is passed over. If no other listed form matches, the
				// search falls through to loading the form from its file.
				if (!aForm.hasDraft())
					return aForm;
			}
		}
		
		// Try to load a specific form by ID
		return loadForm(formID);
	}
	
	/**
	 * Loads a New Form, returns null if not found
	 * @return the loaded form, or null
	 */
	public static Form loadForm(String formID)
	{
		Logger.logDebug("loadForms", TAG_NAME);

		StringBuffer forms = new StringBuffer();
		boolean  bLoaded = false;
		// The Forms root wraps the contents of every matching file so they parse as one document.
		// processForm then keeps only the first form parsed.
		forms.append("<Forms>");

		bLoaded = findFormFileContents(formID, forms);
		if (!bLoaded)
			return null;
		
		// Close the forms element
		forms.append("</Forms>");

		Logger.logDebug("loadForms", TAG_NAME);

		return processForm(forms.toString());
	}

	/**
	 * Lists the concealed directory through a CanvasFileFilter built from "form_" plus the ID and
	 * the .fml and .dml extensions. It appends each matching file's contents in listing order and
	 * returns true if at least one file was appended.
	 */
	public static boolean findFormFileContents(String formID, StringBuffer forms)
	{
		boolean foundForm = false;

		File dir = new File(AppEnvironment.getInstance().getConcealedDirectory());
		CanvasFileFilter fileFilter = new CanvasFileFilter("form_"+formID, ".fml", ".dml");
		String[] children = dir.list(fileFilter);
		if (children != null)
		{
			for (int iCountForm = 0; iCountForm < children.length; iCountForm++)
			{
				String fileName = children[iCountForm];

				//open the next form based on the file name/location
				forms.append(DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(),
																	 fileName, true));

				foundForm = true;
			}
		}

		return (foundForm);
	}

	private static Form processForm(String formXML)
	{
		Logger.logDebug("processForm", TAG_NAME);
		
		Form form = null;
		
		// Null or empty XML skips parsing and gives null. A parse that processXML reports as
		// failed also leaves the result null.
		if (formXML != null && formXML.length() > 0)
		{
			XMLResponseHandler handler = new XMLResponseHandler(new Vector<Form>());
			if (handler.processXML(formXML, false))
			{
				form = handler.getForms().firstElement();
			}
		}
		
		return form;
	}

	/**
	 * Must run after every section has been added. Only sections of the normal type take part in
	 * the first and last flags, so leading or trailing sections of other types are skipped.
	 */
	public void finalise()
	{
		// Set the first & last normal section equal to the 1st and
		// last forms.
		Section firstNormalSection = null;
		Section lastNormalSection  = null;

		for (int iCountS = 0; iCountS < sectionVector.size(); iCountS++)
		{
			Section section = sectionVector.elementAt(iCountS);

			if (section.getSectionType() == Section.Section_TYPE_Normal)
			{
				if (firstNormalSection == null)
				{
					firstNormalSection = section;
				}
				lastNormalSection = section;
			}
		}

		if (firstNormalSection != null)
		{
			firstNormalSection.setFirstSheetFlag();
		}

		if (lastNormalSection != null)
		{
			lastNormalSection.setLastSheetFlag();
		}

		// Process the field translations
		processTranslations();
	}

	/**
	 * Process the translations for fields, labels etc
	 */
	private void processTranslations()
	{
		// Process the available translations
		ArrayList<FormTranslation> translations = new ArrayList<FormTranslation>();

		Set<String> keys = translationsRaw.keySet();

		for (String key : keys)
		{
			try
			{
				JSONArray current = new JSONArray(translationsRaw.get(key));
				FormTranslation tran = new FormTranslation(key);

			    // Loop through the translation items
				int itemCount = current.length();
				for (int iCount = 0; iCount < itemCount; iCount++)
				{
					JSONObject currentTranslationObject = current.getJSONObject(iCount);

					try
					{
						tran.addTranslationItem(currentTranslationObject.getString("object_type"),
												currentTranslationObject.getLong("object_id"),
												currentTranslationObject.getString("translation"));
					}
					catch (Exception ex)
					{
						// A bad item is logged and skipped, and the remaining items of the same
						// array are still added.
						Logger.logException(ex);
					}
				}

				// Add the translation to the list
				translations.add(tran);
			}
			catch (Exception ex)
			{
				// If the whole value cannot be parsed as a JSON array, that key's translation is
				// never added to the list, so none of its items apply.
				Logger.logException(ex);
			}
		}

		// Apply the translations to the forms
		for (FormTranslation tran : translations)
		{
			// Form name
			String formName = tran.getFormName(this);
			// A null means this translation has nothing for the object, and the object keeps only
			// the translations it already had. The same check guards every level below.
			if (formName != null)
			{
				addTranslatiion(tran.getLanguage(), formName);
			}

			// Now process the sections
			Collection<Section> sections = this.getSections();

			for (Section section : sections)
			{
				// Translation for the section name
				String secLabel = tran.getSectionName(section);
				if (secLabel != null)
				{
					section.addTranslation(tran.getLanguage(), secLabel);
				}

				// Now process the sheets
				Collection<Sheet> sheets = section.getSheets();

				for (Sheet sheet : sheets)
				{
					// Translation for the sheet name
					String sheetLabel = tran.getSheetName(sheet);
					if (sheetLabel != null)
					{
						sheet.addTranslation(tran.getLanguage(), sheetLabel);
					}

					Collection<Entry> entries = sheet.getEntries();

					// Now process the entries
					for (Entry entry : entries)
					{
						// Translation for the entry label
						String entryLabel = tran.getEntryLabel(entry);
						if (entryLabel != null)
						{
							entry.addTranslation(tran.getLanguage(), entryLabel);
						}

						// Translation for the entry mask
						String entryMask = tran.getEntryMask(entry);
						if (entryMask != null)
						{
							entry.addMaskTranslation(tran.getLanguage(), entryMask);
						}

						// Now process the entry values
						Collection<EntryValue> values = entry.getValues();

						for (EntryValue value : values)
						{
							// Translation for the entry value text
							String entryValue = tran.getEntryValueText(value);
							if (entryValue != null)
							{
								value.addTranslation(tran.getLanguage(), entryValue);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Get the sections for this form
	 * @return
	 */
	public Vector<Section> getSections()
	{
		// Recreates the list if it has become null, so callers always get a non-null Vector.
		if (sectionVector == null)
			sectionVector = new Vector<Section>();
		
		return sectionVector;
	}
	
	public Section getSection(String sectionID)
	{
		for (int i = 0; i < sectionVector.size(); i++)
		{
			Section section = sectionVector.elementAt(i);
			
			// Case-insensitive and returns the first match. Both this method and getSectionByName
			// return null when nothing matches.
			if (section.getSectionID().equalsIgnoreCase(sectionID))
				return section;
		}
		
		return null;
	}
	
	public Section getSectionByName(String sectionName)
	{
		for (int i = 0; i < sectionVector.size(); i++)
		{
			Section section = sectionVector.elementAt(i);
			
			if (section.getSectionName().equalsIgnoreCase(sectionName))
				return section;
		}
		
		return null;
	}
	
	/**
	 * The argument is compared with each sheet's numeric ID, and the section that owns the
	 * matching sheet is returned.
	 */
	public Section getSection(long entryID)
	{
		for (int i = 0; i < sectionVector.size(); i++)
		{
			Section section = sectionVector.elementAt(i);
			
			for (Sheet sheet : section.getSheets()) {
				if (sheet.getSheetID_Long() == entryID)
					return section;
			}
		}
		
		return null;
	}

	/**
	 * Finds the first sheet whose multisec ID equals the given section ID ignoring case.
	 * createFromJSON fills those IDs with the IDs of the sections named in each sheet's multisec
	 * description.
	 */
	public Sheet getListSheetForDetail(String multisecID)
	{
		for (int i = 0; i < sectionVector.size(); i++)
		{
			Section section = sectionVector.elementAt(i);

			for (Sheet sheet : section.getSheets()) {
				if (sheet.getSheetMultiSecID() != null && sheet.getSheetMultiSecID().equalsIgnoreCase(multisecID))
					return sheet;
			}
		}

		return null;
	}

	public void folderFromXML(Attributes attrs)
	{
		// Process the attributes
		int attLength = attrs.getLength();
		for (int i = 0; i < attLength; i++)
		{
			String attrName  = attrs.getLocalName(i);
			String attrValue = attrs.getValue(i);

			// Empty values are ignored, so the previous folder values stand. An ID that fails to
			// parse becomes -1, which makes hasFolders false.
			if (!CanvasUtils.isEmpty(attrValue))
			{
				if (attrName.equals(Form.FOLDER_ATTRIBUTE_FOLDER_ID))
				{
					folderID = parseLong(attrValue);
				}
				else if (attrName.equals(Form.FOLDER_ATTRIBUTE_FOLDER_NAME))
				{
					folderName = attrValue;
				}
			}
		}
	}
	
	/**
	 * Unknown attributes are ignored, and empty values leave the local defaults in place. Defaults
	 * are: username and status "", image ID "0", workflow ID 0, compression values -1, and every
	 * boolean false.
	 */
	public static Form createFromXML(Attributes attrs)
	{
		int Editable = 0;
		boolean viewable = false, editable = false, assignmentsClaimEnabled = false, assignmentsReassignEnabled = false, assignmentsUnassignEnabled = false, followUpsAllowed = false;

		long compessionQuality = -1, compressionDimension = -1, workflowID = 0;
		String formID = null, formName = null, formVersion = null, allowEmail = null, username = "", status = "", formMenuID = "0";
		String showMenu=null,remRecall=null,parentID = null;

		// Process the attributes
		int attLength = attrs.getLength();
		for (int i = 0; i < attLength; i++)
		{
			String attrName  = attrs.getLocalName(i);
			String attrValue = attrs.getValue(i);

			if (!CanvasUtils.isEmpty(attrValue))
			{
				if (attrName.equals(Form.ATTRIBUTE_ID))
				{
					formID = attrValue;
				}
				else if (attrName.equals(Form.ATTRIBUTE_NAME))
				{
					formName = attrValue;
				}
				else if (attrName.equals(Form.ATTRIBUTE_VERSION))
				{
					formVersion = attrValue;
				}
				else if (attrName.equals(Form.ATTRIBUTE_ALLOW_EMAIL))
				{
					allowEmail = attrValue;
				}
				else if (attrName.equals(Form.ATTRIBUTE_USERNAME))
				{
					username = attrValue;
				}
				else if (attrName.equals(Form.ATTRIBUTE_STATUS))
				{
					status = attrValue;
				}
				else if (attrName.equals(Form.ATTRIBUTE_SHOW_MENU))
				{
					showMenu = attrValue;
				}
				else if (attrName.equals(ATTRIBUTE_SHOW_REMEMBER_RECALL))
				{
					remRecall = attrValue;
				}
				else if (attrName.equals(Form.ATTRIBUTE_EDITABLE))
				{
					// Editable 1 gives editable and viewable, 2 gives editable only, 3 gives
					// viewable only, and any other number gives neither. A non-numeric value
					// throws NumberFormatException.
					Editable = Integer.parseInt(attrValue);
					editable = (Editable == 1 || Editable == 2) ? true : false;
					viewable = (Editable == 1 || Editable == 3) ? true : false;
				}
				else if (attrName.equals(ATTRIBUTE_WORKFLOW_ID) && AppConfiguration.getWorkflowEnabled())
				{
					workflowID = parseLong(attrValue);
				}
				else if (attrName.equals(Form.ATTRIBUTE_COMPRESSION_QUALITY))
				{
					compessionQuality = parseLong(attrValue);
				}
				else if (attrName.equals(Form.ATTRIBUTE_COMPRESSION_DIMENSION))
				{
					compressionDimension = parseLong(attrValue);
				}
				else if (attrName.equals(Form.ATTRIBUTE_PARENT_ID))
				{
					parentID = attrValue;
				}
				else if (attrName.equals(Form.ATTRIBUTE_ASSIGNMENTS_CLAIM_ENABLED)) {
					// Boolean.valueOf gives true only for "true" in any case, so "1" or "yes"
					// gives false.
					assignmentsClaimEnabled = Boolean.valueOf(attrValue);
				}
				else if (attrName.equals(Form.ATTRIBUTE_ASSIGNMENTS_REASSIGN_ENABLED)) {
					assignmentsReassignEnabled = Boolean.valueOf(attrValue);
				}
				else if (attrName.equals(Form.ATTRIBUTE_ASSIGNMENTS_UNASSIGN_ENABLED)) {
					assignmentsUnassignEnabled = Boolean.valueOf(attrValue);
				}
				else if (attrName.equals(Form.ATTRIBUTE_ALLOW_FOLLOW_UPS)) {
					followUpsAllowed = Boolean.valueOf(attrValue);
				}
				else if (attrName.equals(Form.ATTRIBUTE_IMAGE_ID))
				{
					formMenuID = attrValue;
				}
			}
		}

		// Remember/recall defaults to enabled when the attribute is absent
		Form form = new Form(formID, formName, formVersion, (allowEmail==null)?0:Integer.parseInt(allowEmail), username, status,  
		        (showMenu==null)?0:Integer.parseInt(showMenu), (remRecall==null || Integer.parseInt(remRecall)== 1)?true:false);
		form._editable = editable;
		form._viewable = viewable;

		form.setWorkFlowID(workflowID);

		// A missing attribute leaves -1 here. Values beyond int range wrap when narrowed.
		form.compQuality = (int) compessionQuality;
		form.compDim = (int) compressionDimension;

		form.parentFormID = parentID;
		form.setImageID(formMenuID);
		form.setAssignmentsClaimEnabled(assignmentsClaimEnabled);
		form.setAssignmentsReassignEnabled(assignmentsReassignEnabled);
		form.setAssignmentsUnassignEnabled(assignmentsUnassignEnabled);
		form.setAllowFollowUps(followUpsAllowed);
		return form;
	}

	private static long parseLong(String value)
	{
		// Returns -1 for null or unparseable text, so -1 is the "not set" value for every caller.
		long parsedValue = -1;

		try
		{
			parsedValue =  Long.parseLong(value);
		}
		catch (Exception err)
		{

		}

		return parsedValue;
	}
	
	public void setImageAttributes(Attributes attrs)
	{
		// Process the attributes
		int attLength = attrs.getLength();
		for (int i = 0; i < attLength; i++)
		{
			String attrName  = attrs.getLocalName(i);
			String attrValue = attrs.getValue(i);

			// Only the ID attribute is copied, to imageID. Empty values are ignored.
			if (attrValue != null && attrValue.length() != 0)
			{
				if (attrName.equals(Form.ATTRIBUTE_ID))
				{
					imageID = attrValue;
				}
			}
		}
	}

	public Entry getEntry(long entryID)
	{
		for (int i=0; i<sectionVector.size(); i++)
		{
			Section section = sectionVector.elementAt(i);

			if (section != null)
			{
				Vector<Sheet> sheets = section.getSheets();

				int sheetCount = sheets.size();
				for (int j=0; j<sheetCount ; j++)
				{
					Vector<Entry> entries = sheets.elementAt(j).getEntries();

					int entryCount = entries.size();
					for (int k=0; k<entryCount ; k++)
					{
						Entry entry = entries.elementAt(k);

						// Parses each entry's ID string on every comparison, so an entry with a
						// non-numeric ID throws NumberFormatException here. Null sections are
						// skipped, and the first match in section, sheet, entry order wins.
						if (Long.parseLong(entry.getEntryID()) == entryID)
						{
							return entry;
						}
					}
				}
			}
		}

		return null;
	}
	
	public Entry getEntry(String entryGUID)
	{
		for (int i=0; i<sectionVector.size(); i++)
		{
			Section section = sectionVector.elementAt(i);

			if (section != null)
			{
				Vector<Sheet> sheets = section.getSheets();

				int sheetCount = sheets.size();
				for (int j=0; j<sheetCount ; j++)
				{
					Vector<Entry> entries = sheets.elementAt(j).getEntries();

					int entryCount = entries.size();
					for (int k=0; k<entryCount ; k++)
					{
						Entry entry = entries.elementAt(k);

						// Case-insensitive. A null argument matches no entry, so createFromJSON
						// gets null back when its GUID map has no mapping.
						if (entry.getGuid().equalsIgnoreCase(entryGUID))
						{
							return entry;
						}
					}
				}
			}
		}

		return null;
	}

	public Sheet getSheet(long sheetID)
	{
		for (int i=0; i<sectionVector.size(); i++)
		{
			Section section = sectionVector.elementAt(i);
	
			if (section != null)
			{
				Vector<Sheet> sheets = section.getSheets();
		
				int sheetCount = sheets.size();
				for (int j=0; j<sheetCount ; j++)
				{
					Sheet sheet = sheets.elementAt(j);
			
					if (sheet.getSheetID_Long() == sheetID)
					{
						return sheet;
					}
				}
			}
		}
			
		return null;
	}

	/**
	 * True when no normal section follows the given index; the section at the index itself is not
	 * checked. With types [Normal, Normal, Other], index 1 sees only Other after it and gives
	 * true, while index 0 sees a Normal and gives false.
	 */
	public boolean isLastSection(int sectionIdx)
	{
		boolean isLastSection = true;
		
		if(sectionIdx == this.getSections().size()-1){
			return true;
		}
		else
		{
			for(int i=sectionIdx+1;i<this.getSections().size();i++)
			{
				if(this.getSections().get(i).getSectionType() == Section.Section_TYPE_Normal){
					isLastSection = false;
					break;
				}
				else{
					isLastSection = true;
				}		
			}
		}
		return isLastSection;
	}

	/**
	 * Collects, in form order, the IDs of entries of email-address type and of text entries styled
	 * as email addresses.
	 */
	public Vector<String> getEmailEntries()
	{
		Vector<String> emails = new Vector<String>();

		// Scan through the sections and get a list of entries
		for (int i=0; i<sectionVector.size(); i++)
		{
			Section section = sectionVector.elementAt(i);

			if (section != null)
			{
				Vector<Sheet> sheets = section.getSheets();

				int sheetCount = sheets.size();

				for (int j=0; j<sheetCount ; j++)
				{
					Vector<Entry> entries = sheets.elementAt(j).getEntries();

					int entryCount = entries.size();
					for (int k=0; k<entryCount ; k++)
					{
						Entry entry = entries.elementAt(k);

						// Check if this is an email entry
						if (entry.getEntryType() == Entry.Type.EMAIL_ADDRESS)
						{
							emails.addElement(entry.getEntryID());
						}
						// Also need to add in any email entries as text
						else if (entry.getEntryType() == Entry.Type.TEXT && entry.getStyle() == Entry.TextStyle.EMAIL_ADDRESS)
						{
							emails.addElement(entry.getEntryID());
						}
					}
				}
			}
		}

		return emails;
	}

	/**
	 * Unlike getEmailEntries, this only takes text entries styled EMAIL_ADDRESS_ALWAYS.
	 */
	public Vector<String> getEmailAlwaysEntries()
	{
		Vector<String> emails = new Vector<String>();

		// Scan through the sections and get a list of entries
		for (int i=0; i<sectionVector.size(); i++)
		{
			Section section = sectionVector.elementAt(i);

			if (section != null)
			{
				Vector<Sheet> sheets = section.getSheets();

				int sheetCount = sheets.size();

				for (int j=0; j<sheetCount ; j++)
				{
					Vector<Entry> entries = sheets.elementAt(j).getEntries();

					int entryCount = entries.size();
					for (int k=0; k<entryCount ; k++)
					{
						Entry entry = entries.elementAt(k);

						// Text entries with style 11
						if (entry.getEntryType() == Entry.Type.TEXT && entry.getStyle() == Entry.TextStyle.EMAIL_ADDRESS_ALWAYS)
						{
							emails.addElement(entry.getEntryID());
						}
					}
				}
			}
		}

		return emails;
	}

	/**
	 * Builds, on first call, a map from each source entry ID to the mirror entries that copy it.
	 * Later calls return the same map.
	 */
	public HashMap<Long, ArrayList<Entry>> getMirrorFields(){

		if(mirrorFields==null){
			mirrorFields = new HashMap<Long, ArrayList<Entry>>();

			for(Section s : this.getSections()){

				for(Sheet sh : s.getSheets()){

					for(Entry e : sh.getEntries()){

						// Mirror entries, grouped by their source entry
						if(e.getEntryType()==Entry.Type.MIRROR){

							ArrayList<Entry> origList = mirrorFields.get(e.getSourceEntryID());

							if(origList==null)
								origList = new ArrayList<Entry>();

							origList.add(e);
							mirrorFields.put(e.getSourceEntryID(), origList);

						}
					}
				}
			}

		}

		return mirrorFields;

	}

	/**
	 * Copies a source entry's value into every mirror of it. A source that is not displayed writes
	 * "" to its mirrors.
	 */
	public void updateMirrorFieldsForEntry(ResponseData data) {
		ArrayList<Entry> entries = getMirrorFields().get(Long.valueOf(data.getEntry().getEntryID()));
		if (entries == null) return;

		// A key ID of 0 updates every response row of each mirror entry. Any other key updates
		// only the mirror row under that key in the response tree.
		if (data.getKeyID()==0){
			for(Entry e : entries){
				Vector<ResponseData> datas = ResponseManager.getCurrentResponse().getResponsesForEntry(e.getEntryIdAsLong());
				if (datas==null) continue;
				for (ResponseData d : datas) {
					d.setEntryValue(data.getDisplayed()?data.getEntryValue():"");
				}
			}
			return;
		}

		for (Entry e : entries) {
			ResponseData d = ResponseManager.getCurrentResponse().getEntryFromTree(e.getEntryIdAsLong(), data.getKeyID());
			if (d==null) continue;
			d.setEntryValue(data.getDisplayed()?data.getEntryValue():"");
		}
	}

	/**
	 * Expects top-level "form" and "pdf_template" objects, the shape getDraftJSONString writes.
	 * Any exception, or a section that Section.createFromJSON cannot build, makes the whole result
	 * null.
	 */
	public static Form createFromJSON (String str, boolean createNew)
	{
		Form form = new Form();

		try
		{
			JSONObject json = new JSONObject(str);
			JSONObject jsonForm = json.getJSONObject("form");
			JSONObject pdf = json.getJSONObject("pdf_template");

			if (jsonForm.has("id"))
			{
				form.formID = jsonForm.getString("id");
			}
			else
			{
				// A form without an ID gets "0", and that "0" is the value createNew later
				// replaces.
				form.formID = "0";
			}

			form.formName = jsonForm.getString("name");
			form.formVersion = jsonForm.getString("version");

			JSONArray sections = jsonForm.getJSONArray("sections");

			for (int s = 0; s < sections.length(); s++)
			{
				Section section = Section.createFromJSON(sections.getJSONObject(s), form);

				if (section != null)
				{
					form.addSection(section);
				}
				else
				{
					return null;
				}

			}

			HashMap <String, String> guids = new HashMap<String, String>();
			HashMap <String, String> numericIds = new HashMap<String, String>();

			// Keeps the whole input string, including the pdf_template part.
			form.pdfTemplateJSONString = str;
			form.setPdfTemplate(new PDFTemplate(pdf, form));

			// The default company header is applied only for an existing form with an empty header
			// at version "0". New forms skip it.
			if (form.getPdfTemplate().getHeaderText().length() == 0 &&
					!createNew && form.getFormVersion().equalsIgnoreCase("0")) {
				form.getPdfTemplate().setHeaderText(PDFTemplate.getDefaultCompanyInfo());
			}

			// Re-keys the whole tree. The form ID becomes the current time in milliseconds. Each
			// section gets a UUID string, and each sheet a numeric ID from a UUID's hashCode,
			// which can be negative. Each entry gets a new GUID and a numeric ID equal to that
			// GUID's hashCode. guids maps old to new GUIDs and numericIds maps old to new entry
			// IDs, so the links fixed further down can be translated.
			if (createNew) {
				form.setFormID(String.valueOf(System.currentTimeMillis()));
				for (Section s : form.getSections()) {
					String newGUID = UUID.randomUUID().toString();
					guids.put(s.getSectionID(), newGUID);
					s.setSectionID(newGUID);
					for (Sheet sh : s.getSheets()) {
						String newNumbericID = String.valueOf(UUID.randomUUID().hashCode());
						guids.put(sh.getSheetID(), newNumbericID);
						sh.setSheetID(newNumbericID);
						for (Entry e : sh.getEntries()) {
							String newEntryGuid = UUID.randomUUID().toString();
							guids.put(e.getGuid(), newEntryGuid);
							numericIds.put(e.getEntryID(), String.valueOf((newEntryGuid).hashCode()));
							e.setGuid(newEntryGuid);
							e.setEntryID((newEntryGuid).hashCode());

							DateTimeHelper.defaultDateTimeEntryToLocaleSettings(e);

							e.setSheet(sh);

						}

					}
				}
			}

			// Runs after re-keying so PDF fields take their entries' current GUIDs.
			form.updatePDFwithFormSections();

			for (Section s : form.getSections()) {
				for (Sheet sh : s.getSheets()) {
					if (!CanvasUtils.isEmpty(sh.getMultisecDescription())) {
						// Resolves the description as a section name. An unknown name makes
						// getSectionByName return null, and the exception it causes returns null
						// for the whole form.
						sh.setSheetMultiSecID(form.getSectionByName(sh.getMultisecDescription()).getSectionID());
					}
					for (Entry e : sh.getEntries()) {
						if (createNew && e.getSourceEntryID() != 0) {
							// Translates the old source ID through numericIds. A source ID with no
							// mapping leaves a null string, which Long.valueOf rejects, failing
							// the whole load.
							e.setSourceEntryID(Long.valueOf(numericIds.get(String.valueOf(e.getSourceEntryID()))));
						}
						for (Operation op : e.getOperations()) {
							if (!CanvasUtils.isEmpty(op.getEntryGUID())) {
								Entry toSet = form.getEntry(op.getEntryGUID());
								// After re-keying, the operation still holds the old GUID, so the
								// target is found through the old-to-new map instead.
								if (createNew) {
									toSet = form.getEntry(guids.get(op.getEntryGUID()));
								}
								if (toSet != null) {
									op.setEntryID(toSet.getEntryIdAsLong());
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.logAlways("JSON Error: createFromJSON - " + e.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + str, TAG_NAME);
			return null;
		}

		return form;

	}

	/**
	 * Gives each PDF row whose title field has no form section one. A row with entry fields is
	 * bound to the section owning the sheet of its first entry. A row with none is bound to the
	 * first normal section that no other row claims and whose first sheet has no entries. Along
	 * the way each field and grid column copies its entry's GUID. Every row's title section must
	 * hold at least one field.
	 */
	protected void updatePDFwithFormSections() {
		for (PDFRow row : pdfTemplate.getRows()) {
			if (row.getTitleSection().getFields().firstElement().getFormSection() != null) {
				continue;
			}

			String firstEntryGUID = "";

			for (PDFSection s : row.getSections()) {

				for (PDFField f : s.getFields()) {

					if (f.getEntry() != null) {
						f.setGuid(f.getEntry().getGuid());
						if (TextUtils.isEmpty(firstEntryGUID)) {
							firstEntryGUID = f.getGuid();
						}
					}
					for (PDFGridColumn c : f.getGridColumns()) {

						if (c.getPDFField().getEntry() != null) {
							c.getPDFField().setGuid(c.getPDFField().getEntry().getGuid());
							if (TextUtils.isEmpty(firstEntryGUID)) {
								firstEntryGUID = c.getPDFField().getGuid();
							}
						}
					}
				}
			}

			// No entry fields in the row, as for a heading-only row, so a matching empty section
			// is chosen instead.
			if (firstEntryGUID.length() == 0) {

				Vector<Section> doneSections = new Vector<Section>();
				for (PDFRow r : pdfTemplate.getRows()) {
					if (r.getTitleSection().getFields().size() > 0 && r.getTitleSection().getFields().firstElement().getFormSection() != null) {
						doneSections.add(r.getTitleSection().getFields().firstElement().getFormSection());
					}
				}

				for (Section s : this.getSections()) {
					if (s.getSectionType() == Section.Section_TYPE_Normal && !doneSections.contains(s) && s.getFirstSheet().getEntries().size() == 0) {
						row.getTitleSection().getFields().firstElement().setFormSection(s);
						break;
					}
				}

			} else {
				// The GUID came from a field's own entry, so the lookup is expected to succeed.
				// The sheet ID then selects the section through getSection(long).
				Sheet sh = this.getEntry(firstEntryGUID).getEntryParentSheet();
				row.getTitleSection().getFields().firstElement().setFormSection(this.getSection(sh.getSheetID_Long()));
			}

		}
	}


	public JSONObject toJSONObject()
	{
		JSONObject json = new JSONObject();

		try
		{
			// A parent form ID, when present, is written as the ID instead of the form's own.
			if (!TextUtils.isEmpty(parentFormID))
			{
				json.put("id", parentFormID);
			}
			else
			{
				json.put("id", formID);
			}

			json.put("name", getFormName());
			json.put("mobilebuilderenabled", "true");
			json.put("status", "new");
			json.put("sheet_style_enabled", "true");
			json.put("version", formVersion);

			JSONArray sections = new JSONArray();
			int sequence       = 0;

			Collection<Section> formSections = getSections();
			for (Section section : formSections)
			{
				// Sections are numbered 0, 1, 2, … in list order.
				sections.put(section.toJSONObject(this, sequence));
				sequence++;
			}

			json.put("sections", sections);
		}
		catch (Exception ex)
		{
			Logger.logAlways("JSON Error: toJSONObject - " + ex.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}

		return json;
	}

	public String getDraftJSONString()
	{
		JSONObject json = new JSONObject();

		try
		{
			// Produces the same two keys that createFromJSON reads back. If either part fails to
			// serialise, the result is null.
			JSONObject templateJson = getPdfTemplate().toJSONObject(getFormName());
			JSONObject formJson = toJSONObject();
			if (templateJson == null || formJson == null)
			{
				return null;
			}
			json.put("pdf_template", templateJson);
			json.put("form", formJson);
		}
		catch (Exception ex)
		{
			Logger.logAlways("JSON Error: createFromJSON - " + ex.getMessage(), TAG_NAME);
			Logger.logAlways("JSON Error: Object: " + json.toString(), TAG_NAME);
			return null;
		}

		return json.toString();
	}

	public boolean saveDraft()
	{
		String jsonData = getDraftJSONString();
		// An empty or null draft is not written and gives false. Otherwise the UTF-8-agnostic
		// default byte encoding of the JSON is saved in the concealed directory under
		// getDraftName().
		if (TextUtils.isEmpty(jsonData))
		{
			return false;
		}
		else
		{
			return DataStoreHelper.saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(),
					getDraftName(),
					jsonData.getBytes(),
					true);
		}
	}
}
