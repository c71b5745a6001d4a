/*
 * SAX handler over XMLDispatchHandler, which builds each DispatchItem from the DI and DIEntry
 * attributes. It turns empty local names into qnames for the base, resets its per-DI buffers when
 * a DI opens, and fills them as children arrive. When the DI closes it attaches the buffers to the
 * item the base just finished and adds that item to the caller's vector.
 */
package com.evribex.xml;

import com.evribex.model.DispatchItem;
import com.evribex.model.FollowUp;
import com.evribex.model.ResponseDataExtra;
import com.evribex.network.ResponseNode;

import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads submissions sent in the DI format (Response, DIs, DI, DIEntry) into the caller's vector.
 * On top of XMLDispatchHandler it reads the children a DI may carry: Extra inside a DIEntry, FollowUp,
 * and the text of SubmissionCloudSaveProperties. These are held until the DI's end tag and then
 * put on the finished item.
 */
public class XMLResponseHandlerSubmission extends XMLDispatchHandler {

    /**
     * Element names matched against the local name, ignoring case.
     */
    public static String XML_ELEMENT_EXTRA = "Extra";
    public static String XML_ELEMENT_FOLLOW_UP = "FollowUp";
    public static String XML_ELEMENT_PROPERTIES = "SubmissionCloudSaveProperties";

    /**
     * The caller's vector; each finished item is added here, while the base keeps its own list as
     * well.
     */
    private final Vector<DispatchItem> dispatchList;

    // Children of the open DI. An entry that DispatchItem drops (no id) gets null, so its Extras
    // are dropped with it.
    private final ArrayList<ArrayList<ResponseDataExtra>> entryExtras = new ArrayList<>();
    private final Vector<FollowUp> followUps = new Vector<>();
    /**
     * Replaced with a fresh builder at every DI start; the text of one element may arrive in
     * several appended pieces.
     */
    private StringBuilder properties = new StringBuilder();

    public XMLResponseHandlerSubmission(Vector<DispatchItem> dispatchList) {
        this.dispatchList = dispatchList;
    }

    /**
     * The vector given to the constructor, never null.
     */
    @Override
    public Vector<DispatchItem> getDispatchList() {
        return dispatchList;
    }

    public ResponseNode getResponse() {
        return _ourResponse;
    }

    // The base parser is not namespace aware, so element names come in qname only.
    @Override
    public void startElement(String uri, String localName, String qname, Attributes attrs) throws SAXException {
        // A parser that reports localName "" and qname "DI" passes "DI" on, so the base's name
        // checks still match.
        super.startElement(uri, "".equals(localName) ? qname : localName, qname, attrs);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qname) throws SAXException {
        if ("".equals(localName))
            localName = qname;
        // The base runs first: the code below takes the finished DI as the last element of the
        // base's list.
        super.endElement(namespaceURI, localName, qname);

        if (localName.equalsIgnoreCase(XML_ELEMENT_DISPATCH_ITEM)) {
            DispatchItem item = super.getDispatchList().lastElement();
            // entryIndex counts only the entries that were kept. With entries A (id), B (no id)
            // and C (id) the slots are [list, null, list], so A's Extras go to entry 0 and C's to
            // entry 1.
            int entryIndex = 0;
            for (ArrayList<ResponseDataExtra> extras : entryExtras) {
                if (extras != null)
                    item.getEntries().get(entryIndex++).getExtras().addAll(extras);
            }
            item.getFollowUps().addAll(followUps);
            item.setProperties(properties.toString());
            // The same item object is now in both the base's list and the caller's vector.
            dispatchList.add(item);
        }
    }

    @Override
    public void processXMLAttributes(String element, Attributes attrs) throws SAXException {
        // The base runs first, so the DI's item or entry exists before its children are recorded.
        super.processXMLAttributes(element, attrs);

        if (element.equalsIgnoreCase(XML_ELEMENT_DISPATCH_ITEM)) {
            // A new DI starts with empty buffers; addAll has already copied the previous DI's
            // Extras and FollowUps into its item.
            entryExtras.clear();
            followUps.clear();
            properties = new StringBuilder();
        } else if (element.equalsIgnoreCase(XML_ELEMENT_DISPATCH_ITEM_ENTRY)) {
            String id = attrs.getValue(DispatchItem.DispatchItemEntry_ATTR_ID);
            // One slot per DIEntry in document order, so each Extra goes to the most recent entry.
            entryExtras.add(id == null || id.length() == 0 ? null : new ArrayList<ResponseDataExtra>());
        } else if (element.equalsIgnoreCase(XML_ELEMENT_EXTRA)) {
            // An Extra before any DIEntry of this DI, or under an entry without an id, is ignored.
            if (!entryExtras.isEmpty() && entryExtras.get(entryExtras.size() - 1) != null)
                entryExtras.get(entryExtras.size() - 1).add(ResponseDataExtra.createFromXML(attrs));
        } else if (element.equalsIgnoreCase(XML_ELEMENT_FOLLOW_UP)) {
            followUps.add(FollowUp.createFromXML_FollowUp(attrs));
        }
    }

    @Override
    public void setElementData(String anElement, String value) {
        // Only the properties text is kept; this replaces the base method without calling it, so
        // other element text isn't used here.
        if (anElement.equalsIgnoreCase(XML_ELEMENT_PROPERTIES))
            properties.append(value);
    }
}
