/*
 * Stand-in part: the state of the app's own sync server (which can't be had), kept in memory as
 * one XML document and saved as state.xml under the data folder. The first start reads the seed
 * file (stubs/server/seed.xml). Sections are direct children of the root (Users, Forms, Images,
 * Lists, Employees, Locations, FollowUpTypes, Departments, Workflows, Submissions, Contents,
 * Dispatches, Tasks, Handoffs, Payments, Feedback, Logs, Mails); elements keep server-only
 * attributes (AccountID, Owner, ...) that are left out of answers.
 */
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class Store {
    /** Attributes that stay on the server and are never sent to the app. */
    static final String[] PRIVATE = {"AccountID", "Owner", "User", "State"};

    private final File file;
    private final Document doc;
    private final Element root;

    Store(File dataDir, File seed) throws IOException {
        dataDir.mkdirs();
        file = new File(dataDir, "state.xml");
        File from = file.exists() ? file : seed;
        doc = parse(new String(Files.readAllBytes(from.toPath()), UTF_8));
        root = doc.getDocumentElement();
        strip(root);
        save();
    }

    /** The whole state, for tests. */
    public Document document() { return doc; }

    /** Element children of a section, e.g. all("Submissions"). */
    public List<Element> all(String section) { return kids(section(section), null); }

    /** First element of a section whose attribute equals value (ignoring case), or null. */
    public Element find(String section, String attr, String value) {
        for (Element e : all(section))
            if (e.getAttribute(attr).equalsIgnoreCase(value)) return e;
        return null;
    }

    private Element section(String name) {
        Element s = kid(root, name);
        if (s == null) s = (Element) root.appendChild(doc.createElement(name));
        return s;
    }

    Element add(String section, String name, String... kv) {
        return (Element) section(section).appendChild(create(name, kv));
    }

    /** A new element with the attributes of the name, value pairs kv; empty values are left out. */
    Element create(String name, String... kv) {
        Element e = doc.createElement(name);
        for (int i = 0; i + 1 < kv.length; i += 2)
            if (kv[i + 1] != null && !kv[i + 1].isEmpty()) e.setAttribute(kv[i], kv[i + 1]);
        return e;
    }

    /** Copies an element of another document (a request) into the state. */
    Element adopt(Element e) { return (Element) doc.importNode(e, true); }

    String nextId() {
        long n = root.hasAttribute("NextID") ? Long.parseLong(root.getAttribute("NextID")) : 1000;
        root.setAttribute("NextID", String.valueOf(n + 1));
        return String.valueOf(n);
    }

    /** Stores one image chunk; chunks are joined by ContentGUID in ContentIndex order. */
    void addChunk(Element content) {
        String cg = content.getAttribute("ContentGUID");
        Element c = find("Contents", "ContentGUID", cg);
        if (c == null) c = add("Contents", "Content", "ContentGUID", cg,
                "ResultFormGUID", content.getAttribute("ResultFormGUID"), "EntryID", content.getAttribute("EntryID"));
        String index = content.getAttribute("ContentIndex");
        for (Element old : kids(c, "Chunk"))
            if (old.getAttribute("Index").equals(index)) c.removeChild(old);
        Element chunk = (Element) c.appendChild(create("Chunk", "Index", index));
        chunk.setTextContent(content.getAttribute("Value").replaceAll("\\s", ""));
        if ("true".equalsIgnoreCase(content.getAttribute("ContentLast"))) c.setAttribute("Last", "true");
    }

    /** The bytes of a stored image, or null while it is missing or incomplete. */
    public byte[] content(String contentGUID) {
        Element c = contentGUID.isEmpty() ? null : find("Contents", "ContentGUID", contentGUID);
        if (c == null || !c.hasAttribute("Last")) return null;
        List<Element> chunks = kids(c, "Chunk");
        chunks.sort(Comparator.comparingLong(x -> Long.parseLong(x.getAttribute("Index"))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Element x : chunks) out.writeBytes(Base64.getMimeDecoder().decode(x.getTextContent()));
        return out.toByteArray();
    }

    synchronized void save() {
        try {
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), xml(doc).getBytes(UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- XML helpers ----

    static Document parse(String s) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(s)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Malformed XML: " + e.getMessage());
        }
    }

    /** Drops whitespace-only text so answers carry no stray text inside text-bearing elements. */
    static void strip(Node n) {
        for (Node c = n.getFirstChild(); c != null; ) {
            Node next = c.getNextSibling();
            if (c.getNodeType() == Node.TEXT_NODE && c.getTextContent().trim().isEmpty()) n.removeChild(c);
            else if (c.getNodeType() == Node.ELEMENT_NODE) strip(c);
            c = next;
        }
    }

    static List<Element> kids(Element e, String name) {
        List<Element> list = new ArrayList<>();
        if (e == null) return list;
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && (name == null || c.getNodeName().equals(name))) list.add((Element) c);
        return list;
    }

    static Element kid(Element e, String name) {
        List<Element> l = kids(e, name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** First element named name at any depth below e, or null. */
    static Element deep(Element e, String name) {
        NodeList l = e.getElementsByTagName(name);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    /** Serialises a node without declaration or indentation. */
    static String xml(Node n) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(n), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Serialises a stored element for the app: a copy without the server-only attributes. */
    static String pub(Element e) {
        Element c = (Element) e.cloneNode(true);
        for (String a : PRIVATE) c.removeAttribute(a);
        return xml(c);
    }
}
