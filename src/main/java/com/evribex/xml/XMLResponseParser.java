/*
 * Checks a server reply by finding its first Response start tag with an XmlPullParser and
 * recording the Error, ErrorTitle, ErrorDesc and RequestID attributes in a new ResponseNode. The
 * reply is accepted only when Error is "0" and CanvasXmlMessages confirms the RequestID matches
 * the request. Otherwise a ResponseError is thrown, and a reply with no Response element also
 * throws. processXML(String, long) wraps this check in a boolean, and the other two overloads
 * return false.
 */
package com.evribex.xml;

import com.evribex.error.ResponseError;
import com.evribex.network.ResponseNode;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLResponseParser implements IHandleXML {
    protected XmlPullParser xp = null;
    private ResponseNode ourResponse = null;

    public void parseRequestAndResponse(String xmlString, long requestId) throws XmlPullParserException, ResponseError, IOException {
        this.xp = XmlPullParserFactory.newInstance().newPullParser();
        this.xp.setInput(new StringReader(xmlString));
        this.ourResponse = new ResponseNode();
        int eventType = this.xp.getEventType();
        // In XmlPullParser, 1 is END_DOCUMENT and 2 is START_TAG. The loop stops at the first
        // Response start tag.
        while (eventType != 1) {
            if (eventType == 2 && this.xp.getName().equals("Response")) {
                String errorCode = this.xp.getAttributeValue("", "Error");
                String errorDesc = this.xp.getAttributeValue("", "ErrorDesc");
                String errorTitle = this.xp.getAttributeValue("", "ErrorTitle");
                // Error details are stored before any check, so they can be read through
                // getResponse even when a ResponseError follows.
                this.ourResponse.setErrorDetails(errorCode, errorTitle, errorDesc, this.xp.getAttributeValue("", "RequestID"));
                // A missing Error attribute counts as an error, just like any code other than "0".
                if (errorCode == null || !errorCode.equals("0")) {
                    ResponseError agResponseError = new ResponseError(String.format(Locale.US, "Server error(%s) %s", new Object[]{errorCode, errorDesc}), errorCode);
                    agResponseError.errorMsg = errorDesc;
                    throw agResponseError;
                }
                if (!CanvasXmlMessages.checkRequestID(this.xp.getAttributeValue("", "RequestID"), requestId)) {
                    throw new ResponseError("Server error - RequestID mismatch");
                }
                return;
            }
            eventType = this.xp.next();
        }
        throw new ResponseError("Server data did not include Response details.");
    }

    public boolean processXML(String data, boolean requestId) {
        return false;
    }

    public boolean processXML(String data, long requestId) {
        try {
            parseRequestAndResponse(data, requestId);
            return true;
        } catch (Exception e) {
            // After any failure, this returns true only when the current ResponseNode holds a
            // non-empty error description.
            return (getResponse() == null || getResponse().getErrorDesc().length() <= 0) ? false : true;
        }
    }

    public boolean processXML(String data) {
        return false;
    }

    public ResponseNode getResponse() {
        return this.ourResponse;
    }
}
