/*
 * Stand-in for the app's own sync server, which can't be had. HTTPS on the loopback address with
 * the self-signed certificate in stubs/server/server.p12 (SAN DNS:localhost, IP:127.0.0.1):
 *   POST /sync/sync?email=...       the XML requests of the app (see Sync)
 *   GET  /sync/pdf?username=&password=|token=&submission_guid=   PDF of a stored submission
 *   GET|POST /saml/sso/app?sso_id=  SSO sign-in page; on success redirects to com.evribex://sso?token=...
 * State lives in a Store saved under the data folder. Start: java -cp target/classes
 * server.SyncServer <data folder> <port, 0 = free>; the app is pointed at it with its own
 * WebServicesURL setting (localhost:PORT) and trusts it through javax.net.ssl.trustStore.
 */
package server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.w3c.dom.Element;

public final class SyncServer {
    /** Password of stubs/server/server.p12, which also serves as the clients' trust store. */
    private static final String KEYSTORE_PASSWORD = "stubserver";

    private final Store store;
    private final Sync sync;
    private final HttpsServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Starts on the loopback address; port 0 takes a free port. stubs/server holds seed.xml (read on
     * the first start) and server.p12.
     */
    public static SyncServer start(File dataDir, int port) throws IOException {
        return new SyncServer(dataDir, port, new File("stubs/server"));
    }

    private SyncServer(File dataDir, int port, File home) throws IOException {
        store = new Store(dataDir, new File(home, "seed.xml"));
        sync = new Sync(store);
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl(new File(home, "server.p12"))));
        http.createContext("/sync/sync", this::sync);
        http.createContext("/sync/pdf", this::pdf);
        http.createContext("/saml/sso/app", this::sso);
        http.setExecutor(pool);
        http.start();
    }

    private static SSLContext ssl(File keystore) throws IOException {
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The server's state, for tests to read what the app sent. */
    public Store store() { return store; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        SyncServer s = start(new File(args.length > 0 ? args[0] : "target/server-data"), args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("Sync server listening on https://localhost:" + s.port() + " (WebServicesURL=localhost:" + s.port() + ")");
    }

    // ---- handlers ----

    private void sync(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8), out;
        synchronized (store) {
            out = sync.answer(body);
            store.save();
        }
        send(ex, 200, out.startsWith("<") ? "application/xml; charset=utf-8" : "text/plain; charset=utf-8", out.getBytes(UTF_8), null);
    }

    private void pdf(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] out;
        synchronized (store) {
            try {
                Element u = sync.login(q.getOrDefault("username", ""), q.getOrDefault("password", ""), q.getOrDefault("token", ""));
                Element s = sync.submission(q.getOrDefault("submission_guid", ""));
                if (!sync.canSee(u, s)) throw new Sync.Fail("Submission " + q.get("submission_guid") + " was not found.");
                out = pdf(sync.pdfLines(s));
            } catch (Sync.Fail f) {
                String xml = Sync.reply("UNKNOWN", f.code, f.getMessage(), "PDF", "");
                send(ex, 200, "application/xml; charset=utf-8", xml.getBytes(UTF_8), null);
                return;
            }
        }
        send(ex, 200, "application/pdf", out, null);
    }

    /** The SSO page: a sign-in form; a right password gives a token and the redirect into the app. */
    private void sso(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (ex.getRequestMethod().equals("POST")) q.putAll(query(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        String id = q.getOrDefault("sso_id", ""), note = "";
        if (q.containsKey("password")) {
            synchronized (store) {
                Element u = store.find("Users", "ID", id);
                if (u != null && "true".equals(u.getAttribute("Sso")) && !q.get("password").isEmpty() && q.get("password").equals(u.getAttribute("Password"))) {
                    String token = UUID.randomUUID().toString();
                    u.setAttribute("Token", token);
                    store.save();
                    send(ex, 302, "text/plain", new byte[0], "com.evribex://sso?token=" + URLEncoder.encode(token, UTF_8));
                    return;
                }
            }
            note = "<p>Sign-in failed.</p>";
        }
        String html = "<html><body><h3>Single Sign-On</h3>" + note + "<form method=\"post\" action=\"/saml/sso/app\">"
            + "<input type=\"hidden\" name=\"sso_id\" value=\"" + Sync.esc(id) + "\"/>"
            + "<p>Password <input type=\"password\" name=\"password\"/></p><p><input type=\"submit\" value=\"Sign in\"/></p>"
            + "</form></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8), null);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String location) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (location != null) ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
        return m;
    }

    // ---- PDF ----

    /** A plain PDF: one Helvetica text line per entry, 50 lines a page (A4). */
    static byte[] pdf(List<String> lines) {
        List<String> pages = new ArrayList<>();
        for (int p = 0; p == 0 || p * 50 < lines.size(); p++) {
            StringBuilder c = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td\n");
            for (String l : lines.subList(p * 50, Math.min(lines.size(), p * 50 + 50))) {
                StringBuilder t = new StringBuilder();
                for (char ch : l.toCharArray())
                    t.append(ch == '(' || ch == ')' || ch == '\\' ? "\\" + ch : ch < 32 || ch > 255 ? "?" : String.valueOf(ch));
                c.append('(').append(t).append(") Tj T*\n");
            }
            pages.add(c.append("ET").toString());
        }
        List<String> objs = new ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages.size(); p++) kids.append(4 + 2 * p).append(" 0 R ");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages.size(); p++) {
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            objs.add("<< /Length " + pages.get(p).getBytes(ISO_8859_1).length + " >>\nstream\n" + pages.get(p) + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        out.writeBytes("%PDF-1.4\n".getBytes(ISO_8859_1));
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(out.size());
            out.writeBytes(((i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n").getBytes(ISO_8859_1));
        }
        int xref = out.size();
        StringBuilder t = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) t.append(String.format("%010d 00000 n \n", o));
        t.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(t.toString().getBytes(ISO_8859_1));
        return out.toByteArray();
    }
}
