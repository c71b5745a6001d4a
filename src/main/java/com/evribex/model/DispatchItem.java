/*
 * Holds one dispatch item read from XML: createFromXML fills the item from the element's
 * attributes through processAttributes, and addEntryFromXML appends one DispatchItemEntry per call
 * to the _entries vector in call order. Attribute names are matched against the public name
 * constants and several literal names, and empty attribute values are skipped so field defaults
 * survive. Getters return the stored vectors and lists themselves, so a caller that changes them
 * changes the item.
 */
package com.evribex.model;

import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;

import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.Attributes;

public class DispatchItem {

    /**
     * Stays -1 until FollowUpTypeID is read; processAttributes also passes -1 as the default when
     * converting that attribute.
     */
    private long followUpTypeID = -1L;
    private String followUpDesc = "";
    private boolean followUpCritical = false;
    private String followUpEntryLabel = "";
    private String followUpResponseValue = "";
    /**
     * 0 means no due date attribute was read; the same 0 is passed as the conversion default.
     */
    private long followUpDueDate = 0L;

    public long getFollowUpTypeID() {
        return followUpTypeID;
    }

    public String getFollowUpDesc() {
        return followUpDesc;
    }

    public boolean isFollowUpCritical() {
        return followUpCritical;
    }

    public String getFollowUpEntryLabel() {
        return followUpEntryLabel;
    }

    public String getFollowUpResponseValue() {
        return followUpResponseValue;
    }

    public long getFollowUpDueDate() {
        return followUpDueDate;
    }

    // Form
    public static String DispatchItem_ATTR_FORM_ID = "FormID";

    // Dispatch Item
    public static String DispatchItem_ATTR_GUID = "GUID";
    public static String DispatchItem_ATTR_Description = "Description";
    public static String DispatchItem_ATTR_ID = "ID";
    public static String DispatchItem_ATTR__DISPATCHID = "DispatchItemID";
    public static String DispatchItem_ATTR_UpdatedAt = "UpdatedAt";

    public static String DispatchItem_ATTR_Follow_Up_TypeID = "FollowUpTypeID";
    public static String DispatchItem_ATTR_Follow_Up_Description = "FollowUpTypeLabel";
    public static String DispatchItem_ATTR_Follow_Up_Critical = "FollowUpCritical";
    public static String DispatchItem_ATTR_Follow_Up_Entry_Label = "FollowUpValueLabel";
    public static String DispatchItem_ATTR_Follow_Up_Response_Value = "FollowUpValueResponse";
    public static String DispatchItem_ATTR_Follow_Up_Due_Date = "FollowUpDueDate";

    // DispatchItem Entry
    public static String DispatchItemEntry_ATTR_DepartmentID = "DepartmentID";
    public static String DispatchItemEntry_ATTR_ID = "id";
    public static String DispatchItemEntry_ATTR_VALUE = "value";
    public static String DispatchItemEntry_ATTR_SERVER_VALUE_ID = "valueid";
    public static String DispatchItemEntry_ATTR_SERVER_PARENT_ID = "parentid";
    public static String DispatchItemEntry_ATTR_DISPLAYED = "displayed";

    /**
     * The constructor creates it empty and addEntryFromXML appends to it.
     */
    private Vector<DispatchItemEntry> _entries = null;

    /**
     * An instance field holding "DispatchItem", used as the log tag when a displayed value cannot
     * be read.
     */
    public String TAG_NAME = DispatchItem.class.getSimpleName();

    public String _dispatchID;
    public String _formID;
    public String _description = "";
    private String _guid = ""; // GUID, unique global id
    public String _departmentID;

    /**
     * 0 until a HandoffsId attribute is read.
     */
    private Long handOffId = 0L;
    
    //Work Flow
    private Long wrkFlwId = null;
    private String workFlowRejector = null;
    private String scheduleAt = null;
    /**
     * 0 until UpdatedAt is read or setUpdatedAt is called; setUpdatedAt also accepts null.
     */
    private Long updatedAt = 0L;
    private Boolean rejected = null;
    private String rejectedNote = null;
    private String lastWorkFlowUser = "";
    
    // followups
    private Vector<FollowUp> followUps = new Vector<FollowUp>();
    
    // properties
    private String properties = "";

    /**
     * A non-static inner class, so each instance is tied to a DispatchItem; addEntryFromXML
     * creates them with the id and value strings as read.
     */
    public class DispatchItemEntry {
        String _entryID;
        String _value;
        long _serverValueID;
        long _serverParentID;
        /**
         * Null means no displayed attribute was given; addEntryFromXML sets it only when one was.
         */
        public Boolean displayed = null;
        /**
         * Starts empty; getExtras returns this list itself for callers to fill.
         */
        private ArrayList<ResponseDataExtra> extras = new ArrayList<ResponseDataExtra>();

        public DispatchItemEntry(String id, String value, long serverValueID, long serverParentID) {
            _entryID = id;
            _value = value;
            _serverValueID = serverValueID;
            _serverParentID = serverParentID;
        }
        
        public ArrayList<ResponseDataExtra> getExtras() {
			return extras;
		}

        public String getEntryID() {
            return _entryID;
        }

        public String getValue() {
            return _value;
        }

        public long getServerParentID() {
            return _serverParentID;
        }

        public long getServerValueID() {
            return _serverValueID;
        }
    }

    public DispatchItem() {
        _entries = new Vector<DispatchItem.DispatchItemEntry>();
    }

    /**
     * A non-numeric UpdatedAt, HandoffsId or WorkflowId throws NumberFormatException out of this
     * call.
     */
    public static DispatchItem createFromXML(Attributes attrs) {
        DispatchItem item = new DispatchItem();
        item.processAttributes(attrs);
        return item;
    }

    public Vector<DispatchItemEntry> getEntries() {
        return _entries;
    }

    public String getGUID() {
        return _guid;
    }
    
    public Long getWorkFlowID(){
    	return wrkFlwId;
    }
    
    public Long getHandOffId(){
        return handOffId;
    }
    
    public String getRejector() {
		return workFlowRejector;
	}
    
    /**
     * Returns null when no Rejected attribute was read, so unboxing the result directly can throw
     * NullPointerException.
     */
    public Boolean isRejected(){
    	return rejected;
    }
    
    public String getRejectedNote() {
		return rejectedNote;
	}
    
    public String getScheduleAt() {
		return scheduleAt;
	}

    public void setUpdatedAt(Long time){
    	updatedAt = time;
    }
    
	public Long getUpdatedAt() {
		return updatedAt;
	}

	public String getProperties() {
		return properties;
	}
	
	public void setProperties(String p) {
		properties = p;
	}

	public String getLastWorkFlowUser() {
		return this.lastWorkFlowUser;
	}
	
    public Vector<FollowUp> getFollowUps() {
		return followUps;
	}

    private void processAttributes(Attributes attrs) {
        int size = attrs.getLength();
        for (int i = 0; i < size; i++) {
            String name = attrs.getLocalName(i);
            String value = attrs.getValue(i);
            // Skipping empty values keeps the defaults above, e.g. _description stays "" and
            // followUpTypeID stays -1.
            if (value == null || value.length() == 0){
                continue;
            }
            
            if (name.equals(DispatchItem_ATTR_Description)) {
                _description = value;
            } else if (name.equals(DispatchItem_ATTR_FORM_ID)) {
                _formID = value;
            } else if (name.equals(DispatchItem_ATTR_ID)) {
            	// ID and DispatchItemID both set _dispatchID, so whichever comes later in the
            	// attribute list wins.
            	_dispatchID = value;
            }else if (name.equals(DispatchItem_ATTR__DISPATCHID)) {
                _dispatchID = value;
            } else if (name.equals(DispatchItem_ATTR_GUID)) {
                _guid = value;
            } else if (name.equals(DispatchItem_ATTR_UpdatedAt)) {
            	// Parsed with Long.parseLong, so bad text throws here, unlike the follow-up
            	// numbers, which go through CanvasUtils.getLongFromString with a default argument.
            	updatedAt = Long.parseLong(attrs.getValue(i));
            } else if (name.equals(DispatchItemEntry_ATTR_DepartmentID)) {
                _departmentID = value;
            } else if (name.equals("HandoffsId")) {
                handOffId = Long.parseLong(attrs.getValue(i));
            } else if (name.equals("WorkflowId")) {
                wrkFlwId = Long.parseLong(attrs.getValue(i));
            } else if (name.equals("WorkflowRejector")){
            	workFlowRejector = value;
            } else if(name.equalsIgnoreCase("ScheduledAt")){//matched case-insensitively
            	// Trimmed before storing; the string is not parsed here.
            	scheduleAt = value.trim();
            } else if(name.equals("WorkflowRejectionNote")){
            	rejectedNote = value;
            } else if(name.equals("Rejected")){
            	// Boolean.valueOf gives true only for "true" in any letter case, so any other text
            	// stores false rather than leaving null.
            	rejected = Boolean.valueOf(value);
            } else if(name.equals("LastWorkflowUser")){
            	lastWorkFlowUser = value;
            } else if(name.equals(DispatchItem_ATTR_Follow_Up_TypeID)) {
            	followUpTypeID = CanvasUtils.getLongFromString(value, -1L);
            } else if(name.equals(DispatchItem_ATTR_Follow_Up_Description)) {
            	followUpDesc = value;
            } else if(name.equals(DispatchItem_ATTR_Follow_Up_Critical)) {
            	// Same rule as Rejected: only "true" in any letter case gives true.
            	followUpCritical = Boolean.valueOf(value);
            } else if(name.equals(DispatchItem_ATTR_Follow_Up_Entry_Label)) {
            	followUpEntryLabel = value;
            } else if(name.equals(DispatchItem_ATTR_Follow_Up_Response_Value)) {
            	followUpResponseValue = value;
            } else if(name.equals(DispatchItem_ATTR_Follow_Up_Due_Date)) {
                followUpDueDate = CanvasUtils.getLongFromString(value, 0L);
            }
        }
    }

    /**
     * This entry will be added to the list of entries for this dispatch.
     */
    public void addEntryFromXML(Attributes attrs) {

        // process the attributes, if any
        int size = attrs.getLength();
        // Defaults used when an attribute is absent or empty: empty id and value, 0 for both
        // server ids, null for displayed.
        String id = "";
        String value = "";
        Boolean displayed = null;
        long serverEntryValueID = 0;
        long serverParentID = 0;

        for (int i = 0; i < size; i++) {
            String name = attrs.getLocalName(i);
            String val = attrs.getValue(i);

            if ((val == null) || (val.length() == 0)) {
                continue;
            }

            if (name.equals(DispatchItemEntry_ATTR_VALUE)) {
                value = val;
            } else if (name.equals(DispatchItemEntry_ATTR_ID)) {
                id = val;
            } else if (name.equals(DispatchItemEntry_ATTR_SERVER_VALUE_ID)) {
                // Non-numeric valueid or parentid throws NumberFormatException out of this method,
                // and no entry is added.
                serverEntryValueID = Long.parseLong(val);
            } else if (name.equals(DispatchItemEntry_ATTR_SERVER_PARENT_ID)) {
                serverParentID = Long.parseLong(val);
            } else if (name.equals(DispatchItemEntry_ATTR_DISPLAYED)) {
            	try{
            		displayed =  Boolean.valueOf(val);
            	}catch(Exception ex){
            		Logger.logError("Invalid display value.", TAG_NAME);
            	}
            }
        }

        // Elements without a non-empty id are dropped silently, e.g. one carrying only value="x"
        // adds nothing.
        if (id.length() > 0) {
            DispatchItemEntry entry = new DispatchItemEntry(id, value, serverEntryValueID, serverParentID);
            // Only a parsed displayed value overrides the entry's null default.
            if(displayed != null)
            	entry.displayed=displayed;
            _entries.add(entry);
        }
    }
}
