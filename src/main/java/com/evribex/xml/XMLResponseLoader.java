/*
 * Parses a saved form-response XML document with SAX and collects what it holds. ResultForm
 * attributes supply form-level metadata, each Response element becomes one ResponseValue, each
 * Extra element is attached to the most recent value, and FollowUp elements become FollowUp
 * objects. The handler keeps a stack of open element names so that character data reaches the
 * innermost element. An actionProcessing flag, true between a FollowUps start and end tag, turns
 * ResultForm elements into follow-ups and makes Response elements be ignored. Callers run
 * processXML first, then read the getters or call setFormDataVariables to copy handoff and
 * workflow state onto a Response.
 */
package com.evribex.xml;

import com.evribex.model.FollowUp;
import com.evribex.model.Response;
import com.evribex.model.ResponseDataExtra;
import com.evribex.model.ResponseValue;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import com.evribex.model.User;

/**
 * Each instance is meant for one parse: nothing is cleared between calls, so values, follow-ups,
 * visited screens and grids from a second processXML call would be appended to those of the first.
 */
public class XMLResponseLoader extends DefaultHandler {
    /**
     * Tag passed to every Logger call made by this handler.
     */
    private String TAG_NAME = "XMLResponseLoader";
    private static final String XML_ATTR_CREATED_DATETIME = "DateTimeCreated";
    public static final String XML_ATTR_DATA_ID = "DataID";
    private static final String XML_ATTR_DEPARTMENT_ID = "DepartmentID";
    static final String XML_ATTR_DESC = "Description";
    public static final String XML_ATTR_DISPATCH_ITEM_ID = "DispatchItemID";
    public static final String XML_ATTR_DISPLAYED = "Displayed";
    public static final String XML_ATTR_DRAWING_PATH = "DrawingPath";
    public static final String XML_ATTR_DUE_DATE = "FollowUpDueDate";
    private static final String XML_ATTR_EDIT = "Edit";
    public static final String XML_ATTR_ENTRY_ID = "EntryID";
    public static final String XML_ATTR_FORMID = "FormID";
    public static final String XML_ATTR_GUID = "GUID";
    public static final String XML_ATTR_HANDOFFID = "HandoffId";
    public static final String XML_ATTR_HANDOFFID_PREV = "PreviousHandoffId";
    public static final String XML_ATTR_HANDOFF_USERNAME = "HandoffUsername";
    public static final String XML_ATTR_HANDOFF_USER_EMAIL = "HandoffEmail";
    public static final String XML_ATTR_HANDOFF_USER_ID = "HandoffUserId";
    public static final String XML_ATTR_INDEX = "Index";
    public static final String XML_ATTR_MULTIKEY = "MultiKey";
    public static final String XML_ATTR_PARENT = "ParentValue";
    public static final String XML_ATTR_PARENT_DATA_ID = "ParentDataID";
    public static final String XML_ATTR_PARENT_INDEX = "ParentIndex";
    private static final String XML_ATTR_PARENT_SERVER_VALUEID = "ParentEntrysValueID";
    public static final String XML_ATTR_REJECTED = "HandoffRejected";
    public static final String XML_ATTR_REJECTED_NOTE = "HandoffRejectedNote";
    public static final String XML_ATTR_REJECTOR = "WorkflowRejector";
    public static final String XML_ATTR_SAVE_DATETIME = "DateTime";
    public static final String XML_ATTR_SCHEDULEDAT = "ScheduledAt";
    private static final String XML_ATTR_SECTION_INDEX = "SectionIndex";
    private static final String XML_ATTR_SHEET_INDEX = "SheetIndex";
    public static final String XML_ATTR_VALUE = "Value";
    private static final String XML_ATTR_VALUE_ID = "ValueID";
    public static final String XML_ATTR_VALUE_INDEX = "ValueIndex";
    private static final String XML_ATTR_VISITED_SCREENS = "VisitedScreens";
    public static final String XML_ATTR_WORKFLOWID = "WorkflowId";
    public static final String XML_ATTR_WORKFLOW_LAST_USER = "LastWorkflowUser";
    private static final String XML_ELEMENT_EXTRA = "Extra";
    private static final String XML_ELEMENT_FOLLOW_UP = "FollowUp";
    private static final String XML_ELEMENT_FOLLOW_UPS = "FollowUps";
    private static final String XML_ELEMENT_RESPONSE = "Response";
    private static final String XML_ELEMENT_RESULT_FORM = "ResultForm";
    /**
     * Raw text given to processXML(String). It is handed to every follow-up built from a
     * ResultForm inside FollowUps, and it stays empty if the InputStream overload is called
     * directly.
     */
    private String _xmlString = "";
    private String _formID = "";
    private String _respName = "";
    private String _respGUID = "";
    private String _dispatchItemID = "";
    /**
     * When true, startElement stops the parse as soon as a non-empty Description has been read.
     */
    private boolean _nameOnly = false;
    private int _startSheetIndex = 0;
    private int _startSectionIndex = 0;
    private String _saveDate = "";
    private String _createdDate = "";
    private int _respEdit = 0;
    private long _parentServerValueID = 0;
    private String _departmentID = null;
    private Long workFlowId;
    /**
     * Set to -1 when the PreviousHandoffId attribute is present but empty; setFormDataVariables
     * later turns that marker into null.
     */
    private Long previousHandOffId;
    private Long completedHandOffId;
    private Long handOffUserId;
    private Boolean handOffIsRejected;
    private String handOffEmail;
    private String handOffUsername;
    public String rejectedNote;
    public String rejector;
    private String scheduleAt;
    private Boolean saveToCloud;
    private Vector<String> visitedScreens;
    private Vector<String> populatedGrids;
    private ArrayList<ResponseValue> responseValues;
    private StringBuilder properties;
    private String source;
    private long followUpTypeID;
    private String followUpDesc;
    private boolean followUpCritical;
    private String followUpEntryLabel;
    private String followUpResponseValue;
    private long followUpDueDate;
    /**
     * True while the parser is inside a FollowUps element. It is set in startElement and cleared
     * in endElement.
     */
    private boolean actionProcessing = false;
    private Vector<FollowUp> followUps;
    /**
     * Stack of open element local names, with the innermost at index 0. startElement pushes a name
     * and endElement pops it.
     */
    private Vector _elementsExtracted;

    /**
     * handOffIsRejected and saveToCloud start as false rather than null, so the Response setters
     * get a real Boolean even when the attributes are absent.
     */
    public XMLResponseLoader(boolean nameOnly) {
        workFlowId = null;
        previousHandOffId = null;
        completedHandOffId = null;
        handOffUserId = null;
        handOffIsRejected = false;
        handOffEmail = null;
        handOffUsername = null;
        rejectedNote = null;
        rejector = null;
        scheduleAt = null;
        saveToCloud = false;
        visitedScreens = new Vector();
        populatedGrids = new Vector();
        responseValues = new ArrayList();
        properties = new StringBuilder();
        source = "";
        followUpTypeID = -1L;
        followUpDesc = "";
        followUpCritical = false;
        followUpEntryLabel = "";
        followUpResponseValue = "";
        followUpDueDate = 0L;
        followUps = new Vector();
        _elementsExtracted = new Vector();
        _nameOnly = nameOnly;
    }

    public String getProperties() {
        return this.properties.toString();
    }

    public String getSource() {
        return this.source;
    }

    public long getFollowUpTypeID() {
        return this.followUpTypeID;
    }

    public String getFollowUpDesc() {
        return this.followUpDesc;
    }

    public boolean isFollowUpCritical() {
        return this.followUpCritical;
    }

    public String getFollowUpEntryLabel() {
        return this.followUpEntryLabel;
    }

    public String getFollowUpResponseValue() {
        return this.followUpResponseValue;
    }

    public long getFollowUpDueDate() {
        return this.followUpDueDate;
    }

    /**
     * Resolves the previous handoff id before copying it. If the attribute was absent (null), the
     * completed id is used instead; if it was empty (-1), null is used. For example, with no
     * PreviousHandoffId and HandoffId="42", both handoff ids on the Response become 42. This
     * method overwrites the field, so later getPreviousHandoffID calls see the resolved value.
     */
    public void setFormDataVariables(Response response) {
        if (this.previousHandOffId == null) {
            this.previousHandOffId = this.completedHandOffId;
        } else if (this.previousHandOffId == -1) {
            this.previousHandOffId = null;
        }
        response.setHandoffId(this.previousHandOffId, false);
        response.setHandoffId(this.completedHandOffId, true);
        try {
            // The workflow id is applied only when the file-based DB returns a workflow for it. A
            // FileNotFoundException is logged and the Response's workflow stays unset.
            if (!(this.workFlowId == null || FileBasedDB.getDB().getWorkFlow(this.workFlowId) == null)) {
                response.setWorkFlowId(this.workFlowId);
            }
        } catch (FileNotFoundException e) {
            Logger.logAlways(String.format("Workflow %d for form %s not found.", new Object[]{this.workFlowId, response.getForm().getFormName()}), this.TAG_NAME);
        }
        response.setHandOffEmail(this.handOffEmail);
        response.setHandOffUserID(this.handOffUserId);
        response.setHandOffRejected(this.handOffIsRejected);
        response.setRejectionNote(this.rejectedNote);
        response.setRejector(this.rejector);
        response.setScheduledAt(this.scheduleAt);
        response.setSaveToCloud(this.saveToCloud);
        response.setHandOffUsername(this.handOffUsername);
    }

    public Boolean getHandOffIsRejected() {
        return this.handOffIsRejected;
    }

    public String getResponseName() {
        return this._respName;
    }

    public ArrayList<ResponseValue> getResponseValues() {
        return this.responseValues;
    }

    public String getFormID() {
        return this._formID;
    }

    public Vector<String> getVisitedScreens() {
        return this.visitedScreens;
    }

    public Vector<String> getPopulatedGrids() {
        return this.populatedGrids;
    }

    public String getDepartmentID() {
        return this._departmentID;
    }

    public String getDispatchItemID() {
        return this._dispatchItemID;
    }

    /**
     * Maps an unset id to 0. It does not apply the fallback to the completed id used by
     * setFormDataVariables, and after an empty attribute it returns -1 until setFormDataVariables
     * has run.
     */
    public long getPreviousHandoffID() {
        if (this.previousHandOffId == null) {
            return 0;
        }
        return this.previousHandOffId;
    }

    public long getCompletedHandoffID() {
        if (this.completedHandOffId == null) {
            return 0;
        }
        return this.completedHandOffId;
    }

    public int getStartSheet() {
        return this._startSheetIndex;
    }

    public int getStartSection() {
        return this._startSectionIndex;
    }

    public String getSaveDateString() {
        try {
            this._saveDate = Response.sdFormatDateTimeLocal.format(Long.valueOf(Long.parseLong(this._saveDate) * 1000));
        } catch (Exception e) {
        }
        return this._saveDate;
    }

    public String getCreatedDateString() {
        return this._createdDate;
    }

    public String getResponseGUID() {
        return this._respGUID;
    }

    public long getParentServerValueID() {
        return this._parentServerValueID;
    }

    public int getResponseEdit() {
        return this._respEdit;
    }

    public String getScheduleAt() {
        return this.scheduleAt;
    }

    public Long getWorkFlowId() {
        return this.workFlowId;
    }

    public Vector<FollowUp> getFollowUps() {
        return this.followUps;
    }

    /**
     * Only text inside SubmissionCloudSaveProperties is kept. SAX may deliver one text node in
     * several characters() calls, so the chunks are appended, not assigned.
     */
    public void setElementData(String element_name, String data) {
        if (element_name.equalsIgnoreCase("SubmissionCloudSaveProperties")) {
            this.properties.append(data);
        }
    }

    /**
     * Element names are matched case-insensitively here, while the attribute names in the
     * processors below are matched case-sensitively. Inside FollowUps, Response values are skipped
     * and a ResultForm becomes a follow-up instead of form metadata.
     */
    public void processXMLAttributes(String elementName, Attributes atts) throws SAXException {
        if (elementName.equalsIgnoreCase("Response")) {
            if (!this.actionProcessing) {
                processAttributesResponse(atts);
            }
        } else if (elementName.equalsIgnoreCase(XML_ELEMENT_RESULT_FORM)) {
            if (!this.actionProcessing) {
                processAttributesForm(atts);
            } else {
                processAttributesResultFormForAction(atts);
            }
        } else if (elementName.equalsIgnoreCase(XML_ELEMENT_EXTRA)) {
            processExtraAttributes(atts);
        } else if (elementName.equalsIgnoreCase(XML_ELEMENT_FOLLOW_UP)) {
            this.followUps.add(FollowUp.createFromXML_FollowUp(atts));
        }
    }

    /**
     * Only the first GUID attribute is used. A follow-up is created only when that GUID is
     * non-empty, and it is built from the GUID together with the whole raw XML text.
     */
    private void processAttributesResultFormForAction(Attributes attributes) {
        String nv;
        int x = 0;
        String val = null;
        while (x < attributes.getLength()) {
            nv = attributes.getLocalName(x);
            String value = attributes.getValue(x);
            if (nv.equals(XML_ATTR_GUID)) {
                val = value;
                break;
            }
            x++;
        }
        if (!CanvasUtils.isEmpty(val)) {
            this.followUps.add(FollowUp.createFromXML_ResultForm(val, this._xmlString));
        }
    }

    /**
     * Empty attribute values are skipped, except PreviousHandoffId, which records the -1 marker.
     * SheetIndex, SectionIndex, Edit, WorkflowId and the handoff ids are parsed directly and throw
     * NumberFormatException on non-numeric text.
     */
    private void processAttributesForm(Attributes attributes) {
        String nv;
        int x = 0;
        while (x < attributes.getLength()) {
            nv = attributes.getLocalName(x);
            String val = attributes.getValue(x);
            if (CanvasUtils.isEmpty(val)) {
                if (nv.equals(XML_ATTR_HANDOFFID_PREV)) {
                    this.previousHandOffId = Long.parseLong("-1");
                }
            } else if (nv.equals(XML_ATTR_FORMID)) {
                this._formID = val;
            } else if (nv.equals(XML_ATTR_DESC)) {
                this._respName = val;
            } else if (nv.equals(XML_ATTR_DISPATCH_ITEM_ID)) {
                this._dispatchItemID = val;
            } else if (nv.equals(XML_ATTR_SHEET_INDEX)) {
                this._startSheetIndex = Integer.valueOf(val);
            } else if (nv.equals(XML_ATTR_SECTION_INDEX)) {
                this._startSectionIndex = Integer.valueOf(val);
            } else if (nv.equals(XML_ATTR_SAVE_DATETIME)) {
                this._saveDate = val;
            } else if (nv.equals("DateTimeCreated")) {
                this._createdDate = val;
            } else if (nv.equals(XML_ATTR_GUID)) {
                this._respGUID = val;
            } else if (nv.equals(XML_ATTR_EDIT)) {
                this._respEdit = Integer.parseInt(val);
            } else if (nv.equals("DepartmentID")) {
                this._departmentID = val;
            } else if (nv.equals(XML_ATTR_WORKFLOWID)) {
                this.workFlowId = Long.parseLong(val);
            } else if (nv.equals(XML_ATTR_VISITED_SCREENS)) {
                // The pipe is escaped because split takes a regex, so "A|B|C" adds three entries.
                // Trailing empty pieces are dropped, and entries accumulate across several
                // ResultForm elements.
                Collections.addAll(this.visitedScreens, val.split("\\|"));
            } else if (nv.equals("PopulatedGrids")) {
                Collections.addAll(this.populatedGrids, val.split("\\|"));
            } else if (nv.equals(XML_ATTR_HANDOFFID_PREV)) {
                this.previousHandOffId = Long.parseLong(val);
            } else if (nv.equals(XML_ATTR_HANDOFFID)) {
                this.completedHandOffId = Long.parseLong(val);
            } else if (nv.equals(XML_ATTR_HANDOFF_USER_ID)) {
                // "UNASSIGN" is stored as the special user id -999
                if (val.equalsIgnoreCase("UNASSIGN")) {
                    this.handOffUserId = User.UNASSIGN_USER_ID;
                } else {
                    this.handOffUserId = Long.parseLong(val);
                }
            } else if (nv.equals(XML_ATTR_REJECTED)) {
                this.handOffIsRejected = Boolean.parseBoolean(val);
            } else if (nv.equals(XML_ATTR_HANDOFF_USER_EMAIL)) {
                this.handOffEmail = val;
            } else if (nv.equals(XML_ATTR_REJECTOR)) {
                this.rejector = val;
            } else if (nv.equals(XML_ATTR_REJECTED_NOTE)) {
                this.rejectedNote = val;
            } else if (nv.equals(XML_ATTR_SCHEDULEDAT)) {
                this.scheduleAt = val;
            } else if (nv.equals("SaveToCloud")) {
                this.saveToCloud = Boolean.parseBoolean(val);
            } else if (nv.equals("Source")) {
                this.source = val;
            } else if (nv.equals("FollowUpTypeID")) {
                // Both follow-up numeric attributes go through CanvasUtils.getLongFromString,
                // passing -1 for the type and 0 for the due date as the fallback value.
                this.followUpTypeID = CanvasUtils.getLongFromString(val, -1);
            } else if (nv.equals("FollowUpTypeDesc")) {
                this.followUpDesc = val;
            } else if (nv.equals("FollowUpCritical")) {
                this.followUpCritical = Boolean.valueOf(val).booleanValue();
            } else if (nv.equals("FollowUpValueLabel")) {
                this.followUpEntryLabel = val;
            } else if (nv.equals("FollowUpValueResponse")) {
                this.followUpResponseValue = val;
            } else if (nv.equals(XML_ATTR_DUE_DATE)) {
                this.followUpDueDate = CanvasUtils.getLongFromString(val, 0);
            } else if (nv.equals(XML_ATTR_HANDOFF_USERNAME)) {
                this.handOffUsername = val;
            } else if (nv.equals(XML_ATTR_HANDOFF_USER_EMAIL)) {
                this.handOffUsername = val;
            }
            x++;
        }
    }

    /**
     * All locals are reset for each Response element, so one value's attributes never carry into
     * the next. The one ResponseValue built here is appended even when EntryID or Value is
     * missing, with "" and null as their defaults.
     */
    private void processAttributesResponse(Attributes attributes) {
        String drawingPath = null;
        long parentServerValueID = 0;
        long valueID = 0;
        String displayed = "";
        Long dataID = null;
        Long parentDataID = null;
        String valueIndex = "";
        String parentIndex = "";
        String multiKey = "";
        String strResponseValue = null;
        String type_id = "";
        String parentValue = null;
        String index = "";
        int x = 0;
        while (x < attributes.getLength()) {
            String nv = attributes.getLocalName(x);
            String val = attributes.getValue(x);
            // An attribute with a null value is skipped, and its local keeps its default.
            if (val != null) {
                if (nv.equals(XML_ATTR_ENTRY_ID)) {
                    type_id = val;
                } else if (nv.equals(XML_ATTR_VALUE)) {
                    strResponseValue = val;
                } else if (nv.equals(XML_ATTR_PARENT_SERVER_VALUEID)) {
                    parentServerValueID = Long.parseLong(val);
                } else if (nv.equals(XML_ATTR_VALUE_INDEX)) {
                    valueIndex = val;
                } else if (nv.equals(XML_ATTR_MULTIKEY)) {
                    multiKey = val;
                } else if (nv.equals(XML_ATTR_INDEX)) {
                    index = val;
                } else if (nv.equals(XML_ATTR_PARENT)) {
                    parentValue = val;
                } else if (nv.equals(XML_ATTR_PARENT_INDEX)) {
                    parentIndex = val;
                } else if (nv.equals(XML_ATTR_DISPLAYED)) {
                    displayed = val;
                } else if (nv.equals("ValueID")) {
                    valueID = Long.parseLong(val);
                } else if (nv.equals(XML_ATTR_DATA_ID)) {
                    dataID = Long.valueOf(Long.parseLong(val));
                } else if (nv.equals(XML_ATTR_PARENT_DATA_ID)) {
                    parentDataID = Long.valueOf(Long.parseLong(val));
                } else if (nv.equals("DrawingPath")) {
                    drawingPath = val;
                }
            }
            x++;
        }
        ResponseValue agResponseValue = new ResponseValue(type_id, strResponseValue, multiKey, parentValue, valueID, parentServerValueID, index, dataID, parentDataID);
        // Optional fields are set only when the attribute was present and non-empty. For example,
        // Displayed="true" calls setDisplayed(true), while an absent Displayed leaves whatever the
        // ResponseValue constructor set.
        if (parentIndex.length() > 0) {
            agResponseValue.setParentIndex(parentIndex);
        }
        if (valueIndex.length() > 0) {
            agResponseValue.setValueIndex(valueIndex);
        }
        if (displayed.length() > 0) {
            agResponseValue.setDisplayed(Boolean.parseBoolean(displayed));
        }
        if (drawingPath != null) {
            agResponseValue.setDrawingPath(drawingPath);
        }
        getResponseValues().add(agResponseValue);
    }

    /**
     * An Extra belongs to the most recently added ResponseValue, so it must come after at least
     * one Response element. With an empty list, get(-1) throws IndexOutOfBoundsException.
     */
    private void processExtraAttributes(Attributes attributes) {
        ResponseDataExtra dataExtra = ResponseDataExtra.createFromXML(attributes);
        getResponseValues().get(getResponseValues().size() - 1).getExtras().add(dataExtra);
    }

    /**
     * Text is routed to the innermost open element. Character data with no open element raises a
     * RuntimeException rather than a SAXException.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (_elementsExtracted.size() < 1) {
            throw new RuntimeException("Missing element data");
        }
        setElementData(_elementsExtracted.elementAt(0).toString(), new String(ch, start, length));
    }

    public void endDocument() throws SAXException {
        Logger.logVerbose("Ending Document", this.TAG_NAME);
        super.endDocument();
    }

    /**
     * Pops the element pushed by the matching startElement. Leaving FollowUps turns Response and
     * ResultForm handling back to normal.
     */
    public void endElement(String namespaceUri, String localName, String qualifiedName) throws SAXException {
        if (_elementsExtracted.size() < 1) {
            throw new RuntimeException("Missing element data");
        }
        _elementsExtracted.removeElementAt(0);
        if (localName.equalsIgnoreCase(XML_ELEMENT_FOLLOW_UPS)) {
            this.actionProcessing = false;
        }
    }

    public void startDocument() throws SAXException {
        Logger.logVerbose("Starting Document", this.TAG_NAME);
        super.startDocument();
    }

    /**
     * The name is pushed before the attributes are processed, so the stack already reflects this
     * element. The name-only check runs after processing, so a Description on this same ResultForm
     * counts.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        _elementsExtracted.insertElementAt(localName, 0);
        processXMLAttributes(localName, attributes);
        // Stop parsing early once only the name was wanted and it is known
        if (this._nameOnly && this._respName.length() > 0) {
            // This message is the sentinel that processXML recognises and reports as success.
            throw new SAXException("CANVAS QUIT");
        } else if (localName.equalsIgnoreCase(XML_ELEMENT_FOLLOW_UPS)) {
            // The flag is set only after the FollowUps element's own attributes have been
            // processed.
            this.actionProcessing = true;
        }
    }

    /**
     * Logs the text in 1000-character chunks and then the tail. For a length of 2500, the loop
     * logs offsets 0 and 1000 (x < 1500) and the tail starts at 2000. For a length of 800 the loop
     * does not run and the whole string is the tail. getBytes uses the platform default charset.
     */
    public boolean processXML(String xmlString) {
        Logger.logDebug("processXML", this.TAG_NAME);
        int x;
        for (x = 0; x < xmlString.length() - 1000; x += 1000) {
            Logger.logVerbose(xmlString.substring(x, x + 1000), this.TAG_NAME, false, false);
        }
        Logger.logVerbose(xmlString.substring(x), this.TAG_NAME, false, true);
        this._xmlString = xmlString;
        return processXML(new ByteArrayInputStream(xmlString.getBytes()));
    }

    /**
     * A new parser is created on each call. External general and parameter entities are turned off
     * where the parser supports those features; otherwise its defaults stay in effect.
     */
    public boolean processXML(InputStream xmlInputStream) {
        boolean valid = true;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException | ParserConfigurationException e) {
                // Parser does not support these features; continue with its defaults
            }
            factory.newSAXParser().parse(xmlInputStream, this);
            return true;
        } catch (SAXException e) {
            if (e.getMessage().equalsIgnoreCase("CANVAS QUIT")) {
                valid = true;
            } else {
                Logger.logAlways("XML Parse Error: " + e.getMessage(), this.TAG_NAME);
                valid = false;
            }
            return valid;
        } catch (IOException e2) {
            Logger.logAlways("XML I/O Error: " + e2.getMessage(), this.TAG_NAME);
            return true;
        } catch (ParserConfigurationException e3) {
            Logger.logAlways("XML Parser Error: " + e3.getMessage(), this.TAG_NAME);
            return true;
        }
    }
}
