package com.evribex.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds messages related to resetting the password for a Canvas user.
 */
public class PasswordResetRequestBuilder extends XMLRequestBuilder {

    /**
     * Tag identifying this class
     */
    static final String TAG_NAME = "PasswordResetRequestBuilder";


    /**
     * The public constructor for this class. Does nothing, other than call the
     * public constructor for XMLRequestBuilder.
     */
    public PasswordResetRequestBuilder() throws XmlPullParserException {
        super();
    }


    /**
     * Returns a String containing the XML request that Canvas sends to the
     * Canvas server when requesting a password resend for the user.
     * @param username String - The Canvas username
     * @param guid String - The GUID that defines the last response received from
     * 				  	    the server
     * @return A String containing the XML body that is sent to the server
     */
    public String serializePasswordResetReq(String username, String guid) throws IllegalArgumentException,
            IllegalStateException, IOException {
        // No password is known at this point, so an empty one goes into the envelope. The username
        // is written both there and on ForgotPassword.
        startSerializeRequestsElement(username, "", guid, "21");
        serializer.startTag("", "ForgotPassword");
        serializer.attribute("", "Username", username);

        // ForgotPassword is left open; endDocument in endRequestsElement closes it together with
        // Data and the envelope tags.
        return endRequestsElement();
    }
}
