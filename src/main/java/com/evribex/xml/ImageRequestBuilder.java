/*
 * Builds the type "16" image request: one Image element, with ID and version, for each entry
 * ImageDB returns without data, placed inside the Data element that the shared request header
 * leaves open.
 */
package com.evribex.xml;

import com.evribex.utils.ImageDB;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/** Builds messages that are sent to the Canvas server
 * related to images
 */
public class ImageRequestBuilder extends XMLRequestBuilder {

    static final String TAG_NAME = "ImageRequestBuilder";

    public ImageRequestBuilder() throws XmlPullParserException {
        super();
    }

    public String serializeImageRequest(String userName, String password, String guid) throws IllegalArgumentException, IllegalStateException, IOException {
        startSerializeRequestsElement(userName, password, guid, "16");
        // When ImageDB returns no images, the loop writes nothing and the request carries an empty
        // Data element.
        for(ImageData iData:ImageDB.getAllImagesWithoutData()){
            serializer.startTag("", "Image").
            attribute("", "ID", iData.id.toString()).
            attribute("", "Version", iData.version.toString()).
            endTag("", "Image");
        }
        return endRequestsElement();
    }

}
