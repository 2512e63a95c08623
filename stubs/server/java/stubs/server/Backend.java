// Replacement of the servers the app talks to (school API, app box, IM API, XMPP push, explanation page, weather): HTTP/HTTPS front and start-up.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Settings (system properties): backend.ip (loopback address to bind and to map the host names to, default 127.0.0.1),
 * jdk.net.hosts.file (the hosts file this writes, read by the JVM), javax.net.ssl.trustStore (this writes the key pair
 * there if missing; password "changeit"), backend.dir (uploads; default java.io.tmpdir/backend-IP).
 */
public class Backend {
    public static final String[] HOSTS = {"api.school.example", "api.example", "p.im-host.example", "t.im-host.example",
            "uc.school.example", "api.thinkpage.cn", "xmpp.example"};
    static String ip;
    static File files;
    static Api api;
    static Xmpp xmpp;

    public static void main(String[] args) {
        start();
        System.out.println("backend: serving " + String.join(", ", HOSTS) + " on " + ip + " (80, 443, 5222)");
    }

    /** Starts the servers once per JVM; a copy loaded by another class loader (Robolectric's) hands over to the system one. */
    public static void start() {
        try {
            ClassLoader sys = ClassLoader.getSystemClassLoader();
            if (Backend.class.getClassLoader() != sys) {
                Class<?> c = null;
                try { c = sys.loadClass(Backend.class.getName()); } catch (ClassNotFoundException ignored) { }
                if (c != null && c != Backend.class) { c.getMethod("start").invoke(null); return; }
            }
            startHere();
        } catch (RuntimeException e) { throw e; } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static synchronized void startHere() throws Exception {
        if (api != null) return;
        ip = System.getProperty("backend.ip", "127.0.0.1");
        File dir = new File(System.getProperty("backend.dir", System.getProperty("java.io.tmpdir") + "/backend-" + ip));
        files = new File(dir, "files");
        files.mkdirs();
        writeHosts(dir);
        SSLContext ssl = ssl(dir);
        Api a = new Api(Backend.class.getResourceAsStream("/stubs/server/seed.json"));
        InetAddress addr = InetAddress.getByName(ip);
        HttpServer http;
        HttpsServer https;
        ServerSocket push;
        try {
            push = new ServerSocket(5222, 64, addr);
            http = HttpServer.create(new InetSocketAddress(addr, 80), 64);
            https = HttpsServer.create(new InetSocketAddress(addr, 443), 64);
        } catch (java.net.BindException e) {
            throw new IllegalStateException("ports 80/443/5222 of " + ip + " are taken (another run?): pick another -Dbackend.ip=127.x.y.z", e);
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", Backend::serve);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        xmpp = new Xmpp(push);
        api = a;
        log("started on " + ip);
    }

    static void log(String s) { System.out.println("[backend] " + s); }

    /** The JVM reads the file named by jdk.net.hosts.file at each look-up, so it may be written now. */
    private static void writeHosts(File dir) throws Exception {
        String path = System.getProperty("jdk.net.hosts.file");
        if (path == null) System.setProperty("jdk.net.hosts.file", path = new File(dir, "hosts").getPath());
        File hn = new File("/proc/sys/kernel/hostname");
        String me = hn.exists() ? new String(Files.readAllBytes(hn.toPath())).trim() : "";
        String text = ip + " " + String.join(" ", HOSTS) + "\n127.0.0.1 localhost " + me + "\n";
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** One self-signed key pair for the https names, made by keytool; the same file serves as the client's trust store. */
    private static SSLContext ssl(File dir) throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            System.setProperty("javax.net.ssl.trustStore", path = new File(dir, "backend.p12").getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        File ks = new File(path);
        if (!ks.exists()) {
            ks.getParentFile().mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "backend",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.example",
                    "-ext", "SAN=dns:api.example,dns:api.thinkpage.cn", "-storetype", "PKCS12", "-keystore", path,
                    "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        // Under Robolectric, Conscrypt is the first provider and the JDK's TLS tables fail to load through it
        // (ECFieldF2m): the server's JDK engine is made and loaded with Conscrypt out of the way.
        java.security.Provider first = java.security.Security.getProviders()[0];
        boolean conscrypt = "Conscrypt".equals(first.getName());
        if (conscrypt) java.security.Security.removeProvider(first.getName());
        try {
            SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
            c.init(kmf.getKeyManagers(), null, null);
            c.createSSLEngine();
            return c;
        } finally {
            if (conscrypt) java.security.Security.insertProviderAt(first, 1);
        }
    }

    /** One request as the handlers see it: host, path, form fields, uploaded parts (part name to stored URL). */
    static class Req {
        String host, path;
        Map<String, String> p = new HashMap<>();
        Map<String, String> files = new HashMap<>();
        JSONObject user;

        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        int i(String k) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return 0; } }
        int i(String k, int d) { return p.containsKey(k) && !s(k).isEmpty() ? i(k) : d; }
        /** A JSON array sent as text; empty when absent. */
        com.alibaba.fastjson.JSONArray list(String k) { return s(k).trim().startsWith("[") ? JSON.parseArray(s(k)) : new com.alibaba.fastjson.JSONArray(); }
    }

    private static void serve(HttpExchange ex) {
        try {
            Req r = new Req();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            r.path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            form(r, ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) multipart(r, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else form(r, new String(body, StandardCharsets.ISO_8859_1));
            if (r.path.startsWith("files/")) {
                File f = new File(files, r.path.substring(6).replace("/", ""));
                if (!f.isFile()) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
                send(ex, 200, f.getName().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
                return;
            }
            Object out = api.handle(r);
            if (out instanceof String) send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(t).getBytes()); } catch (Exception ignored) { }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void form(Req r, String q) throws Exception {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) r.p.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
    }

    /** Text parts become fields; a part with a file name is stored under files/ and its URL recorded under the part name. */
    private static void multipart(Req r, byte[] body, String boundary) throws Exception {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                String fn = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").replaceAll(".*[/\\\\]", "");
                String stored = Long.toString(System.currentTimeMillis(), 36) + Api.seq() + "-" + fn.replaceAll("[^A-Za-z0-9._-]", "_");
                Files.write(new File(files, stored).toPath(), data.getBytes(StandardCharsets.ISO_8859_1));
                r.files.put(name, url(stored));
            } else r.p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    static String url(String stored) { return "http://api.school.example/files/" + stored; }
}
