/*
 * Stores reminder schedules received as XML and turns them back into GCNotification values.
 * saveNotifications extracts the first Notifications element and serializes it. It writes the
 * result to an encrypted file only when it differs from what is stored, cancelling scheduled
 * notifications first. Without that element, it cancels them and deletes the file.
 * getNotifications reads the file, and parseNotifications walks it with a pull parser, yielding
 * one object per Event element tagged with its enclosing Notification's form ID.
 */
package com.evribex.model;

import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.GCNotificationHelper;
import com.evribex.utils.Logger;
import com.evribex.xml.XMLSimplePullParser;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GCNotification {
	private static final String TAG_NAME = Toolkit.class.getSimpleName();
	public static final String FILENAME = "notifications.cfg";
	
	private static final String NOTIFICATIONS_ELEMENT_NAME = "Notifications";
	private static final String NOTIFICATION_ELEMENT_NAME = "Notification";
	private static final String NOTIFICATION_EVENT_ELEMENT_NAME = "Event";
	public static final int NOTIFICATION_TYPE_SUBMISSION_REMINDER = 1;
	
	public static final String NOTIFICATION_BUNDLE_TYPE = "Notifcation_Type";
	public static final String NOTIFICATION_BUNDLE_FORM_ID = "Notifiation_FormID";
	public static final String NOTIFICATION_BUNDLE_FORM_NAME = "Notifiation_FormName";
	public static final String NOTIFICATION_BUNDLE_INFO = "Notification_Info";
	
	/**
	 * Set only in the constructor; parseNotifications fills them from the FormID, Day, DayOfMonth
	 * and Time attributes.
	 */
	long formID;
	int weekday;
	int dayofmonth;
	int hour;
	int minute;
	
	public GCNotification(long formID, int weekday, int dayofmonth, int hour, int minute) {
		super();
		this.formID = formID;
		this.weekday = weekday;
		this.dayofmonth = dayofmonth;
		this.hour = hour;
		this.minute = minute;
	}
	public long getFormID() {
		return formID;
	}
	public int getDayofmonth() {
		return dayofmonth;
	}
	public int getWeekday() {
		return weekday;
	}
	public int getHour() {
		return hour;
	}
	public int getMinute() {
		return minute;
	}
	
	/**
	 * Does the same cleanup as saveNotifications does for input that lacks a Notifications
	 * element: cancel what is scheduled, then delete the stored XML.
	 */
	public static void clearNotifications()
	{
		GCNotificationHelper.cancelNotifications();
		DataStoreHelper.deleteFile(FILENAME);
	}
	
	public static boolean saveNotifications(String notificiationXML)
	{
		// Extract the Notifications element and save it only if it changed
		try {
		    
		    // External entity loading is switched off where the parser supports it. A parser
		    // lacking these features still parses, just without those settings.
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities in the received XML
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db;
            db = dbf.newDocumentBuilder();

            InputSource is = new InputSource(new StringReader(notificiationXML));

            Document dom = db.parse(is);
            dom.getDocumentElement().normalize();

            // Only the first Notifications element is kept; any others in the input are ignored.
            NodeList notificationList = dom.getElementsByTagName(NOTIFICATIONS_ELEMENT_NAME);		   
            	
            if (notificationList.getLength()>0) {		    
            
    			if (notificationList.getLength() > 0) {
    				Node n = notificationList.item(0);
    				n.getTextContent();
    				// Cloning the element into a fresh document lets the transformer serialize
    				// just that subtree as a standalone XML string.
    				Document d = db.newDocument(); 
    				Node destNode = n.cloneNode(true); 
    				d.adoptNode(destNode); 
    				d.appendChild(destNode);
    				DOMSource domSource = new DOMSource(d); 
    				StringWriter writer = new StringWriter(); 
    				StreamResult result = new StreamResult(writer); 
    				TransformerFactory tf = TransformerFactory.newInstance(); 
    				Transformer transformer = tf.newTransformer(); 
    				transformer.transform(domSource, result); 
    				String newStringVersion = writer.toString();
    				
    				String currentNotications = DataStoreHelper.getFileContentsAsStringIsEncryped(FILENAME);
                	
                	// The comparison ignores case, so input that differs only in letter case
                	// counts as unchanged and returns false without touching scheduled
                	// notifications.
                	if (newStringVersion.equalsIgnoreCase(currentNotications))
                	{
                		return false;
                	}
                	// Cancel all current notifications
                	GCNotificationHelper.cancelNotifications();
                	// Save the string
                	DataStoreHelper.saveStringToFileEncrypted(FILENAME, newStringVersion);
                	return true;
        			
        		}
            }
            else
            {
            	// Input without a Notifications element clears both the schedule and the file, and
            	// still returns false.
            	GCNotificationHelper.cancelNotifications();
            	DataStoreHelper.deleteFile(FILENAME);
            }
	    } catch (Exception e) {
		    // Parse or transform failures happen before anything is cancelled or written, and the
		    // method returns false.
		    e.printStackTrace();
		}
		return false;
	}
	
	public static ArrayList<GCNotification> getNotifications()
	{
		String notificationStrings = DataStoreHelper.getFileContentsAsStringIsEncryped(FILENAME);
		return parseNotifications(notificationStrings);
	}
	
	
	private static ArrayList<GCNotification> parseNotifications (String notificationStrings)
	{
		ArrayList<GCNotification> result = new ArrayList<GCNotification>();
		
		// Empty input yields an empty list without parsing.
		if (notificationStrings.length()==0)
			return result; 
		try
		{
			// formID carries over between events: each Event takes the ID of the most recent
			// Notification start tag, or 0 if none came before it.
			long formID = 0;
			String tagname1 = "";
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(notificationStrings));
            int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tagname1 = xpp.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagname1.equalsIgnoreCase(NOTIFICATION_ELEMENT_NAME))
					{
						formID = XMLSimplePullParser.getAttributeValueOrZero(xpp, "FormID");
					}
					else if (tagname1.equalsIgnoreCase(NOTIFICATION_EVENT_ELEMENT_NAME))
					{
						int hour = 0;
						int minute = 0;
						
						String timeString = XMLSimplePullParser.getAttributeValueOrBlank(xpp, "Time");
						if (timeString.length()>0)
						{
							// Time is "hours:minutes", so "14:30" gives hour 14 and minute 30, and
							// a blank Time leaves both at 0. A value without a colon throws, which
							// ends parsing.
							String timeComponents[] = timeString.split(":");
							hour = Integer.valueOf(timeComponents[0]);
							minute = Integer.valueOf(timeComponents[1]);
						}
						int weekday = XMLSimplePullParser.getAttributeValueOrZeroInt(xpp, "Day");
						int dayofmonth = XMLSimplePullParser.getAttributeValueOrZeroInt(xpp, "DayOfMonth");
						result.add(new GCNotification(formID, weekday, dayofmonth, hour, minute));
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		}catch(Exception ex)
		{
			// Errors are logged, and the events parsed before the failure are still returned.
			Logger.logError("partNotifications - Error getting Notifications",TAG_NAME);
			Logger.logException(ex);
		}
		return result;

	}
	
}
