// Stand-in for Aliyun OSS and its STS service (picture uploads; the real servers cannot be had
// here): /api/public/getsts hands out temporary credentials, the bucket hosts take the OSS SDK's
// signed PUT of an object, and the image host (GET /img/<key>) serves what was put.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * Buckets are the records of oss_buckets.json, {bucket, endpoint}; a bucket's host is
 * "bucket.endpoint". The SDK speaks HTTPS to that host: the run points https.proxyHost at the
 * tunnel here (the backend's port + 1), which accepts CONNECT to a bucket host or WeChat's sign-in
 * host (WeChatApi) only, ends TLS with the certificate in data/oss/stand-in.p12 (the run's trust
 * store; it names both), and hands the plain HTTP on to the backend, where {@link #serve} (or
 * WeChatApi.serve) takes it by its Host header. A PUT must carry the
 * OSS V1 signature (Authorization "OSS id:base64(HMAC-SHA1(secret, string to sign))") of STS
 * credentials that getsts gave out and that have not expired, with their x-oss-security-token.
 */
final class OssApi {
    static final String KEYSTORE = "oss/stand-in.p12";
    static final char[] KEYSTORE_PASSWORD = "hhcx-oss".toCharArray();
    private static final Duration STS_LIFETIME = Duration.ofHours(1);
    private static final Duration MAX_SKEW = Duration.ofMinutes(15);

    /** A stored object. */
    static final class StoredObject {
        final byte[] data;
        final String contentType;

        StoredObject(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    private final DataStore store;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** AccessKeyId -> {AccessKeySecret, SecurityToken, Expiration}. */
    private final Map<String, String[]> credentials = new HashMap<>();
    private final Map<String, StoredObject> objects = new HashMap<>();
    private ServerSocket tunnel;
    private ExecutorService pipes;
    private SSLContext tls;

    OssApi(DataStore store) {
        this.store = store;
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/public/getsts", this::sts);
    }

    /** [bytes] random bytes in hex (ids, secrets and tokens). */
    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** StsResponse: temporary credentials for uploads, valid for an hour. */
    private JsonElement sts(Backend.Call c) {
        c.requireUser();
        String id = "STS." + random(12), secret = random(20), token = random(48);
        String expiration = Instant.now().plus(STS_LIFETIME).truncatedTo(ChronoUnit.SECONDS).toString();
        synchronized (credentials) {
            credentials.put(id, new String[]{secret, token, expiration});
        }
        JsonObject o = new JsonObject();
        o.addProperty("AccessKeyId", id);
        o.addProperty("AccessKeySecret", secret);
        o.addProperty("SecurityToken", token);
        o.addProperty("Expiration", expiration);
        return o;
    }

    /** The object put under this key, or null. */
    StoredObject object(String key) {
        synchronized (objects) {
            return objects.get(key);
        }
    }

    /** The bucket whose host this is ("bucket.endpoint", port ignored), or null. */
    private String bucketOf(String host) {
        if (host == null) return null;
        String h = host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        for (JsonObject b : store.table("oss_buckets")) {
            if (h.equals(str(b, "bucket") + "." + str(b, "endpoint"))) return str(b, "bucket");
        }
        return null;
    }

    /** Answers the request when it is addressed to a bucket host; false when it is not. */
    boolean serve(HttpExchange ex) throws IOException {
        String bucket = bucketOf(ex.getRequestHeaders().getFirst("Host"));
        if (bucket == null) return false;
        String key = ex.getRequestURI().getPath().replaceFirst("^/", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        // Only PutObject is answered here. Real OSS also serves GET, HEAD, DELETE and its other
        // object operations on a bucket host, and all of those get 405 from this stub.
        if (!"PUT".equals(ex.getRequestMethod()) || key.isEmpty()) {
            error(ex, 405, "MethodNotAllowed", "Only PutObject is supported here", bucket);
        } else {
            String denied = checkSignature(ex, bucket, key);
            if (denied != null) {
                error(ex, 403, denied.substring(0, denied.indexOf(' ')), denied.substring(denied.indexOf(' ') + 1), bucket);
            } else {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                synchronized (objects) {
                    // Objects are stored by key alone, so the same key in two buckets is one
                    // object here, whereas each OSS bucket has its own keys. A Content-MD5 header
                    // is also never checked against the body here, while OSS rejects a mismatch
                    // with InvalidDigest.
                    objects.put(key, new StoredObject(body, type == null ? "application/octet-stream" : type));
                }
                String etag = "\"" + HexFormat.of().withUpperCase().formatHex(digest("MD5", body)) + "\"";
                ex.getResponseHeaders().set("ETag", etag);
                ex.getResponseHeaders().set("x-oss-request-id", random(12));
                ex.sendResponseHeaders(200, -1);
            }
        }
        return true;
    }

    /** Null when the request is signed by valid credentials, else "Code message". */
    private String checkSignature(HttpExchange ex, String bucket, String key) {
        Headers h = ex.getRequestHeaders();
        String auth = h.getFirst("Authorization");
        // Only a V1 "OSS id:signature" Authorization header is accepted here. OSS also takes V4
        // signatures and signatures in the URL query, and this stub refuses both.
        if (auth == null || !auth.startsWith("OSS ") || auth.lastIndexOf(':') < 4) return "AccessDenied Authorization header is missing";
        String id = auth.substring(4, auth.lastIndexOf(':')), signature = auth.substring(auth.lastIndexOf(':') + 1);
        String[] cred;
        synchronized (credentials) {
            cred = credentials.get(id);
        }
        if (cred == null) return "InvalidAccessKeyId The OSS Access Key Id you provided does not exist in our records.";
        if (Instant.parse(cred[2]).isBefore(Instant.now())) return "SecurityTokenExpired The security token you provided has expired.";
        if (!cred[1].equals(h.getFirst("x-oss-security-token"))) return "InvalidSecurityToken The security token you provided is invalid.";
        String date = h.getFirst("Date");
        try {
            Instant at = ZonedDateTime.parse(date == null ? "" : date, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
            if (Duration.between(at, Instant.now()).abs().compareTo(MAX_SKEW) > 0) {
                return "RequestTimeTooSkewed The difference between the request time and the current time is too large.";
            }
        } catch (DateTimeParseException e) {
            return "AccessDenied The Date header is missing or invalid.";
        }
        // VERB \n Content-MD5 \n Content-Type \n Date \n x-oss-* headers (sorted, lower case) /bucket/key
        StringBuilder toSign = new StringBuilder(ex.getRequestMethod()).append('\n')
                .append(orEmpty(h.getFirst("Content-MD5"))).append('\n')
                .append(orEmpty(h.getFirst("Content-Type"))).append('\n')
                .append(date).append('\n');
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        h.forEach((name, values) -> {
            String n = name.toLowerCase(Locale.ROOT);
            if (n.startsWith("x-oss-")) ossHeaders.put(n, values.get(0).trim());
        });
        ossHeaders.forEach((n, v) -> toSign.append(n).append(':').append(v).append('\n'));
        // The signed resource here is always /bucket/key without sub-resources. OSS adds query
        // sub-resources such as acl or uploadId, so requests that carry them fail the signature
        // check in this stub.
        toSign.append('/').append(bucket).append('/').append(key);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(cred[0].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
            if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
                return "SignatureDoesNotMatch The request signature we calculated does not match the signature you provided.";
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An OSS error document. */
    private void error(HttpExchange ex, int status, String code, String message, String bucket) throws IOException {
        String requestId = random(12);
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>" + bucket + "</HostId>\n</Error>\n")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        ex.sendResponseHeaders(status, xml.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(xml);
        }
    }

    // ---------------------------------------------------------------- the HTTPS tunnel

    /** Listens for the proxy's CONNECT on port (0: any free port); the plain requests go to backendPort. */
    synchronized void startTunnel(int port, int backendPort) throws IOException {
        tunnel = new ServerSocket();
        // the last run's tunnel may leave connections of this port in TIME_WAIT
        tunnel.setReuseAddress(true);
        tunnel.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pipes = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "oss-tunnel");
            t.setDaemon(true);
            return t;
        });
        ServerSocket listening = tunnel;
        ExecutorService executor = pipes;
        executor.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    executor.execute(() -> connect(client, backendPort));
                } catch (IOException | RuntimeException e) {
                    return;
                }
            }
        });
    }

    synchronized void stopTunnel() {
        if (tunnel == null) return;
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        pipes.shutdownNow();
        tunnel = null;
    }

    private synchronized SSLContext tls() throws IOException, GeneralSecurityException {
        if (tls == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = java.nio.file.Files.newInputStream(store.dataDir.resolve(KEYSTORE))) {
                ks.load(in, KEYSTORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        }
        return tls;
    }

    /** One proxied connection: CONNECT to a bucket host (or WeChat's), then TLS ended here and the bytes piped to the backend. */
    private void connect(Socket client, int backendPort) {
        try (client) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String[] request = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // the proxy request's headers are not needed
            }
            String host = request.length > 1 && "CONNECT".equals(request[0]) ? request[1] : null;
            if (bucketOf(host) == null && !WeChatApi.isHost(host)) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(client, client.getInetAddress().getHostAddress(), client.getPort(), true);
            secure.setUseClientMode(false);
            try (secure; Socket backend = new Socket(InetAddress.getLoopbackAddress(), backendPort)) {
                pipes.execute(() -> pipe(secure, backend));
                pipe(backend, secure);
            }
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            // the client or the backend went away
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // one side closed
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1 || line.length() > 8192) throw new IOException("incomplete proxy request");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }
}
