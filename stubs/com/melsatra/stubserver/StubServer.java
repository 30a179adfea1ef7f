// Stand-in for the app's own server (not available): a replacement that answers every endpoint
// the app calls, with in-memory state (accounts, tokens, profiles, follows, posts, tags,
// comments, likes, notices, analytics records, releases). Plain JDK (com.sun.net.httpserver).
package com.melsatra.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacement server. Every answer is HTTP 200 with the envelope
 * {"code":int,"errorMsg":str,"errorData":{},"data":{}}; code 0 is success. Requests may carry
 * their values as query, form or JSON body. X-User-Token names the signed-in user.
 * Run: java -cp target/classes com.melsatra.stubserver.StubServer [port] (default 8080, loopback).
 * Tests: StubServer s = StubServer.start(0); s.getBaseUrl(); s.stop(). Files put in the store
 * (release packages) are served as they are under /files/<name>.
 * Endpoints and data keys: see Store.
 */
public final class StubServer {

    private final HttpServer mHttpServer;
    private final ExecutorService mExecutor;
    private final Store mStore;

    private StubServer(HttpServer httpServer, ExecutorService executor, Store store) {
        mHttpServer = httpServer;
        mExecutor = executor;
        mStore = store;
    }

    /**
     * Starts a server with empty state on 127.0.0.1:port; port 0 picks a free port.
     */
    public static StubServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        Store store = new Store();
        StubServer server = new StubServer(httpServer, executor, store);
        httpServer.createContext("/", server::handle);
        httpServer.setExecutor(executor);
        httpServer.start();
        return server;
    }

    public void stop() {
        mHttpServer.stop(0);
        mExecutor.shutdownNow();
    }

    public int getPort() {
        return mHttpServer.getAddress().getPort();
    }

    /**
     * Root URL of the server, ending with "/", e.g. http://127.0.0.1:41234/
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * The server's state, for setting releases and country and reading captchas.
     */
    public Store getStore() {
        return mStore;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getPath();
        if (rawPath.startsWith("/files/")) {
            byte[] file = mStore.getFile(rawPath.substring("/files/".length()));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (file != null) {
                    out.write(file);
                }
            }
            return;
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        int status = 200;
        try {
            Request request = readRequest(exchange);
            Object data;
            synchronized (mStore) {
                data = mStore.dispatch(request);
            }
            envelope.put("code", 0);
            envelope.put("errorMsg", "");
            envelope.put("errorData", new LinkedHashMap<String, Object>());
            envelope.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
        } catch (ApiException e) {
            status = e.code == 404 ? 404 : 200;
            envelope.put("code", e.code);
            envelope.put("errorMsg", e.getMessage());
            envelope.put("errorData", e.errorData);
            envelope.put("data", null);
        } catch (RuntimeException e) {
            envelope.put("code", 1004);
            envelope.put("errorMsg", "bad request: " + e.getMessage());
            envelope.put("errorData", new LinkedHashMap<String, Object>());
            envelope.put("data", null);
        }
        byte[] body = Json.write(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @SuppressWarnings("unchecked")
    private static Request readRequest(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        request.path = path;
        request.token = exchange.getRequestHeaders().getFirst("X-User-Token");
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort();
        request.remoteIp = exchange.getRemoteAddress().getAddress().getHostAddress();
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] raw = exchange.getRequestBody().readAllBytes();
        if (raw.length > 0) {
            String body = new String(raw, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json") || body.trim().startsWith("{")) {
                Object json = Json.parse(body);
                if (json instanceof Map) {
                    request.json = (Map<String, Object>) json;
                    for (Map.Entry<String, Object> e : request.json.entrySet()) {
                        Object v = e.getValue();
                        if (v instanceof String || v instanceof Number || v instanceof Boolean) {
                            request.params.put(e.getKey(), String.valueOf(v));
                        }
                    }
                }
            } else {
                parseForm(body, request.params);
            }
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("replacement server listening on " + server.getBaseUrl());
    }

    /**
     * One request: path without leading "/", the merged query/form/JSON scalar values, the JSON
     * body when there was one, and the user token.
     */
    static final class Request {
        String method;
        String path;
        String tail;
        String token;
        String host;
        String remoteIp;
        final Map<String, String> params = new LinkedHashMap<>();
        Map<String, Object> json;

        boolean has(String key) {
            String v = params.get(key);
            return v != null && !v.isEmpty();
        }

        String str(String key) {
            return params.get(key);
        }

        String required(String key) {
            String v = params.get(key);
            if (v == null || v.isEmpty()) {
                throw new ApiException(1004, "missing parameter " + key);
            }
            return v;
        }

        int integer(String key, int def) {
            String v = params.get(key);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiException(1004, "parameter " + key + " is not a number");
            }
        }

        long longValue(String key, long def) {
            String v = params.get(key);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiException(1004, "parameter " + key + " is not a number");
            }
        }

        boolean bool(String key, boolean def) {
            String v = params.get(key);
            if (v == null || v.isEmpty()) {
                return def;
            }
            return "true".equalsIgnoreCase(v) || "1".equals(v);
        }
    }

    /**
     * An error answer: code, message and extra data.
     */
    static final class ApiException extends RuntimeException {
        final int code;
        final Map<String, Object> errorData;

        ApiException(int code, String message) {
            this(code, message, new LinkedHashMap<String, Object>());
        }

        ApiException(int code, String message, Map<String, Object> errorData) {
            super(message);
            this.code = code;
            this.errorData = errorData;
        }
    }
}
