/*
 * Stand-in for the school's server (the teacher API and the student API the app calls): a small
 * working replacement on 127.0.0.1, keeping its data in school-data.json beside this file and what
 * the app sends in memory. Start: see README.md (port from -Dschool.port, default 8765).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolServer {
    private final JsonObject data;
    private final String dataFile;
    /** where uploaded files are stored */
    private final Path files = Files.createTempDirectory("school-files");
    private final HttpServer server;
    /** session cookie value -> teacher */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    public SchoolServer(int port, String dataFile) throws IOException {
        this.dataFile = dataFile;
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = new SchoolServer(Integer.getInteger("school.port", 8765),
                System.getProperty("school.data", "stubs/stubserver/school-data.json"));
        server.start();
        System.out.println("school server on http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        JsonObject reply;
        try {
            if (path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
                return;
            } else if (path.equals("/api/teachers/login")) {
                reply = login(exchange, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else {
                JsonObject teacher = teacher(exchange);
                if (teacher == null) {
                    reply = error(-1, "not logged in");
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
    private JsonObject route(HttpExchange exchange, String path, byte[] body, JsonObject teacher) {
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
            JsonArray pages = new JsonArray();
            JsonArray coursePages = new JsonArray();
            for (JsonElement element : course.getAsJsonArray("coursePages")) {
                JsonObject page = element.getAsJsonObject().deepCopy();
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
        }
        return null;
    }

    /** The id, name and cover (as a URL on this server) of an item. */
    private JsonObject summary(JsonObject item, String idKey) {
        JsonObject summary = new JsonObject();
        summary.add(idKey, item.get(idKey));
        summary.add("name", item.get("name"));
        summary.addProperty("cover", "http://127.0.0.1:" + getPort() + "/files/" + item.get("cover").getAsString());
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

    /** The teacher whose session cookie the request carries, or null. */
    private JsonObject teacher(HttpExchange exchange) {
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
    private void sendFile(HttpExchange exchange, String name) throws IOException {
        Path file = files.resolve(Paths.get(name).getFileName().toString());
        if (!Files.exists(file)) {
            file = Paths.get(dataFile).resolveSibling("files").resolve(Paths.get(name).getFileName().toString());
        }
        if (!Files.exists(file)) {
            send(exchange, 404, "{}");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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
