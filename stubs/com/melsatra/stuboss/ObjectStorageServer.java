// Replacement for the object storage (Aliyun OSS) the community upload goes to, which cannot be
// had here. It answers the two calls the app makes through the real oss-android-sdk: HeadObject
// and AppendObject (with position), keeping the objects in memory. It speaks HTTP/1.1 on a raw
// socket because the SDK reads "x-oss-next-append-position" by its lower-case name, and the JDK
// HttpServer would capitalise it.
package com.melsatra.stuboss;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Objects live in memory, keyed by object name. The bucket is not part of the address: the SDK
 * reaches an endpoint given by IP as http://127.0.0.1:PORT//&lt;key&gt; (and a custom domain as
 * http://host:PORT/&lt;key&gt;), so leading slashes are dropped.
 * <ul>
 * <li>HEAD /key: 200 with length and next append position, or 404.</li>
 * <li>POST /key?append&amp;position=N: appends the body when N equals the object's length (0
 * creates it), answering 200 with x-oss-next-append-position; otherwise 409
 * PositionNotEqualToLength.</li>
 * <li>GET /key: the object's bytes.</li>
 * </ul>
 * Run: java -cp target/classes com.melsatra.stuboss.ObjectStorageServer [port] (default 8081).
 * Tests: ObjectStorageServer s = ObjectStorageServer.start(0); s.getEndpoint(); s.stop().
 */
public final class ObjectStorageServer {

    private final ServerSocket mServerSocket;
    private final ExecutorService mExecutor;
    private final Map<String, ByteArrayOutputStream> mObjects = new ConcurrentHashMap<>();
    private volatile boolean mRunning = true;

    private ObjectStorageServer(ServerSocket serverSocket) {
        mServerSocket = serverSocket;
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-oss");
            t.setDaemon(true);
            return t;
        });
        mExecutor.execute(this::acceptLoop);
    }

    /**
     * Starts an empty store on 127.0.0.1:port; port 0 picks a free port.
     */
    public static ObjectStorageServer start(int port) throws IOException {
        ServerSocket serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return new ObjectStorageServer(serverSocket);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ObjectStorageServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("object storage replacement on " + server.getEndpoint());
        // the server's threads are daemons: the main thread keeps the process up until it is killed
        Thread.currentThread().join();
    }

    public void stop() {
        mRunning = false;
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        mExecutor.shutdownNow();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /**
     * The endpoint to give the app (the "oss_endpoint" setting).
     */
    public String getEndpoint() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * The stored bytes of an object, or null.
     */
    public byte[] getObject(String key) {
        ByteArrayOutputStream data = mObjects.get(key);
        if (data == null) {
            return null;
        }
        synchronized (data) {
            return data.toByteArray();
        }
    }

    public List<String> getKeys() {
        return new ArrayList<>(mObjects.keySet());
    }

    private void acceptLoop() {
        while (mRunning) {
            try {
                Socket socket = mServerSocket.accept();
                mExecutor.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Serves the requests of one connection until the client closes it.
     */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (mRunning) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                Map<String, String> headers = new LinkedHashMap<>();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ENGLISH), line.substring(colon + 1).trim());
                    }
                }
                // Request headers other than connection, transfer-encoding and content-length are
                // never read, so no Authorization signature is checked here, unlike OSS, which
                // refuses requests whose signature does not match.
                byte[] body = readBody(in, headers);
                String[] parts = requestLine.split(" ");
                if (parts.length < 2) {
                    return;
                }
                handle(parts[0], parts[1], body, out);
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    return;
                }
            }
        } catch (SocketException e) {
            // client went away
        } catch (IOException e) {
            // broken connection: nothing to answer
        }
    }

    private void handle(String method, String target, byte[] body, OutputStream out) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
        // The bucket named in the host or path plays no part in the key, so every bucket shares
        // one set of objects, whereas OSS keeps objects per bucket.
        String key = URLDecoder.decode(path.replaceFirst("^/+", "").replace("+", "%2B"), "UTF-8");
        ByteArrayOutputStream object = mObjects.get(key);
        switch (method) {
            case "HEAD":
                if (object == null) {
                    respond(out, 404, "Not Found", headersOf(), null, false);
                } else {
                    respond(out, 200, "OK", objectHeaders(object), null, true);
                }
                return;
            case "GET":
                if (object == null) {
                    respond(out, 404, "Not Found", headersOf(), error("NoSuchKey", "The specified key does not exist.", key), false);
                } else {
                    // A Range header is ignored and the whole object is sent with 200, whereas OSS
                    // answers a valid range request with 206 and only the asked bytes.
                    respond(out, 200, "OK", objectHeaders(object), getObject(key), false);
                }
                return;
            case "POST":
                // OSS also takes form uploads by POST; here any POST without the append parameter
                // gets 400.
                if (!query.containsKey("append")) {
                    respond(out, 400, "Bad Request", headersOf(), error("InvalidArgument", "Only append is supported.", key), false);
                    return;
                }
                long position = parseLong(query.get("position"));
                synchronized (mObjects) {
                    object = mObjects.get(key);
                    long length = object == null ? 0 : object.size();
                    if (position != length) {
                        respond(out, 409, "Conflict", headersOf("x-oss-next-append-position", String.valueOf(length)),
                                error("PositionNotEqualToLength", "Position is not equal to file length", key), false);
                        return;
                    }
                    if (object == null) {
                        object = new ByteArrayOutputStream();
                        mObjects.put(key, object);
                    }
                    synchronized (object) {
                        object.write(body);
                    }
                }
                respond(out, 200, "OK", objectHeaders(object), null, false);
                return;
            default:
                // PUT, DELETE and the other object calls that OSS supports all get 405 here.
                respond(out, 405, "Method Not Allowed", headersOf(), error("MethodNotAllowed", "Not supported: " + method, key), false);
        }
    }

    private Map<String, String> objectHeaders(ByteArrayOutputStream object) {
        byte[] data;
        synchronized (object) {
            data = object.toByteArray();
        }
        // The content type is always application/octet-stream and no last-modified header is sent,
        // whereas OSS answers with the content type given at upload and the object's last-modified
        // time.
        return headersOf("x-oss-next-append-position", String.valueOf(data.length),
                "x-oss-object-type", "Appendable",
                "etag", "\"" + md5(data) + "\"",
                "content-type", "application/octet-stream");
    }

    private static Map<String, String> headersOf(String... pairs) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()));
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            headers.put(pairs[i], pairs[i + 1]);
        }
        return headers;
    }

    /**
     * Writes one response with lower-case header names. For HEAD, Content-Length tells the
     * object's size but no body follows.
     */
    private static void respond(OutputStream out, int code, String reason, Map<String, String> headers, byte[] body, boolean headOfObject) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        long length = body == null ? 0 : body.length;
        if (headOfObject) {
            length = Long.parseLong(headers.get("x-oss-next-append-position"));
        }
        sb.append("content-length: ").append(length).append("\r\n");
        sb.append("date: ").append(java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC))).append("\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    private static byte[] error(String code, String message, String key) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + Long.toHexString(System.nanoTime()) + "</RequestId><HostId>localhost</HostId><Key>"
                + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String sizeLine = readLine(in);
                int size = sizeLine == null ? 0 : Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
                if (size == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                        // trailers are ignored
                    }
                    return body.toByteArray();
                }
                copy(in, body, size);
                readLine(in);
            }
        }
        long length = parseLong(headers.get("content-length"));
        copy(in, body, length);
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, long length) throws IOException {
        byte[] buffer = new byte[8192];
        long left = length;
        while (left > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (n < 0) {
                throw new IOException("body ended early");
            }
            out.write(buffer, 0, n);
            left -= n;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
