package com.evribex.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds messages that are sent to the Canvas server related to images
 */
public class WorkflowImageRequestBuilder extends XMLRequestBuilder {

    static final String TAG_NAME = "WorkflowImageRequestBuilder";


    /**
     * The public constructor for this class. Does nothing, other than call the
     * public constructor for XMLRequestBuilder.
     */
    public WorkflowImageRequestBuilder() throws XmlPullParserException {
        super();
    }


    /**
     * Returns a String containing the XML request that the app sends to the
     * server, when requesting the given workflow images from the server.
     * @param username The Canvas username
     * @param password The password for username
     * @param guid The GUID that defines the last sync received from the server
     * @param imageIds The array of all image IDs to request
     * @return A String containing the XML body that is sent to the server
     */
    public String serializeWorkflowImageRequest(String username, String password, String guid, long [] imageIds)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // The images are wrapped in IMGs. An empty array yields an empty IMGs element.
        startSerializeRequestsElement(username, password, guid, "52");
        serializer.startTag("", "IMGs");

        for (long id : imageIds) {
            serializer.startTag("", "IMG");
            // The attribute name is lowercase "id", so image 42 is written as id="42".
            serializer.attribute("", "id", Long.toString(id));
            serializer.endTag("", "IMG");
        }

        // IMGs is closed here; endDocument later closes Data and the envelope.
        serializer.endTag("", "IMGs");

        return endRequestsElement();
    }
}
