/*
 * Parses image responses and applies them to ImageDB. parseImageListResponse reads an image list,
 * deletes entries marked for removal and returns those marked for request. parseImageResponse
 * reads full images and saves or removes each one. Both call parseRequestAndResponse first, then
 * walk the inherited parser xp from its current event to the end of the document.
 */
package com.evribex.xml;

import android.util.Base64;

import com.evribex.error.ResponseError;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.ImageDB;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageResponseParser extends XMLResponseParser {

	static final String TAG_NAME = "ImageResponseParser";
	/**
	 * Matched with String.contains against this comma-separated text, so an image type counts as a
	 * builder type when it appears anywhere in the text.
	 */
	static final String BUILDER_IMAGE_TYPES = "PdfBulderImages,CompanyImages";

	public ArrayList<ImageData> parseImageListResponse(String input, long reqId)
			throws XmlPullParserException, ResponseError, IOException {
		parseRequestAndResponse(input, reqId);
		return parseImageListElements();

	}

	private ArrayList<ImageData> parseImageListElements()
			throws XmlPullParserException, IOException {
		ArrayList<ImageData> result = new ArrayList<ImageData>();
		int eventType = xp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG
					&& "Image".equalsIgnoreCase(xp.getName())) {
				ImageData imgData = parseImageListObject();
				if (imgData == null) {
					eventType = xp.next();
					continue;
				}

				// When the builder feature is off, builder image types are skipped entirely: they
				// are neither deleted nor returned.
				if (!AppConfiguration.getBuilderEnabled()
						&& BUILDER_IMAGE_TYPES.contains(imgData.imageType)) {
					eventType = xp.next();
					continue;
				}

				// The action is compared case-insensitively. A missing or unrecognised action
				// leaves the entry out of both the deletions and the result.
				if (ImageData.IMAGE_ACTION_DELETE.equalsIgnoreCase(imgData.action)) {
					ImageDB.removeImageData(imgData.id);
				} else if(ImageData.IMAGE_ACTION_REQUEST.equalsIgnoreCase(imgData.action)) {
					result.add(imgData);
				}
			}

			eventType = xp.next();
		}
		return result;
	}

	private ImageData parseImageListObject() throws XmlPullParserException, IOException {
		ImageData result = null;
		long imageId = Long.parseLong(xp.getAttributeValue("", "ID"));
		result = new ImageData(imageId);

		String value = xp.getAttributeValue("", "Version");
		// A missing Version reads as 0 and a missing ImageType as FormImage; a missing ID throws
		// NumberFormatException.
		result.version = CanvasUtils.isEmpty(value) ? 0 : Long.parseLong(value);
		
		value = xp.getAttributeValue("", "ImageType");				
		result.imageType = CanvasUtils.isEmpty(value) ? "FormImage" : value;

		result.guid = xp.getAttributeValue("", "Guid");
		
		result.action = xp.getAttributeValue("", "Action");
				
		return result;
	}

	public void parseImageResponse(String input, long reqId)
			throws XmlPullParserException, ResponseError, IOException {
		parseRequestAndResponse(input, reqId);
		parseImageElements();
	}

	private void parseImageElements() throws XmlPullParserException, IOException {
		int eventType = xp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG
					&& "Image".equalsIgnoreCase(xp.getName())) {
				parseImageObject();
			}
			eventType = xp.next();
		}
	}

	private void parseImageObject() throws XmlPullParserException,
			IOException {
		long imageId = Long.parseLong(xp.getAttributeValue("", "ID"));
		ImageData imgData = new ImageData(imageId);
		String value = xp.getAttributeValue("", "Version");
		long newVersion = CanvasUtils.isEmpty(value) ? 0 : Long.parseLong(value);
		imgData.version = newVersion;
		
		value = xp.getAttributeValue("", "ImageType");			
		imgData.imageType = CanvasUtils.isEmpty(value) ? "FormImage" : value;

		imgData.guid = xp.getAttributeValue("", "Guid");
		// A negative version means the image is removed locally and its text is never read.
		if (imgData.version < 0) {
			ImageDB.removeImageData(imageId);
			return;
		}
		String dataString = xp.nextText();
		// Images with empty text are neither saved nor removed.
		if (dataString != null && dataString.length() > 0) {
			imgData.data = Base64.decode(dataString, Base64.DEFAULT);
			ImageDB.saveImageData(imgData);
		}
	}

}
