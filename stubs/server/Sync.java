/*
 * Stand-in part: the request types of the app's own sync server (POST /sync/sync), which can't be
 * had. The operation is chosen by Request/@Type; every answer is one Response element whose
 * RequestID echoes Request/@GUID and whose Error is 0, 5000 (no such user), 5001 (wrong password),
 * 5100 (trial ended, with Expired), 9001 (newer app version), 40000 (no single sign-on for the
 * user) or 1 (any other refusal), with the payload inside. Type 14 answers a reference-list column
 * as plain text. All answers are computed from the Store.
 */
package server;

import static server.Store.deep;
import static server.Store.kid;
import static server.Store.kids;
import static server.Store.pub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Sync {
    static final int PAGE = 20;
    static final String NO_CHANGE = "No Change";
    static final String[] USER_OUT = {"ID", "First", "Last", "Company", "AccountID", "Experiment", "HIPAA", "Trial",
        "LoginHours", "Dispatch", "SendLogs", "SendLogID", "SendLogType", "Workflow", "ShowWorkflowHistory",
        "LogoImageID", "MobileBuilderEnabled", "ToolKitsOnly", "FollowUpFormID", "SaveToCloudEnabled", "LastSync"};
    static final Map<String, String[]> DEFINED = Map.of(
        "-1", new String[] {"Employees", "Employee", "ID", "First", "Last", "Email", "UpdatedAt"},
        "-2", new String[] {"Locations", "Location", "ID", "Name", "Address", "UpdatedAt"},
        "-3", new String[] {"FollowUpTypes", "FollowUpType", "ID", "Label", "Position", "FollowUpCritical"});

    /** A refusal: becomes Response/@Error with its description, title and payload. */
    static final class Fail extends RuntimeException {
        final int code; final String title, payload;
        Fail(int code, String desc, String title, String payload) { super(desc); this.code = code; this.title = title; this.payload = payload; }
        Fail(int code, String desc, String title) { this(code, desc, title, ""); }
        Fail(String desc) { this(1, desc, "Server Response Error"); }
    }

    private final Store st;
    private Element reqs, req, data, user;

    Sync(Store st) { this.st = st; }

    /** Answers one request body; never throws. */
    String answer(String body) {
        String guid = "UNKNOWN";
        try {
            reqs = Store.parse(body).getDocumentElement();
            req = deep(reqs, "Request");
            if (req == null) throw new Fail("The request has no Request element.");
            guid = req.getAttribute("GUID");
            data = kid(req, "Data");
            if (data == null) data = st.create("Data");
            String type = req.getAttribute("Type");
            if (type.equals("14")) return listColumn();
            return reply(guid, 0, "", "", handle(type));
        } catch (Fail f) {
            return reply(guid, f.code, f.getMessage(), f.title, f.payload);
        } catch (RuntimeException e) {
            return reply(guid, 1, "Server error: " + e.getMessage(), "Server Response Error", "");
        }
    }

    static String reply(String guid, int code, String desc, String title, String payload) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response RequestID=\"" + esc(guid) + "\" Error=\"" + code
            + "\" ErrorDesc=\"" + esc(desc) + "\" ErrorTitle=\"" + esc(title) + "\">" + payload + "</Response>";
    }

    private String handle(String type) {
        switch (type) {
            case "2": return signUp();
            case "21": return resetPassword();
            case "600": return verifySso();
        }
        user = login(reqs.getAttribute("Username"), reqs.getAttribute("Password"), reqs.getAttribute("Token"));
        if (!type.equals("4") && expired(user))
            throw new Fail(5100, "Your trial has ended.", "Trial Ended", expiredXml(user));
        switch (type) {
            case "0": return signIn();
            case "1": return upgrade();
            case "3": return payment();
            case "4": return individualPlan();
            case "11": case "111": return formUpdates();
            case "84": return oneForm();
            case "100": return publish();
            case "117": return imageList();
            case "118": return image();
            case "13": return lists();
            case "91": return definedList();
            case "80": return usersForForm();
            case "15": return dispatches();
            case "202": return acknowledge();
            case "200": case "250": upload(false); return "";
            case "201": st.addChunk(need(kid(data, "Content"), "Content")); return "";
            case "260": upload(true); return "";
            case "261": deleteDraft(); return "";
            case "71": return draftActions();
            case "72": return downloadDraft();
            case "51": return di(visible(need(deep(data, "Sub"), "Sub").getAttribute("GUID")));
            case "53": return history();
            case "81": return "<Count Count=\"" + tasks().size() + "\"/>";
            case "82": return taskList();
            case "85": case "83": return task(type.equals("83"));
            case "60": return workflows();
            case "64": return handoffList();
            case "62": return handoff();
            case "63": return workflowHistory();
            case "52": return workflowImages();
            case "40": return logs();
            case "41": return feedback();
            default: throw new Fail("Unknown request type " + type + ".");
        }
    }

    // ---- users ----

    /** Checks Username with Password, or with the token given out by the SSO page. */
    Element login(String email, String password, String token) {
        Element u = userWithEmail(email, "Sign In");
        boolean ok = (!password.isEmpty() && password.equals(u.getAttribute("Password")))
            || (!token.isEmpty() && token.equals(u.getAttribute("Token")));
        if (!ok) throw new Fail(5001, "The password you entered is incorrect.", "Sign In");
        return u;
    }

    /** The user with that e-mail address; refused with 5000 (titled title) when there is none. */
    private Element userWithEmail(String email, String title) {
        Element u = st.find("Users", "Email", email);
        if (u == null || email.isEmpty()) throw new Fail(5000, "No account was found for " + email + ".", title);
        return u;
    }

    static boolean expired(Element u) {
        return "trial".equals(u.getAttribute("Plan")) && !u.getAttribute("TrialEnds").isEmpty()
            && System.currentTimeMillis() > Long.parseLong(u.getAttribute("TrialEnds"));
    }

    private String expiredXml(Element u) {
        StringBuilder features = new StringBuilder();
        for (String f : new String[] {"Workflow", "Dispatch", "SaveToCloudEnabled"})
            if ("true".equals(u.getAttribute(f))) features.append(tag("Feature", true, "Description", f.replace("Enabled", "")));
        Element admin = null; int others = 0;
        for (Element o : account(u, "Users")) {
            if (o != u) others++;
            if (admin == null && "true".equals(o.getAttribute("Admin"))) admin = o;
        }
        return tag("Expired", false, "LosingFeatures", features.length() > 0 ? "1" : "0", "LosingUsers", others > 0 ? "1" : "0",
            "IsAdmin", "true".equals(u.getAttribute("Admin")) ? "1" : "0", "AdminName", admin == null ? "" : name(admin))
            + features + "</Expired>";
    }

    private String signIn() {
        String last = user.getAttribute("LastSync");
        user.setAttribute("LastSync", String.valueOf(System.currentTimeMillis() / 1000));
        // the device's current push token: where pushes to this user go
        if (!reqs.getAttribute("NotificationId").isEmpty()) user.setAttribute("NotificationId", reqs.getAttribute("NotificationId"));
        StringBuilder b = new StringBuilder("<User");
        for (String k : USER_OUT) {
            String v = k.equals("Trial") ? String.valueOf("trial".equals(user.getAttribute("Plan")))
                : k.equals("LastSync") ? last : user.getAttribute(k);
            // Per-user switches go out as false when off, so a device shared by users doesn't keep the last
            // one's; LastSync goes out empty for a user who never synced (the app's app-setup check reads that).
            if (v.isEmpty() && (k.equals("HIPAA") || k.equals("ToolKitsOnly"))) v = "false";
            if (!v.isEmpty() || k.equals("LastSync")) b.append(' ').append(k).append("=\"").append(esc(v)).append('"');
        }
        // role names as the app reads them: "admin" in the name marks an admin, "company" a plain member
        b.append("/>").append(tag("Role", true, "Name", "true".equals(user.getAttribute("Admin")) ? "company_admin" : "company_user"));
        for (Element e : kids(user, null)) b.append(pub(e)); // Toolkits, Notifications
        return b.toString();
    }

    private String signUp() {
        Element s = need(kid(data, "SignUp"), "SignUp");
        String email = s.getAttribute("Username").trim(), password = s.getAttribute("Password");
        if (email.isEmpty() || password.isEmpty()) throw new Fail(1, "An e-mail address and a password are required.", "Sign Up");
        if (st.find("Users", "Email", email) != null)
            throw new Fail(1, "An account already exists for " + email + ".", "Sign Up");
        String id = st.nextId();
        st.add("Users", "User", "ID", id, "Email", email, "Password", password, "First", s.getAttribute("FirstName"),
            "Last", s.getAttribute("LastName"), "Company", s.getAttribute("Company"), "AccountID", "A" + id,
            "Phone", s.getAttribute("PhoneNumber"), "Country", s.getAttribute("Country"), "Industry", s.getAttribute("Industry"),
            "Admin", "true", "Plan", "trial", "TrialEnds", String.valueOf(System.currentTimeMillis() + 14L * 86400000),
            "Workflow", "true", "Dispatch", "true", "SaveToCloudEnabled", "true",
            "MobileBuilderEnabled", String.valueOf("true".equals(s.getAttribute("MobileBuilderEnabled"))));
        return "";
    }

    private String resetPassword() {
        String email = need(kid(data, "ForgotPassword"), "ForgotPassword").getAttribute("Username");
        Element u = userWithEmail(email, "Reset Password");
        String temp = UUID.randomUUID().toString().substring(0, 8);
        u.setAttribute("Password", temp);
        u.removeAttribute("Token");
        st.add("Mails", "Mail", "To", email, "Subject", "Your password was reset", "At", now())
            .setTextContent("Your temporary password is " + temp);
        return "";
    }

    private String verifySso() {
        String email = reqs.getAttribute("Username");
        Element u = userWithEmail(email, "Single Sign-On");
        if (!"true".equals(u.getAttribute("Sso")))
            throw new Fail(40000, "Single sign-on is not set up for " + email + ".", "Single Sign-On");
        return tag("User", true, "ID", u.getAttribute("ID"));
    }

    private String individualPlan() {
        user.setAttribute("Plan", "individual");
        user.removeAttribute("TrialEnds");
        for (String f : new String[] {"Workflow", "Dispatch", "SaveToCloudEnabled"}) user.setAttribute(f, "false");
        return "";
    }

    private String upgrade() {
        String latest = st.document().getDocumentElement().getAttribute("LatestAppVersion");
        if (!latest.isEmpty() && compareVersions(latest, reqs.getAttribute("Version")) > 0)
            throw new Fail(9001, "Version " + latest + " of the app is available. Please update.", "Update Available");
        return "";
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    // ---- forms, images, lists ----

    /** Elements of a section that belong to the user's account. */
    private List<Element> account(Element u, String section) {
        List<Element> l = new ArrayList<>();
        for (Element e : st.all(section)) if (e.getAttribute("AccountID").equals(u.getAttribute("AccountID"))) l.add(e);
        return l;
    }

    /** A form is seen by admins, and by users sharing one of its departments (or when it has none). */
    static boolean seesForm(Element u, Element f) {
        List<Element> deps = kids(kid(f, "Departments"), "Department");
        if (deps.isEmpty() || "true".equals(u.getAttribute("Admin"))) return true;
        Set<String> mine = split(u.getAttribute("Departments"));
        for (Element d : deps) if (mine.contains(d.getAttribute("ID"))) return true;
        return false;
    }

    /** All versions of the forms the user may see. */
    private List<Element> forms(Element u) {
        List<Element> l = new ArrayList<>();
        for (Element f : account(u, "Forms")) if (seesForm(u, f)) l.add(f);
        return l;
    }

    /** The newest version of each form, retired ones left out. */
    private Map<String, Element> current(Element u) {
        Map<String, Element> byParent = new LinkedHashMap<>();
        for (Element f : forms(u)) {
            String p = parentOf(f);
            Element c = byParent.get(p);
            if (c == null || num(f.getAttribute("Version")) > num(c.getAttribute("Version"))) byParent.put(p, f);
        }
        Map<String, Element> byId = new LinkedHashMap<>();
        for (Element f : byParent.values()) if (!"retired".equals(f.getAttribute("Status"))) byId.put(f.getAttribute("ID"), f);
        return byId;
    }

    static String parentOf(Element f) {
        return f.getAttribute("ParentID").isEmpty() ? f.getAttribute("ID") : f.getAttribute("ParentID");
    }

    Element form(String id) { return st.find("Forms", "ID", id); }

    /** The Entry element of a form, or null. */
    Element entry(String formId, String entryId) {
        Element f = form(formId);
        if (f != null) for (Element e : list(f.getElementsByTagName("Entry"))) if (e.getAttribute("ID").equals(entryId)) return e;
        return null;
    }

    /** ID to Version of what the app holds, from the request's elements of that name. */
    private Map<String, String> versions(String name) {
        Map<String, String> have = new LinkedHashMap<>();
        for (Element e : kids(data, name)) have.put(e.getAttribute("ID"), e.getAttribute("Version"));
        return have;
    }

    private String formUpdates() {
        Map<String, String> have = versions("Form");
        Map<String, Element> cur = current(user);
        StringBuilder b = new StringBuilder();
        for (Element f : cur.values()) if (!f.getAttribute("Version").equals(have.get(f.getAttribute("ID")))) b.append(pub(f));
        for (String id : have.keySet()) if (!cur.containsKey(id)) b.append(tag("Form", true, "ID", id, "Version", "-1"));
        return b.toString();
    }

    private String oneForm() {
        String id = need(deep(data, "Form"), "Form").getAttribute("ID");
        for (Element f : forms(user)) if (f.getAttribute("ID").equals(id)) return pub(f);
        throw new Fail("App " + id + " was not found.");
    }

    private String imageList() {
        Map<String, String> have = versions("Image");
        StringBuilder b = new StringBuilder();
        Set<String> ours = new HashSet<>();
        for (Element i : images(user)) {
            String id = i.getAttribute("ID"), v = i.getAttribute("Version");
            ours.add(id);
            if (!have.containsKey(id) || num(have.get(id)) != num(v))
                b.append(tag("Image", true, "ID", id, "Version", v, "ImageType", i.getAttribute("ImageType"), "Guid", i.getAttribute("Guid"), "Action", "request"));
        }
        for (String id : have.keySet()) if (!ours.contains(id)) b.append(tag("Image", true, "ID", id, "Version", have.get(id), "Action", "remove"));
        return b.toString();
    }

    private List<Element> images(Element u) {
        List<Element> l = new ArrayList<>();
        for (Element i : st.all("Images"))
            if (i.getAttribute("AccountID").isEmpty() || i.getAttribute("AccountID").equals(u.getAttribute("AccountID"))) l.add(i);
        return l;
    }

    private String image() {
        String id = need(kid(data, "Image"), "Image").getAttribute("ID");
        for (Element i : images(user)) if (i.getAttribute("ID").equals(id)) return pub(i);
        return tag("Image", true, "ID", id, "Version", "-1");
    }

    private String lists() {
        Map<String, String> have = versions("List");
        StringBuilder b = new StringBuilder("<Lists>");
        Set<String> ours = new HashSet<>();
        for (Element l : account(user, "Lists")) {
            ours.add(l.getAttribute("ID"));
            if (!l.getAttribute("Version").equals(have.get(l.getAttribute("ID"))))
                b.append(tag("List", true, "Name", l.getAttribute("Name"), "ID", l.getAttribute("ID"), "Version", l.getAttribute("Version"),
                    "ColumnCount", String.valueOf(kids(l, "Column").size())));
        }
        for (String id : have.keySet()) if (!ours.contains(id)) b.append(tag("List", true, "Name", "", "ID", id, "Version", "-1"));
        return b.append("</Lists>").toString();
    }

    /** Type 14: "{column name}\n{value}\n..." as plain text (an error stays XML). */
    private String listColumn() {
        user = login(reqs.getAttribute("Username"), reqs.getAttribute("Password"), reqs.getAttribute("Token"));
        Element l = need(kid(data, "List"), "List");
        for (Element mine : account(user, "Lists")) {
            if (!mine.getAttribute("ID").equals(l.getAttribute("ID"))) continue;
            List<Element> cols = kids(mine, "Column");
            int n = (int) num(l.getAttribute("ColumnIndexes"));
            if (n < 0 || n >= cols.size()) throw new Fail("List " + l.getAttribute("ID") + " has no column " + n + ".");
            return cols.get(n).getAttribute("Name") + "\n" + cols.get(n).getTextContent();
        }
        throw new Fail("List " + l.getAttribute("ID") + " was not found.");
    }

    private String definedList() {
        String[] d = DEFINED.get(need(kid(data, "List"), "List").getAttribute("ID"));
        if (d == null) throw new Fail("Unknown defined list.");
        StringBuilder b = new StringBuilder("<" + d[0] + ">");
        for (Element e : account(user, d[0])) {
            b.append('<').append(d[1]);
            for (int i = 2; i < d.length; i++) b.append(' ').append(d[i]).append("=\"").append(esc(e.getAttribute(d[i]))).append('"');
            b.append("/>");
        }
        return b.append("</").append(d[0]).append('>').toString();
    }

    private String usersForForm() {
        Element f = form(req.getAttribute("FormID"));
        if (f == null) throw new Fail("App " + req.getAttribute("FormID") + " was not found.");
        StringBuilder b = new StringBuilder();
        for (Element u : account(user, "Users")) {
            if (!seesForm(u, f)) continue;
            b.append(tag("User", false, "ID", u.getAttribute("ID"), "First", u.getAttribute("First"), "Last", u.getAttribute("Last"), "Email", u.getAttribute("Email")));
            for (String d : split(u.getAttribute("Departments"))) {
                Element dep = st.find("Departments", "ID", d);
                if (dep != null) b.append(tag("Department", true, "ID", d, "Name", dep.getAttribute("Name")));
            }
            b.append("</User>");
        }
        return b.toString();
    }

    private String payment() {
        Element f = form(need(kid(data, "Form"), "Form").getAttribute("ID"));
        for (Element p : st.all("Payments"))
            if (f != null && (p.getAttribute("FormID").equals(f.getAttribute("ID")) || p.getAttribute("FormID").equals(parentOf(f))))
                return pub(p);
        throw new Fail(1, "Payments are not set up for this app.", "Payment");
    }

    // ---- builder publish (100) ----

    private String publish() {
        Map<?, ?> all = (Map<?, ?>) Json.parse(need(deep(data, "Data"), "Data").getTextContent());
        Map<?, ?> fj = (Map<?, ?>) all.get("form");
        String parent = str(fj.get("id"));
        Element prev = parent.isEmpty() ? null : current(user).values().stream()
            .filter(f -> parentOf(f).equals(parent)).findFirst().orElse(null);
        long version = 1;
        for (Element f : account(user, "Forms")) if (parentOf(f).equals(parent)) version = Math.max(version, num(f.getAttribute("Version")) + 1);
        String id = st.nextId();
        Element f = st.add("Forms", "Form", "ID", id, "Name", str(fj.get("name")), "Version", String.valueOf(version),
            "ParentID", parent.isEmpty() ? id : parent, "Status", "active", "AllowEmail", "0", "ShowMenu", "0", "RemRecall", "1",
            "Editable", "1", "MobileBuilderEnabled", "true", "AccountID", user.getAttribute("AccountID"));
        if (prev != null) {
            for (String a : new String[] {"ImageID", "WorkflowId", "AllowEmail", "ShowMenu", "Editable"})
                if (prev.hasAttribute(a)) f.setAttribute(a, prev.getAttribute(a));
            for (String k : new String[] {"Folders", "Departments"})
                if (kid(prev, k) != null) f.appendChild(kid(prev, k).cloneNode(true));
        }
        if (all.get("pdf_template") != null) f.appendChild(st.create("PdfTemplate")).setTextContent(Json.write(all.get("pdf_template")));
        Map<String, String> sectionIds = new HashMap<>();
        List<?> sections = list(fj.get("sections"));
        for (Object s : sections) sectionIds.put(str(((Map<?, ?>) s).get("description")), st.nextId());
        // Entries point at others by guid (calculation operands, summary sources, list parents)
        Map<String, String> entryIds = new HashMap<>();
        for (Object s : sections) for (Object sh : list(((Map<?, ?>) s).get("sheets")))
            for (Object e : list(((Map<?, ?>) sh).get("entries"))) entryIds.put(str(((Map<?, ?>) e).get("guid")), st.nextId());
        Function<Object, String> ref = o -> o instanceof Map ? entryIds.get(str(((Map<?, ?>) o).get("guid"))) : null;
        for (Object so : sections) {
            Map<?, ?> s = (Map<?, ?>) so;
            Element se = (Element) f.appendChild(st.create("Section", "ID", sectionIds.get(str(s.get("description"))),
                "Name", str(s.get("description")), "Type", str(s.get("section_type_id"))));
            for (Object sho : list(s.get("sheets"))) {
                Map<?, ?> sh = (Map<?, ?>) sho;
                Object multi = sh.get("multi_section");
                String ms = multi instanceof Map ? sectionIds.get(str(((Map<?, ?>) multi).get("description"))) : null;
                Element she = (Element) se.appendChild(st.create("Sheet", "ID", st.nextId(), "Name", str(sh.get("description")),
                    "Type", str(sh.get("sheet_type_id")), "MultiSec", ms == null ? "-1" : ms,
                    "AllowDuplicate", str(sh.get("allow_duplicate")), "Style", str(sh.get("style")).isEmpty() ? "0" : str(sh.get("style"))));
                for (Object eo : list(sh.get("entries"))) {
                    Map<?, ?> e = (Map<?, ?>) eo;
                    Element ee = (Element) she.appendChild(st.create("Entry", "ID", entryIds.get(str(e.get("guid"))), "Label", str(e.get("label")),
                        "Type", str(e.get("entry_type_id")), "Default", str(e.get("default")), "Required", flag(e.get("required")),
                        "Length", str(e.get("length")), "Mask", str(e.get("mask")), "Min", str(e.get("minimum")), "Max", str(e.get("maximum")),
                        "ReadOnly", flag(e.get("read_only")), "Visible", flag(e.get("visible")), "RefDataID", str(e.get("reference_data_id")),
                        "RefDataCol", str(e.get("reference_data_column")), "Style", str(e.get("style")),
                        "GPSAccuracy", str(e.get("gps_accuracy")), "GPSTimeout", str(e.get("gps_timeout")),
                        "BarcodeEnabled", str(e.get("barcode_enabled")), "Guid", str(e.get("guid")),
                        "SourceEntryId", ref.apply(e.get("summary_entry")), "RefEntryID", ref.apply(e.get("dependent_entry"))));
                    for (Object v : list(e.get("entry_values")))
                        ee.appendChild(st.create("Value", "ID", st.nextId(), "Value", str(((Map<?, ?>) v).get("text"))));
                    for (Object o : list(e.get("operations"))) {
                        Map<?, ?> op = (Map<?, ?>) o;
                        ee.appendChild(st.create("Operator", "EntryId", ref.apply(op.get("value_entry")),
                            "OperationId", str(op.get("operation_type_id")), "Value", str(op.get("value"))));
                    }
                }
            }
        }
        return "<Forms>" + pub(f) + "</Forms>";
    }

    private static String flag(Object o) { return "1".equals(str(o)) || "true".equalsIgnoreCase(str(o)) ? "True" : "False"; }

    // ---- submissions ----

    Element submission(String guid) { return st.find("Submissions", "GUID", guid); }

    /** Owners, admins of the account and users a hand-off or task involves see a submission. */
    boolean canSee(Element u, Element s) {
        if (s == null || !s.getAttribute("AccountID").equals(u.getAttribute("AccountID"))) return false;
        String id = u.getAttribute("ID");
        if (s.getAttribute("Owner").equals(id) || "true".equals(u.getAttribute("Admin")) || s.getAttribute("Assignee").equals(id)) return true;
        for (Element h : st.all("Handoffs"))
            if (h.getAttribute("GUID").equals(s.getAttribute("GUID")) && (h.getAttribute("To").equals(id) || h.getAttribute("From").equals(id))) return true;
        return st.find("Tasks", "GUID", s.getAttribute("GUID")) != null;
    }

    private Element visible(String guid) {
        Element s = submission(guid);
        if (!canSee(user, s)) throw new Fail("Submission " + guid + " was not found.");
        return s;
    }

    private void upload(boolean draft) {
        store(need(kid(data, "ResultForm"), "ResultForm"), draft);
    }

    /** Stores an uploaded ResultForm (200/250/260), keeping images of "No Change" values of an edit. */
    private Element store(Element in, boolean draft) {
        String guid = in.getAttribute("GUID");
        if (guid.isEmpty()) throw new Fail("The submission has no GUID.");
        Element s = submission(guid), old = s == null ? null : kid(s, "ResultForm");
        if (s != null && !canSee(user, s)) throw new Fail("Submission " + guid + " belongs to another account.");
        Element rf = st.adopt(in);
        Map<String, Element> before = new HashMap<>();
        for (Element r : kids(old, "Response")) before.put(r.getAttribute("ValueID"), r);
        for (Element r : kids(rf, "Response")) {
            Element o = before.get(r.getAttribute("ValueID"));
            if (o != null && NO_CHANGE.equals(r.getAttribute("Value")))
                for (String a : new String[] {"Value", "ContentGUID", "FileName"}) if (o.hasAttribute(a)) r.setAttribute(a, o.getAttribute(a));
            for (Element x : kids(kid(r, "Extras"), "Extra"))
                if (o != null && NO_CHANGE.equals(x.getAttribute("Value")))
                    for (Element ox : kids(kid(o, "Extras"), "Extra"))
                        if (ox.getAttribute("index").equals(x.getAttribute("index"))) {
                            x.setAttribute("ContentGUID", ox.getAttribute("ContentGUID"));
                            x.setAttribute("FileName", ox.getAttribute("FileName"));
                        }
            if (num(r.getAttribute("ValueID")) <= 0) r.setAttribute("ValueID", st.nextId());
        }
        String now = now();
        if (s == null) {
            int n = 1;
            for (Element o : account(user, "Submissions")) n = Math.max(n, (int) num(o.getAttribute("Num")) + 1);
            s = st.add("Submissions", "Submission", "GUID", guid, "AccountID", user.getAttribute("AccountID"),
                "Owner", user.getAttribute("ID"), "Received", now, "Num", String.valueOf(n));
        } else if (old != null) s.removeChild(old);
        s.appendChild(rf);
        s.setAttribute("FormID", rf.getAttribute("FormID"));
        s.setAttribute("UpdatedAt", now);
        s.setAttribute("Draft", String.valueOf(draft));
        if (!rf.getAttribute("WorkflowId").isEmpty()) s.setAttribute("WorkflowId", rf.getAttribute("WorkflowId"));
        // New follow-ups travel as whole nested submissions: stored on their own, linked to this one.
        List<Element[]> followUps = new ArrayList<>();
        for (Element f : kids(kid(rf, "FollowUps"), "ResultForm")) followUps.add(new Element[] {f, null});
        for (Element r : kids(rf, "Response"))
            for (Element f : kids(kid(r, "FollowUps"), "ResultForm")) followUps.add(new Element[] {f, r});
        for (Element[] f : followUps) {
            f[0].getParentNode().removeChild(f[0]);
            Element child = store(f[0], false);
            child.setAttribute("FollowUpOf", guid);
            child.setAttribute("FollowUpValueID", f[1] == null ? "0" : f[1].getAttribute("ValueID"));
        }
        if (!draft) {
            s.setAttribute("Completed", now);
            s.setAttribute("Completer", user.getAttribute("ID"));
            route(s, rf);
        }
        return s;
    }

    /** What a completed submission sets off: dispatch done, new employees, tasks and hand-offs. */
    private void route(Element s, Element rf) {
        String guid = s.getAttribute("GUID"), now = now();
        Element d = st.find("Dispatches", "ID", rf.getAttribute("DispatchItemID"));
        if (d != null && num(rf.getAttribute("DispatchItemID")) > 0) d.setAttribute("State", "done");
        for (Element e : kids(kid(rf, "Extras"), "NewEmployee"))
            st.add("Employees", "Employee", "AccountID", user.getAttribute("AccountID"), "ID", st.nextId(), "First", e.getAttribute("First"),
                "Last", e.getAttribute("Last"), "Email", e.getAttribute("Email"), "UpdatedAt", now);
        for (Element t : st.all("Tasks")) if (t.getAttribute("GUID").equals(guid)) t.getParentNode().removeChild(t);
        Element mine = open(guid);
        for (Element h : st.all("Handoffs"))
            if (h.getAttribute("GUID").equals(guid) && h.getAttribute("Submitted").isEmpty()) h.setAttribute("Submitted", now);
        s.setAttribute("Assignee", "");
        String to = rf.getAttribute("HandoffUserId");
        if (to.equals("UNASSIGN")) {
            st.add("Tasks", "Task", "GUID", guid, "AccountID", s.getAttribute("AccountID"), "FormID", rf.getAttribute("FormID"),
                "From", user.getAttribute("ID"), "Created", now);
            return;
        }
        Element target = !to.isEmpty() ? st.find("Users", "ID", to)
            : !rf.getAttribute("HandoffEmail").isEmpty() ? st.find("Users", "Email", rf.getAttribute("HandoffEmail")) : null;
        boolean rejected = "true".equalsIgnoreCase(rf.getAttribute("HandoffRejected"));
        if (target == null && rejected && mine != null) target = st.find("Users", "ID", mine.getAttribute("From")); // back to the sender
        if (target == null) return;
        s.setAttribute("Assignee", target.getAttribute("ID"));
        st.add("Handoffs", "Handoff", "ID", st.nextId(), "GUID", guid, "WorkflowId", rf.getAttribute("WorkflowId"),
            "From", user.getAttribute("ID"), "To", target.getAttribute("ID"), "Name", rf.getAttribute("Description"),
            "Assigned", now, "Rejected", String.valueOf(rejected),
            "Note", rf.getAttribute("HandoffRejectedNote"));
    }

    /** A stored submission in the DI form the app's submission parser reads; extra holds more DI attributes. */
    String di(Element s, String... extra) {
        Element rf = kid(s, "ResultForm");
        String formId = rf.getAttribute("FormID");
        StringBuilder b = new StringBuilder("<DIs><DI");
        Map<String, String> a = new LinkedHashMap<>();
        a.put("GUID", s.getAttribute("GUID"));
        a.put("FormID", formId);
        for (String k : new String[] {"DispatchItemID", "Description", "DepartmentID", "WorkflowId", "ScheduledAt", "FollowUpTypeID",
            "FollowUpCritical", "FollowUpValueLabel", "FollowUpValueResponse", "FollowUpDueDate"}) a.put(k, rf.getAttribute(k));
        a.put("FollowUpTypeLabel", rf.getAttribute("FollowUpTypeDesc"));
        for (int i = 0; i + 1 < extra.length; i += 2) a.put(extra[i], extra[i + 1]);
        for (Map.Entry<String, String> e : a.entrySet())
            if (!e.getValue().isEmpty()) b.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
        b.append('>');
        Map<String, String> valueIds = new HashMap<>();
        for (Element r : kids(rf, "Response")) valueIds.put(r.getAttribute("DataID"), r.getAttribute("ValueID"));
        for (Element r : kids(rf, "Response")) {
            String value = r.getAttribute("Value");
            Element en = entry(formId, r.getAttribute("EntryID"));
            if (en != null && en.getAttribute("Type").equals("98")) {
                byte[] img = st.content(r.getAttribute("ContentGUID"));
                value = img == null ? "" : Base64.getEncoder().encodeToString(img);
            }
            String parent = valueIds.getOrDefault(r.getAttribute("KeyDataID"), "0");
            b.append(tag("DIEntry", false, "id", r.getAttribute("EntryID"), "value", value, "valueid", r.getAttribute("ValueID"),
                "parentid", parent.isEmpty() ? "0" : parent, "displayed", r.getAttribute("Displayed")));
            for (Element x : kids(kid(r, "Extras"), "Extra")) b.append(pub(x));
            b.append("</DIEntry>");
        }
        for (Element f : st.all("Submissions")) {
            if (!f.getAttribute("FollowUpOf").equals(s.getAttribute("GUID"))) continue;
            Element frf = kid(f, "ResultForm"), owner = st.find("Users", "ID", f.getAttribute("Owner"));
            b.append(tag("FollowUp", true, "GUID", f.getAttribute("GUID"), "FormID", f.getAttribute("FormID"),
                "FollowUpTypeID", frf.getAttribute("FollowUpTypeID"), "FollowUpTypeLabel", frf.getAttribute("FollowUpTypeDesc"),
                "FollowUpCritical", frf.getAttribute("FollowUpCritical"), "FollowUpDueDate", frf.getAttribute("FollowUpDueDate"),
                "AssignedUserEmail", owner == null ? "" : owner.getAttribute("Email"), "AssignedUserName", name(owner),
                "LocationID", num(frf.getAttribute("LocationID")) > 0 ? frf.getAttribute("LocationID") : null,
                "ServerValueID", f.getAttribute("FollowUpValueID")));
        }
        Element props = kid(rf, "SubmissionCloudSaveProperties");
        if (props != null)
            b.append("<SubmissionCloudSaveProperties><![CDATA[").append(props.getTextContent().replace("]]>", "]]]]><![CDATA[>"))
                .append("]]></SubmissionCloudSaveProperties>");
        return b.append("</DI></DIs>").toString();
    }

    // ---- history (53) ----

    private String history() {
        Set<String> parents = new HashSet<>();
        for (String id : split(req.getAttribute("FormID"))) {
            Element f = form(id);
            parents.add(f == null ? id : parentOf(f));
        }
        LocalDate from = date(req.getAttribute("FromDate")), to = date(req.getAttribute("ToDate"));
        String search = req.getAttribute("SearchText").trim().toLowerCase(Locale.ROOT);
        List<Element> hits = new ArrayList<>();
        Map<Element, String[]> matches = new HashMap<>();
        for (Element s : st.all("Submissions")) {
            if ("true".equals(s.getAttribute("Draft")) || !canSee(user, s)) continue;
            Element f = form(s.getAttribute("FormID"));
            if (!parents.isEmpty() && !parents.contains(f == null ? s.getAttribute("FormID") : parentOf(f))) continue;
            LocalDate day = Instant.ofEpochMilli(num(s.getAttribute("Completed"))).atZone(ZoneOffset.UTC).toLocalDate();
            if ((from != null && day.isBefore(from)) || (to != null && day.isAfter(to))) continue;
            if (!search.isEmpty()) {
                String[] m = search(s, search);
                if (m == null) continue;
                matches.put(s, m);
            }
            hits.add(s);
        }
        hits.sort((x, y) -> Long.compare(num(y.getAttribute("Completed")), num(x.getAttribute("Completed"))));
        return subs(hits, matches, false);
    }

    /** null when nothing matches, else {field label, value} ({"", ""} for a name match). */
    private String[] search(Element s, String text) {
        Element rf = kid(s, "ResultForm");
        if (rf.getAttribute("Description").toLowerCase(Locale.ROOT).contains(text)) return new String[] {"", ""};
        for (Element r : kids(rf, "Response"))
            if (r.getAttribute("Value").toLowerCase(Locale.ROOT).contains(text)) {
                Element e = entry(s.getAttribute("FormID"), r.getAttribute("EntryID"));
                return new String[] {e == null ? r.getAttribute("EntryID") : e.getAttribute("Label"), r.getAttribute("Value")};
            }
        return null;
    }

    /** One page of Sub elements (53, 63) inside Subs/@TotalPages. */
    private String subs(List<Element> all, Map<Element, String[]> matches, boolean withHandoffs) {
        StringBuilder b = new StringBuilder(tag("Subs", false, "TotalPages", String.valueOf((all.size() + PAGE - 1) / PAGE)));
        for (Element s : page(all)) {
            Element rf = kid(s, "ResultForm"), f = form(s.getAttribute("FormID"));
            // a workflow still assigned to someone is not completed yet
            boolean open = withHandoffs && !s.getAttribute("Assignee").isEmpty();
            Element owner = st.find("Users", "ID", s.getAttribute("Owner")), done = open ? null : st.find("Users", "ID", s.getAttribute("Completer"));
            int editable = f == null ? 0 : (int) (f.hasAttribute("Editable") ? num(f.getAttribute("Editable")) : 1);
            String[] m = matches.getOrDefault(s, new String[] {"", ""});
            long completed = num(rf.getAttribute("DateTime")) > 0 ? num(rf.getAttribute("DateTime")) : num(s.getAttribute("Completed")) / 1000;
            List<Element> hs = handoffs(s.getAttribute("GUID"));
            b.append(tag("Sub", !withHandoffs, "GUID", s.getAttribute("GUID"), "FormID", s.getAttribute("FormID"), "Name", rf.getAttribute("Description"),
                "FormName", f == null ? "" : f.getAttribute("Name"), "Version", f == null ? "" : f.getAttribute("Version"), "Num", s.getAttribute("Num"),
                "Date", DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss").format(Instant.ofEpochMilli(num(s.getAttribute("Completed"))).atZone(ZoneOffset.UTC)),
                "CanEdit", String.valueOf(editable == 1 || editable == 2), "CanView", String.valueOf(editable == 1 || editable == 3),
                "StartedBy", name(owner), "CompletedBy", name(done), "StartedInitial", initials(owner), "CompletedInitials", initials(done),
                "StartedAt", String.valueOf(created(rf, s)), "CompletedDate", String.valueOf(open ? 0 : completed),
                "LastWorkflowUser", hs.isEmpty() ? "" : name(st.find("Users", "ID", hs.get(0).getAttribute("From"))),
                "SearchMatchField", m[0], "SearchMatchValue", m[1]));
            if (!withHandoffs) continue;
            for (Element h : hs) {
                Element t = st.find("Users", "ID", h.getAttribute("To")), fr = st.find("Users", "ID", h.getAttribute("From"));
                b.append(tag("Handoff", true, "id", h.getAttribute("ID"), "AssignedDate", String.valueOf(num(h.getAttribute("Assigned")) / 1000),
                    "SubmittedDate", String.valueOf(num(h.getAttribute("Submitted")) / 1000), "AssignedTo", name(t), "AssignedToInitials", initials(t),
                    "AssignedFrom", name(fr), "AssignedFromInitials", initials(fr), "Name", h.getAttribute("Name"), "Rejected", h.getAttribute("Rejected")));
            }
            b.append("</Sub>");
        }
        return b.append("</Subs>").toString();
    }

    /** The elements of the page Request/@Page asks for (from 1), PAGE a page. */
    private List<Element> page(List<Element> all) {
        int page = (int) Math.max(1, num(req.getAttribute("Page")));
        return all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE));
    }

    private static long created(Element rf, Element s) {
        try {
            return ZonedDateTime.parse(rf.getAttribute("DateTimeCreated"), DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
        } catch (RuntimeException e) {
            return num(s.getAttribute("Received")) / 1000;
        }
    }

    private static LocalDate date(String s) {
        try {
            return s.isEmpty() ? null : LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- cloud drafts (71, 72, 261) ----

    private Element draft(String guid) {
        Element s = submission(guid);
        if (s == null || !"true".equals(s.getAttribute("Draft")) || !s.getAttribute("Owner").equals(user.getAttribute("ID")))
            throw new Fail("The saved draft " + guid + " was not found.");
        return s;
    }

    private String draftActions() {
        Map<String, Long> have = new HashMap<>();
        for (Element x : list(data.getElementsByTagName("Sub"))) have.put(x.getAttribute("GUID"), num(x.getAttribute("UpdatedAt")));
        StringBuilder b = new StringBuilder("<Subs>");
        for (Element s : st.all("Submissions"))
            if ("true".equals(s.getAttribute("Draft")) && s.getAttribute("Owner").equals(user.getAttribute("ID"))
                && (!have.containsKey(s.getAttribute("GUID")) || have.get(s.getAttribute("GUID")) < num(s.getAttribute("UpdatedAt"))))
                b.append(tag("Sub", true, "GUID", s.getAttribute("GUID"), "Action", "Request"));
        for (String g : have.keySet()) {
            Element s = submission(g);
            if (s == null || !"true".equals(s.getAttribute("Draft")) || !s.getAttribute("Owner").equals(user.getAttribute("ID")))
                b.append(tag("Sub", true, "GUID", g, "Action", "Remove"));
        }
        return b.append("</Subs>").toString();
    }

    /** A cloud draft with its UpdatedAt, which the app keeps as the time it was saved to the cloud. */
    private String downloadDraft() {
        Element s = draft(need(deep(data, "Sub"), "Sub").getAttribute("GUID"));
        return di(s, "UpdatedAt", s.getAttribute("UpdatedAt"));
    }

    private void deleteDraft() {
        Element s = draft(need(deep(data, "Sub"), "Sub").getAttribute("GUID"));
        s.getParentNode().removeChild(s);
    }

    // ---- dispatches (15, 202) ----

    private String dispatches() {
        Set<String> listed = new HashSet<>();
        for (Element d : kids(data, "DI")) listed.add(d.getAttribute("ID"));
        StringBuilder b = new StringBuilder("<DIs>");
        for (Element d : st.all("Dispatches")) {
            if (!d.getAttribute("User").equals(user.getAttribute("ID"))) continue;
            String id = d.getAttribute("ID"), state = d.getAttribute("State");
            if (state.equals("revoked") && listed.contains(id)) b.append(tag("DI", true, "ID", id, "FormID", "-1"));
            else if ((state.isEmpty() || state.equals("new")) && !listed.contains(id)) {
                b.append(tag("DI", false, "ID", id, "FormID", d.getAttribute("FormID"), "Description", d.getAttribute("Description"),
                    "ScheduledAt", d.getAttribute("ScheduledAt"), "DepartmentID", d.getAttribute("DepartmentID")));
                for (Element e : kids(d, "DIEntry")) b.append(pub(e));
                b.append("</DI>");
            }
        }
        return b.append("</DIs>").toString();
    }

    private String acknowledge() {
        int n = 0;
        for (Element di : kids(data, "DI")) {
            Element d = st.find("Dispatches", "ID", di.getAttribute("ID"));
            if (d != null && d.getAttribute("User").equals(user.getAttribute("ID")) && !d.getAttribute("State").equals("acked")
                && !d.getAttribute("State").equals("done") && !d.getAttribute("State").equals("revoked")) {
                d.setAttribute("State", "acked");
                n++;
            }
        }
        return "<DIs updated=\"" + n + "\"/>";
    }

    // ---- available tasks (81, 82, 83, 85) ----

    private List<Element> tasks() {
        Set<String> parents = new HashSet<>();
        for (Element f : forms(user)) parents.add(parentOf(f));
        List<Element> l = new ArrayList<>();
        for (Element t : account(user, "Tasks")) {
            Element f = form(t.getAttribute("FormID"));
            if (t.getAttribute("ClaimedBy").isEmpty() && f != null && parents.contains(parentOf(f))) l.add(t);
        }
        return l;
    }

    private String taskList() {
        List<Element> all = tasks();
        StringBuilder b = new StringBuilder(tag("Subs", false, "TotalPages", String.valueOf((all.size() + PAGE - 1) / PAGE)));
        for (Element t : page(all)) {
            Element s = submission(t.getAttribute("GUID")), f = form(t.getAttribute("FormID"));
            b.append(tag("Sub", true, "GUID", t.getAttribute("GUID"), "Name", s == null ? "" : kid(s, "ResultForm").getAttribute("Description"),
                "From", name(st.find("Users", "ID", t.getAttribute("From"))), "FormName", f == null ? "" : f.getAttribute("Name"),
                "FormID", t.getAttribute("FormID"), "Date", String.valueOf(num(t.getAttribute("Created")) / 1000)));
        }
        return b.append("</Subs>").toString();
    }

    private String task(boolean claim) {
        String guid = need(deep(data, "Sub"), "Sub").getAttribute("GUID");
        for (Element t : tasks()) {
            if (!t.getAttribute("GUID").equals(guid)) continue;
            Element s = submission(guid);
            if (s == null) throw new Fail("Task " + guid + " has no submission.");
            if (claim) {
                t.setAttribute("ClaimedBy", user.getAttribute("ID"));
                s.setAttribute("Assignee", user.getAttribute("ID"));
            }
            return di(s, "LastWorkflowUser", name(st.find("Users", "ID", t.getAttribute("From"))));
        }
        throw new Fail(1, "This task is no longer available.", "Available Tasks");
    }

    // ---- workflows (60, 64, 62, 63, 52) ----

    private String workflows() {
        Set<String> mine = new HashSet<>();
        for (Element f : forms(user)) mine.add(f.getAttribute("ID"));
        Set<String> asked = new HashSet<>();
        for (Element w : kids(data, "Workflow")) asked.add(w.getAttribute("ID"));
        StringBuilder b = new StringBuilder();
        Set<String> ours = new HashSet<>();
        for (Element w : account(user, "Workflows")) {
            if (!mine.contains(w.getAttribute("FormID"))) continue;
            ours.add(w.getAttribute("ID"));
            b.append(pub(w));
        }
        for (String id : asked) if (!ours.contains(id)) b.append(tag("Workflow", true, "ID", id, "Version", "-1"));
        return b.toString();
    }

    /** Hand-offs of a submission, newest first. */
    private List<Element> handoffs(String guid) {
        List<Element> l = new ArrayList<>();
        for (Element h : st.all("Handoffs")) if (h.getAttribute("GUID").equals(guid)) l.add(0, h);
        return l;
    }

    /** The user's hand-off of a submission that is not submitted yet, or null. */
    private Element open(String guid) {
        for (Element h : handoffs(guid))
            if (h.getAttribute("To").equals(user.getAttribute("ID")) && h.getAttribute("Submitted").isEmpty()) return h;
        return null;
    }

    private String handoffList() {
        List<Element> held = list(data.getElementsByTagName("Sub"));
        Set<String> listed = new HashSet<>();
        for (Element x : held) listed.add(x.getAttribute("GUID"));
        StringBuilder b = new StringBuilder("<Subs>");
        for (Element h : st.all("Handoffs")) {
            // Open hand-offs the device does not hold yet; the ones it lists it already has.
            if (!h.getAttribute("To").equals(user.getAttribute("ID")) || !h.getAttribute("Submitted").isEmpty() || listed.contains(h.getAttribute("GUID"))) continue;
            b.append(tag("Sub", true, "GUID", h.getAttribute("GUID"), "Name", h.getAttribute("Name"), "HandoffsId", h.getAttribute("ID"),
                "WorkflowId", h.getAttribute("WorkflowId"), "Rejected", h.getAttribute("Rejected"), "WorkflowRejectionNote", h.getAttribute("Note"),
                "LastWorkflowUser", name(st.find("Users", "ID", h.getAttribute("From")))));
        }
        for (Element x : held) {
            String g = x.getAttribute("GUID");
            Element t = st.find("Tasks", "GUID", g);
            if (open(g) == null && (t == null || !t.getAttribute("ClaimedBy").equals(user.getAttribute("ID"))))
                b.append(tag("Sub", true, "GUID", g, "HandoffsId", "-1", "WorkflowId", x.getAttribute("WorkflowId")));
        }
        return b.append("</Subs>").toString();
    }

    private String handoff() {
        String guid = need(deep(data, "Sub"), "Sub").getAttribute("GUID");
        Element h = open(guid), s = submission(guid);
        if (h == null || s == null) throw new Fail("Hand-off " + guid + " was not found.");
        String from = name(st.find("Users", "ID", h.getAttribute("From")));
        boolean rejected = "true".equals(h.getAttribute("Rejected"));
        return di(s, "HandoffsId", h.getAttribute("ID"), "WorkflowId", h.getAttribute("WorkflowId"), "Rejected", String.valueOf(rejected),
            "WorkflowRejector", rejected ? from : "", "WorkflowRejectionNote", h.getAttribute("Note"), "LastWorkflowUser", from);
    }

    private String workflowHistory() {
        String filter = req.getAttribute("Filter");
        List<Element> hits = new ArrayList<>();
        for (Element s : st.all("Submissions")) {
            if (s.getAttribute("WorkflowId").isEmpty() || "true".equals(s.getAttribute("Draft")) || !canSee(user, s)) continue;
            String assignee = s.getAttribute("Assignee");
            boolean mine = assignee.equals(user.getAttribute("ID"));
            if ((filter.equals("AssignedToMe") && !mine) || (filter.equals("AssignedToSomeoneElse") && (mine || assignee.isEmpty()))
                || (filter.equals("Completed") && !assignee.isEmpty())) continue;
            hits.add(s);
        }
        hits.sort((x, y) -> Long.compare(num(y.getAttribute("UpdatedAt")), num(x.getAttribute("UpdatedAt"))));
        return subs(hits, new HashMap<>(), true);
    }

    private String workflowImages() {
        StringBuilder b = new StringBuilder();
        for (Element img : list(data.getElementsByTagName("IMG"))) {
            String id = img.getAttribute("id");
            Element r = null;
            for (Element s : st.all("Submissions"))
                if (canSee(user, s)) for (Element x : kids(kid(s, "ResultForm"), "Response")) if (x.getAttribute("ValueID").equals(id)) r = x;
            if (r == null) throw new Fail("Image " + id + " was not found.");
            List<String> guids = new ArrayList<>();
            if (img.getAttribute("indexes").trim().isEmpty()) guids.add(r.getAttribute("ContentGUID"));
            else for (String i : img.getAttribute("indexes").split(","))
                for (Element x : kids(kid(r, "Extras"), "Extra")) if (x.getAttribute("index").equals(i.trim())) guids.add(x.getAttribute("ContentGUID"));
            for (String g : guids) {
                byte[] bytes = st.content(g);
                if (bytes == null) throw new Fail("Image " + id + " has not been uploaded.");
                b.append(tag("IMG", false, "ID", id, "EntryID", r.getAttribute("EntryID"))).append(Base64.getEncoder().encodeToString(bytes)).append("</IMG>");
            }
        }
        return b.toString();
    }

    // ---- logs, feedback ----

    private String logs() {
        Element m = kid(data, "MailLogs"), f = kid(data, "File");
        if (m != null) st.add("Logs", "Log", "User", user.getAttribute("ID"), "At", now(), "AutoLog", req.getAttribute("AutoLog"),
            "UserInput", m.getAttribute("UserInput")).setTextContent(m.getAttribute("Logs"));
        if (f != null) st.add("Logs", "File", "User", user.getAttribute("ID"), "At", now(), "Name", f.getAttribute("Name"))
            .setTextContent(f.getTextContent().replaceAll("\\s", ""));
        return "";
    }

    private String feedback() {
        Element f = need(kid(data, "Feedback"), "Feedback");
        st.add("Feedback", "Feedback", "User", user.getAttribute("ID"), "At", now(), "Email", f.getAttribute("Email"), "Text", f.getAttribute("Text"));
        return "";
    }

    // ---- PDF lines ----

    /** Title and "Label: value" lines of a stored submission, for the PDF view. */
    List<String> pdfLines(Element s) {
        Element rf = kid(s, "ResultForm"), f = form(s.getAttribute("FormID"));
        List<String> l = new ArrayList<>();
        l.add((f == null ? "App " + s.getAttribute("FormID") : f.getAttribute("Name")) + " #" + s.getAttribute("Num"));
        l.add("Name: " + rf.getAttribute("Description"));
        l.add("Submitted by " + name(st.find("Users", "ID", s.getAttribute("Completer"))) + " on "
            + Instant.ofEpochMilli(num(s.getAttribute("Completed"))).toString());
        l.add("");
        for (Element r : kids(rf, "Response")) {
            if ("false".equals(r.getAttribute("Displayed"))) continue;
            Element e = entry(s.getAttribute("FormID"), r.getAttribute("EntryID"));
            String type = e == null ? "" : e.getAttribute("Type");
            String v = type.equals("10") || type.equals("99") || type.equals("98")
                ? (st.content(r.getAttribute("ContentGUID")) != null || !kids(kid(r, "Extras"), "Extra").isEmpty() ? "[image]" : "")
                : r.getAttribute("Value");
            for (String part : ((e == null ? "Entry " + r.getAttribute("EntryID") : e.getAttribute("Label")) + ": " + v).split("\r?\n"))
                l.add(part);
        }
        return l;
    }

    // ---- small helpers ----

    static <T> T need(T e, String name) {
        if (e == null) throw new Fail("The request has no " + name + " element.");
        return e;
    }

    static String now() { return String.valueOf(System.currentTimeMillis()); }

    static long num(String s) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    static Set<String> split(String s) {
        Set<String> set = new HashSet<>();
        for (String p : s.split(",")) if (!p.trim().isEmpty()) set.add(p.trim());
        return set;
    }

    static String name(Element u) { return u == null ? "" : (u.getAttribute("First") + " " + u.getAttribute("Last")).trim(); }

    static String initials(Element u) {
        if (u == null) return "";
        String f = u.getAttribute("First"), l = u.getAttribute("Last");
        return (f.isEmpty() ? "" : f.substring(0, 1)) + (l.isEmpty() ? "" : l.substring(0, 1));
    }

    static String str(Object o) { return o == null ? "" : o instanceof Double && (Double) o % 1 == 0 ? String.valueOf(((Double) o).longValue()) : o.toString(); }

    static List<?> list(Object o) { return o instanceof List ? (List<?>) o : new ArrayList<>(); }

    static List<Element> list(NodeList n) {
        List<Element> l = new ArrayList<>();
        for (int i = 0; i < n.getLength(); i++) l.add((Element) n.item(i));
        return l;
    }

    /** An element tag with double-quoted, escaped attributes; null values are left out. */
    static String tag(String name, boolean empty, String... kv) {
        StringBuilder b = new StringBuilder("<").append(name);
        for (int i = 0; i + 1 < kv.length; i += 2)
            if (kv[i + 1] != null) b.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
        return b.append(empty ? "/>" : ">").toString();
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray())
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\n': b.append("&#10;"); break;
                case '\r': b.append("&#13;"); break;
                case '\t': b.append("&#9;"); break;
                default: b.append(c);
            }
        return b.toString();
    }
}
