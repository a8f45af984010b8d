package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, for tests and the start command: a small HTTP server on
 * 127.0.0.1 that routes by the last path segment (the method name), whatever the host and
 * prefix, and answers {status, message, data} the way the app reads it. Its state is kept in
 * memory in {@link Store}. Run alone: java backend.Backend [port] (8008 when not given).
 */
public class Backend {
    public static final String OK = "1001";
    public static final String FAIL = "1002";

    private final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    public final Store store = new Store();
    public final Catalog catalog;
    public final Media media;
    private HttpServer server;

    /** One backend method: the request's parameters in, a reply out. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    public Backend() throws IOException {
        catalog = Catalog.load();
        media = new Media();
        // The offered update: a small file, not a signed package, so the app downloads it and installs nothing.
        java.nio.file.Files.write(media.file(store.downloadName).toPath(), "update".getBytes(StandardCharsets.UTF_8));
        AccountEndpoints.register(this);
        VoiceEndpoints.register(this);
        PayEndpoints.register(this);
        DuoEndpoints.register(this);
        MediaEndpoints.register(this);
        ToolEndpoints.register(this);
        VideoEndpoints.register(this);
        WeChatSignIn.register(this);
    }

    public Endpoint endpoint(String method) {
        return endpoints.get(method);
    }

    public void register(String method, Endpoint endpoint) {
        endpoints.put(method, endpoint);
    }

    /** Starts on the port (0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        // One request a connection: a kept-alive connection that the client reuses can stall.
        exchange.getResponseHeaders().set("Connection", "close");
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            serveMedia(exchange, path.substring("/media/".length()));
            return;
        }
        if (path.endsWith("/chatGptToWrite")) {
            log("chatGptToWrite");
            ChatStream.serve(this, exchange, Request.readAll(exchange.getRequestBody()));
            return;
        }
        String method = path.substring(path.lastIndexOf('/') + 1);
        Reply reply;
        try {
            Request request = Request.read(exchange);
            log(method + " " + request.params.keySet());
            Endpoint endpoint = endpoints.get(method);
            reply = endpoint == null ? Reply.fail("unknown method " + method) : endpoint.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail("server error: " + e.getMessage());
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", reply.status);
        body.addProperty("message", reply.message);
        body.add("data", gson.toJsonTree(reply.data));
        byte[] bytes = gson.toJson(reply.status == null ? reply.data : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A media file: speech previews and music are made on first request, the rest were made before. */
    private void serveMedia(HttpExchange exchange, String name) throws IOException {
        java.io.File file;
        try {
            file = VoiceEndpoints.mediaFile(this, name);
        } catch (Exception e) {
            file = null;
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".wav") ? "audio/wav" : "audio/mpeg");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            java.nio.file.Files.copy(file.toPath(), out);
        }
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /** A reply: status, message and the data the app reads (null for none). */
    public static class Reply {
        public final String status;
        public final String message;
        public final Object data;

        public Reply(String status, String message, Object data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }

        public static Reply ok(Object data) {
            return new Reply(OK, "成功", data);
        }

        public static Reply fail(String message) {
            return new Reply(FAIL, message, null);
        }

        /** A reply in another service's own format: the object alone. */
        public static Reply raw(Object body) {
            return new Reply(null, null, body);
        }
    }

    /** A request's parameters, from the query string and a form or multipart body. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        /** Uploaded files by form field: the file name and the bytes. */
        public final Map<String, Map.Entry<String, byte[]>> files = new HashMap<>();
        /** Where the app reached this server, such as http://127.0.0.1:8008/ */
        public String origin;

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        static Request read(HttpExchange exchange) throws IOException {
            Request request = new Request();
            request.origin = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            request.parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                request.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                request.parseForm(new String(body, StandardCharsets.UTF_8));
            }
            return request;
        }

        /** Each part: a file when it names a filename, else a parameter. */
        void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (file.find()) {
                    // The file name comes as the client wrote it: UTF-8, at times also URL-encoded.
                    String fileName = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    files.put(name.group(1), new java.util.AbstractMap.SimpleEntry<>(
                            URLDecoder.decode(fileName, StandardCharsets.UTF_8), bytes));
                } else {
                    params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8008);
        log("listening on http://127.0.0.1:" + port);
    }
}
