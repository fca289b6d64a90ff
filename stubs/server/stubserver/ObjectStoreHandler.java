/*
 * Part of the stand-in for the app's server (test code, see StubServer): the object store for
 * pictures and videos (avatars, cloud files).
 *
 *   GET /oss/<bucket>/<key>     the object, 404 when absent
 *   PUT /oss/<bucket>/<key>     stores the body
 *   DELETE /oss/<bucket>/<key>
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ObjectStoreHandler implements HttpHandler {
    // "<bucket>/<key>" -> bytes
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    void mount(HttpServer server) {
        server.createContext("/oss/", this);
    }

    void put(String bucket, String key, byte[] data) {
        objects.put(bucket + "/" + key, data.clone());
    }

    void remove(String bucket, String key) {
        objects.remove(bucket + "/" + key);
    }

    byte[] get(String bucket, String key) {
        byte[] data = objects.get(bucket + "/" + key);
        return data == null ? null : data.clone();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/oss/".length());
        int slash = name.indexOf('/');
        if (slash <= 0 || slash == name.length() - 1) {
            Http.notFound(ex);
            return;
        }
        switch (ex.getRequestMethod()) {
            case "GET": {
                byte[] data = objects.get(name);
                if (data == null) {
                    Http.notFound(ex);
                } else {
                    Http.send(ex, 200, contentType(name), data);
                }
                break;
            }
            case "PUT":
                objects.put(name, Http.readBody(ex));
                Http.sendJson(ex, 200, Http.reply(0, "success"));
                break;
            case "DELETE":
                if (objects.remove(name) == null) {
                    Http.notFound(ex);
                } else {
                    Http.sendJson(ex, 200, Http.reply(0, "success"));
                }
                break;
            default:
                Http.sendJson(ex, 405, Http.reply(405, "method not allowed"));
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }
}
