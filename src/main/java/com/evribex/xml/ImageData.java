/*
 * Holds one image record and converts it to and from an ImageData XML element through the nested
 * Builder. toXML writes imageType, id and version as attributes and the bytes as Base64 text; guid
 * and action are not written. fromXML scans for the first ImageData start tag and rebuilds a
 * record from it. It returns null when no such tag is found, when a parse error is logged, or when
 * the element lacks an id or text.
 */
package com.evribex.xml;

import android.util.Base64;

import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ImageData {

	public static final String IMAGE_ACTION_REQUEST = "request";
	public static final String IMAGE_ACTION_DELETE = "remove";
	
	private static final String TAG = ImageData.class.getSimpleName();

	public final Long id;
	/**
	 * Starts at -1 until a version is parsed or set; parseImageDataTag can set it to null when the
	 * version attribute is absent.
	 */
	public Long version = -1L;
	public byte[] data = null;
	public String imageType = "";
	public String guid = "";
	public String action = "";
	
	public ImageData(long id) {
		this.id = id;
	}
	
	public static class Builder implements XMLBuilder<ImageData> {
		
		@Override
		public void toXML(OutputStream out, ImageData in) {
			try {
				XmlSerializer xs = XmlPullParserFactory.newInstance()
						.newSerializer();
				xs.setOutput(out, "utf8");

				xs.startTag("", "ImageData")
						.attribute("", "ImageType",
								in.imageType)
						.attribute("", "id",
								CanvasUtils.longToString(in.id))
						.attribute(
								"",
								"version",
								CanvasUtils.longToString(in.version));
				// Null or empty data produces an element with attributes only.
				if (in.data != null && in.data.length > 0) {
					xs.text(Base64.encodeToString(in.data, Base64.DEFAULT));
				}

				xs.flush();
				// endDocument closes the ImageData tag that is still open, so no explicit endTag
				// is written.
				xs.endDocument();
			} catch (XmlPullParserException e) {
				Logger.logAndPrintStackTrace(e, TAG);
			} catch (IllegalArgumentException e) {
				Logger.logAndPrintStackTrace(e, TAG);
			} catch (IllegalStateException e) {
				Logger.logAndPrintStackTrace(e, TAG);
			} catch (IOException e) {
				Logger.logAndPrintStackTrace(e, TAG);
			}
		}

		@Override
		public ImageData fromXML(Reader reader) {
			XmlPullParser xp;
			ImageData result = null;

			try {
				xp = XmlPullParserFactory.newInstance().newPullParser();
				xp.setInput(reader);

				/* Parse the response tree */
				int eventType = xp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG
							&& xp.getName().equals("ImageData")) {
						result = parseImageDataTag(xp);
						break;
					}
					eventType = xp.next();
				}
			} catch (XmlPullParserException e) {
				Logger.logAndPrintStackTrace(e, TAG);
			} catch (IOException e) {
				Logger.logAndPrintStackTrace(e, TAG);
			}
			return result;
		}

		private ImageData parseImageDataTag(XmlPullParser xp)
				throws XmlPullParserException, IOException {
			// A record without a usable id is dropped. A non-numeric id throws
			// NumberFormatException, which fromXML does not catch.
			Long id = parseLong(xp, "id");
			if (id == null) {
				return null;
			}
			ImageData result = new ImageData(id);
			result.version = parseLong(xp, "version");
			result.imageType = parseString(xp, "ImageType");

			// nextText returns the element's text and leaves the parser on its end tag. Empty text
			// makes the whole record null even though its attributes were read.
			String dataString = xp.nextText();
			if (dataString != null && dataString.length() > 0) {
				result.data = Base64.decode(dataString, Base64.DEFAULT);
				
				return result;
			}
			
			return null;
		}

		public static Long parseLong(XmlPullParser xp, String name) {
			String valueString = xp.getAttributeValue("", name);
			if (valueString == null || valueString.length() <= 0) {
				return null;
			}
			return Long.parseLong(valueString);
		}
		
		static String parseString(XmlPullParser xp, String name) {
			return xp.getAttributeValue("", name);
		}
	}
}
