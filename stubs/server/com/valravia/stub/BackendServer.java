/*
 * Backend stand-in (not part of the app): a small JDK HTTP(S) server that plays the app's fixed
 * hosts (the API hosts of UrlConstainer, the web pages it links to, the image and media files, the
 * statistics report host). HTTPS on port 443 with the key store named by -Dstub.keystore
 * (PKCS12, password changeit), HTTP on port 80, at the address that stubs/hosts gives the host names.
 * The endpoint logic and the in-memory state are in BackendState, seeded from stubs/server/seed.json.
 */
package com.valravia.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String SEED = "stubs/server/seed.json";
    private static final String LOG = "target/stub/backend.log";

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static BackendState state;
    /** true when the ports belong to a server in another process, which is then used */
    private static boolean external;

    /** Starts the server and runs until the process is killed. */
    public static void main(String[] args) throws Exception {
        ensureStarted();
        if (external) {
            throw new IllegalStateException("ports 80/443 are taken");
        }
        Thread.currentThread().join();
    }

    /**
     * Starts the server once; later calls do nothing. When ports 80/443 are already taken (a
     * server started as a separate process), that server is used instead.
     */
    public static synchronized void ensureStarted() {
        if (state != null || external) {
            return;
        }
        BackendState s = new BackendState(loadSeed());
        HttpServer plain = null;
        try {
            // the address the hosts file gives the API host (127.0.0.1 in stubs/hosts)
            InetAddress address = InetAddress.getByName("api.service.example");
            plain = HttpServer.create(new InetSocketAddress(address, 80), 50);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            pool = Executors.newCachedThreadPool();
            for (HttpServer server : new HttpServer[]{plain, secure}) {
                server.createContext("/", BackendServer::serve);
                server.setExecutor(pool);
                server.start();
            }
            http = plain;
            https = secure;
            state = s;
            log("backend stand-in listening on " + address.getHostAddress() + ":80 and :443");
        } catch (BindException e) {
            if (plain != null) {
                plain.stop(0);
            }
            external = true;
            log("ports 80/443 taken: using the backend stand-in already running");
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            pool.shutdownNow();
        }
        http = null;
        https = null;
        state = null;
        external = false;
    }

    /** The running server's state, or null when the server runs in another process. */
    public static BackendState state() {
        return state;
    }

    /** Puts the state back to the seed (accounts, tokens, orders, favourites...). */
    public static synchronized void reset() {
        if (state != null) {
            state.load(loadSeed());
        }
    }

    /**
     * The last code "texted" to a mobile for a purpose: register, forget_password, login_by_sms
     * or password (an auto-generated password). Read from the state, or from the log
     * when the server runs in another process. Null when none was sent.
     */
    public static String lastSmsCode(String mobile, String type) {
        BackendState s = state;
        if (s != null) {
            synchronized (s) {
                return s.sentCodes.get(mobile + "|" + type);
            }
        }
        String code = null;
        try {
            Pattern p = Pattern.compile("SMS " + mobile + " " + Pattern.quote(type) + " (\\S+)");
            for (String line : Files.readAllLines(new File(System.getProperty("stub.log", LOG)).toPath())) {
                Matcher m = p.matcher(line);
                if (m.find()) {
                    code = m.group(1);
                }
            }
        } catch (IOException e) {
            // no log: nothing was sent
        }
        return code;
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
        File file = new File(System.getProperty("stub.log", LOG));
        if (file.getParentFile() != null && file.getParentFile().isDirectory()) {
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(line + "\n");
            } catch (IOException e) {
                // the console line is enough
            }
        }
    }

    private static JSONObject loadSeed() {
        try {
            String path = System.getProperty("stub.seed", SEED);
            byte[] data;
            if (new File(path).isFile()) {
                data = Files.readAllBytes(new File(path).toPath());
            } else {
                InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
                if (in == null) {
                    throw new IOException("seed data not found: " + path);
                }
                data = readAll(in);
            }
            return JSON.parseObject(new String(data, StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore");
        if (path == null) {
            throw new IllegalStateException("-Dstub.keystore is not set");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange ex) {
        try {
            Req r = read(ex);
            Reply reply = state.handle(r);
            log(r.method + " " + r.base + ex.getRequestURI() + " -> " + reply.status
                    + (reply.code != null ? " code " + reply.code : ""));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            if ("HEAD".equals(r.method)) {
                // the length alone, as the player probes a media file
                ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
                ex.sendResponseHeaders(reply.status, -1);
                return;
            }
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        } catch (Throwable t) {
            log("error on " + ex.getRequestURI() + ": " + t);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    /** One request as the endpoints see it: query, form or multipart params, and file parts. */
    static final class Req {
        String method, path, base, token = "", message;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileTypes = new HashMap<>();

        String p(String key) {
            return params.get(key);
        }
    }

    /** An answer: a status, a content type and a body; code is set for the JSON envelope. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        Integer code;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = (ex instanceof HttpsExchange ? "https://" : "http://") + (host == null ? "127.0.0.1" : host);
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        r.params.putAll(r.query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), r);
            }
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (body.length > 0) {
            r.params.put("", new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        // ISO-8859-1 keeps one char per byte, so file bytes survive the split
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            String name = headerAttr(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (headerAttr(head, "filename") != null) {
                Matcher m = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(head);
                r.files.put(name, bytes);
                r.fileTypes.put(name, m.find() ? m.group(1) : "application/octet-stream");
            } else {
                r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerAttr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
