/*
 * Part of the stand-in for the app's server (test code, see StubServer): accounts, verification
 * codes, captchas and the marks left by a checked code, all in memory.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

final class Accounts {
    static final int TYPE_REGISTER = 1;
    static final int TYPE_RESET = 2;
    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    static final long VERIFIED_TTL_MS = 30 * 60 * 1000L;
    static final int MAX_CODE_TRIES = 5;

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern MOBILE = Pattern.compile("^[0-9]{7,15}$");
    private static final SecureRandom random = new SecureRandom();

    static final class Account {
        final String account;
        String passwordHash;
        final String uuid;
        final String kuid;
        int noticeType;
        final int emailAuth;
        final String aiKey = Tokens.randomHex(8);
        final String aiSecret = Tokens.randomHex(16);
        final String cloudKey = Tokens.randomHex(8);
        final String cloudSecret = Tokens.randomHex(16);
        // push channel name -> token of the phone last logged in
        final Map<String, String> push = new ConcurrentHashMap<>();

        Account(String account, String passwordHash, String uuid, String kuid, int emailAuth) {
            this.account = account;
            this.passwordHash = passwordHash;
            this.uuid = uuid;
            this.kuid = kuid;
            this.emailAuth = emailAuth;
        }
    }

    static final class Code {
        final String code;
        final long expires;
        int tries;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    static final class ToolUser {
        final String md5Password;
        final int level;

        ToolUser(String md5Password, int level) {
            this.md5Password = md5Password;
            this.level = level;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    // account#type -> code sent
    private final Map<String, Code> codes = new HashMap<>();
    // account -> last code sent, whatever its type
    private final Map<String, String> lastCodes = new HashMap<>();
    // account#type -> expiry of the mark left by a checked code
    private final Map<String, Long> verified = new HashMap<>();
    // account -> captcha text asked for registration
    private final Map<String, Code> captchas = new HashMap<>();
    // captcha id -> text, for the picture
    private final Map<String, String> captchaImages = new HashMap<>();
    private final Map<String, ToolUser> toolUsers = new HashMap<>();
    private long nextKuid = 100001;

    static boolean isEmail(String account) {
        return EMAIL.matcher(account).matches();
    }

    static boolean isDigits(String account) {
        return !account.isEmpty() && account.chars().allMatch(Character::isDigit);
    }

    // 0 when the account has the form of an email or a mobile number, else the error code
    static int checkFormat(String account) {
        if (isDigits(account)) {
            return MOBILE.matcher(account).matches() ? 0 : 10012;
        }
        return isEmail(account) ? 0 : 10005;
    }

    synchronized Account get(String account) {
        return accounts.get(account);
    }

    // the account whose AI key (app_config.ai.key at login) this is, or null
    synchronized Account byAiKey(String key) {
        for (Account a : accounts.values()) {
            if (a.aiKey.equals(key)) {
                return a;
            }
        }
        return null;
    }

    synchronized Account create(String account, String passwordHash) {
        // a new email account is unverified until its link is opened
        Account a = new Account(account, passwordHash, Tokens.randomHex(16), String.valueOf(nextKuid++), 0);
        accounts.put(account, a);
        return a;
    }

    synchronized String newCode(String account, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account + "#" + type, new Code(code, System.currentTimeMillis() + CODE_TTL_MS));
        lastCodes.put(account, code);
        return code;
    }

    synchronized String lastCode(String account) {
        return lastCodes.get(account);
    }

    // 0 when the code is the one sent (it is used up and the account marked), 10008 wrong, 10009 none or expired
    synchronized int checkCode(String account, int type, String code) {
        String k = account + "#" + type;
        Code c = codes.get(k);
        if (c == null || c.expires < System.currentTimeMillis()) {
            codes.remove(k);
            return 10009;
        }
        if (!c.code.equals(code)) {
            if (++c.tries >= MAX_CODE_TRIES) {
                codes.remove(k);
            }
            return 10008;
        }
        codes.remove(k);
        verified.put(k, System.currentTimeMillis() + VERIFIED_TTL_MS);
        return 0;
    }

    // uses up the mark left by a checked code; false when there is none
    synchronized boolean takeVerified(String account, int type) {
        Long until = verified.remove(account + "#" + type);
        return until != null && until >= System.currentTimeMillis();
    }

    // returns the id of the new captcha picture
    synchronized String newCaptcha(String account) {
        String text = String.format("%04d", random.nextInt(10000));
        String id = Tokens.randomHex(8);
        captchas.put(account, new Code(text, System.currentTimeMillis() + CODE_TTL_MS));
        captchaImages.put(id, text);
        return id;
    }

    synchronized String captchaText(String id) {
        return captchaImages.get(id);
    }

    synchronized String lastCaptcha(String account) {
        Code c = captchas.get(account);
        return c == null ? null : c.code;
    }

    // a captcha is good for one try: 0 right, 10008 wrong, 10009 none or expired
    synchronized int takeCaptcha(String account, String text) {
        Code c = captchas.remove(account);
        if (c == null || c.expires < System.currentTimeMillis()) {
            return 10009;
        }
        return c.code.equalsIgnoreCase(text) ? 0 : 10008;
    }

    // My tab: email verification, WeChat binding, deleting the account
    static final int TYPE_DEREGISTER = 3;
    // account -> email verification set after creation (verified by link, or shaped by a test)
    private final Map<String, Integer> emailAuths = new HashMap<>();
    // verification link key -> account
    private final Map<String, String> authLinks = new HashMap<>();
    // account -> key of the last link mailed to it
    private final Map<String, String> lastAuthLinks = new HashMap<>();
    // WeChat openid -> account it is bound to
    private final Map<String, String> wxBindings = new HashMap<>();

    synchronized int emailAuthOf(Account a) {
        Integer v = emailAuths.get(a.account);
        return v == null ? a.emailAuth : v;
    }

    synchronized void setEmailAuth(String account, int auth) {
        emailAuths.put(account, auth);
    }

    // a new verification link key for the account
    synchronized String newAuthLink(String account) {
        String key = Tokens.randomHex(12);
        authLinks.put(key, account);
        lastAuthLinks.put(account, key);
        return key;
    }

    synchronized String lastAuthLink(String account) {
        return lastAuthLinks.get(account);
    }

    // marks the link's account verified; the account, or null for an unknown link
    synchronized String useAuthLink(String key) {
        String account = authLinks.remove(key);
        if (account != null) {
            emailAuths.put(account, 1);
        }
        return account;
    }

    synchronized String wxAccount(String openid) {
        return wxBindings.get(openid);
    }

    // the openid bound to the account, or null
    synchronized String wxOf(String account) {
        for (Map.Entry<String, String> e : wxBindings.entrySet()) {
            if (e.getValue().equals(account)) {
                return e.getKey();
            }
        }
        return null;
    }

    // binds openid to the account, dropping its earlier bindings either way
    synchronized void bindWx(String openid, String account) {
        wxBindings.values().remove(account);
        wxBindings.put(openid, account);
    }

    // deletes the account and what hangs on it
    synchronized void remove(String account) {
        accounts.remove(account);
        emailAuths.remove(account);
        wxBindings.values().remove(account);
        lastCodes.remove(account);
    }

    synchronized void addToolUser(String account, String password, int level) {
        toolUsers.put(account, new ToolUser(PasswordCodec.md5Hex(password), level));
    }

    synchronized ToolUser toolUser(String account) {
        return toolUsers.get(account);
    }
}
