package com.evribex.network;

import org.xml.sax.Attributes;

/**
 * Holds the response xml from the server
 */
public class ResponseNode {

    /**
     * Matched against local attribute names with equals, so case must agree exactly.
     */
    public static String ResponseNode_ATTR_Error = "Error";
    public static String ResponseNode_ATTR_ErrorDesc = "ErrorDesc";
    public static String ResponseNode_ATTR_RequestID = "RequestID";
    public static String ResponseNode_ATTR_ErrorTitle = "ErrorTitle";

    /**
     * Milliseconds since the epoch, taken when the node is built.
     */
    long _createdUTCTime;
    String _requestID = null;
    String _errorDesc = null;
    String _error = null;
    String _title = null;

    //** Getters
    public String getError() { return _error; }

    public String getErrorDesc() { return _errorDesc; }

    public String getRequestID() { return _requestID; }

    public String getErrorTitle() { return _title; }

    /**
     * Initializes the ResponseNode with the requested values
     * @param error The error
     * @param title Title
     * @param errorDesc Error description
     * @param requestID Request's ID
     */
    public void setErrorDetails(String error, String title, String errorDesc, String requestID) {
        // Overwrites all four fields, so a null argument clears the earlier value.
        _error = error;
        _title = title;
        _errorDesc = errorDesc;
        _requestID = requestID;
    }

    //**** Static method to build one from XML
    public static ResponseNode createFromXML(Attributes xml)
        {
            // Fields with no matching attribute stay null.
            ResponseNode rn = new ResponseNode();
            rn.processAttributes(xml);
            return rn;
    }

    /**
     * Inits
     */
    public ResponseNode() {
        _createdUTCTime = System.currentTimeMillis();
    }

    /**
     * Fills the attribute values from the given xml
     * @param xml The related xml
     */
    private void processAttributes(Attributes xml) {
        // Process all the attributes
        for (int i = 0; i < xml.getLength(); i++) {
            String key = xml.getLocalName(i);
            String val =  xml.getValue(i);
            // Empty or absent values are skipped, so the field keeps its earlier value, null on a
            // fresh node, rather than becoming "".
            if (val == null || val.length() == 0)
                continue;
            // Unknown attributes are ignored; for a repeated name the last non-empty value wins.
            if (key.equals(ResponseNode_ATTR_Error))
                _error = val;
            else if (key.equals(ResponseNode_ATTR_ErrorDesc))
                _errorDesc = val;
            else if (key.equals(ResponseNode_ATTR_RequestID))
                _requestID = val;
            else if (key.equals(ResponseNode_ATTR_ErrorTitle))
                _title = val;
        }
    }
}
