/*
 * SAX handler that turns a dispatch response into a ResponseNode and a list of DispatchItem
 * objects. startElement pushes each name onto _elementsExtracted, with the newest at index 0, and
 * routes attributes through processXMLAttributes. There, Response builds _ourResponse, DIs starts
 * a fresh list, DI starts an item and DIEntry adds to the current item. endElement pops the name
 * and appends a closing DI's item to the list, so callers run processXML and then read
 * getDispatchList and _ourResponse.
 */
package com.evribex.xml;

import com.evribex.model.DispatchItem;
import com.evribex.network.ResponseNode;
import com.evribex.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDispatchHandler extends DefaultHandler {

    public static String XML_ELEMENT_RESPONSE = "Response";

    public static String XML_ELEMENT_DISPATCH_ITEM = "DI";
    public static String XML_ELEMENT_DISPATCH_ITEMS = "DIs";
    public static String XML_ELEMENT_DISPATCH_ITEM_ENTRY = "DIEntry";
    private String TAG_NAME = "XMLResponseHandler";
    private String _processingString = null;
    public ResponseNode _ourResponse = null;
    private Vector<DispatchItem> _ourDispatchList = null;

    private DispatchItem _ourDispatchItem;

    private Vector _elementsExtracted = new Vector();

    /**
     * Returns null until a DIs element has been parsed; a later DIs replaces the list and drops
     * the items already collected.
     */
    public Vector<DispatchItem> getDispatchList() {
        return _ourDispatchList;
    }

    // Rebuilds a readable start tag from an element and its attributes
    private String reconXML(String element, Attributes attrs) {
        // For element DI with attribute ID of value 5, this returns <DI ID="5">. Each attribute is
        // written by local name with a double-quoted value encoded by XMLEncoder.attributeValue,
        // and a null value gives empty quotes.
        String retString = "<" + element;
        retString += reconAttributes(attrs);
        retString += ">";
        return retString;
    }

    private String reconAttributes(Attributes attrs) {
        String retString = "";
        int length = attrs.getLength();
        for (int i = 0; i < length; i++) {
            retString += " " + attrs.getLocalName(i) + "=\"";
            if (attrs.getValue(i) != null) {
                retString += XMLEncoder.attributeValue(attrs.getValue(i), '"',
                        true);
            }
            retString += "\"";
        }
        return retString;
    }

    private String reconEndElement(String element) {
        String retString = "</" + element + ">";
        return retString;
    }


    /**
     * Names match ignoring case. DIEntry needs an open DI, because _ourDispatchItem is null before
     * the first DI and again after each DI closes.
     */
    public void processXMLAttributes(String element, Attributes attrs) throws SAXException {
        if (element.equalsIgnoreCase(XML_ELEMENT_RESPONSE)){
            _ourResponse = ResponseNode.createFromXML(attrs);
        } else if (element.equalsIgnoreCase(XML_ELEMENT_DISPATCH_ITEMS)){
            _ourDispatchList = new Vector<DispatchItem>();
        } else if (element.equalsIgnoreCase(XML_ELEMENT_DISPATCH_ITEM)){
            _ourDispatchItem = DispatchItem.createFromXML(attrs);
        } else if (element.equalsIgnoreCase(XML_ELEMENT_DISPATCH_ITEM_ENTRY)){
            _ourDispatchItem.addEntryFromXML(attrs);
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
        // not catch. One element's text may come in several calls.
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

        _elementsExtracted.removeElementAt(0);
        String name = (localName == null || localName.length() == 0) ? qname : localName;
        // A closing DI is added to the list created at DIs, so a DI outside any DIs finds the list
        // null. The item field is then cleared for the next DI.
        if (name.equalsIgnoreCase(XML_ELEMENT_DISPATCH_ITEM)){
            _ourDispatchList.add(_ourDispatchItem);
            _ourDispatchItem = null;
        }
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
        // For 1500 characters, the loop logs 0–999, stops at 1000 because 1000 is not below 500,
        // and the final call logs 1000–1499. Text of 1000 characters or fewer is logged in one
        // call.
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
        // Get a SAXParser from the SAXPArserFactory
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            // Don't resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException ignored) {
            // Parser doesn't support these features
        }
        SAXParser sp;
        // A completed parse returns true. SAXException and IOException call XMLFailure and return
        // false, and ParserConfigurationException calls XMLFailure but returns true; no exception
        // message is treated as success.
        try {
            sp = spf.newSAXParser();

            // Parse the input
            sp.parse(xmlInputStream, this);
            return true;
        } catch (SAXException se) {
            se.printStackTrace();
            XMLFailure();
        } catch (IOException ie) {
            ie.printStackTrace();
            XMLFailure();
            return false;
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

    /**
     * Empty here; an override receives each text chunk together with the name of its innermost
     * open element.
     */
    public void setElementData(String anElement, String value) {
    }

}
