/*
 * Stand-in for the school's server (the teacher API and the student API the app calls): a small
 * working replacement on 127.0.0.1, keeping its data in school-data.json beside this file and what
 * the app sends in memory. Start: see README.md (port from -Dschool.port, default 8765).
 */
package stubserver;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolServer {
    private final JsonObject data;
    private final HttpServer server;
    /** session cookie value -> teacher */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    public SchoolServer(int port, String dataFile) throws IOException {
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
            if (path.equals("/api/teachers/login")) {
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
        if (path.equals("/api/teachers/token/refresh")) {
            teacher.addProperty("token", UUID.randomUUID().toString());
            JsonObject result = new JsonObject();
            result.addProperty("token", teacher.get("token").getAsString());
            return ok(result);
        }
        return null;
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

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
