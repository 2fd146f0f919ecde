// Stand-in for the hospital backend: a small JDK HTTP server on loopback that serves the paths the app calls.
package backendstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * The hospital backend for runs and tests. Start it with {@link #start()} (returns the base address
 * {@code http://127.0.0.1:PORT}), point the app's {@code jieyi.server} setting at that address, and
 * stop it with {@link #stop()}. {@code main} runs it alone and prints the address.
 * <p>
 * Requests keep the path prefixes of the addresses the app names ({@code /base-platform/...},
 * {@code /base-platform-test/...}, {@code /media/daycare/...}, {@code /ywy-cloudOffice/...}, ...); the
 * server routes by the endpoint part (the longest known tail of the path).
 * <p>
 * Envelopes: success {@code {"code":200,"msg":"成功","result":...}} (an object result also has its
 * fields at the top level, since the app parses the whole body into its model); failure HTTP 400
 * {@code {"code":-1,"msg":...}}; missing or expired session {@code {"code":-500,"msg":...}} (see
 * {@link #expired}). The
 * bodies of person/login, person/update, person/info, person/query and hospitalRegister/queryRecord
 * are DESede/ECB/PKCS5 encrypted and Base64 encoded; person/info, person/query and
 * hospitalRegister/queryRecord answer a bare array. The older platform's service calls
 * ({@code *.jsonRequest}, service and method in the X-Service-Id / X-Service-Method headers, the
 * arguments as a JSON array) answer {@code {"code":200,"msg":..,"body":..}}, its dictionaries
 * ({@code ....dic}) {@code {"items":[..]}}, and the nursing module's merchant/config
 * {@code {"code":200,"msg":..,"data":<H5 address>}}.
 */
public class BackendStub {

    static final Logger LOG = Logger.getLogger("backendstub");

    /** The key the app's cipher uses (Base64 of the 24-byte DESede key). */
    static final String DES_KEY_BASE64 = "YWJjZGVmZ2hpamtsbW5vcHFyc3R1dnd4";
    /** The secret the app appends to body + timestamp for the SHA256-Sign header. */
    static final String SIGN_SECRET = System.getProperty("backendstub.signSecret", "YOUR_SIGN_SECRET");

    private static HttpServer server;
    private static BackendData data;
    private static String baseUrl;
    private static HttpServer tls;
    private static String tlsUrl;
    private static String tlsKeyStore;

    /** Starts the server on a free loopback port (or -Dbackendstub.port) and returns its base address. */
    public static synchronized String start() throws IOException {
        return start(Integer.getInteger("backendstub.port", 0));
    }

    public static synchronized String start(int port) throws IOException {
        if (server != null) {
            return baseUrl;
        }
        data = new BackendData();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", BackendStub::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backendstub");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
        LOG.info("backend stand-in listening on " + baseUrl);
        return baseUrl;
    }

    /**
     * Serves the same paths over TLS on a second loopback port, for a client that downloads over https
     * only (the app's update download); returns its base address. The certificate, self-signed for
     * 127.0.0.1 and made with the JDK's keytool, is in the PKCS12 store tlsKeyStore() (password
     * "backendstub"), which such a client must trust.
     */
    public static synchronized String startTls() throws Exception {
        if (tls != null) {
            return tlsUrl;
        }
        java.io.File ks = java.io.File.createTempFile("backendstub", ".p12");
        ks.delete();
        ks.deleteOnExit();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "backendstub",
                "-keyalg", "RSA", "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "backendstub",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2").redirectErrorStream(true).start();
        readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        java.security.KeyStore k = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = new java.io.FileInputStream(ks)) {
            k.load(in, "backendstub".toCharArray());
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, "backendstub".toCharArray());
        javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        com.sun.net.httpserver.HttpsServer s = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ctx));
        s.createContext("/", BackendStub::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backendstub-tls");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        tls = s;
        tlsKeyStore = ks.getPath();
        tlsUrl = "https://127.0.0.1:" + s.getAddress().getPort();
        return tlsUrl;
    }

    public static synchronized String tlsKeyStore() {
        return tlsKeyStore;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            data = null;
            baseUrl = null;
        }
        if (tls != null) {
            tls.stop(0);
            tls = null;
            tlsUrl = null;
        }
    }

    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /** The server's state, for tests (e.g. {@code data().lastValidCode(phone)}). */
    public static synchronized BackendData data() {
        return data;
    }

    /** The last SMS/voice code sent to this phone number, or null. */
    public static String lastValidCode(String dest) {
        BackendData d = data();
        return d == null ? null : d.lastValidCode(dest);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backendstub.port", 0);
        String url = start(port);
        System.out.println(url);
        System.out.flush();
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ request handling

    /** One request as the handlers see it. */
    static class Req {
        String method;
        String path;          // full path, with prefix
        String endpoint;      // routed endpoint, e.g. "person/login"
        Map<String, String> query = new java.util.LinkedHashMap<>();
        String body = "";
        Object json;          // parsed body: JSONObject, JSONArray or null
        String token;         // bearer token, or null
        String timeStamp;
        String base;          // http://host:port as the client addressed the server
        String serviceId;     // X-Service-Id of the older platform's service calls, or null
        String serviceMethod; // X-Service-Method, or null

        JSONObject obj() {
            return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
        }

        String str(String key) {
            JSONObject o = obj();
            Object v = o.get(key);
            if (v == null) {
                v = query.get(key);
            }
            return v == null ? null : String.valueOf(v);
        }
    }

    /** One answer: HTTP status and body text. */
    static class Resp {
        final int status;
        final String body;
        final String contentType;
        final byte[] bytes;

        Resp(int status, String body, String contentType) {
            this(status, body, contentType, null);
        }

        Resp(int status, String body, String contentType, byte[] bytes) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A bare JSON array (the shape requestMapModelWithCls parses). */
    static Resp list(java.util.Collection<?> items) {
        return raw(items instanceof JSONArray ? items : new JSONArray(new ArrayList<Object>(items)));
    }

    /** A plain text body (the app reads it as a string). */
    static Resp text(String text) {
        return new Resp(200, text == null ? "" : text, "text/plain; charset=utf-8");
    }

    static Resp ok(Object result) {
        return new Resp(200, toJson(envelope(result)), "application/json; charset=utf-8");
    }

    static JSONObject envelope(Object result) {
        JSONObject env = new JSONObject(true);
        if (result instanceof JSONObject) {
            // The app parses the whole body into its model, so the object's fields stand at the top
            // level; "result" holds it again for callers that read the envelope.
            JSONObject o = (JSONObject) result;
            env.putAll(o);
            if (!o.containsKey("code")) {
                env.put("code", 200);
            }
            if (!o.containsKey("msg")) {
                env.put("msg", "成功");
            }
            if (!o.containsKey("result")) {
                env.put("result", o);
            }
        } else {
            env.put("code", 200);
            env.put("msg", "成功");
            env.put("result", result);
        }
        return env;
    }

    /** A body the app reads as is (its own shape, no envelope). */
    static Resp raw(Object body) {
        return new Resp(200, body instanceof String ? (String) body : toJson(body), "application/json; charset=utf-8");
    }

    static Resp fail(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", -1);
        o.put("msg", msg);
        o.put("result", null);
        return new Resp(400, toJson(o), "application/json; charset=utf-8");
    }

    /**
     * Missing or expired session: {"code":-500}. Endpoints the app reads as a bare array get it with
     * HTTP 200 (the app fails to parse it and opens the login screen); the others with HTTP 401, so
     * the app reports the message instead of taking the body for data.
     */
    static Resp expired(boolean listEndpoint) {
        JSONObject o = new JSONObject(true);
        o.put("code", -500);
        o.put("msg", "登录已失效，请重新登录");
        return new Resp(listEndpoint ? 200 : 401, toJson(o), "application/json; charset=utf-8");
    }

    static Resp notFound(String path) {
        JSONObject o = new JSONObject(true);
        o.put("code", -1);
        o.put("msg", "接口不存在: " + path);
        return new Resp(404, toJson(o), "application/json; charset=utf-8");
    }

    /** The same answer, its body DES-encrypted and Base64 encoded (failures stay plain). */
    static Resp encrypted(Resp r) {
        if (r.status != 200 || r.body.contains("\"code\":-500")) {
            return r;
        }
        return new Resp(200, desEncrypt(r.body), "text/plain; charset=utf-8");
    }

    static String toJson(Object o) {
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Resp resp;
        Req req = new Req();
        try {
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String kv : rawQuery.split("&")) {
                    int i = kv.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                    String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
                    req.query.put(k, v);
                }
            }
            req.body = readAll(ex.getRequestBody());
            String t = req.body.trim();
            if (t.startsWith("{") || t.startsWith("[")) {
                try {
                    req.json = JSON.parse(t);
                } catch (Exception e) {
                    req.json = null;
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                req.token = auth.substring(7).trim();
            }
            req.timeStamp = ex.getRequestHeaders().getFirst("Time-Stamp");
            req.serviceId = ex.getRequestHeaders().getFirst("X-Service-Id");
            req.serviceMethod = ex.getRequestHeaders().getFirst("X-Service-Method");
            String host = ex.getRequestHeaders().getFirst("Host");
            req.base = host != null ? "http://" + host : baseUrl();
            String sign = ex.getRequestHeaders().getFirst("SHA256-Sign");
            BackendData d = data();
            if (d == null) {
                resp = fail("服务未启动");
            } else if ("POST".equals(req.method) && sign != null && req.timeStamp != null && !signatureMatches(req, sign)) {
                resp = fail("签名校验失败");
            } else {
                resp = d.dispatch(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = new Resp(500, "{\"code\":-1,\"msg\":\"服务器内部错误\"}", "application/json; charset=utf-8");
        }
        LOG.info(req.method + " " + req.path + " " + abbreviate(req.body) + " -> " + resp.status + " " + abbreviate(resp.body));
        byte[] bytes = resp.bytes != null ? resp.bytes : resp.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        ex.sendResponseHeaders(resp.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String abbreviate(String s) {
        if (s == null) {
            return "";
        }
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Endpoint = the longest tail of the path's segments that has a handler. */
    static String route(String path, java.util.Set<String> endpoints) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        List<String> segs = new ArrayList<>();
        for (String s : p.split("/")) {
            if (!s.isEmpty()) {
                segs.add(s);
            }
        }
        for (int i = 0; i < segs.size(); i++) {
            String tail = String.join("/", segs.subList(i, segs.size()));
            if (endpoints.contains(tail)) {
                return tail;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ crypto (the app's own schemes)

    /**
     * SHA256-Sign = hex SHA-256 of body + Time-Stamp + secret. The app digests the text in its
     * platform charset: UTF-8, or on a machine with an ASCII default, '?' for each non-ASCII char.
     */
    static boolean signatureMatches(Req req, String sign) {
        String text = req.body + req.timeStamp + SIGN_SECRET;
        return sign.equalsIgnoreCase(sha256(text))
                || sign.equalsIgnoreCase(sha256(text.getBytes(StandardCharsets.US_ASCII)));
    }

    static String sha256(String s) {
        return sha256(s.getBytes(StandardCharsets.UTF_8));
    }

    static String sha256(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(Base64.getDecoder().decode(DES_KEY_BASE64));
        SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        Cipher c = Cipher.getInstance("desede/ECB/PKCS5Padding");
        c.init(mode, key);
        return c;
    }

    static String desEncrypt(String plain) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a Base64 DES text; returns null when it is not one. */
    static String desDecrypt(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64.trim());
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static JSONArray array(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.add(o);
        }
        return a;
    }
}
