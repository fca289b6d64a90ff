/*
 * Part of the stand-in for the app's server (test code, see StubServer): friends and friend
 * requests, and sharing a camera with another account (the shares and their invitations live
 * in Devices). The token is the body's "token" or the Authorization header's.
 *
 *   POST /api/v3/friend/list          {token,page}  -> data.list [{id,friend_account,status,devices[]}], data.count
 *   POST /api/v3/friend/action        {token,action,id|account}  1 ask, 2 accept, 3 refuse, 4 delete; 10009 asked already
 *   POST /api/v3/share/device         {token,account,device_uid,permissions,role_name,...}  invites; 10009 shared already
 *   POST /api/v3/share/cancel         {token,device_uid,account}  the owner takes a share back (or its guest leaves)
 *   POST /api/v3/share/users          {token,device_uid}  -> data [{id,device_uid,to_user_account,permissions,role_name,status}]
 *   POST /api/v3/share/user           {token,id}  -> data {id,device_uid,permissions}
 *   POST /api/v3/share/user/update    {token,id,permissions}
 *   POST /api/v3/share/permissions    {token}  -> data [{permission,name}]
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class FriendHandler implements HttpHandler {
    static final int PAGE_NUM = 10;
    static final int ERR_PARAMS = 10003;
    static final int ERR_TOKEN = 10004;
    static final int ERR_REPEAT = 10009;
    static final int ERR_NOT_YOURS = 10010;
    static final int ERR_NO_ACCOUNT = 20002;

    private static final String[] PATHS = {"/api/v3/friend/list", "/api/v3/friend/action", "/api/v3/share/device",
            "/api/v3/share/cancel", "/api/v3/share/users", "/api/v3/share/user", "/api/v3/share/user/update",
            "/api/v3/share/permissions"};
    private static final List<String> ROLES = Arrays.asList("", "admin", "user", "guest");
    private static final String[][] PERMISSION_NAMES = {{"live", "Live view"}, {"playback", "Playback"},
            {"alarm", "Alarm messages"}, {"talk", "Talk"}, {"setting", "Settings"}};

    private final Tokens tokens;
    private final Accounts accounts;
    private final Devices devices;
    private final Friends friends = new Friends();

    FriendHandler(Tokens tokens, Accounts accounts, Devices devices) {
        this.tokens = tokens;
        this.accounts = accounts;
        this.devices = devices;
    }

    void mount(HttpServer server) {
        for (String p : PATHS) {
            server.createContext(p, this);
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.sendJson(ex, 405, Http.reply(405, "method not allowed"));
            return;
        }
        JsonObject body = Http.readJson(ex);
        String me = tokens.accountOf(Http.token(ex, body));
        if (me == null) {
            Http.sendJson(ex, 200, Http.reply(ERR_TOKEN, "The login has expired"));
            return;
        }
        JsonObject reply;
        switch (ex.getRequestURI().getPath()) {
            case "/api/v3/friend/list":
                reply = friendList(me, body);
                break;
            case "/api/v3/friend/action":
                reply = friendAction(me, body);
                break;
            case "/api/v3/share/device":
                reply = share(me, body);
                break;
            case "/api/v3/share/cancel":
                reply = cancel(me, body);
                break;
            case "/api/v3/share/users":
                reply = users(me, body);
                break;
            case "/api/v3/share/user":
                reply = user(me, body);
                break;
            case "/api/v3/share/user/update":
                reply = update(me, body);
                break;
            case "/api/v3/share/permissions":
                reply = permissions();
                break;
            default:
                Http.notFound(ex);
                return;
        }
        Http.sendJson(ex, 200, reply);
    }

    // ---- friends

    private JsonObject friendList(String me, JsonObject body) {
        int page = Math.max(1, Http.integer(body, "page", 1));
        List<Friends.Friend> all = friends.of(me);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_NUM; i < Math.min(all.size(), page * PAGE_NUM); i++) {
            Friends.Friend f = all.get(i);
            String other = f.other(me);
            JsonObject item = new JsonObject();
            item.addProperty("id", f.id);
            item.addProperty("friend_account", other);
            // 0: asks me, 1: friends, 2: I asked
            item.addProperty("status", f.accepted ? 1 : f.to.equals(me) ? 0 : 2);
            JsonArray shared = new JsonArray();
            for (Devices.Share s : devices.sharesWith(me)) {
                boolean out = s.from.equals(me) && s.to.equals(other);
                if (out || (s.from.equals(other) && s.to.equals(me))) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", s.id);
                    if (!out) {
                        d.addProperty("uuid", s.uuid);
                    }
                    d.addProperty("device_uid", s.uid);
                    d.addProperty("name", devices.get(s.uid).name);
                    d.addProperty("share_out", out ? 1 : 0);
                    d.addProperty("status", s.state);
                    shared.add(d);
                }
            }
            item.add("devices", shared);
            list.add(item);
        }
        JsonObject count = new JsonObject();
        count.addProperty("total", all.size());
        count.addProperty("page_num", PAGE_NUM);
        JsonObject data = new JsonObject();
        data.add("count", count);
        data.add("list", list);
        return Http.ok(data);
    }

    private JsonObject friendAction(String me, JsonObject body) {
        String action = Http.str(body, "action");
        if ("1".equals(action)) {
            String to = Http.str(body, "account").trim().toLowerCase(Locale.ROOT);
            if (to.isEmpty()) {
                return Http.reply(20000, "The account is missing");
            }
            if (accounts.get(to) == null) {
                return Http.reply(ERR_NO_ACCOUNT, "The account does not exist");
            }
            if (to.equals(me)) {
                return Http.reply(ERR_PARAMS, "You can't add yourself");
            }
            if (friends.between(me, to) != null) {
                return Http.reply(ERR_REPEAT, "You are friends or a request is waiting already");
            }
            friends.ask(me, to);
            return Http.ok(null);
        }
        Friends.Friend f = friends.get(Http.integer(body, "id", 0));
        if (f == null || !f.has(me)) {
            return Http.reply(ERR_PARAMS, "There is no such friend or request");
        }
        switch (action) {
            case "2":
            case "3":
                if (f.accepted || !f.to.equals(me)) {
                    return Http.reply(ERR_PARAMS, "There is no request to answer");
                }
                if ("2".equals(action)) {
                    f.accepted = true;
                } else {
                    friends.remove(f.id);
                }
                return Http.ok(null);
            case "4":
                friends.remove(f.id);
                return Http.ok(null);
            default:
                return Http.reply(ERR_PARAMS, "Unknown action");
        }
    }

    // ---- shares

    // null when every key of the comma list is a known permission and there is one at least
    private static String checkPermissions(String permissions) {
        if (permissions.trim().isEmpty()) {
            return "Choose a permission at least";
        }
        List<String> known = Arrays.asList(Devices.ALL_PERMISSIONS.split(","));
        for (String p : permissions.split(",")) {
            if (!known.contains(p.trim())) {
                return "Unknown permission " + p.trim();
            }
        }
        return null;
    }

    private Devices.Share shareTo(String uid, String to) {
        for (Devices.Share s : devices.sharesOf(uid)) {
            if (s.to.equals(to)) {
                return s;
            }
        }
        return null;
    }

    private JsonObject share(String me, JsonObject body) {
        String uid = Http.str(body, "device_uid");
        if (!devices.isOwner(me, uid)) {
            return Http.reply(ERR_NOT_YOURS, "The camera is not yours");
        }
        String to = Http.str(body, "account").trim().toLowerCase(Locale.ROOT);
        if (to.isEmpty()) {
            return Http.reply(20000, "The account is missing");
        }
        if (accounts.get(to) == null) {
            return Http.reply(ERR_NO_ACCOUNT, "The account does not exist");
        }
        if (to.equals(me)) {
            return Http.reply(ERR_PARAMS, "You can't share with yourself");
        }
        String role = Http.str(body, "role_name");
        if (!ROLES.contains(role)) {
            return Http.reply(ERR_PARAMS, "Unknown role " + role);
        }
        String permissions = Http.str(body, "permissions");
        String bad = checkPermissions(permissions);
        if (bad != null) {
            return Http.reply(ERR_PARAMS, bad);
        }
        if (shareTo(uid, to) != null) {
            return Http.reply(ERR_REPEAT, "The camera is shared with this account already");
        }
        devices.invite(me, uid, to, permissions, role);
        return Http.ok(null);
    }

    private JsonObject cancel(String me, JsonObject body) {
        String uid = Http.str(body, "device_uid");
        String to = Http.str(body, "account").trim().toLowerCase(Locale.ROOT);
        Devices.Share s = shareTo(uid, to);
        if (s == null || !(s.from.equals(me) || s.to.equals(me))) {
            return Http.reply(ERR_PARAMS, "The camera is not shared with this account");
        }
        devices.removeShare(s);
        return Http.ok(null);
    }

    private JsonObject users(String me, JsonObject body) {
        String uid = Http.str(body, "device_uid");
        if (!devices.isOwner(me, uid)) {
            return Http.reply(ERR_NOT_YOURS, "The camera is not yours");
        }
        JsonArray data = new JsonArray();
        for (Devices.Share s : devices.sharesOf(uid)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("device_uid", s.uid);
            o.addProperty("to_user_account", s.to);
            o.addProperty("permissions", s.permissions);
            o.addProperty("role_name", s.roleName);
            o.addProperty("status", s.state);
            data.add(o);
        }
        return Http.ok(data);
    }

    // the share of this id that the account owns the camera of, or null
    private Devices.Share ownShare(String me, JsonObject body) {
        Devices.Share s = devices.share(Http.integer(body, "id", 0));
        return s != null && devices.isOwner(me, s.uid) ? s : null;
    }

    private JsonObject user(String me, JsonObject body) {
        Devices.Share s = ownShare(me, body);
        if (s == null) {
            return Http.reply(ERR_NOT_YOURS, "There is no such share of your cameras");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", s.id);
        data.addProperty("device_uid", s.uid);
        data.addProperty("permissions", s.permissions);
        return Http.ok(data);
    }

    private JsonObject update(String me, JsonObject body) {
        Devices.Share s = ownShare(me, body);
        if (s == null) {
            return Http.reply(ERR_NOT_YOURS, "There is no such share of your cameras");
        }
        String permissions = Http.str(body, "permissions");
        String bad = checkPermissions(permissions);
        if (bad != null) {
            return Http.reply(ERR_PARAMS, bad);
        }
        s.permissions = permissions;
        // permissions chosen one by one are no role's
        s.roleName = "";
        return Http.ok(null);
    }

    private static JsonObject permissions() {
        JsonArray data = new JsonArray();
        for (String[] p : PERMISSION_NAMES) {
            JsonObject o = new JsonObject();
            o.addProperty("permission", p[0]);
            o.addProperty("name", p[1]);
            data.add(o);
        }
        return Http.ok(data);
    }
}
