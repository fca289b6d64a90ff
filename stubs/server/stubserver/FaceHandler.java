/*
 * Part of the stand-in for the app's server (test code, see StubServer): the face recognition
 * server, faces per account and camera. Every request carries the public query that the app's
 * FaceApiClient signs (apiversion, deviceID, endUserID, timeStamp, userKey, sign); the sign is
 * checked with the AI secret of the account that userKey belongs to. Replies are
 * {"flag":..,"message":..,"data":..}, flag 1 meaning success.
 *
 *   POST /apih5/upload/faceimage   multipart file (a JPEG)       -> data.imagename
 *   GET  /apih5/faces/create       imagename, facename           -> data.facetoken
 *   GET  /apih5/faces/lists        pageIndex, pageMax            -> data [{facename, thumburl, facetoken}]
 *   GET  /apih5/faces/save         facetoken, facename
 *   GET  /apih5/faces/delete       facetoken
 *   GET  /apih5/faces/thumb/<facetoken>.jpg
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class FaceHandler implements HttpHandler {
    static final int OK = 1;
    static final int SIGN_ERROR = 100001;
    static final int IMAGE_INVALID = 100002;
    static final int IMAGE_UNKNOWN = 100003;
    static final int PARAM_ERROR = 100004;
    static final int FACE_UNKNOWN = 100005;
    static final long MAX_SKEW_SEC = 300;
    static final int MAX_NAME = 32;
    static final int THUMB_SIZE = 96;

    static final class Face {
        final String token;
        String name;
        final byte[] thumb;

        Face(String token, String name, byte[] thumb) {
            this.token = token;
            this.name = name;
            this.thumb = thumb;
        }
    }

    private final Accounts accounts;
    // "<account>/<deviceID>" -> faces in the order added
    private final Map<String, List<Face>> faces = new HashMap<>();
    // image name -> {owner key, thumbnail}, until a face is made of it
    private final Map<String, Object[]> images = new HashMap<>();
    private final Map<String, Face> byToken = new HashMap<>();

    FaceHandler(Accounts accounts) {
        this.accounts = accounts;
    }

    void mount(HttpServer server) {
        server.createContext("/apih5/", this);
    }

    /** The names of the faces of the account's camera. */
    synchronized List<String> faceNames(String account, String deviceId) {
        List<String> names = new ArrayList<>();
        for (Face f : faces.getOrDefault(account + "/" + deviceId, new ArrayList<Face>())) {
            names.add(f.name);
        }
        return names;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/apih5/faces/thumb/") && path.endsWith(".jpg")) {
            Face f = byToken.get(path.substring("/apih5/faces/thumb/".length(), path.length() - 4));
            if (f == null) {
                Http.notFound(ex);
            } else {
                Http.send(ex, 200, "image/jpeg", f.thumb);
            }
            return;
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = Http.readBody(ex);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(query(new String(body, StandardCharsets.UTF_8)));
        }
        String error = checkSign(q);
        if (error != null) {
            Http.sendJson(ex, 200, reply(SIGN_ERROR, error));
            return;
        }
        String key = accounts.byAiKey(q.get("userKey")).account + "/" + q.get("deviceID");
        JsonObject reply;
        switch (path) {
            case "/apih5/upload/faceimage":
                reply = upload(key, contentType, body);
                break;
            case "/apih5/faces/create":
                reply = create(key, q);
                break;
            case "/apih5/faces/lists":
                reply = list(key, q);
                break;
            case "/apih5/faces/save":
                reply = save(key, q);
                break;
            case "/apih5/faces/delete":
                reply = delete(key, q);
                break;
            default:
                Http.notFound(ex);
                return;
        }
        Http.sendJson(ex, 200, reply);
    }

    private static JsonObject reply(int flag, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", flag);
        o.addProperty("message", message);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | IOException ignored) {
                // a malformed pair is left out
            }
        }
        return q;
    }

    // null when the public query is signed with the secret of its userKey, else why not
    private String checkSign(Map<String, String> q) {
        for (String name : new String[]{"apiversion", "deviceID", "endUserID", "timeStamp", "userKey", "sign"}) {
            if (q.getOrDefault(name, "").isEmpty()) {
                return "The parameter " + name + " is missing";
            }
        }
        Accounts.Account a = accounts.byAiKey(q.get("userKey"));
        if (a == null) {
            return "Unknown user key";
        }
        long ts;
        try {
            ts = Long.parseLong(q.get("timeStamp"));
        } catch (NumberFormatException e) {
            return "The time stamp is invalid";
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - ts) > MAX_SKEW_SEC) {
            return "The request has expired";
        }
        // the keys in case-insensitive order, as the client signs them
        String pub = "apiversion=" + q.get("apiversion") + "&deviceID=" + q.get("deviceID") + "&endUserID="
                + q.get("endUserID") + "&timeStamp=" + q.get("timeStamp") + "&userKey=" + q.get("userKey");
        String hex = hmacHex(pub, a.aiSecret);
        String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(hex.getBytes(StandardCharsets.UTF_8))
                + q.get("timeStamp");
        return expected.equals(q.get("sign")) ? null : "The signature is wrong";
    }

    static String hmacHex(String data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // the file part of a multipart/form-data body, or null
    private static byte[] filePart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = 0;
        while ((at = text.indexOf(boundary, at)) >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, at + boundary.length());
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = text.substring(at, headEnd);
            if (head.contains("name=\"file\"")) {
                return text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next + 2;
        }
        return null;
    }

    // a square JPEG thumbnail of the picture, or null when it is no picture or too small for a face
    private static byte[] thumbnail(byte[] picture) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(picture));
            if (src == null || Math.min(src.getWidth(), src.getHeight()) < THUMB_SIZE) {
                return null;
            }
            BufferedImage dst = new BufferedImage(THUMB_SIZE, THUMB_SIZE, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            int side = Math.min(src.getWidth(), src.getHeight());
            g.drawImage(src, 0, 0, THUMB_SIZE, THUMB_SIZE, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2,
                    (src.getWidth() + side) / 2, (src.getHeight() + side) / 2, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "jpg", out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private JsonObject upload(String key, String contentType, byte[] body) {
        byte[] file = filePart(contentType, body);
        if (file == null || file.length == 0) {
            return reply(PARAM_ERROR, "The file is missing");
        }
        byte[] thumb = thumbnail(file);
        if (thumb == null) {
            return reply(IMAGE_INVALID, "The picture is not a valid image");
        }
        String name = Tokens.randomHex(16);
        images.put(name, new Object[]{key, thumb});
        JsonObject data = new JsonObject();
        data.addProperty("imagename", name);
        JsonObject o = reply(OK, "success");
        o.add("data", data);
        return o;
    }

    private static String checkName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "The face name is missing";
        }
        return name.trim().length() > MAX_NAME ? "The face name is too long" : null;
    }

    private JsonObject create(String key, Map<String, String> q) {
        Object[] image = images.get(q.getOrDefault("imagename", ""));
        if (image == null || !key.equals(image[0])) {
            return reply(IMAGE_UNKNOWN, "The picture was not uploaded");
        }
        String bad = checkName(q.get("facename"));
        if (bad != null) {
            return reply(PARAM_ERROR, bad);
        }
        images.remove(q.get("imagename"));
        Face f = new Face(Tokens.randomHex(16), q.get("facename").trim(), (byte[]) image[1]);
        faces.computeIfAbsent(key, k -> new ArrayList<>()).add(f);
        byToken.put(f.token, f);
        JsonObject data = new JsonObject();
        data.addProperty("facetoken", f.token);
        JsonObject o = reply(OK, "success");
        o.add("data", data);
        return o;
    }

    private static int number(Map<String, String> q, String name, int def) {
        try {
            return Integer.parseInt(q.getOrDefault(name, ""));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private JsonObject list(String key, Map<String, String> q) {
        int index = Math.max(1, number(q, "pageIndex", 1));
        int max = Math.max(1, number(q, "pageMax", 10));
        List<Face> all = faces.getOrDefault(key, new ArrayList<Face>());
        JsonArray data = new JsonArray();
        for (int i = (index - 1) * max; i < Math.min(all.size(), index * max); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("facename", all.get(i).name);
            // relative to the server's address, as the app prefixes it
            item.addProperty("thumburl", "/apih5/faces/thumb/" + all.get(i).token + ".jpg");
            item.addProperty("facetoken", all.get(i).token);
            data.add(item);
        }
        JsonObject o = reply(OK, "success");
        o.add("data", data);
        o.addProperty("total", all.size());
        return o;
    }

    private Face find(String key, Map<String, String> q) {
        Face f = byToken.get(q.getOrDefault("facetoken", ""));
        return f != null && faces.getOrDefault(key, new ArrayList<Face>()).contains(f) ? f : null;
    }

    private JsonObject save(String key, Map<String, String> q) {
        Face f = find(key, q);
        if (f == null) {
            return reply(FACE_UNKNOWN, "The face does not exist");
        }
        String bad = checkName(q.get("facename"));
        if (bad != null) {
            return reply(PARAM_ERROR, bad);
        }
        f.name = q.get("facename").trim();
        return reply(OK, "success");
    }

    private JsonObject delete(String key, Map<String, String> q) {
        Face f = find(key, q);
        if (f == null) {
            return reply(FACE_UNKNOWN, "The face does not exist");
        }
        faces.get(key).remove(f);
        byToken.remove(f.token);
        return reply(OK, "success");
    }
}
