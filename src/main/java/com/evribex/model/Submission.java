/*
 * Holds the listing metadata of one form submission: IDs, names, number, authorship, timestamps,
 * permissions and workflow handoffs. createSubmissionFromXML reads the values from one SAX
 * element's attributes, trims them and passes them to the full constructor. It then sets the
 * workflow and search fields the constructor does not take. assignedToMe compares the signed-in
 * user's full name from AppConfiguration with the first handoff. Most fields are public, so other
 * code can change them directly.
 */
package com.evribex.model;

import com.evribex.utils.AppConfiguration;

import java.io.Serializable;
import java.util.Vector;

import org.xml.sax.Attributes;

public class Submission implements Serializable{
    
    public static final String Submission_ATTR_Name = "Name";
    public static final String Submission_ATTR_FormName = "FormName";
    public static final String Submission_ATTR_Date = "Date";
    public static final String Submission_ATTR_ID = "GUID";
    
    public static final String Submission_ATTR_FormID = "FormID";
    
    /**
     * Attribute names matched exactly and case-sensitively against each attribute's local name.
     */
    private static final String Submission_ATTR_Number = "Num"
    , Submission_ATTR_FormVersion = "Version"
    , Submission_ATTR_CanEdit = "CanEdit"
    , Submission_ATTR_CanView = "CanView"
    , Submission_ATTR_STARTEDBY = "StartedBy"
    , Submission_ATTR_COMPLETEDBY = "CompletedBy"
    , Submission_ATTR_COMPLETEDINITIALS = "CompletedInitials"
    , Submission_ATTR_STARTEDINITIALS = "StartedInitial"
    , Submission_ATTR_COMPLETEDAT = "CompletedDate"
    , Submission_ATTR_STARTEDAT = "StartedAt"
    , Submission_ATTR_SEARCH_MATCH_FIELD = "SearchMatchField"
    , Submission_ATTR_SERACH_MATCH_VALUE = "SearchMatchValue";
    
    public static final String Submission_ATTR_LASTWORKFLOWUSER = "LastWorkflowUser";
    
    public String _fileName = "";
    public String _formID = "";
    public FormBase formBase;
    
    public String _name = "";
    public String _formName = "";
    public String _formVersion = "";
    public String _number = "";
    public String _date = "";
    public String _startedBy = "";
    public String _completedBy = "";
    public String _startedInitials = "";
    public String _completedInitials = "";
    /**
     * No constructor or the XML reader sets this; only setTotalPages changes it.
     */
    private int _totalPages = 0;
    
    public boolean _canEdit = false;
    public boolean _canView = false;
    
    public long _startedAt = 0;
    public long _completedDate = 0;
    
    /**
     * Kept in the order other code adds them; assignedToMe looks only at the first element.
     */
    public Vector<WFHistory_Handoff> handoffs = new Vector<WFHistory_Handoff>();
    
    private String _submissionID = "";
    
    private String lastWorkFlowUser = ""
    , searchMatchField = ""
    , searchMatchValue = ""
    ;
    
    /**
     * Copies every argument as given, nulls included, replacing the "" field defaults.
     */
    public Submission(String guid, String formID, String name, String formName, String formVersion, String num, String date, boolean canEdit, boolean canView, String startedBy, String completedBy, String startedInitials, String completedInitials,long startedAt, long completedDate)
    {
        _submissionID = guid;
        _name = name;
        _formName = formName;
        _formVersion = formVersion;
        _number = num;
        _date = date;
        _formID = formID;
        _canEdit = canEdit;
        _canView = canView;
        _startedBy = startedBy;
        _completedBy = completedBy;
        _startedInitials = startedInitials;
        _completedInitials = completedInitials;
        _startedAt = startedAt;
        _completedDate = completedDate;
    }
    
    public Submission(String name){
    	// Every other string becomes null rather than "", both flags are false and both timestamps
    	// are 0.
    	this(null,null,name,null,null,null,null,false,false,null,null,null,null,0, 0);
    }
    
    public String getGUID(){
    	return _submissionID;
    }
    
    public void setGUID(String pGUID){
    	_submissionID = pGUID;
    }
    
    /*
	 * Convenience setter for the form name.
	 */
	public void setFormName(String pName) {
		_formName = pName;
	}
	
	/*
	 *  Convenience setter. For updating the current date of the form.
	 */
	public void setDate(String pDate){
		_date = pDate;
	}
	
	/*
	 * Convenience getter. So that the name can be reached outside the class.
	 */
	public String getName()
	{
		return _name;
	}
	
	/*
	 * Convenience getter. So that the submission number can be reached outside the class.
	 */
	public String getNumber()
	{
		return _number;
	}
	
	/*
	 *  Convenience getter so that the date can be reached outside the class.
	 */
	public String getDate(){
		return _date;
	}
	
	/*
	 *  Convenience setter for the total number of pages
	 */
	public void setTotalPages(int pages){
		_totalPages = pages;
	}
	
	/*
	 *  Convenience getter for the total number of pages
	 */
	public int getTotalPages(){
		return _totalPages;
	}
	
	// convenience setter for the form ID
	public void setFormID(String pTypeID){
		_formID = pTypeID;
	}    
	

	public String getLastWorkFlowUser() {
		return lastWorkFlowUser;
	}

	public void setLastWorkFlowUser(String lastWorkFlowUser) {
		this.lastWorkFlowUser = lastWorkFlowUser;
	}

	
	public String getSearchMatchField(){
		return searchMatchField;
	}
	
	public String getSearchMatchValue(){
		return searchMatchValue;
	}
	
	
	public static Submission createSubmissionFromXML(Attributes atts)
	{
		// Every string starts as "", so absent or empty attributes leave "" rather than null in
		// the result.
		String subID = "", 
				subFormID = "",
				subName = "", 
				subFormName = "", 
				subFormVersion = "", 
				subNumber = "", 
				subDate = "",
				subStartedBy = "",
				subCompletedBy = "",
				subCompletedInitials = "",
				subStartedInitials = "",
				submSearchMatchValue = ""
                , lastWorkFlowUser = "", searchMatchField1 = "";
        
		long subStartedAt = 0, 
				subCompletedDate = 0;
		
		boolean canEdit = false, 
				canView = false;
		
		// All values are stored in the Tag.
		for (int a = 0; a < atts.getLength(); a++){	 
			String name = atts.getLocalName(a);
			String value = atts.getValue(a);
			
			// Empty values are skipped and keep their defaults; a repeated attribute keeps its
			// last value.
			if (value == null || value.length() == 0){
				continue;
			}
			
			if(name.equals(Submission_ATTR_ID)){
				subID = value.trim();
			}else if(name.equals(Submission_ATTR_Name)){
				subName = value.trim();
			}else if(name.equals(Submission_ATTR_FormName)){
				subFormName = value.trim();
			}else if(name.equals(Submission_ATTR_FormVersion)){
				subFormVersion = value.trim();
			}else if(name.equals(Submission_ATTR_Number)){
				subNumber = value.trim();
			}else if(name.equals(Submission_ATTR_Date)){
				subDate = value.trim();
			}else if(name.equals(Submission_ATTR_FormID)){
				subFormID = value.trim();
			}else if(name.equals(Submission_ATTR_CanEdit)){
				// Only an exact lowercase "true" after trimming counts, so "True" gives false.
				canEdit = value.trim().equals("true");
			}else if(name.equals(Submission_ATTR_CanView)){
				canView = value.trim().equals("true");
			}else if(name.equals(Submission_ATTR_STARTEDBY)){
				subStartedBy = value.trim();
			}else if(name.equals(Submission_ATTR_COMPLETEDBY)){
				subCompletedBy = value.trim();
			}else if(name.equals(Submission_ATTR_COMPLETEDAT)){
				// A non-numeric timestamp throws NumberFormatException out of this method, and no
				// submission is returned.
				subCompletedDate = Long.parseLong(value.trim());
			}else if(name.equals(Submission_ATTR_STARTEDAT)){
				subStartedAt = Long.parseLong(value.trim());
			}else if(name.equals(Submission_ATTR_COMPLETEDINITIALS)){
				subCompletedInitials = value.trim();
			}else if(name.equals(Submission_ATTR_STARTEDINITIALS)){
				subStartedInitials = value.trim();
			}else if(name.equals(Submission_ATTR_LASTWORKFLOWUSER)){
				lastWorkFlowUser = value.trim();
            }else if(name.equals(Submission_ATTR_SEARCH_MATCH_FIELD)){
            	searchMatchField1 = value.trim();
            }else if(name.equals(Submission_ATTR_SERACH_MATCH_VALUE)){
            	submSearchMatchValue = value.trim();
            }
		} // for
		
		Submission subm = new Submission(subID, subFormID, subName, subFormName, subFormVersion, subNumber, subDate, canEdit, canView, subStartedBy, subCompletedBy, subStartedInitials, subCompletedInitials, subStartedAt, subCompletedDate);
		subm.setLastWorkFlowUser(lastWorkFlowUser);
		// These fields have no setters, so they are assigned directly after construction.
		subm.searchMatchField = searchMatchField1;
		subm.searchMatchValue = submSearchMatchValue;
		
		return subm;
	}
	
	public boolean assignedToMe(){
		// A null first or last name is formatted as "null"; first "A" and last "B" build "A B".
		String fullName = String.format("%s %s", AppConfiguration.getUserFirstName(), AppConfiguration.getUserLastName());
		// A submission with no handoffs counts as the user's.
		if(handoffs.size() == 0){
			return true;
		}
		// Case-insensitive match against the first handoff only: "a b" matches "A B", and a null
		// _assignedTo gives false.
		if(fullName.equalsIgnoreCase(handoffs.firstElement()._assignedTo)){
			return true;
		}
		
		return false;
	}
    
}
