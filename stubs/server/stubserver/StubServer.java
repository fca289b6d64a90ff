/*
 * Stand-in for the app's server, which can't be had: the replacement that the app talks to
 * through com.api.HttpApi / com.api.ApiClient / cn.sylato.oss.OssService (base address from
 * HttpApi.getServerUrl). JDK com.sun.net.httpserver, all state in memory, listening on
 * 127.0.0.1 only. One handler per area:
 *   AccountHandler      temporary tokens, codes, captchas, register, login, reset, tool login
 *   PushHandler         push tokens and reports
 *   ObjectStoreHandler  /oss/<bucket>/<key> objects (avatars, pictures, videos)
 *   CloudHandler        cloud files, calendar, events, camera services, the service shop
 *   FriendHandler       friends and requests, sharing a camera with its permissions
 *   FaceHandler         the face server (/apih5/), queries signed with the account's AI secret
 *   DeviceHandler       device list, delete, notice, edit, families, share invitations, SIM data
 *   AddHandler          add tokens, add status (the camera joins with the token), binding a camera
 *   MyHandler           email verification, logout, WeChat binding, password change, deleting the
 *                       account, support ticket titles, files and tickets
 * Tests start it in-process (start(0)); main runs it on 8090 until killed.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int DEFAULT_PORT = 8090;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Tokens tokens = new Tokens();
    private final Accounts accounts = new Accounts();
    private final ObjectStoreHandler objects = new ObjectStoreHandler();
    private final Cloud cloud = new Cloud(objects);
    private final Devices devices = new Devices();
    private final FaceHandler faces = new FaceHandler(accounts);
    private MyHandler my;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        new AccountHandler(tokens, accounts).mount(server);
        new PushHandler(tokens, accounts).mount(server);
        objects.mount(server);
        // devices, families and share invitations
        new DeviceHandler(tokens, devices).mount(server);
        // adding cameras
        new AddHandler(tokens, devices).mount(server);
        // cloud recordings and services
        new CloudHandler(tokens, devices, cloud).mount(server);
        // account and support tickets
        my = new MyHandler(tokens, accounts, devices);
        my.mount(server);
        // friends, sharing and faces
        new FriendHandler(tokens, accounts, devices).mount(server);
        faces.mount(server);
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give the app (SharedPreferences "server", key "SERVER_URL"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code sent to the account (what the SMS or mail would carry), or null. */
    public String lastCode(String account) {
        return accounts.lastCode(account.toLowerCase());
    }

    /** The text of the account's current captcha picture, or null. */
    public String lastCaptcha(String account) {
        return accounts.lastCaptcha(account.toLowerCase());
    }

    public boolean hasAccount(String account) {
        return accounts.get(account.toLowerCase()) != null;
    }

    /** The push channels the account's phone reported (device_token, hw_token, ...). */
    public Map<String, String> pushTokens(String account) {
        Accounts.Account a = accounts.get(account.toLowerCase());
        return a == null ? Collections.<String, String>emptyMap() : new HashMap<>(a.push);
    }

    /** Adds an account of the maintenance tool (its login sends the MD5 of the password). */
    public void addToolUser(String account, String password, int level) {
        accounts.addToolUser(account.toLowerCase(), password, level);
    }

    /** The device store (cameras, boxes, shares, families, firmware, SIM cards), for tests to shape. */
    public Devices devices() {
        return devices;
    }

    /** The cloud files, services, products and orders, for tests to shape (and to pay orders). */
    public Cloud cloud() {
        return cloud;
    }

    public byte[] getObject(String bucket, String key) {
        return objects.get(bucket, key);
    }

    /** Adds an account as a registration would (the password in plain text). */
    public void addAccount(String account, String password) {
        accounts.create(account.toLowerCase(), PasswordCodec.hash(password));
    }

    /** The account's AI key and secret {key, secret}, as its login reply gives them. */
    public String[] aiKey(String account) {
        Accounts.Account a = accounts.get(account.toLowerCase());
        return new String[]{a.aiKey, a.aiSecret};
    }

    /** The names of the faces the face server keeps for the account's camera. */
    public java.util.List<String> faceNames(String account, String deviceId) {
        return faces.faceNames(account.toLowerCase(), deviceId);
    }

    /** Logs the account in as the login screen would; returns the session token (the app's TOKEN). */
    public String login(String account) {
        return tokens.login(account.toLowerCase());
    }

    /** How many files the account has uploaded to the support desk. */
    public int deskFiles(String account) {
        return my.deskFiles(account.toLowerCase());
    }

    /** True while the login token's session lasts (a logout ends it). */
    public boolean sessionValid(String token) {
        return tokens.accountOf(token) != null;
    }

    /** The code WeChat would hand the app after the user signed in as openid (good once). */
    public String wxCode(String openid) {
        return my.wxCode(openid);
    }

    /** The account bound to the WeChat openid, or null. */
    public String wxAccount(String openid) {
        return accounts.wxAccount(openid);
    }

    /** Sets the email verification of the account (0 not verified, 1 verified). */
    public void setEmailAuth(String account, int auth) {
        accounts.setEmailAuth(account.toLowerCase(), auth);
    }

    /** The key of the last verification link mailed to the account (its address: api/v3/user/auth/verify?k=key), or null. */
    public String lastAuthLink(String account) {
        return accounts.lastAuthLink(account.toLowerCase());
    }

    /** The account's support tickets, oldest first, as "title|uid|light|number of files". */
    public java.util.List<String> ticketTitles(String account) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (MyHandler.Ticket t : my.tickets(account.toLowerCase())) {
            out.add(t.title + "|" + t.uid + "|" + t.light + "|" + t.files.size());
        }
        return out;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("[stubserver] listening on " + s.baseUrl());
    }
}
