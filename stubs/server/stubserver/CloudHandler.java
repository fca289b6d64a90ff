/*
 * Part of the stand-in for the app's server (test code, see StubServer): cloud files, the
 * cameras' services and the service shop, on the Cloud and Devices stores. The token comes in
 * the body's "token" or the Authorization header; an unknown one gets 10004.
 *
 *   POST /api/v3/cloud/list          {token,device_uid[],timestamp[from,to],page}  -> data {count{total},cloud,service,list[]}
 *   POST /api/v3/cloud/calendar      {token,device_uid,date "yyyy-MM",time_diff}   -> data {date,days[]}
 *   POST /api/v3/cloud/delete        {token,type,device_uid,id[],uuid[]}  owner only (10010)
 *   POST /api/v3/cloud/events        {token,device_uid}  -> data.list[] {id,device_uid,type,event_time}
 *   POST /api/v3/service/device      {token}  -> data.list[] {uid,name,service{ucloud,faceid,alexa}}
 *   POST /api/v3/service/trial       {token,device_uid,service_ident}  40001: the trial was used
 *   POST /api/v3/service/alexa       {token,device_uid}  -> data {alexa_id,timestamp_end}
 *   POST /api/v3/service/alexa/bound {token,device_uid}
 *   POST /api/v3/pay/services        {token,uid,lang}  -> free_service,current_cloud,upgrade,service_list[]
 *   POST /api/v3/pay/order           {token,uid,sp_id}  -> data {id,amount_usd,amount_cny}
 *   POST /api/v3/pay/upgrade_order   {token,uid,service_ident}  -> data {id,amount_usd,amount_cny}
 *   POST /api/v3/pay/alipay_sign     {token,order_id}  -> data.order_info (signed order string)
 *   POST /api/v3/pay/wx_sign         {token,order_id}  -> data.order_info {appid,partnerid,prepayid,package,noncestr,timestamp,sign}
 *   POST /api/v3/pay/wx_order        {token,order_id}  -> data {paid}
 *   POST /api/v3/pay/verify          {token,order_id,payment_id}  success only once the order is paid (30003)
 *   POST /api/v3/pay/history         {token,uid}  -> data[] orders, newest first
 *   GET  /pay/paypal?order_id&token&sign  the PayPal checkout page; it takes no payment
 * Orders stay unpaid: only Cloud.markPaid (the pay provider's notice, which tests call) pays them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

final class CloudHandler implements HttpHandler {
    static final int PAGE_SIZE = 20;
    static final int ERR_TOKEN = 10004;
    static final int ERR_NOT_YOURS = 10010;
    static final int ERR_TRIAL_USED = 40001;
    static final int ERR_PRODUCT = 30001;
    static final int ERR_ORDER = 30002;
    static final int ERR_UNPAID = 30003;

    private final Tokens tokens;
    private final Devices devices;
    private final Cloud cloud;

    CloudHandler(Tokens tokens, Devices devices, Cloud cloud) {
        this.tokens = tokens;
        this.devices = devices;
        this.cloud = cloud;
    }

    void mount(HttpServer server) {
        server.createContext("/api/v3/cloud/", this);
        server.createContext("/api/v3/service/", this);
        server.createContext("/api/v3/pay/", this);
        server.createContext("/pay/paypal", this);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/pay/paypal")) {
            paypal(ex);
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.sendJson(ex, 405, Http.reply(405, "method not allowed"));
            return;
        }
        JsonObject body = Http.readJson(ex);
        String token = Http.token(ex, body);
        String account = tokens.accountOf(token);
        if (account == null) {
            Http.sendJson(ex, 200, Http.reply(ERR_TOKEN, "The login has expired"));
            return;
        }
        JsonObject reply;
        switch (path) {
            case "/api/v3/cloud/list":
                reply = list(account, body);
                break;
            case "/api/v3/cloud/calendar":
                reply = calendar(account, body);
                break;
            case "/api/v3/cloud/delete":
                reply = delete(account, body);
                break;
            case "/api/v3/cloud/events":
                reply = events(account, body);
                break;
            case "/api/v3/service/device":
                reply = deviceServices(account);
                break;
            case "/api/v3/service/trial":
                reply = trial(account, body);
                break;
            case "/api/v3/service/alexa":
                reply = alexa(account, body);
                break;
            case "/api/v3/service/alexa/bound":
                reply = alexaBound(account, body);
                break;
            case "/api/v3/pay/services":
                reply = shop(account, body);
                break;
            case "/api/v3/pay/order":
                reply = order(account, body);
                break;
            case "/api/v3/pay/upgrade_order":
                reply = upgradeOrder(account, body);
                break;
            case "/api/v3/pay/alipay_sign":
                reply = alipaySign(account, body);
                break;
            case "/api/v3/pay/wx_sign":
                reply = wxSign(account, body);
                break;
            case "/api/v3/pay/wx_order":
            case "/api/v3/pay/verify":
                reply = verify(account, body);
                break;
            case "/api/v3/pay/history":
                reply = history(account, body);
                break;
            default:
                Http.notFound(ex);
                return;
        }
        Http.sendJson(ex, 200, reply);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private boolean canPlay(String account, String uid) {
        String p = devices.permissionsOf(account, uid);
        return p != null && p.contains("playback");
    }

    // ---- cloud files

    private JsonObject list(String account, JsonObject body) {
        JsonArray uids = body.has("device_uid") && body.get("device_uid").isJsonArray() ? body.getAsJsonArray("device_uid") : new JsonArray();
        JsonArray span = body.has("timestamp") && body.get("timestamp").isJsonArray() ? body.getAsJsonArray("timestamp") : new JsonArray();
        long from = span.size() > 0 ? span.get(0).getAsLong() : 0;
        long to = span.size() > 1 ? span.get(1).getAsLong() : Long.MAX_VALUE;
        int page = Math.max(1, Http.integer(body, "page", 1));
        int cloudFlag = 0;
        boolean service = false;
        List<Cloud.File> all = new java.util.ArrayList<>();
        for (JsonElement e : uids) {
            String uid = e.getAsString();
            if (!canPlay(account, uid)) {
                continue;
            }
            if (cloud.cloudLevel(uid, now()) > 0) {
                cloudFlag = 1;
            }
            service |= cloud.cloudService(uid) != null;
            all.addAll(cloud.filesOf(uid, from, to));
        }
        all.sort((a, b) -> Long.compare(b.eventTime, a.eventTime));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            Cloud.File f = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", f.id);
            o.addProperty("uuid", f.uuid);
            o.addProperty("device_uid", f.uid);
            o.addProperty("type", f.type);
            o.addProperty("status", f.status);
            // a file is kept while its camera's cloud service runs; after that it has expired
            o.addProperty("cloud", cloud.cloudLevel(f.uid, now()) > 0 ? 1 : 0);
            o.addProperty("img", Cloud.BUCKET + "/" + f.imgKey());
            o.addProperty("realname", f.name);
            o.addProperty("event_time", f.eventTime);
            o.addProperty("end_point", Cloud.END_POINT);
            o.addProperty("bucket_name", Cloud.BUCKET);
            list.add(o);
        }
        JsonObject count = new JsonObject();
        count.addProperty("total", all.size());
        JsonObject data = new JsonObject();
        data.add("count", count);
        data.addProperty("cloud", cloudFlag);
        data.addProperty("service", service);
        data.add("list", list);
        return Http.ok(data);
    }

    private JsonObject calendar(String account, JsonObject body) {
        String uid = Http.str(body, "device_uid");
        String date = Http.str(body, "date");
        int timeDiff = Http.integer(body, "time_diff", 0);
        TreeSet<String> days = new TreeSet<>();
        if (canPlay(account, uid)) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (Cloud.File file : cloud.filesOf(uid, 0, Long.MAX_VALUE)) {
                String day = f.format(new Date((file.eventTime + timeDiff) * 1000L));
                if (day.startsWith(date + "-")) {
                    days.add(day.substring(8));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("date", date);
        JsonArray arr = new JsonArray();
        for (String d : days) {
            arr.add(d);
        }
        data.add("days", arr);
        return Http.ok(data);
    }

    private JsonObject delete(String account, JsonObject body) {
        JsonArray ids = body.has("id") && body.get("id").isJsonArray() ? body.getAsJsonArray("id") : new JsonArray();
        JsonArray uuids = body.has("uuid") && body.get("uuid").isJsonArray() ? body.getAsJsonArray("uuid") : new JsonArray();
        int deleted = 0;
        for (int i = 0; i < ids.size() && i < uuids.size(); i++) {
            if (uuids.get(i).isJsonNull()) {
                continue;
            }
            Cloud.File f = cloud.file(ids.get(i).getAsInt());
            if (f == null || !f.uuid.equals(uuids.get(i).getAsString())) {
                continue;
            }
            if (!devices.isOwner(account, f.uid)) {
                return Http.reply(ERR_NOT_YOURS, "Only the owner can delete the recordings");
            }
            cloud.removeFile(f);
            deleted++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("deleted", deleted);
        return Http.ok(data);
    }

    private JsonObject events(String account, JsonObject body) {
        String uid = Http.str(body, "device_uid");
        JsonArray list = new JsonArray();
        if (devices.permissionsOf(account, uid) != null) {
            for (Cloud.File f : cloud.filesOf(uid, 0, Long.MAX_VALUE)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", f.id);
                o.addProperty("device_uid", f.uid);
                o.addProperty("type", f.type);
                o.addProperty("event_time", f.eventTime);
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Http.ok(data);
    }

    // ---- services of the cameras

    private static String date(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000L));
    }

    private JsonObject serviceJson(Cloud.Service s) {
        JsonObject o = new JsonObject();
        if (s != null) {
            o.addProperty("service_ident", s.ident);
            o.addProperty("service_name", name(s.ident));
            o.addProperty("service_start", date(s.start));
            o.addProperty("service_end", date(s.end));
        }
        return o;
    }

    private String name(String ident) {
        for (Cloud.Product p : cloud.products()) {
            if (p.ident.equals(ident)) {
                return p.name.split(",")[0];
            }
        }
        return ident;
    }

    private JsonObject deviceServices(String account) {
        JsonArray list = new JsonArray();
        for (Devices.Device d : devices.listFor(account, Devices.TYPE_CAMERA)) {
            JsonObject service = new JsonObject();
            service.add("ucloud", serviceJson(cloud.cloudService(d.uid)));
            service.add("faceid", serviceJson(cloud.service(d.uid, Cloud.FACE_ID)));
            service.add("alexa", serviceJson(cloud.service(d.uid, Cloud.ALEXA)));
            JsonObject o = new JsonObject();
            o.addProperty("uid", d.uid);
            o.addProperty("name", d.name);
            o.add("service", service);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Http.ok(data);
    }

    private JsonObject trial(String account, JsonObject body) {
        String uid = Http.str(body, "device_uid");
        if (!devices.isOwner(account, uid)) {
            return Http.reply(ERR_NOT_YOURS, "Not your camera");
        }
        if (!cloud.startTrial(uid, now())) {
            return Http.reply(ERR_TRIAL_USED, "The free trial has been used");
        }
        return Http.ok(null);
    }

    private JsonObject alexa(String account, JsonObject body) {
        String uid = Http.str(body, "device_uid");
        Cloud.Service s = cloud.service(uid, Cloud.ALEXA);
        if (devices.permissionsOf(account, uid) == null || s == null) {
            return Http.reply(ERR_NOT_YOURS, "No Alexa service");
        }
        JsonObject data = new JsonObject();
        data.addProperty("alexa_id", "alexa-" + uid);
        data.addProperty("timestamp_end", s.end);
        return Http.ok(data);
    }

    private JsonObject alexaBound(String account, JsonObject body) {
        Devices.Device d = devices.get(Http.str(body, "device_uid"));
        if (d == null || !devices.isOwner(account, d.uid)) {
            return Http.reply(ERR_NOT_YOURS, "Not your camera");
        }
        d.alexaStatus = 1;
        return Http.ok(null);
    }

    // ---- the shop

    private JsonObject shop(String account, JsonObject body) {
        String uid = Http.str(body, "uid");
        if (devices.permissionsOf(account, uid) == null) {
            return Http.reply(ERR_NOT_YOURS, "Not your camera");
        }
        int level = cloud.cloudLevel(uid, now());
        Map<String, JsonObject> groups = new java.util.LinkedHashMap<>();
        for (Cloud.Product p : cloud.products()) {
            JsonObject g = groups.get(p.ident);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("ident", p.ident);
                g.addProperty("name", p.name.split(",")[0]);
                g.add("products", new JsonArray());
                groups.put(p.ident, g);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("name", p.name);
            o.addProperty("days", p.days);
            o.addProperty("amount_usd", p.usd);
            o.addProperty("amount_cny", p.cny);
            g.getAsJsonArray("products").add(o);
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : groups.values()) {
            list.add(g);
        }
        JsonObject reply = Http.reply(0, "success");
        if (cloud.trialAvailable(uid)) {
            reply.addProperty("free_service", "A 7-day free trial of the cloud service is available");
        }
        reply.addProperty("current_cloud", level);
        if (level == 1) {
            double[] price = upgradePrice(uid);
            JsonObject up = new JsonObject();
            up.addProperty("service_ident", Cloud.UCLOUD30);
            up.addProperty("name", name(Cloud.UCLOUD30));
            up.addProperty("amount_usd", price[0]);
            up.addProperty("amount_cny", price[1]);
            reply.add("upgrade", up);
        }
        reply.add("service_list", list);
        return reply;
    }

    // the monthly price difference of the two cloud levels, for the days left
    private double[] upgradePrice(String uid) {
        Cloud.Service s = cloud.cloudService(uid);
        long days = Math.max(1, (s.end - now() + 86399) / 86400);
        double usd = Math.round((5.99 - 2.99) * days / 30 * 100) / 100.0;
        double cny = Math.round((39.9 - 19.9) * days / 30 * 100) / 100.0;
        return new double[]{usd, cny};
    }

    private static JsonObject orderData(Cloud.Order o) {
        JsonObject data = new JsonObject();
        data.addProperty("id", o.id);
        data.addProperty("amount_usd", o.usd);
        data.addProperty("amount_cny", o.cny);
        return data;
    }

    private JsonObject order(String account, JsonObject body) {
        String uid = Http.str(body, "uid");
        if (devices.permissionsOf(account, uid) == null) {
            return Http.reply(ERR_NOT_YOURS, "Not your camera");
        }
        Cloud.Product p = cloud.product(Http.str(body, "sp_id"));
        if (p == null) {
            return Http.reply(ERR_PRODUCT, "Unknown product");
        }
        return Http.ok(orderData(cloud.addOrder(account, uid, p)));
    }

    private JsonObject upgradeOrder(String account, JsonObject body) {
        String uid = Http.str(body, "uid");
        if (devices.permissionsOf(account, uid) == null) {
            return Http.reply(ERR_NOT_YOURS, "Not your camera");
        }
        if (cloud.cloudLevel(uid, now()) != 1 || !Cloud.UCLOUD30.equals(Http.str(body, "service_ident"))) {
            return Http.reply(ERR_PRODUCT, "Nothing to upgrade");
        }
        double[] price = upgradePrice(uid);
        return Http.ok(orderData(cloud.addUpgradeOrder(account, uid, price[0], price[1])));
    }

    private Cloud.Order ownOrder(String account, JsonObject body) {
        Cloud.Order o = cloud.order(Http.integer(body, "order_id", 0));
        return o == null || !o.account.equals(account) ? null : o;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject alipaySign(String account, JsonObject body) {
        Cloud.Order o = ownOrder(account, body);
        if (o == null) {
            return Http.reply(ERR_ORDER, "Unknown order");
        }
        String content = "app_id=cloud&out_trade_no=" + o.id + "&total_amount=" + o.cny;
        JsonObject data = new JsonObject();
        // The sign here is the hex MD5 of the content string, with no key and no sign_type field.
        // Alipay's app payment signs the order string with RSA or RSA2 using the merchant's
        // private key, and the signature is Base64 text.
        data.addProperty("order_info", content + "&sign=" + md5(content));
        return Http.ok(data);
    }

    private JsonObject wxSign(String account, JsonObject body) {
        Cloud.Order o = ownOrder(account, body);
        if (o == null) {
            return Http.reply(ERR_ORDER, "Unknown order");
        }
        JsonObject info = new JsonObject();
        info.addProperty("appid", "wxcloud");
        info.addProperty("partnerid", "1000");
        info.addProperty("prepayid", "wx" + o.id);
        info.addProperty("package", "Sign=WXPay");
        info.addProperty("noncestr", Tokens.randomHex(8));
        info.addProperty("timestamp", String.valueOf(now()));
        // The sign here is the lowercase MD5 of the JSON text of the object built so far. WeChat
        // Pay's app payment signs differently: it sorts the fields by name and joins them as
        // key=value pairs with &, appends the merchant's API key, and sends the MD5 in upper case.
        info.addProperty("sign", md5(info.toString()));
        JsonObject data = new JsonObject();
        data.add("order_info", info);
        return Http.ok(data);
    }

    private JsonObject verify(String account, JsonObject body) {
        Cloud.Order o = ownOrder(account, body);
        if (o == null) {
            return Http.reply(ERR_ORDER, "Unknown order");
        }
        if (!o.paid) {
            return Http.reply(ERR_UNPAID, "The order has not been paid");
        }
        JsonObject data = new JsonObject();
        data.addProperty("paid", true);
        return Http.ok(data);
    }

    private JsonObject history(String account, JsonObject body) {
        String uid = Http.str(body, "uid");
        JsonArray list = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        for (Cloud.Order o : cloud.ordersOf(uid)) {
            if (!o.account.equals(account)) {
                continue;
            }
            JsonObject j = new JsonObject();
            j.addProperty("id", o.id);
            j.addProperty("service_name", name(o.upgradeTo != null ? o.upgradeTo : o.product.ident));
            j.addProperty("product_name", o.product == null ? "upgrade" : o.product.name);
            j.addProperty("amount_usd", o.usd);
            j.addProperty("amount_cny", o.cny);
            j.addProperty("status", o.paid ? 1 : 0);
            j.addProperty("pay_type", o.payType);
            j.addProperty("create_time", f.format(new Date(o.created * 1000L)));
            list.add(j);
        }
        return Http.ok(list);
    }

    // the checkout page of PayPal's stand-in: it shows the order and takes no payment
    private void paypal(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        String signed = "order_id=" + q.get("order_id") + "&token=" + q.get("token");
        String account = tokens.accountOf(q.get("token"));
        Cloud.Order o = null;
        try {
            o = cloud.order(Integer.parseInt(q.get("order_id")));
        } catch (NumberFormatException ignored) {
        }
        if (!md5(signed).equals(q.get("sign")) || account == null || o == null || !o.account.equals(account)) {
            Http.send(ex, 403, "text/plain; charset=utf-8", "invalid order".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<html><body><h1>PayPal</h1><p>Order " + o.id + ": $" + o.usd + "</p><p>"
                + (o.paid ? "Paid" : "Not paid") + "</p></body></html>";
        Http.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
