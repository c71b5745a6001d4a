/*
 * Parses a server reply only for its error fields, by calling the base parser with request id 0
 * and turning the outcome into a boolean: a ResponseError still counts as read, while a parse or
 * read failure does not.
 */
package com.evribex.xml;

import com.evribex.error.ResponseError;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads only the Response element's Error, ErrorTitle, ErrorDesc and RequestID, with no other
 * effect. The callers judge the error and the request id themselves.
 */
public class XMLResponseHandlerErrorOnly extends XMLResponseParser {

    /**
     * @return true when the document could be read; getResponse() then holds what the Response
     * element carried (all null when it had none)
     */
    @Override
    public boolean processXML(String data) {
        try {
            // No request id is known here, so the parser's own id check fails on a good reply as
            // well; it throws only after the details are stored, and either way they are kept.
            parseRequestAndResponse(data, 0L);
        } catch (ResponseError e) {
            // error code, id mismatch or no Response element: the details stay in getResponse()
        } catch (XmlPullParserException | IOException e) {
            return false;
        }
        // Also reached after a ResponseError, so true means only that the text parsed, not that
        // the server reported success.
        return true;
    }
}
