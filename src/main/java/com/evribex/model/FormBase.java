/*
 * Holds a form's descriptive state (ID, version, name, owner, status, folder, workflow, permission
 * flags and per-language names) and links it to its draft file on disk. Draft handling centers on
 * the file named by getDraftName in the concealed directory. hasDraft checks that file and
 * deleteDraft removes it. loadDraft either rebuilds a Form from the file's JSON or, when the file
 * is empty, loads the stored form and attaches a PDF template built from its template JSON. The
 * compare methods give FormsDataBase its ordering by ID, version and displayed name.
 */
package com.evribex.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.evribex.CanvasApplication;
import com.evribex.R;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.ImageHelper;
import com.evribex.model.builder.PDFTemplate;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.view.fragment.ProgressDialogFragment;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;
import com.evribex.CanvasConstants;

/**
 * Version strings are parsed as integers by isRetired and compareVersions, so they must hold
 * decimal text such as "3" or "-1".
 */
public class FormBase implements Serializable {
	static private final String TAG_NAME = FormBase.class.getSimpleName();
	
	// used to indicate that the form is in a parent -> child relationship to
	// other.
	protected String parentFormID = null;
	protected String formID = null;
	protected long folderID;
	protected String formName = null;
	protected String formVersion = null;
	protected int emailOption = 0;
	protected String userName = null;
	protected String status = "";
	/**
	 * Defaults to "0", which getImage treats as no image because only IDs above zero are loaded.
	 */
	protected String imageID = "0";
	protected String folderName = ""; 
	protected int showMenu = 0;
	protected long workflowID = 0;
	protected String pdfTemplateJSONString = null;
	protected boolean builderEnabled = true;
	protected boolean assignmentsReassignEnabled = false;
	protected boolean assignmentsUnassignEnabled = false;
	protected boolean assignmentsClaimEnabled = false;
	protected boolean _editable;
	protected boolean _showRemRecall;
	protected boolean _viewable;
	private HashMap<String,FormTranslation> formTranslations = new HashMap<String, FormTranslation>();
	/**
	 * Display names keyed by whatever AppConfiguration.getLanguage() returns, filled through
	 * addTranslatiion.
	 */
	private HashMap<String, String> translations = new HashMap<String, String>();
	/**
	 * getTranslationsRaw returns this map itself, not a copy, so changes made by callers show up
	 * here.
	 */
	protected HashMap<String, String> translationsRaw = new HashMap<String, String>();
	protected boolean allowFollowUps = false;

	
	public FormBase(String formID, String formName, String formVersion,
			int emailOption, String username, String status, int showMenu,
			boolean showRemRecall) {
		super();
		this.formID = formID;
		this.formName = formName;
		this.formVersion = formVersion;
		this.emailOption = emailOption;
		this.userName = username;
		this.status = status;
		this.showMenu = showMenu;
		this._showRemRecall = showRemRecall;
		// A null ID, name or version is accepted only when the version is "-1"; every other
		// combination with a null throws, so a form built here with any other version carries all
		// three values.
		if ((this.formID == null) || (this.formName == null) || (this.formVersion == null)) {
			if (!this.formVersion.equalsIgnoreCase("-1")) {
				throw new RuntimeException("Form creation supplied with null values.");
			}
		}
	}
	
	/**
	 * Protected, so only subclasses and this package can build a form that skips the null checks
	 * above; fields keep their initial values.
	 */
	protected FormBase ()
	{
	}
	
	public void publishDraft (Fragment fragment)
	{
		// Nothing is published unless the draft file from getDraftName exists.
		if (!hasDraft())
			return;

		CanvasMetrics.sendEvent("AppList_Publish_And_FillOut");
		// FormID and ProgressType tell the progress screen which form to publish; its result comes
		// back to the fragment's onActivityResult under the PUBLISH request code.
		Intent progressDialogIntent = ProgressDialogFragment
				.getProgressDialogIntent(fragment.getContext());
		progressDialogIntent.putExtra("FormID", formID);
		progressDialogIntent.putExtra("ProgressType", CanvasConstants.Process.PUBLISH_FORM);
		fragment.startActivityForResult(progressDialogIntent, CanvasConstants.Activity.PUBLISH);
	}

	
	/**
	 * Builds a new Form from the arguments alone; none of this object's own fields are read.
	 */
	public Form getForm(String formID, String formName, String formVersion,
			int emailFormat, String userName, String status, int showMenu,
			boolean showRemRecall) {
		Form form = new Form(formID, formName, formVersion, emailFormat, userName,
				status, showMenu, showRemRecall);
		return form;
	}

	public String getFormID() {
		return formID;
	}
	public void setFormID(String formid) {
		formID = formid;
	}
	public String getParentFormID() {
		return parentFormID;
	}
	public void setParentFormID(String parentFormid) {
		parentFormID = parentFormid;
	}

	public String getFormVersion() {
		return formVersion;
	}
	public void setFormVersion(String formversion) {
		formVersion = formversion;
	}

	public String getFormVersionDisplayText ()
	{
		return CanvasApplication.getInstance().getResources().getString(R.string.version_info, getFormVersion());
	}

	/**
	 * Returns the translation for the current language when one was added, otherwise the default
	 * name; getFormNameDefault always skips translations.
	 */
	public String getFormName() {
		if(translations.size()>0)
		{
			if(translations.containsKey(AppConfiguration.getLanguage()))
				return  translations.get(AppConfiguration.getLanguage());
		}
		return formName;
	}

	public String getFormNameDefault ()
	{
		return formName;
	}

	public void setFormName(String formname) {
		formName = formname;
	}

	public int getEmailOption() {
		return emailOption;
	}

	public String getUsername() {
		return userName;
	}
    public long getWorkFlowID ()
    {
        return workflowID;
    }
	public void setUsername(String username) {
		userName = username;
	}

	public void setStatus(String stat) {
		status = stat;
	}

	public String getStatus() {
		return status;
	}

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageid) {
		imageID = imageid;
	}
    public void setWorkFlowID(long id)
    {
        workflowID = id;
    }
	public Bitmap getImage() {
		Bitmap img = null;
		try {
			// An imageID of "0", blank or negative means no image. A non-numeric ID throws inside
			// the try, is logged, and null is returned.
			if (CanvasUtils.isEmpty(getImageID()) == false) {
				long imageId = Long.parseLong(getImageID());
				if (imageId > 0) {
					img = ImageHelper.getImage(Long.parseLong(getImageID()),
							true);
				}
			}
		} catch (Exception ex) {
			Logger
					.logAlways(String.format(
							"Error attempting to load image for ImageID: %s",
							getImageID()), TAG_NAME);
		}
		return img;
	}

	public boolean getEditable() {
		return _editable;
	}

	public boolean getViewable() {
		return _viewable;
	}

	/**
	 * Packs the two flags into one code: 1 when both are set, 2 when only editable, 3 when only
	 * viewable, 0 when neither.
	 */
	public int getEditableOrViewable()
	{
		if ((_editable == true) && (_viewable == true))
		{
			return 1;
		}
		
		if (_editable == true)
		{
			return 2;
		}
		
		if (_viewable == true)
		{
			return 3;
		}
		
		return 0;
	}
	
	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public long getFolderID() {
		return folderID;
	}

	public void setFolderID(long folderID) {
		this.folderID = folderID;
	}

	public boolean hasFolders() {
		// Both parts are required, so a folder name with ID 0 counts as having no folder.
		if (TextUtils.isEmpty(this.folderName) == false && this.folderID > 0)
			return true;
		return false;
	}

	/**
	 * Takes a FormBase parameter, so it overloads Object.equals rather than overriding it. Two
	 * forms match when ID and version are equal, ignoring case.
	 */
	public boolean equals(FormBase form) {
		return ((this.getFormID().equalsIgnoreCase(form.getFormID())) && (this
				.getFormVersion().equalsIgnoreCase(form.getFormVersion())));
	}
	public void setPdfTemplateJSONString(String pdfTemplate) {
		pdfTemplateJSONString = pdfTemplate;
	}
	
	public String getPdfTemplateJSONString() {
		return pdfTemplateJSONString;
	}

    public boolean getBuilderEnabled()
    {
        return builderEnabled;
    }

    public void setBuilderEnabled(boolean builderEnabled) {
        this.builderEnabled = builderEnabled;
    }

    public boolean getAssignmentsReassignEnabled() {return assignmentsReassignEnabled;}
    public void setAssignmentsReassignEnabled(boolean assignmentsReassignEnabled) {this.assignmentsReassignEnabled = assignmentsReassignEnabled;}

    public boolean getAssignmentsUnassignEnabled() {return assignmentsUnassignEnabled;}
    public void setAssignmentsUnassignEnabled(boolean unassignEnabled) {this.assignmentsUnassignEnabled = unassignEnabled;}

    public boolean getAssignmentsClaimEnabled() {return assignmentsClaimEnabled;}
    public void setAssignmentsClaimEnabled(boolean claimEnabled) {this.assignmentsClaimEnabled = claimEnabled;}

	public boolean isRetired()
	{
		// A negative version such as "-1" marks the form retired whatever its status; otherwise a
		// status of "retired" in any letter case decides. A non-numeric version throws
		// NumberFormatException.
		if(Integer.valueOf(formVersion)<0)
			return true; 
		if (status.equalsIgnoreCase("retired"))
			return true;
		return false;
	}
	
	public void addTranslatiion(String language,String translated)
	{
		translations.put(language, translated);
	}
	public void addRawTranslation(String language,String rawTranslation)
	{
		this.translationsRaw.put(language, rawTranslation);
	}
	
	public HashMap<String, String> getTranslationsRaw()
	{
		return translationsRaw;
	}
	
	public boolean getAllowFollowUps ()
	{
		// The follow-up form itself never offers follow-ups, whatever allowFollowUps holds.
		if (getIsFollowUpForm())
		{
			return false;
		}
	
		return allowFollowUps;
	}
	
	public void setAllowFollowUps (boolean allowFollowUps)
	{
		this.allowFollowUps = allowFollowUps;
	}
	
	public boolean getIsFollowUpForm()
	{
		// Compared ignoring case with the ID configured in AppConfiguration.
		return (getFormID().equalsIgnoreCase(AppConfiguration.getFollowUpFormID()));
	}
	
	public final int compareIDs( FormBase m ) {
		return getFormID().compareTo(m.getFormID());
	}

	public final int compareVersions(FormBase m) {
		// Subtracts the parsed versions: "5" against "3" gives 2, and a positive result means this
		// form is newer. FormsDataBase.addForm relies on that sign.
		return (Integer.parseInt(getFormVersion()) - Integer.parseInt(m.getFormVersion()));
	}

	public final int compareNames(FormBase m) {
		// Uses the displayed, possibly translated names ignoring case, so sort order follows the
		// current language.
		return getFormName().compareToIgnoreCase(m.getFormName());
	}
	
	public boolean hasDraft ()
	{
		// The draft lives at <concealed directory>/form_<formID>.json, so for ID 42 the file is
		// form_42.json.
		String draftLocation = AppEnvironment.getInstance().getConcealedDirectory() + "/" + getDraftName();
		File draftFile = new File(draftLocation);

		return (draftFile.exists());
	}
	
	protected String getDraftName()
	{
		return getDraftName(getFormID());
	}

	static public String getDraftName(String formID)
	{
		return "form_" + formID + ".json";
	}

	/**
	 * The static variant works from a bare ID without a form object; the instance variant below
	 * uses this form's ID.
	 */
	static public boolean deleteDraft (String formID)
	{
		return DataStoreHelper.deleteFile(AppEnvironment.getInstance().getConcealedDirectory(), getDraftName(formID));
	}

	public boolean deleteDraft ()
	{
		return DataStoreHelper.deleteFile(AppEnvironment.getInstance().getConcealedDirectory(), getDraftName());
	}

	public static String getDraftJSONStringfromFile(String formID)
	{
		return DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), getDraftName(formID), true);
	}

	static public Form loadDraft(String formID)
	{
		String draftJSONString = getDraftJSONStringfromFile(formID);

		// An empty draft string means nothing was saved, so the stored form is loaded and given a
		// fresh PDF template instead.
		if (draftJSONString.length() == 0)
		{	
			Form documentToBuild = Form.loadForm(formID);
			try
			{
				// Any failure building the template from the stored JSON is logged, and the method
				// returns null.
				JSONObject jsonTopLevelObject = new JSONObject(documentToBuild.getPdfTemplateJSONString());
				PDFTemplate template = new PDFTemplate(jsonTopLevelObject, documentToBuild);
				
				documentToBuild.setPdfTemplate(template);
				documentToBuild.updatePDFwithFormSections();
			}
			catch (Exception ex)
			{
				Logger.logAlways(documentToBuild.getDraftJSONString(), TAG_NAME);
				return null;
			}
			
			// Sets the parent form ID to the requested formID before returning the loaded copy.
			documentToBuild.setParentFormID(formID);
			
			return documentToBuild;
		}

		// A saved draft is rebuilt straight from its JSON, and the PDF template step above is not
		// run on this path.
		return Form.createFromJSON(draftJSONString, false);
		
	}


}
