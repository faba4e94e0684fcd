/*
 * Stand-in for the app's backend, which is not to be had here: a small HTTP server on this
 * machine that the app reaches through the JVM's http.proxyHost/http.proxyPort settings, so every
 * request reaches it whatever host the app's URLs name. Records live in memory. Requests are
 * dispatched on reqCode (query string or form field; fields may also come inside a "param" JSON
 * field); /upload stores a multipart file and serves it back under /files/; /version/app/ answers
 * the release the server was started with.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    private final HttpServer server;
    private final int port;
    private volatile JSONObject release;
    private final List<JSONObject> records = new ArrayList<JSONObject>();
    private final List<byte[]> files = new ArrayList<byte[]>();
    private final List<String> requests = new ArrayList<String>();
    private volatile boolean failing;

    /**
     * @param release what /version/app/ answers: versionCode, versionName, url, notes
     */
    public BackendServer(int port, JSONObject release) throws IOException {
        this.port = port;
        this.release = release;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public void setRelease(JSONObject release) {
        this.release = release;
    }

    /** While set, every request is answered with HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** Stores a record as insertDevice does and returns it. */
    public synchronized JSONObject insert(String plate, String comments, String imgUrl) {
        JSONObject record = new JSONObject(true);
        record.put("id", records.size() + 1);
        record.put("plate", plate);
        record.put("comments", comments);
        record.put("imgUrl", imgUrl);
        record.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        records.add(record);
        return record;
    }

    public synchronized List<JSONObject> records() {
        return new ArrayList<JSONObject>(records);
    }

    /** The reqCode of every request received, in order ("upload" and "version" for those paths). */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** Keeps a file and returns the URL that serves it back. */
    public synchronized String store(byte[] content) {
        files.add(content);
        return "http://127.0.0.1:" + port + "/files/" + (files.size() - 1) + ".jpg";
    }

    public synchronized byte[] file(int index) {
        return files.get(index);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            if (failing) {
                reply(exchange, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                int index = Integer.parseInt(path.substring(7, path.lastIndexOf('.')));
                reply(exchange, 200, "image/jpeg", file(index));
            } else if (path.endsWith("/upload")) {
                json(exchange, upload(exchange.getRequestHeaders().getFirst("Content-Type"), body));
            } else if (path.contains("/version/app")) {
                log("version");
                json(exchange, release);
            } else {
                Map<String, String> fields = parseForm(exchange.getRequestURI().getRawQuery());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                }
                if (fields.containsKey("param")) {
                    for (Map.Entry<String, Object> entry : JSON.parseObject(fields.get("param")).entrySet()) {
                        fields.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                json(exchange, dispatch(fields));
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject dispatch(Map<String, String> fields) {
        String reqCode = fields.get("reqCode");
        log(reqCode);
        JSONArray entity = new JSONArray();
        if ("selectforPage".equals(reqCode)) {
            int pageNo = Integer.parseInt(fields.get("pageNo"));
            int pageSize = Integer.parseInt(fields.get("pageSize"));
            for (int i = records.size() - 1 - (pageNo - 1) * pageSize, n = 0; i >= 0 && n < pageSize; i--, n++) {
                entity.add(records.get(i));
            }
        } else if ("selectDevice".equals(reqCode)) {
            for (JSONObject record : records) {
                if (fields.containsKey("id") ? fields.get("id").equals(record.getString("id"))
                        : record.getString("plate").equals(fields.get("plate"))) {
                    entity.add(record);
                }
            }
        } else if ("queryallplate".equals(reqCode)) {
            for (JSONObject record : records) {
                entity.add(record.getString("plate"));
            }
        } else if ("insertDevice".equals(reqCode)) {
            for (JSONObject record : records) {
                if (record.getString("plate").equals(fields.get("plate"))) {
                    return error("2005", "plate " + fields.get("plate") + " is stored already");
                }
            }
            entity.add(insert(fields.get("plate"), fields.get("comments"), fields.get("imgUrl")));
        } else if ("updateOneimage".equals(reqCode)) {
            JSONObject record = null;
            for (JSONObject candidate : records) {
                if (candidate.getString("id").equals(fields.get("id"))) {
                    record = candidate;
                }
            }
            if (record == null) {
                return error("1001", "no record with id " + fields.get("id"));
            }
            String[] urls = record.getString("imgUrl").split(";", -1);
            urls[Integer.parseInt(fields.get("no"))] = fields.get("imgUrl");
            record.put("imgUrl", String.join(";", urls));
            if (fields.containsKey("plate")) {
                record.put("plate", fields.get("plate"));
            }
            if (fields.containsKey("comments")) {
                record.put("comments", fields.get("comments"));
            }
            entity.add(record);
        } else {
            return error("1000", "unknown reqCode " + reqCode);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("errCode", "0");
        reply.put("entity", entity);
        return reply;
    }

    private synchronized JSONObject upload(String contentType, byte[] body) {
        log("upload");
        byte[] boundary = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9))
                .getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), 0) + 4;
        int end = indexOf(body, boundary, start);
        byte[] content = new byte[end - start];
        System.arraycopy(body, start, content, 0, content.length);
        JSONObject file = new JSONObject();
        file.put("url", store(content));
        JSONArray list = new JSONArray();
        list.add(file);
        JSONObject reply = new JSONObject();
        reply.put("files", list);
        return reply;
    }

    private static JSONObject error(String errCode, String append) {
        JSONObject reply = new JSONObject(true);
        reply.put("errCode", errCode);
        reply.put("append", append);
        return reply;
    }

    private synchronized void log(String request) {
        requests.add(request);
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, JSONObject reply) throws IOException {
        reply(exchange, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the server alone: port (default 18765), then versionCode versionName url notes. */
    public static void main(String[] args) throws IOException {
        JSONObject release = new JSONObject(true);
        release.put("versionCode", args.length > 1 ? Integer.parseInt(args[1]) : 1);
        release.put("versionName", args.length > 2 ? args[2] : "1.0");
        release.put("url", args.length > 3 ? args[3] : "http://127.0.0.1/paizhao.apk");
        release.put("notes", args.length > 4 ? args[4] : "");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        new BackendServer(port, release).start();
        System.out.println("backend stand-in listening on 127.0.0.1:" + port);
    }
}
