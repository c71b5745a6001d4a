package com.evribex.xml;

import com.evribex.CanvasConstants;
import com.evribex.model.CanvasSSO;
import com.evribex.presenter.AppFunctions;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The base class for all classes that do the XML building of a request byte[].
 */
public class XMLRequestBuilder {

	static final String TAG_NAME = "XMLRequestBuilder";

	protected ByteArrayOutputStream out = null;
	/**
	 * One serializer per builder, reused through setOutput for each request, so a builder builds
	 * one request at a time.
	 */
	protected XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();

	/**
	 * Constructs a new serializer
	 */
	public XMLRequestBuilder() throws XmlPullParserException {
		super();

	}

	/**
	 * Creates the initial part of the XML request messages that are sent to the
	 * Canvas server. The creation of this portion of the XML request message is
	 * consistent across nearly all messages sent to the Canvas server.
	 */
	protected void startSerializeRequestsElement(String username, String password, String guid, String type)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// A fresh buffer per request. endRequestsElement releases it, so every start must be
		// paired with exactly one end.
		out = new ByteArrayOutputStream();
		// endRequestsElement decodes with the same "utf8" name; the two must match.
		serializer.setOutput(out, "utf8");

		// The Device information that gets sent in all requests to the server
		String deviceInfo =AppFunctions.getDeviceInfo();
		String deviceType = XMLMessageCreator.getDeviceType(deviceInfo);

		// Write the rest of the "opening" Requests element. Append everything
		// needed for a user login attempt.
		serializer.startTag("", "Requests").
				attribute("", "Version", CanvasConstants.getVersionNumber()).
				attribute("", "DeviceType", deviceType).
				attribute("", "Device", AppConfiguration.getValue("Device")).
				attribute("", "NotificationId", AppConfiguration.getNotificationID()).
				attribute("", "NotificationSource", "localytics").
				attribute("", "DeviceInfo", deviceInfo).
				attribute("", "Username", username).
				attribute("", "Password", password);
		// If Canvas SSO is being used, then we will pass the password as the user's authentication token.
		if (CanvasSSO.getSSO() == CanvasSSO.SSO_CANVAS) {
			// Token must be written before serializeCommonRequestElements. XmlSerializer accepts
			// attributes only while the start tag is open, and starting Download closes it.
			serializer.attribute("", "Token", password);
		}

		serializer.attribute("", "Synchronization", guid);
		// Leaves Requests, Download, Request and Data open; subclasses write their children inside
		// Data.
		serializeCommonRequestElements(username, password, guid, type);
	}

	/**
	 * Ends the XML creation, and then returns it
	 * @throws IOException -
	 */
	protected String endRequestsElement() throws IOException {
		serializer.flush();
		// endDocument closes every tag still open, including Data and any wrapper a subclass left
		// open, and flushes the output.
		serializer.endDocument();


		// Read only after endDocument, so the closing tags are already in the buffer.
		String outString = out.toString("utf8");
		out = null;

		return outString;
	}

	/**
	 * Serializes the common elements required in all messages sent to the
	 * server: the Download and Request elements, carrying the synchronization
	 * GUID and the request type, followed by the opening Data element.
	 * @param username Canvas username
	 * @param password Canvas password
	 * @param guid Synchronization guid
	 * @param requestType What type of request to include
	 * @throws IllegalArgumentException -
	 * @throws IllegalStateException -
	 * @throws IOException -
	 */
	private void serializeCommonRequestElements(String username, String password, String guid, String requestType)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Close the "opening" Requests element start tag
		serializer.startTag("", "Download").
				startTag("", "Request").
				attribute("", "GUID", guid).
				attribute("", "Type", requestType).
				startTag("", "Data");
	}

}
