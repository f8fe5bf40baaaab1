/*
 * Stand-in for the app's own server, which can't be had here. One small HTTP program on loopback
 * for both of the app's protocols: the older one under /al (see AlApi) and TB01 under /tb/1
 * (see Tb01Api). It keeps its state in memory and computes every reply from that state and the
 * request. The app reaches it through the "transbox.server" system property (e.g.
 * http://127.0.0.1:18080). Codes and mails that the real server would send go to its log.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One request as the handlers see it: form fields, uploaded files, headers, raw body. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) { return params.get(name); }
        public String header(String name) { return headers.get(name.toLowerCase()); }
    }

    /** One reply: status code, content type, body and extra headers. */
    public static class Reply {
        public int code = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Reply json(String text) {
            Reply r = new Reply();
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
        public static Reply bytes(byte[] data) {
            Reply r = new Reply();
            r.contentType = "application/octet-stream";
            r.body = data;
            return r;
        }
        public static Reply status(int code) {
            Reply r = new Reply();
            r.code = code;
            r.contentType = "text/plain";
            return r;
        }
    }

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** Where the log goes: codes and mails the real server would send are written here. */
    public static PrintStream log = System.out;

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server on a loopback port (0: any free one) with both protocols' routes. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        registerAll(s);
        s.http.start();
        log.println("[server] listening on " + s.baseUrl());
        return s;
    }

    /** Starts the server and points the app's "transbox.server" setting at it. */
    public static StandInServer startForApp() throws IOException {
        StandInServer s = start(0);
        System.setProperty("transbox.server", s.baseUrl());
        return s;
    }

    private static void registerAll(StandInServer s) {
        // Each protocol adds its routes here: AlApi.register(s); Tb01Api.register(s);
        for (String name : new String[] {"server.AlApi", "server.Tb01Api"}) {
            try {
                Class.forName(name).getMethod("register", StandInServer.class).invoke(null, s);
            } catch (ClassNotFoundException e) {
                // that protocol's side is not in the build
            } catch (LinkageError e) {
                log.println("[server] " + name + " left out: " + e);
            } catch (ReflectiveOperationException e) {
                if (!(e.getCause() instanceof LinkageError)) throw new IllegalStateException(e);
                log.println("[server] " + name + " left out: " + e.getCause());
            }
        }
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = read(ex);
            Route r = routes.get(req.path);
            reply = r == null ? Reply.status(404) : r.handle(req);
        } catch (Exception e) {
            e.printStackTrace(log);
            reply = Reply.status(500);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        }
        ex.close();
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        req.body = readAll(ex.getRequestBody());
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        String type = req.header("content-type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(req, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        return req;
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(Request req, String boundary) {
        byte[] body = req.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) marks.add(i);
        for (int k = 0; k + 1 < marks.size(); k++) {
            int start = marks.get(k) + delim.length + 2;
            int end = marks.get(k + 1) - 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) continue;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = attr(head, "name");
            if (name == null) continue;
            if (attr(head, "filename") != null) req.files.put(name, data);
            else req.params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the server on its own: java server.StandInServer [port]. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }
}
