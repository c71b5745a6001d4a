/*
 * Collects IMG elements from a workflow image response into responseImages. It keeps each ID,
 * EntryID and raw text as strings, without decoding them.
 */
package com.evribex.xml;

import com.evribex.error.ResponseError;
import com.evribex.network.HttpResponse;
import com.evribex.utils.Logger;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WorkflowImageResponseParser extends XMLResponseParser {

	static final String TAG_NAME = WorkflowImageResponseParser.class.getSimpleName();

	/**
	 * Never cleared, so reusing one parser instance appends the images from each further response.
	 */
	public Vector<WorkflowImage> responseImages = new Vector<WorkflowImage>();

	public void parseImageResponse(HttpResponse httpResponse, long reqId)
			throws XmlPullParserException, ResponseError, IOException {
		parseRequestAndResponse(httpResponse.responsePayload, reqId);
		parseImageElements();
	}

	private void parseImageElements() throws XmlPullParserException, IOException {
		int eventType = xp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG
					&& "IMG".equalsIgnoreCase(xp.getName())) {
				responseImages.add(parseWorkflowImageObject());
			}
			eventType = xp.next();
		}
	}

	private WorkflowImage parseWorkflowImageObject() throws XmlPullParserException, IOException {
		
		Logger.logDebug("Parsing workflow image download", TAG_NAME);

		String id = xp.getAttributeValue("", "ID");
		String entryId = xp.getAttributeValue("", "EntryID");
		// nextText leaves the parser on the IMG end tag, so the loop's next call moves past the
		// element.
		String data = xp.nextText();
		
		WorkflowImage image = new WorkflowImage(id, data, entryId);

		return image;
	}

	/**
	 * An inner, non-static class, so each instance holds a reference to the parser that created
	 * it.
	 */
	public class WorkflowImage {
	
		public String id;
		public String data;
		public String entryID;

		public WorkflowImage(String id, String data, String entryID) {
			this.id = id;
			this.data = data;
			this.entryID = entryID;
		}
	}
}
