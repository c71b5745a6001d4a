/*
 * Loads the toolkit list from the encrypted file toolkit.cfg, and stores a fresh copy of it when
 * the server sends one. loadToolkits reads the file and hands its text to parseToolkits.
 * parseToolkits walks the XML with a pull parser, builds one Toolkit per Toolkit element, and
 * fills its forms and translations from the child elements. saveToolkits goes the other way: it
 * cuts the first Toolkits element out of a larger XML string and writes it encrypted under the
 * same file name, or deletes that file when there is no such element, and then calls
 * AppEnvironment.clearToolkits.
 */
package com.evribex.model;

import com.evribex.helper.DataStoreHelper;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.xml.XMLSimplePullParser;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Toolkit {
	
	/**
	 * Single file name shared by loadToolkits and saveToolkits, so what one writes is what the
	 * other reads.
	 */
	public static final String FILENAME = "toolkit.cfg";
	private static final String TAG_NAME = Toolkit.class.getSimpleName();
    private static final String TOOLKIT_ELEMENT_NAME = "Toolkit";
    private static final String TOOLKIT_FORM_ELEMENT_NAME = "ToolkitForm";
    private static final String TOOLKIT_TRANSLATION_ELEMENT_NAME = "Translation";

	
	private HashMap<String, String> settings = new HashMap<String, String>();
	/**
	 * Form IDs as text, one per ToolkitForm child, in document order; a ToolkitForm without an ID
	 * attribute adds a blank entry.
	 */
	private ArrayList<String> forms = new ArrayList<String>();
	/**
	 * Display names keyed by language code, consulted by getName before it falls back to name.
	 */
	private HashMap<String, String> translations = new HashMap<String, String>();
	private String name;
	private long id;
	private long imageID;
	private long bannerID;
	
	public long getId() {
		return id;
	}
	
	public long getImageId() {
		return imageID;
	}
	
	/**
	 * When built by parseToolkits this holds the ImageID_Large attribute.
	 */
	public long getBanerId() {
		return bannerID;
	}
	
	/**
	 * With translations {fr=Outils} and AppConfiguration language fr this returns Outils; for any
	 * other language, or with no translations, it returns the name taken from the Name attribute.
	 */
	public String getName() {
		if (translations.size() > 0 && translations.containsKey(AppConfiguration.getLanguage()))
			return translations.get(AppConfiguration.getLanguage());
			
		return name;
	}
	
	public Toolkit(long id, String name, long imageID, long bannerID){
		this.id = id;
		this.name = name;
		this.imageID = imageID;
		this.bannerID = bannerID;
	}

	public HashMap<String, String> getSettings() {
		return settings;
	}

	public ArrayList<String> getForms() {
		return forms;
	}
	
	public void addTranslation(String lang, String translation) {
		translations.put(lang, translation);
	}

	public static ArrayList<Toolkit> loadToolkits() {
		String contents = DataStoreHelper.getFileContentsAsStringIsEncryped(Toolkit.FILENAME);
		return parseToolkits(contents);
	}

	private static ArrayList<Toolkit> parseToolkits(String xml) {
		ArrayList<Toolkit> toolkits = new ArrayList<Toolkit>();
		
		// An empty string yields an empty list without starting the parser.
		if (xml.length() == 0) {
			return toolkits;
		}
				
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType;
			Toolkit currentToolkit = null;
			
			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
				String elementName = parser.getName();
				
				if (eventType == XmlPullParser.START_TAG) {
					// Names are matched ignoring case, so toolkit and TOOLKIT also count; each
					// Toolkit start tag replaces currentToolkit, and missing ID or image
					// attributes come back as 0.
					if (elementName.equalsIgnoreCase(TOOLKIT_ELEMENT_NAME)) {
						long id = XMLSimplePullParser.getAttributeValueOrZero(parser, "ID");
						String name = XMLSimplePullParser.getAttributeValueOrBlank(parser, "Name");
						long smallImageID = XMLSimplePullParser.getAttributeValueOrZero(parser, "ImageID");
						long largeImageID = XMLSimplePullParser.getAttributeValueOrZero(parser, "ImageID_Large");
						
						currentToolkit = new Toolkit(id, name, smallImageID, largeImageID);
					}
					// ToolkitForm and Translation must sit inside a Toolkit element: before the
					// first Toolkit start tag currentToolkit is null, the call throws, and the
					// catch below ends parsing with whatever toolkits were already complete.
					if (elementName.equalsIgnoreCase(TOOLKIT_FORM_ELEMENT_NAME)) {
						String formID = XMLSimplePullParser.getAttributeValueOrBlank(parser, "ID");
						currentToolkit.forms.add(formID);
					}
					
					if (elementName.equalsIgnoreCase(TOOLKIT_TRANSLATION_ELEMENT_NAME)) {
						String lang = XMLSimplePullParser.getAttributeValueOrBlank(parser, "lang");
						String translation = XMLSimplePullParser.getAttributeValueOrBlank(parser, "translation");
						
						// A pair is kept only when both lang and translation are non-empty; a
						// later Translation for the same lang overwrites the earlier one.
						if(!CanvasUtils.isEmpty(lang) && !CanvasUtils.isEmpty(translation))
							currentToolkit.addTranslation(lang, translation);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// The filter runs at the end tag because only then have all forms and
					// translations of the toolkit been collected. getName may return the
					// translation for the current language, so the case-sensitive Follow test
					// applies to that text: a toolkit named Follow Up is dropped, and so is one
					// with no ToolkitForm.
					if (elementName.equalsIgnoreCase(TOOLKIT_ELEMENT_NAME)) {
						// Skip toolkits without forms and follow-up toolkits
						if (!currentToolkit.getName().contains("Follow") && currentToolkit.getForms().size()>0) {
							toolkits.add(currentToolkit);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.logError("parseToolkits - Error getting Toolkits", TAG_NAME);
			Logger.logException(e);
		}

		return toolkits;
	}

	private static HashMap<String, String> parseSettings(String xml) {
		HashMap<String, String> settings = new HashMap<String, String>();
		return settings;
	}

    public static void saveToolkits(String xml){
        Document dom;
        // Make an  instance of the DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Keep external entities out of the parsed document where the parser allows it
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            // use the factory to get a DocumentBuilder instance
            DocumentBuilder db = dbf.newDocumentBuilder();
            dom = db.parse(new InputSource(new StringReader(xml)));
            dom.getDocumentElement().normalize();
			// Searches the whole document for Toolkits elements in document order; only the first
			// is saved, and when none exists the stored file is deleted instead.
			NodeList nodeList = dom.getElementsByTagName("Toolkits");

            if(nodeList.getLength() > 0) {
				if (nodeList.getLength() > 0) {
					Node node = nodeList.item(0);
					node.getTextContent();

					// Copy the Toolkits element into a document of its own
					Document doc = db.newDocument();
					// The deep clone carries every descendant, so the saved file holds the whole
					// subtree under Toolkits.
					Node copiedNode = node.cloneNode(true);
					// A node has to belong to doc before doc.appendChild accepts it; otherwise DOM
					// raises WRONG_DOCUMENT_ERR.
					doc.adoptNode(copiedNode);
					doc.appendChild(copiedNode);

					DOMSource domSource = new DOMSource(doc);
					StringWriter writer = new StringWriter();
					StreamResult result = new StreamResult(writer);
					// A transformer with no stylesheet copies the document unchanged into the
					// writer as XML text.
					TransformerFactory.newInstance().newTransformer().transform(domSource, result);

					DataStoreHelper.saveStringToFileEncrypted(Toolkit.FILENAME, writer.toString());
					// Both branches call AppEnvironment.clearToolkits only after the file has been
					// written or deleted.
					AppEnvironment.clearToolkits();
					return;
				}
            } else {
                DataStoreHelper.deleteFile(Toolkit.FILENAME);
                AppEnvironment.clearToolkits();
            }
        } catch(Exception pce) {
            // Any failure before saveStringToFileEncrypted, such as XML that does not parse,
            // leaves the stored file as it was.
            pce.printStackTrace();
        }
    }	 
}
