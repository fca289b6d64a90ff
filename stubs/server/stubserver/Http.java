/*
 * Part of the stand-in for the app's server (test code, see StubServer): request and reply
 * helpers shared by the area handlers.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class Http {
    private Http() {
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    // the request's JSON object; an empty object when the body is empty or not an object
    static JsonObject readJson(HttpExchange ex) throws IOException {
        String text = new String(readBody(ex), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int integer(JsonObject o, String name, int def) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        try {
            return e.getAsInt();
        } catch (RuntimeException ignored) {
            return def;
        }
    }

    // {"code":code,"msg":msg}
    static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    // code 0 with data, when given
    static JsonObject ok(JsonElement data) {
        JsonObject o = reply(0, "success");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void notFound(HttpExchange ex) throws IOException {
        sendJson(ex, 404, reply(404, "not found"));
    }

    // the address the client used to reach this server, ending in "/"
    static String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    // the request's token: the body's "token", else that of an "Authorization: Bearer <token>"
    // header, or ""
    static String token(HttpExchange ex, JsonObject body) {
        String token = str(body, "token");
        if (!token.isEmpty()) {
            return token;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return "";
        }
        return auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
    }
}
