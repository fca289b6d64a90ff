/*
 * Part of the stand-in for the app's server (test code, see StubServer): temporary tokens
 * (before login) and login sessions.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Tokens {
    static final long TEMP_TTL_MS = 30 * 60 * 1000L;

    private static final SecureRandom random = new SecureRandom();

    private static final class Temp {
        final String secret;
        final long expires;

        Temp(String secret, long expires) {
            this.secret = secret;
            this.expires = expires;
        }
    }

    static final class Session {
        final String account;
        final String secret;

        Session(String account, String secret) {
            this.account = account;
            this.secret = secret;
        }
    }

    private final Map<String, Temp> temps = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // returns {token, secret}
    String[] issueTemp() {
        String token = "t" + randomHex(16);
        String secret = randomHex(16);
        temps.put(token, new Temp(secret, System.currentTimeMillis() + TEMP_TTL_MS));
        return new String[]{token, secret};
    }

    boolean isTemp(String token) {
        Temp t = token == null ? null : temps.get(token);
        if (t == null) {
            return false;
        }
        if (t.expires < System.currentTimeMillis()) {
            temps.remove(token);
            return false;
        }
        return true;
    }

    // a new login session for the account; returns its token
    String login(String account) {
        String token = "u" + randomHex(16);
        sessions.put(token, new Session(account, randomHex(16)));
        return token;
    }

    String secretOf(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s == null ? null : s.secret;
    }

    // ends the session of this token
    void logout(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    // ends every session of the account
    void logoutAll(String account) {
        sessions.values().removeIf(s -> s.account.equals(account));
    }

    // the account logged in with this token, or null
    String accountOf(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s == null ? null : s.account;
    }
}
