/*
 * Stand-in for the app's server, which can't be had: the replacement that the app talks to
 * through com.api.HttpApi / com.api.ApiClient / cn.sylato.oss.OssService (base address from
 * HttpApi.getServerUrl). JDK com.sun.net.httpserver, all state in memory, listening on
 * 127.0.0.1 only. One handler per area:
 *   AccountHandler      temporary tokens, codes, captchas, register, login, reset, tool login
 *   PushHandler         push tokens and reports
 *   ObjectStoreHandler  /oss/<bucket>/<key> objects (avatars, pictures, videos)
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
        // adding cameras
        // cloud recordings and services
        // account and support tickets
        // friends, sharing and faces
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

    public void putObject(String bucket, String key, byte[] data) {
        objects.put(bucket, key, data);
    }

    public byte[] getObject(String bucket, String key) {
        return objects.get(bucket, key);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("[stubserver] listening on " + s.baseUrl());
    }
}
