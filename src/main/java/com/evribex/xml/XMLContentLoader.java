/*
 * SAX handler that parses a content response and keeps the ContentGUID attribute of its Content
 * element. Open element names sit on a stack in _elementsExtracted with the newest at index 0:
 * startElement pushes the name and checks its attributes, characters hands text with the innermost
 * name to setElementData, and endElement pops it. processXML(String) logs the text and parses it
 * through processXML(InputStream), whose boolean result callers use.
 */
package com.evribex.xml;

import com.evribex.model.ResponseValue;
import com.evribex.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentLoader extends DefaultHandler {

    public static String XML_ELEMENT_CONTENT = "Content";
    public static String XML_ATTR_GUID = "ContentGUID";
    public static String XML_ATTR_INDEX = "ContentIndex";
    public static String XML_ATTR_ENTRY_ID = "EntryID";
    public static String XML_ATTR_LAST = "ContentLast";

    private String TAG_NAME = "XMLResponseHandler";

    private String _processingString = null;

    /**
     * Stays empty until a Content element carries a non-empty ContentGUID, and is not reset
     * between parses on the same instance.
     */
    private String _contentGUID = "";

    public Hashtable<String, ArrayList<ResponseValue>> _ourResponse = new Hashtable<String, ArrayList<ResponseValue>>();

    private Vector _elementsExtracted = new Vector();

    public String getContentGUID() {
        return _contentGUID;
    }

    public void processXMLAttributes(String element, Attributes attrs)
            throws SAXException {
        // root tag
        if (element.equalsIgnoreCase(XML_ELEMENT_CONTENT)) {
            processAttributesContent(attrs);
        }
    }

    /**
     * Attributes are scanned in order, and the first non-empty ContentGUID is stored before
     * returning. The attribute name must match exactly, although the element name was matched
     * ignoring case.
     */
    private void processAttributesContent(Attributes attrs) {
        int length = attrs.getLength();
        for (int i = 0; i < length; i++) {
            String localName = attrs.getLocalName(i);
            // A SAXParserFactory that is not namespace aware, which is its default, reports empty
            // local names, so the qualified name is used instead.
            if (localName == null || localName.length() == 0)
                localName = attrs.getQName(i);
            String aString = attrs.getValue(i);
            if (aString != null && aString.length() != 0) {
                if (localName.equals(XML_ATTR_GUID)) {
                    _contentGUID = aString;
                    return;
                }
            }
        }

    }

    private void throwException(String message) {
        Logger.logError(message, TAG_NAME);
        throw new RuntimeException(message);
    }

    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {
        super.characters(ch, start, length);

        // Text that arrives with no element open throws a RuntimeException, which processXML does
        // not catch. SAX may split one element's text over several calls.
        if (_elementsExtracted.size() < 1)
            throw new RuntimeException("Missing element data");

        String anElement = (String) _elementsExtracted.elementAt(0);
        String value = new String(ch, start, length);
        setElementData(anElement, value);

    }

    @Override
    public void endDocument() throws SAXException {
        Logger.logVerbose("Ending Document", TAG_NAME);
        super.endDocument();

    }

    @Override
    public void endElement(String namespaceURI, String localName, String qname)
            throws SAXException {
        if (_elementsExtracted.size() < 1)
            throw new RuntimeException("Missing element data");

        // Pops the name pushed by the matching startElement; the end tag's own names are not
        // compared with it.
        _elementsExtracted.removeElementAt(0);
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        Logger.logError("Error: " + e.toString(), TAG_NAME);

    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        // These overrides only log, so the handler itself throws nothing when the parser reports a
        // problem.
        Logger.logError("Fatal Error: " + e.toString(), TAG_NAME);
    }

    @Override
    public void startDocument() throws SAXException {
        Logger.logVerbose("Starting Document", TAG_NAME);
        super.startDocument();

    }

    @Override
    public void startElement(String uri, String localName, String qname,
                             Attributes attrs) throws SAXException {
        // Track the current element
        String name = (localName == null || localName.length() == 0) ? qname : localName;
        _elementsExtracted.insertElementAt(name, 0);

        processXMLAttributes(name, attrs);
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {
        Logger.logError("Warning Error: " + e.toString(), TAG_NAME);

    }

    /**
     * The major function of this is to take in the xml as text and parsed it.
     */
    public boolean processXML(String pageString) {
        Logger.logDebug("processXML", TAG_NAME);
        int index=0;
        // The text is logged in 1000-character slices and then the rest. For 2500 characters, the
        // loop logs 0–999 and 1000–1999 and stops at 2000, since 2000 is not below 1500; the final
        // call logs the last 500. Text of 1000 characters or fewer is logged whole.
        for (index = 0; index < pageString.length() - 1000; index += 1000) {
            String value = pageString.substring(index, index + 1000);
            Logger.logVerbose(value, TAG_NAME, false, false);
        }
        Logger.logVerbose(pageString.substring(index), TAG_NAME, false, true);

        _processingString = pageString;
        InputStream is = new ByteArrayInputStream(pageString.getBytes());
        return processXML(is);
    }

    public boolean processXML(InputStream xmlInputStream) {
        /* Get a SAXParser from the SAXPArserFactory */
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            // Don't resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException ignored) {
            // Parser doesn't support these features
        }
        SAXParser sp;
        // A completed parse returns true. Any other SAXException calls XMLFailure and returns
        // false, while IOException and ParserConfigurationException call XMLFailure but still
        // return true.
        try {
            sp = spf.newSAXParser();

            /* Parse the input */
            sp.parse(xmlInputStream, this);
            return true;
        } catch (SAXException se) {
            // A "CANVAS QUIT" message stops parsing and counts as success
            if (se.getMessage().equalsIgnoreCase("CANVAS QUIT"))
            {
                return true;
            }
           se.printStackTrace();
            XMLFailure();
        } catch (IOException ie) {
            ie.printStackTrace();
            XMLFailure();
            return true;
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
            XMLFailure();
            return true;
        }
        return false;
    }

    /**
     * Empty here; an override runs once for each caught failure before processXML returns.
     */
    public void XMLFailure() {

    }

    public void setElementData(String anElement, String value) {
    }

}
