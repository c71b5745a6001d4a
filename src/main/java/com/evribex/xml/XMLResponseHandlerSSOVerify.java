/*
 * SAX handler that takes the User element out of the normal response handling. Its start tag only
 * stores the ID attribute as the app's user id, and its end tag is skipped, so the base handler
 * sees neither tag. Every other element goes to XMLResponseHandler unchanged.
 */
package com.evribex.xml;

import com.evribex.model.Form;
import com.evribex.model.UserResponse;
import com.evribex.utils.AppConfiguration;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the reply to an SSO check, {@code <User ID="{sso id}"/>}: the id is stored as the user id,
 * which the SSO sign-in page is opened with. Nothing else of the user is set, so the first name
 * stays empty and the login screen knows the user is still to sign in. The Response element is
 * read by XMLResponseHandler.
 */
public class XMLResponseHandlerSSOVerify extends XMLResponseHandler {

	public static final String XML_ELEMENT_USER = "User";

	public XMLResponseHandlerSSOVerify() {
		// The reply carries no forms, so the stored form list isn't loaded for it.
		super((Vector<Form>) null);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String tag, Attributes attributes) throws SAXException {
		// The User element is kept from XMLResponseHandler, which would take it for a login and
		// replace the stored user with it.
		if (localName.equalsIgnoreCase(XML_ELEMENT_USER)) {
			String userID = attributes.getValue(UserResponse.UserResponse_ATTR_ID);
			// A User element without an ID keeps the user id already stored.
			if (userID != null)
				AppConfiguration.setUserID(userID);
			return;
		}
		super.startElement(namespaceURI, localName, tag, attributes);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String tag) {
		// The User end tag is skipped too, so the base handler never sees a close for an element
		// it was never shown.
		if (!localName.equalsIgnoreCase(XML_ELEMENT_USER))
			super.endElement(namespaceURI, localName, tag);
	}
}
