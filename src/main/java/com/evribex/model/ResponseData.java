/*
 * Holds one answer to a form entry and turns it into a Response XML element for saving or
 * submitting. Each instance carries the value plus index, parent, multi-key and server IDs, a
 * display flag, follow-ups and, for multi-photo entries, a list of ResponseDataExtra items. The
 * image-list methods add, replace and soft-delete items in that list, and after each change they
 * reset _value to the first active image's file name. When contentOnly is set, createXML also
 * writes content files for picture, signature and drawing entries through DataStoreHelper. It
 * advances a shared content file index in AppEnvironment and records failed files there.
 */
package com.evribex.model;

import com.evribex.CanvasConstants;
import com.evribex.helper.CanvasFieldHelper;
import com.evribex.helper.DataStoreHelper;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DataMigrationUtilities;
import com.evribex.utils.Logger;
import com.evribex.xml.XMLEncoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class ResponseData implements Serializable {

    private static final String XML_EQUALS_DOUBLE_QUOTE = "=\"";
    private static final String XML_DOUBLE_QUOTE_SPACE = "\" ";
    private static final String XML_SLASH_END_TAG = "/>";
    private static final String EMPTY_STRING = "";
    public static final String XML_Response_Element = "Response";
    public static final String XML_Response_EntryID = "EntryID";
    public static final String XML_Response_DataID = "DataID";
    public static final String XML_Response_Key_DataID = "KeyDataID";
    public static final String XML_Response_MultiKey = "MultiKey";
    public static final String XML_Response_Value = "Value";
    public static final String XML_Response_Value_Index = "ValueIndex";
    public static final String XML_Response_Parent = "ParentValue";
    public static final String XML_Response_Parent_Index = "ParentIndex";
    public static final String XML_Response_Displayed = "Displayed";
    public static final String XML_Response_Server_ValueID = "ValueID", XML_Response_Server_KeyValueID = "ParentEntrysValueID";
    public static final String XML_Response_Index = "Index";


    private static final String TAG_NAME = "ResponseData";
    private Entry _entry;
    /**
     * Comes from getNewID, or from the stored data ID when rebuilt from a ResponseValue, and is
     * written as the DataID attribute.
     */
    private long _responseDataID = 0;
    private String _value = "";
    /**
     * -1 means no index and is sent as-is in ValueIndex.
     */
    private int _index = -1;
    /**
     * 0 means no key row; createXML adds MultiKey and Index only when this is positive.
     */
    private long _keyResponseDataID = 0;
    private String _keyValue = "";
    private int _keyIndex = -1;
    /**
     * Starts as "" rather than null, so createXML still emits ParentValue="" ParentIndex="-1"
     * unless this is set to null.
     */
    private String _parentValue = "";
    private int _parentIndex = -1;
    /**
     * Backs the drawing-path getter and setter; it is sent as DrawingPath only when not building
     * content XML.
     */
    private String _fileName = "";
    /**
     * Defaults to true; hidden answers get a blank Value in content XML, and validateRequired
     * never rejects them.
     */
    private boolean _displayed = true;
    /**
     * Sent as the Index attribute next to MultiKey, not as ValueIndex.
     */
    private int _rowIndex = -1;
    private int _colIndex = -1; // for use on matrix entries, the response

    // data will contain the column
    // index in the row.
    private long _serverValueID = -1;
    /**
     * Sent as ParentEntrysValueID, but only together with a positive server value ID; -1 means
     * none.
     */
    private long _serverKeyValueID = -1;

    // extras for multiphoto
    private ArrayList<ResponseDataExtra> extras = new ArrayList<ResponseDataExtra>();
    
    /**
     * Each follow-up is serialized into one FollowUps child of the Response element when this list
     * is non-empty.
     */
    private Vector<FollowUp> followUps = new Vector<FollowUp>();

    /* Constructor */
    public ResponseData(Entry entry, Response response) {
        _entry = entry;
        _responseDataID = getNewID();
        
        final Form form = response.getForm();
        
        // getNewID has already run, so the ID is set before the helper receives this object to
        // work out the form default.
        _value = CanvasFieldHelper.getDefaultValue(null, this, form);
    }

    public ResponseData(Entry entry, Response response,  ArrayList<ResponseDataExtra> extras ) {
        _entry = entry;
        _responseDataID = getNewID();
        
        final Form form = response.getForm();
        
        _value = CanvasFieldHelper.getDefaultValue(null, this, form);
        // The given list is stored by reference, so later image edits also change the caller's
        // list.
        this.extras  = extras;
    }
    
    /* Constructor */
    public ResponseData(String value, Entry entry) {

        _entry = entry;
        _value = value;
        // The value is taken as given, with no form default lookup.
        _responseDataID = getNewID();
    }

    public long getID() {
        return _responseDataID;
    }

    public Entry getEntry() {
        return _entry;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    /**
     * Same field as getValue; createXML reads the value through this accessor.
     */
    public String getEntryValue() {
        return _value;
    }

    public void setEntryValue(String value) {
        setValue(value);
    }

    public int getIndex() {
        return _index;
    }

    public void setIndex(int index) {
        _index = index;
    }

    public int getEntryIndex() {
        return getIndex();
    }

    public void setEntryIndex(int index) {
        setIndex(index);
    }

    public long getKeyID() {
        return _keyResponseDataID;
    }

    public void setKeyID(long keyID) {
        _keyResponseDataID = keyID;
    }

    public String getKeyValue() {
        return _keyValue;
    }

    public void setKeyValue(String keyValue) {
        _keyValue = keyValue;
    }

    public int getKeyIndex() {
        return _keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        _keyIndex = keyIndex;
    }

    public String getParentValue() {
        return _parentValue;
    }

    public void setParentValue(String value) {
        _parentValue = value;
    }

    public int getParentIndex() {
        return _parentIndex;
    }

    public void setParentIndex(int index) {
        _parentIndex = index;
    }

    /**
     * The drawing path is stored in _fileName.
     */
    public String getDrawingPath() {
        return _fileName;
    }

    public void setDrawingPath(String fileName) {
        _fileName = fileName;
    }

    /**
     * @param displayed
     *        true if the child is displayed
     */
    public void setDisplayed(boolean displayed) {
        _displayed = displayed;
    }

    /**
     * @return true if the child is displayed
     */
    public boolean getDisplayed() {
        return _displayed;
    }

    /**
     * @param rowIndex
     *        index of the matrix row for the response data
     */
    public void setRowIndex(int rowIndex) {
        _rowIndex = rowIndex;
    }

    /**
     * @return index of the matrix row for the response data
     */
    public int getRowIndex() {
        return _rowIndex;
    }

    /**
     * @param colIndex
     *        index of the matrix column for the response data
     */
    public void setColumnIndex(int colIndex) {
        _colIndex = colIndex;
    }

    /**
     * @return index of the matrix column for the response data
     */
    public int getColumnIndex() {
        return _colIndex;
    }

    /**
     * @return the serverValueID
     */
    public long getServerValueID() {
        return _serverValueID;
    }

    /**
     * @param serverValueID
     *        the serverValueID to set
     */
    public void setServerValueID(long serverValueID) {
        this._serverValueID = serverValueID;
    }

    /**
     * @return the _serverKeyValueID
     */
    public long getServerKeyValueID() {
        return _serverKeyValueID;
    }

    /**
     * @param _serverKeyValueID
     *        the _serverKeyValueID to set
     */
    public void setServerKeyValueID(long _serverKeyValueID) {
        this._serverKeyValueID = _serverKeyValueID;
    }

    /**
     * @return the extras
     */
    public ArrayList<ResponseDataExtra> getExtras() {
        return extras;
    }

    /**
     * @return the followUps
     */
    public Vector<FollowUp> getFollowUps() {
        return followUps;
    }

    /**
     * The fresh ID from the delegated constructor is replaced by the stored data ID when present;
     * each index string is parsed only when non-empty, so "" keeps -1 while "3" gives 3, and a
     * non-numeric string makes Integer.valueOf throw NumberFormatException.
     */
    public ResponseData(ResponseValue responseValue, Entry entry) {

        this(responseValue.getValue(), entry);

        if (responseValue.getDataID() != null) {
            this._responseDataID = responseValue.getDataID();
        }
        if (responseValue.getKeyDataID() != null) {
            this._keyResponseDataID = responseValue.getKeyDataID();
        }
        this._displayed = responseValue.getDisplayed();
        this._parentValue = responseValue.getParentValue();
        if (responseValue.getParentIndex().length() > 0) {
            this._parentIndex = Integer.valueOf(responseValue.getParentIndex());
        }
        if (responseValue.getIndex().length() > 0) {
            this._index = Integer.valueOf(responseValue.getIndex());
        }
        // Server IDs are copied as stored, so a stored 0 stays 0 and no ValueID attribute is
        // written for it.
        this._serverValueID = responseValue.getServerValueID();
        this._serverKeyValueID = responseValue.getServerKeyValueID();
        this._fileName = responseValue.getDrawingPath();
        this._keyValue = responseValue.getKeyValue();

        // extras for multiphoto
        this.extras = responseValue.getExtras();

    }
    
    /**
     * IDs are the wall-clock millisecond, so sleeping one millisecond first keeps two answers
     * created back to back on one thread from sharing an ID; an interrupted sleep is ignored and
     * the clock is read anyway.
     */
    private long getNewID() {
        try {
            // artificially delay the millisecond requirement:
            Thread.sleep(1);
        } catch (Exception e) {
            
        }
        return System.currentTimeMillis();
    }

    // ========================================================================
    // XML Generation:
    // ========================================================================

    String _logString = "Blank Data Issue\n"
            + "------------------ Entry Data Log ------------------";

    /**
     * Adds the entry ID, short label and file path to the AppEnvironment imageErrors list;
     * createXML calls this when a content file cannot be made and then blanks the value.
     */
    private void addImageError(Entry mEntry, String filePath) {
        
        ImageErrorPOJO error = new ImageErrorPOJO();
        error.entryID = mEntry.getEntryID();
        error.fieldName = mEntry.getShortLabel();
        error.fullFilePath = filePath; 
        
        AppEnvironment.getInstance().imageErrors.add( error );
        

    }
    

    /**
     * Maps the path into the current image directory layout and then guarantees a leading slash;
     * if the conversion yields "photos/a.jpg", the result is "/photos/a.jpg".
     */
    private String getFilePath(String fileName) {

        String newFileName = DataMigrationUtilities.convertImageFilePathToNewDirectory(fileName);

        if (newFileName.startsWith("/")) {
            return newFileName;
        } else {
            return "/" + newFileName;
        }
    }

    /**
     * Returns the text after the last slash, so "/x/y/p.jpg" gives "p.jpg"; with no slash,
     * lastIndexOf returns -1 and the whole string comes back.
     */
    private String getImageFileName(String fileName) {

        return fileName.substring(fileName.lastIndexOf('/') + 1);
    }

    /**
     * Joins the submission ID, a dash and the current millisecond, for example "S1" gives
     * "S1-12345"; two calls for the same submission in the same millisecond return equal strings.
     */
    private String getNewContentGUID(String submissionID ) {
        return submissionID + "-" + System.currentTimeMillis();
    }
    
    

    /**
     * contentOnly selects the server-submit form: content files are written, hidden values are
     * blanked and DrawingPath is omitted. A plain answer yields <Response EntryID="7" DataID="…"
     * KeyDataID="0" Value="abc" ValueIndex="-1" Displayed="true" ParentValue="" ParentIndex="-1"
     * ></Response>.
     */
    public String createXML(Response response, Form form, String submissionID, String contentDirectory,
            boolean contentOnly) {

        // A null value in a local save produces no element at all.
        if (_value == null && !contentOnly) {
            return "";
        }

        // The value is encoded for a double-quoted attribute here; the branches below may replace
        // it with a file path or blank it.
        String value = XMLEncoder.attributeValue(getEntryValue(), '"', true);
        if (_entry.getEntryType() == Entry.Type.STATIC_TEXT
                && _entry.getListID() == 0) {
            // don't send values for instructions
            value = "";

        }

        boolean isDisplayed = _displayed;
        if (!isDisplayed && contentOnly) {
            // hide anything not displayed in a server submit
            value = "";
        }

        String isDisplayedString = XMLEncoder.attributeValue(String.valueOf(isDisplayed),
                '"', true);

        String imageSize = "";
        String contentGUID = "";
        // Passed to createContentFiles: true for signature and drawing entries, false for
        // pictures.
        boolean IsSignature = _entry.getEntryType() == Entry.Type.SIGNATURE_CAPTURE
                || _entry.getEntryType() == Entry.Type.DRAWING;

        // file and signature fields: create the content files for a server submit
        if ((_entry.getEntryType() == Entry.Type.PICTURE_CAPTURE
                || _entry.getEntryType() == Entry.Type.SIGNATURE_CAPTURE
                || _entry.getEntryType() == Entry.Type.DRAWING) && contentOnly) {

            // Any exception is logged and swallowed, and the element is still built with whatever
            // the value held when it was thrown.
            try {
            	
            	// Writes one content file per active image. Afterwards the Value attribute holds
            	// the path of the last image actually sent, or "" if that last one failed.
            	if (_entry.isMultiPhotoCapture()){
            		for( ResponseDataExtra extra : getImageList() ) {  
            			
            			 // The shared index is advanced once for each active image, including
            			 // images skipped by the check below.
            			 AppEnvironment.getInstance().setContentFileIndex(
                    			 AppEnvironment.getInstance().getContentFileIndex() + 1);

                         // Only attempt to create the content file if it wasnt
                         // previously transmitted
                         if (extra.getFilename().trim().length() > 0
                                 && !extra.getValue().equalsIgnoreCase(CanvasConstants.EDIT_NO_CHANGE)) {

                             
                             String theFileName = extra.getFilename();

                             theFileName = getFilePath(theFileName);
                             // the value follows the file currently being sent
                             value = theFileName;
                             String newContentGUID = getNewContentGUID(submissionID);
                             // On success the GUID is stored on the extra, so it goes out in the
                             // Extras child rather than as a ContentGUID attribute.
                             if (DataStoreHelper.createContentFiles(contentDirectory,
                                     submissionID, 
                                     _entry.getEntryID(),
                                     newContentGUID, theFileName, IsSignature, form)) {
                                 
                                 extra.setContentGUID(newContentGUID);

                             } else {
                                 addImageError( _entry , theFileName );
                                 value = "";
                             }   

                         }
					}
            	}else{
            		
            		// Increment the index
                    AppEnvironment.getInstance().setContentFileIndex(
                            AppEnvironment.getInstance().getContentFileIndex() + 1);

                    // Only attempt to create the content file if it wasnt
                    // previously transmitted
                    if (value.trim().length() > 0
                            && !value.equalsIgnoreCase(CanvasConstants.EDIT_NO_CHANGE)) {

                        // The raw value is a file path here, so it is converted and sent as the
                        // new path.
                        value = getFilePath(value);
                        String newContentGUID = getNewContentGUID(submissionID);

                        if (DataStoreHelper.createContentFiles(contentDirectory,
                                submissionID, 
                                _entry.getEntryID(),
                                newContentGUID, value, IsSignature, form)) {
                            // ContentGUID and FileName are added only when the file was created;
                            // FileName carries only the bare name, so "/d/p.jpg" gives
                            // FileName="p.jpg".
                            contentGUID = "ContentGUID" + XML_EQUALS_DOUBLE_QUOTE
                                    + XMLEncoder.attributeValue(newContentGUID, '"', true)
                                    + XML_DOUBLE_QUOTE_SPACE;
                            imageSize = "FileName=\""
                                    + getImageFileName(value) + XML_DOUBLE_QUOTE_SPACE;

                        } else {
                            // do not transmit empty values!
                            addImageError( _entry, value );
                            value = "";
                        }
                    }
            	}
            } catch (Exception x) {
                Logger.logError("createXML: error creating content files - "
                        + x.getMessage(), TAG_NAME);
            }
        }
        
        // Make sure not to send parents over when not needed:

        String parentValue = "";
        String parentIndex = "";
        // Only a null parent value suppresses these two attributes; the default "" does not.
        if (_parentValue != null) {
            parentValue = XML_Response_Parent + XML_EQUALS_DOUBLE_QUOTE
                    + XMLEncoder.attributeValue(_parentValue, '"', true) + XML_DOUBLE_QUOTE_SPACE;
            // indicies get transmitted together with their parents:
            parentIndex = XML_Response_Parent_Index + XML_EQUALS_DOUBLE_QUOTE
                    + XMLEncoder.attributeValue(String.valueOf(_parentIndex), '"', true)
                    + XML_DOUBLE_QUOTE_SPACE;
        }

        String multiKey = "";
        String multiKeyIndex = "";
        // MultiKey carries the value of the key answer that response finds by key ID, and its
        // companion Index carries _rowIndex; both need a non-null response.
        if (_keyResponseDataID > 0 && response != null) {
            multiKey = XML_Response_MultiKey + XML_EQUALS_DOUBLE_QUOTE
                    + XMLEncoder.attributeValue(response.getResponse(_keyResponseDataID).getValue(), '"', true)
                    + XML_DOUBLE_QUOTE_SPACE;
            multiKeyIndex = XML_Response_Index + XML_EQUALS_DOUBLE_QUOTE
                    + XMLEncoder.attributeValue(String.valueOf(_rowIndex), '"', true)
                    + XML_DOUBLE_QUOTE_SPACE;
        }
        String serverValueID = "";
        String serverParentValueID = "";
        if (_serverValueID > 0) {
            serverValueID = XML_Response_Server_ValueID + XML_EQUALS_DOUBLE_QUOTE
                    + XMLEncoder.attributeValue(String.valueOf(_serverValueID), '"', true)
                    + XML_DOUBLE_QUOTE_SPACE;
            // The raw long is written directly, with no encoder call.
            serverParentValueID = "ParentEntrysValueID=\"" + _serverKeyValueID + XML_DOUBLE_QUOTE_SPACE;
        }

        String drawingPath = "";
        // This attribute has no trailing space, but it is the last one before '>'.
        if (!contentOnly && _fileName != null && _fileName.length() > 0) {
            drawingPath = String.format(
                    "%s=\"%s\"",
                    "DrawingPath",
                    XMLEncoder.attributeValue(_fileName, '"', true));
            
        }

        String multiPhotoExtras = "";
        // Every extra is written, including those marked Deleted that getImageList hides.
        if (_entry.isMultiPhotoCapture() && getExtras().size() > 0) {
            multiPhotoExtras += ResponseDataExtra.createXMLfromExtras(getExtras());
        }

        // Follow-ups are appended after any Extras; an empty list adds no FollowUps element.
        if (getFollowUps().size() > 0) {
            StringBuilder followUpXml = new StringBuilder();
            followUpXml.append('<');
            followUpXml.append("FollowUps");
            followUpXml.append('>');

            for (FollowUp fu : getFollowUps()) {
                String followUpReplyXml = fu.createXML(contentOnly);
                followUpXml.append(followUpReplyXml);
            }

            followUpXml.append("</");
            followUpXml.append("FollowUps");
            followUpXml.append(">");

            multiPhotoExtras += followUpXml.toString();
        }

        // The first six attributes always appear in this order; each optional piece before the '>'
        // carries its own trailing space or is empty.
        return new StringBuilder()
                .append("<").append(XML_Response_Element).append(" ")
                .append(XML_Response_EntryID).append("=\"").append(_entry.getEntryID())
                .append(XML_DOUBLE_QUOTE_SPACE)
                .append(XML_Response_DataID).append("=\"").append(String.valueOf(_responseDataID))
                .append(XML_DOUBLE_QUOTE_SPACE)
                .append(XML_Response_Key_DataID).append("=\"")
                .append(String.valueOf(_keyResponseDataID))
                .append(XML_DOUBLE_QUOTE_SPACE)
                .append(XML_Response_Value).append("=\"").append(value)
                .append(XML_DOUBLE_QUOTE_SPACE)
                .append(XML_Response_Value_Index).append("=\"")
                .append(String.valueOf(_index))
                .append(XML_DOUBLE_QUOTE_SPACE)
                .append(XML_Response_Displayed).append("=\"").append(isDisplayedString)
                .append(XML_DOUBLE_QUOTE_SPACE)
                .append(imageSize)
                .append(multiKey)
                .append(multiKeyIndex)
                .append(parentValue)
                .append(parentIndex)
                .append(contentGUID)
                .append(serverValueID)
                .append(serverParentValueID)
                .append(drawingPath).append(">").append(multiPhotoExtras)
                .append("</").append(XML_Response_Element)
                .append(">").toString();

    }

    /**
     * Returns false only when the entry is required, wait is true, the answer is displayed and one
     * check fails: an empty value, a checkbox whose value is not "True" (any case), or mobile
     * field type 5 holding "0". Hidden answers and calls with wait false always pass.
     */
    public boolean validateRequired(boolean wait) {
        boolean valid = true;
          
        if (_entry.isRequired() && wait) {
            if (_displayed) {
                // No value is available:
                if (CanvasUtils.isEmpty(_value)) {
                    valid = false;
                } else if (getEntry().isRequired()
                        && getEntry().getEntryType() == Entry.Type.CHECKBOX
                        && _value.equalsIgnoreCase("True") == false) {
                    // Required type and the switch wasn't turned on
                    valid = false;
                } else if ( getEntry().isRequired()
                        && getEntry().getMobileFieldType() == 5 && _value.equalsIgnoreCase("0") ) {
                		valid = false;
                
                }
            }
        }

        return valid;
    }
    
    // MULTIPHOTO 
    private void updateValueWithImages() {
    	// The value mirrors the first active image, or "" when none remain.
    	_value = "";
    	for( ResponseDataExtra extra : getImageList() ) {  
    		_value = extra.getFilename();
    		break;
    	}
    }
    
    /**
     * Builds a new list on each call, holding image-type extras (any case) not marked Deleted.
     * Index arguments of the image methods refer to positions in this filtered list, not in
     * extras. The elements are the same objects, so setters on them change extras.
     */
    public ArrayList<ResponseDataExtra> getImageList() {
    	
    	ArrayList<ResponseDataExtra> imageList = new ArrayList<ResponseDataExtra>();
    	
    	for( ResponseDataExtra extra : extras ) { 
    		if (extra.getType().equalsIgnoreCase(ResponseDataExtra.EXTRA_TYPE_IMAGE)
    				&& !extra.getValue().equalsIgnoreCase(ResponseDataExtra.EXTRA_STATUS_DELETED) ) {
    			imageList.add(extra);
    		}
    	}
    	
    	return imageList;
     
    }
    
    /**
     * Sets both file name and value to the new name; an index outside the active image list throws
     * IndexOutOfBoundsException.
     */
    public void updateImageFileName(int index, String fileName ) { 
    	
    	getImageList().get(index).setFilename(fileName);
    	getImageList().get(index).setValue(fileName);
    	
    	updateValueWithImages();
    	
    }
    
    /**
     * The new index is one above the highest index among all extras, including deleted and
     * non-image ones, with a minimum of 1. For example, existing indices 1 and 3 give 4, and an
     * empty list gives 1. The value stays "", so createXML will send the file.
     */
    public void addToImageList(String fileName ) {
    	
    	ResponseDataExtra newImage = new ResponseDataExtra( ResponseDataExtra.EXTRA_TYPE_IMAGE );
    	int index = 0;
    	for( ResponseDataExtra extra : extras ) {
    		if( index < extra.getIndex() ) 
    			index = extra.getIndex();			 
    	}
    	    	
    	index++;
    	newImage.setIndex(index);
    	newImage.setFilename(fileName);
    	extras.add(newImage);
       
    	updateValueWithImages();
 
    }
    
    /**
     * Only the first case-insensitive match is deleted; with no match the list is left unchanged.
     */
    public void deleteFromImageList(String fileName) {
    	
    	for( ResponseDataExtra extra : getImageList() ) {  
    		if (extra.getFilename().equalsIgnoreCase(fileName)){
    			deleteFromImageList( getImageList().indexOf(extra) );
    			break;
    		}
    	}
    	updateValueWithImages();
    }
    
    /**
     * An image whose value is the no-change marker was already transmitted, so it is only marked
     * Deleted and stays in extras for the Extras XML; any other image is removed outright.
     */
    private void deleteFromImageList(int index) {
    	
    	ResponseDataExtra toDelete =  getImageList().get(index);
    	
    	if( toDelete.getValue().equalsIgnoreCase( CanvasConstants.EDIT_NO_CHANGE) )  
    		getImageList().get(index).setValue(ResponseDataExtra.EXTRA_STATUS_DELETED);
    	else 
    		extras.remove( toDelete );

    	updateValueWithImages();
    	
    }
    
    /**
     * Clearing the value removes any no-change marker, so createXML writes a new content file for
     * the replacement.
     */
    public void replaceImage(int index, String fileName) {
    	getImageList().get(index).setFilename(fileName);
    	getImageList().get(index).setValue("");
    	updateValueWithImages();
    }
 
}
