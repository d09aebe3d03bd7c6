/*
 * Stand-in for the school's server (the teacher API and the student API the app calls): a small
 * working replacement on 127.0.0.1, keeping its data in school-data.json beside this file and what
 * the app sends in memory (read back at /sent/<kind>), uploaded files in a temporary folder. It is
 * also the file host on a second port: it serves /files/ and takes qiniu form uploads (with the
 * tokens it issued). Start: see README.md (ports from -Dschool.port and -Dfiles.port, default 8765
 * and 8766).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs two local endpoints from one object: an HttpServer on the school port that answers the
 * teacher and student JSON calls from the loaded data, and a socket loop on the file port that
 * serves files and takes qiniu form uploads. Construct it, then call start, and stop closes both.
 * Logins fill the sessions map and give each teacher a token, and later calls find their teacher
 * through that token or that session. The file host and the school port share the persisted map:
 * an upload records a persistentId there, and a later POST to /v2/api/resources must name one of
 * them.
 */
public class SchoolServer {
    private final JsonObject data;
    private final String dataFile;
    /** where uploaded files are stored */
    private final Path files = Files.createTempDirectory("school-files");
    private final HttpServer server;
    /**
     * The file host (the files at /files/, and the qiniu form uploads), on plain sockets: the app
     * reads the Content-Type and X-Reqid headers by their exact names, and HttpServer sends header
     * names as Content-type and X-reqid.
     */
    private final ServerSocket fileHost;
    /** session cookie value -> teacher */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** what the app registered, by kind */
    private final Map<String, JsonArray> registered = new HashMap<>();
    /** qiniu persistentId -> stored file name */
    private final Map<String, String> persisted = new ConcurrentHashMap<>();
    /** the key pair that signs the qiniu upload tokens */
    private static final String ACCESS_KEY = "stand-in-access-key";
    private static final String SECRET_KEY = "stand-in-secret-key";

    public SchoolServer(int port, int filePort, String dataFile) throws IOException {
        this.dataFile = dataFile;
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        fileHost = new ServerSocket(filePort, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = new SchoolServer(Integer.getInteger("school.port", 8765), Integer.getInteger("files.port", 8766),
                System.getProperty("school.data", "stubs/stubserver/school-data.json"));
        server.start();
        System.out.println("school server on http://127.0.0.1:" + server.getPort()
                + ", its file and qiniu upload host on http://127.0.0.1:" + server.getFilePort());
    }

    public void start() {
        server.start();
        Thread files = new Thread(this::serveFileHost, "file-host");
        files.setDaemon(true);
        files.start();
    }

    public void stop() throws IOException {
        server.stop(0);
        fileHost.close();
    }

    public int getFilePort() {
        return fileHost.getLocalPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        JsonObject reply;
        try {
            if (path.equals("/v2/api/utils/qiniu/audioToken")) {
                JsonObject token = new JsonObject();
                token.addProperty("uptoken", uploadToken());
                send(exchange, 200, token.toString());
                return;
            } else if (path.startsWith("/sent/")) {
                reply = ok(sent(path.substring("/sent/".length())));
            } else if (path.equals("/api/teachers/login")) {
                reply = login(exchange, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else {
                JsonObject teacher = teacher(exchange);
                if (teacher == null) {
                    // The student API's code for a request without a login.
                    reply = error(path.startsWith("/api/question/") || path.startsWith("/api/album/") ? -1000 : -1, "not logged in");
                } else {
                    reply = route(exchange, path, body, teacher);
                }
            }
        } catch (RuntimeException e) {
            reply = error(500, "bad request: " + e);
        }
        if (reply == null) {
            send(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
        } else {
            send(exchange, 200, reply.toString());
        }
    }

    /** The calls that need a logged-in teacher; null for an unknown path. */
    private JsonObject route(HttpExchange exchange, String path, byte[] body, JsonObject teacher) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        if (path.equals("/api/teachers/token/refresh")) {
            teacher.addProperty("token", UUID.randomUUID().toString());
            JsonObject result = new JsonObject();
            result.addProperty("token", teacher.get("token").getAsString());
            return ok(result);
        } else if (path.equals("/v2/api/tapp/courses/")) {
            JsonArray courses = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("v2Courses")) {
                courses.add(summary(element.getAsJsonObject(), "id"));
            }
            JsonObject result = new JsonObject();
            result.add("items", page(courses, Integer.parseInt(query.get("offset")), Integer.parseInt(query.get("limit"))));
            return ok(result);
        } else if (path.equals("/api/albums")) {
            JsonArray albums = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("albums")) {
                JsonObject album = summary(element.getAsJsonObject(), "id");
                album.addProperty("courseCount", element.getAsJsonObject().getAsJsonArray("courseIds").size());
                albums.add(album);
            }
            JsonObject result = new JsonObject();
            result.add("albumList", pageNo(albums, query));
            return ok(result);
        } else if (path.startsWith("/api/albums/")) {
            JsonObject album = find("albums", "id", parts[3]);
            if (album == null) {
                return error(1, "no such album");
            }
            JsonObject result = summary(album, "id");
            JsonArray courses = new JsonArray();
            for (JsonElement id : album.getAsJsonArray("courseIds")) {
                courses.add(summary(find("courses", "id", id.getAsString()), "id"));
            }
            result.add("courseList", courses);
            JsonObject wrapper = new JsonObject();
            wrapper.add("album", result);
            return ok(wrapper);
        } else if (path.startsWith("/v2/api/tapp/courses/") && path.endsWith("/lessons")) {
            JsonArray lessons = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("lessons")) {
                if (element.getAsJsonObject().get("courseId").getAsString().equals(parts[5])) {
                    lessons.add(summary(element.getAsJsonObject(), "lessonId"));
                }
            }
            JsonObject result = new JsonObject();
            result.add("lessons", lessons);
            return ok(result);
        } else if (path.equals("/api/courses/alone")) {
            JsonArray courses = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("courses")) {
                courses.add(summary(element.getAsJsonObject(), "id"));
            }
            return ok(pageNo(courses, query));
        } else if (path.startsWith("/api/course/") && path.endsWith("/all")) {
            JsonObject course = find("courses", "id", parts[3]);
            if (course == null) {
                return error(1, "no such course");
            }
            JsonObject detail = summary(course, "id");
            detail.add("teacherId", course.get("teacherId"));
            detail.add("updateTime", course.get("updateTime"));
            JsonArray pages = new JsonArray();
            JsonArray coursePages = new JsonArray();
            for (JsonElement element : course.getAsJsonArray("coursePages")) {
                // Files of this server named in the page items ("/files/...") as full addresses.
                JsonObject page = JsonParser.parseString(element.toString().replace("\"/files/", "\"" + fileUrl("")))
                        .getAsJsonObject();
                page.add("courseId", course.get("id"));
                coursePages.add(page);
                if (page.get("parentId").getAsLong() == 0) {
                    pages.add(page.get("id"));
                }
            }
            detail.add("pages", pages);
            JsonObject result = new JsonObject();
            result.add("course", detail);
            result.add("coursePages", coursePages);
            return ok(result);
        } else if (path.startsWith("/v2/api/tapp/lessons/") && path.endsWith("/pages")) {
            JsonObject lesson = find("lessons", "lessonId", parts[5]);
            if (lesson == null) {
                return error(1, "no such lesson");
            }
            JsonObject result = summary(lesson, "lessonId");
            result.add("pages", lesson.get("pages"));
            return ok(result);
        } else if (path.equals("/api/file/upload/audio")) {
            byte[] file = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body).get("file");
            if (file == null || file.length == 0) {
                return error(1, "no file");
            }
            return ok(new JsonPrimitive(fileUrl(store(file, ".m4a"))));
        } else if (path.equals("/api/resource/audio/add")) {
            JsonObject audio = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String url = audio.get("url").getAsString();
            if (!url.startsWith(fileUrl("")) || !Files.exists(files.resolve(url.substring(fileUrl("").length())))) {
                return error(1, "no such file: " + url);
            }
            JsonObject result = new JsonObject();
            result.addProperty("code", 0);
            result.addProperty("id", register("audios", audio, teacher));
            return ok(result);
        } else if (path.equals("/api/question/answer")) {
            JsonObject answer = new JsonObject();
            query(new String(body, StandardCharsets.UTF_8)).forEach(answer::addProperty);
            register("answers", answer, teacher);
            return ok(new JsonObject());
        } else if (path.equals("/api/album/course/add") || path.equals("/api/album/copy")) {
            // A course collected into the teacher's album, or an album copied.
            boolean course = path.endsWith("/add");
            String key = course ? "courseId" : "albumId";
            if (find(course ? "courses" : "albums", "id", query.get(key)) == null) {
                return error(1, course ? "没有这门课程" : "没有这个专辑");
            }
            JsonObject item = new JsonObject();
            item.addProperty(key, query.get(key));
            register(course ? "collections" : "albumCopies", item, teacher);
            return ok(new JsonObject());
        } else if (path.equals("/v2/api/resources")) {
            JsonObject resource = new JsonObject();
            query(new String(body, StandardCharsets.UTF_8)).forEach(resource::addProperty);
            String persistentId = JsonParser.parseString(resource.get("content").getAsString())
                    .getAsJsonObject().get("persistentId").getAsString();
            if (!persisted.containsKey(persistentId)) {
                return error(1, "no such upload: " + persistentId);
            }
            resource.addProperty("url", fileUrl(persisted.get(persistentId)));
            register("resources", resource, teacher);
            return error(0, "ok");
        }
        return null;
    }

    /** What the app registered under a kind (audios, resources, answers, collections, albumCopies), oldest first. */
    public synchronized JsonArray sent(String kind) {
        return registered.computeIfAbsent(kind, k -> new JsonArray()).deepCopy();
    }

    /** Keeps an item the app sent, with its teacher's id; returns its number. */
    private synchronized int register(String kind, JsonObject item, JsonObject teacher) {
        JsonArray items = registered.computeIfAbsent(kind, k -> new JsonArray());
        item.add("teacherId", teacher.get("id"));
        items.add(item);
        return items.size();
    }

    /** Stores an uploaded file under a new name and returns the name. */
    private String store(byte[] bytes, String extension) throws IOException {
        String name = UUID.randomUUID() + extension;
        Files.write(files.resolve(name), bytes);
        return name;
    }

    private String fileUrl(String name) {
        return "http://127.0.0.1:" + getFilePort() + "/files/" + name;
    }

    /**
     * A qiniu-format upload token: AccessKey:sign:base64(policy), the policy naming the bucket, a
     * deadline and persistentOps (so that the upload answer carries a persistentId).
     */
    private String uploadToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "audio");
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        policy.addProperty("persistentOps", "avthumb/mp3");
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves the file host until it is closed, one connection at a time: GET of a file, POST of a qiniu upload. */
    private void serveFileHost() {
        while (!fileHost.isClosed()) {
            try (Socket socket = fileHost.accept()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                String request = readLine(in);
                String contentType = "";
                int length = 0;
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    String header = line.toLowerCase(Locale.ROOT);
                    if (header.startsWith("content-type:")) {
                        contentType = line.substring("content-type:".length()).trim();
                    } else if (header.startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring("content-length:".length()).trim());
                    }
                }
                byte[] body = new byte[length];
                in.readFully(body);
                if (request.startsWith("GET /files/")) {
                    sendFile(socket.getOutputStream(), request.split(" ")[1].substring("/files/".length()));
                } else {
                    qiniuUpload(contentType, body, socket.getOutputStream());
                }
            } catch (IOException | RuntimeException e) {
                if (!fileHost.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** The qiniu form upload (fields token and file): checks the token, stores the file, answers hash, key and persistentId. */
    private void qiniuUpload(String contentType, byte[] body, OutputStream out) throws IOException {
        Map<String, byte[]> form = multipart(contentType, body);
        String[] token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8).split(":") : new String[0];
        JsonObject reply = new JsonObject();
        if (token.length != 3 || !token[0].equals(ACCESS_KEY) || !token[1].equals(sign(token[2]))
                || JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8))
                .getAsJsonObject().get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            reply.addProperty("error", "bad token");
        } else if (!form.containsKey("file")) {
            reply.addProperty("error", "file is empty");
        } else {
            String key = store(form.get("file"), ".m4a");
            // No avthumb/mp3 processing runs here. The persistentId only maps to the uploaded
            // bytes as they were stored. Qiniu instead runs the persistentOps named in the token's
            // policy on the uploaded file.
            String persistentId = "z0." + UUID.randomUUID();
            persisted.put(persistentId, key);
            // The hash is the stored file name without its four-character extension. Qiniu instead
            // returns a hash computed from the file's content.
            reply.addProperty("hash", key.substring(0, key.length() - 4));
            reply.addProperty("key", key);
            reply.addProperty("persistentId", persistentId);
        }
        // The SDK takes an answer without this exact X-Reqid header for one from another server.
        sendRaw(out, reply.has("key") ? "200 OK" : "401 Unauthorized", "Content-Type: application/json\r\nX-Reqid: " + UUID.randomUUID(),
                reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An answer with the header lines given, sent with their names as written. */
    private static void sendRaw(OutputStream out, String status, String headers, byte[] bytes) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** The id, name and cover (as a URL on this server) of an item. */
    private JsonObject summary(JsonObject item, String idKey) {
        JsonObject summary = new JsonObject();
        summary.add(idKey, item.get(idKey));
        summary.add("name", item.get("name"));
        summary.addProperty("cover", fileUrl(item.get("cover").getAsString()));
        for (String key : new String[]{"courseId", "lessons"}) {
            if (item.has(key) && !idKey.equals("lessonId")) {
                summary.add(key, item.get(key));
            }
        }
        return summary;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Page pageNo (from 1) of pageSize items. */
    private static JsonArray pageNo(JsonArray items, Map<String, String> query) {
        int size = Integer.parseInt(query.get("pageSize"));
        return page(items, (Integer.parseInt(query.get("pageNo")) - 1) * size, size);
    }

    private static JsonArray page(JsonArray items, int offset, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < items.size() && i - offset < limit; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length == 2 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private JsonObject login(HttpExchange exchange, JsonObject request) {
        for (JsonElement element : data.getAsJsonArray("teachers")) {
            JsonObject teacher = element.getAsJsonObject();
            if (teacher.get("phoneNumber").getAsString().equals(request.get("username").getAsString())
                    && teacher.get("password").getAsString().equals(request.get("password").getAsString())) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, teacher);
                teacher.addProperty("token", UUID.randomUUID().toString());
                teacher.addProperty("idToken", UUID.randomUUID().toString());
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
                JsonObject result = new JsonObject();
                for (String key : new String[]{"id", "phoneNumber", "token", "idToken"}) {
                    result.add(key, teacher.get(key));
                }
                return ok(result);
            }
        }
        return error(1, "wrong phone number or password");
    }

    /** The teacher whose session cookie (teacher API) or token header (student API) the request carries, or null. */
    private JsonObject teacher(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("token");
        for (JsonElement element : data.getAsJsonArray("teachers")) {
            if (token != null && element.getAsJsonObject().has("token")
                    && token.equals(element.getAsJsonObject().get("token").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair[0].equals("SESSION") && pair.length == 2 && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        return null;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject reply = error(0, "ok");
        reply.add("data", result);
        return reply;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    /** A stored upload, or a file of files/ beside the data file. */
    private void sendFile(OutputStream out, String name) throws IOException {
        Path file = files.resolve(Paths.get(name).getFileName().toString());
        if (!Files.exists(file)) {
            file = Paths.get(dataFile).resolveSibling("files").resolve(Paths.get(name).getFileName().toString());
        }
        if (!Files.exists(file)) {
            sendRaw(out, "404 Not Found", "Content-Type: application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        sendRaw(out, "200 OK", "Content-Type: " + (type != null ? type : "application/octet-stream"), Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
