/*
 * Part of the stand-in for the app's server (test code, see StubServer): the device store.
 * Cameras and relay boxes with their owner account, shares (invitations until the invited
 * account accepts them), per-account push notice, families, the newest firmware per model and
 * the SIM cards of 4G cameras. Accounts are the lower-cased account names of Accounts.
 * The add, cloud and friend handlers use it too.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Devices {
    public static final int TYPE_CAMERA = 0;
    public static final int TYPE_BOX = 1;
    // what an owner may do; a share carries a subset
    public static final String ALL_PERMISSIONS = "live,playback,alarm,talk,setting";
    public static final int SHARE_PENDING = 0;
    public static final int SHARE_ACCEPTED = 1;

    public static final class Device {
        public final String uid;
        public String owner;
        public int type;
        public String name;
        public String camUser = "admin";
        public String camPwd = "";
        public String location = "";
        public int zoneId;
        public int familyId;
        // uid of the relay box the camera is attached to, "" when none
        public String belong = "";
        public String modelNum = "1";
        public String iccid = "";
        public int devFunc;
        public int ourSim;
        public boolean imported;
        public int timeDiff;
        public int enableDst;
        public int alexaStatus;
        // 1 online, 0 offline
        public int status = 1;

        Device(String uid) {
            this.uid = uid;
        }
    }

    public static final class Share {
        public final int id;
        public final String uuid;
        public final String uid;
        public final String from;
        public final String to;
        public String permissions;
        public String roleName;
        public int state = SHARE_PENDING;

        Share(int id, String uid, String from, String to, String permissions, String roleName) {
            this.id = id;
            this.uuid = UUID.randomUUID().toString();
            this.uid = uid;
            this.from = from;
            this.to = to;
            this.permissions = permissions;
            this.roleName = roleName;
        }
    }

    public static final class Family {
        public final int id;
        public final String account;
        public String name;
        public String province = "";
        public String city = "";
        public String addr1 = "";
        public String addr2 = "";
        public String zipCode = "";
        // hex, as the app sends it
        public String countryCode = "56";
        public int zoneId;

        Family(int id, String account, String name) {
            this.id = id;
            this.account = account;
            this.name = name;
        }
    }

    public static final class Card {
        public final String iccid;
        public String batch = "A1-2024";
        public boolean imported = true;
        public double dataLeft = -1;
        public float dataTotal = 1024;
        public float dataUsed;
        public String activatedAt = "2024-01-01 00:00:00";
        public String expiredAt = "2025-01-01 00:00:00";
        // 1: the operator's own package page (package_url), else the app's service page
        public int supplier = 2;
        public String packageUrl = "";

        Card(String iccid) {
            this.iccid = iccid;
        }
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private final Map<Integer, Family> families = new LinkedHashMap<>();
    // account + "#" + uid -> push notice (1 on, 0 off); absent is on
    private final Map<String, Integer> notices = new LinkedHashMap<>();
    private final Map<String, String> firmware = new LinkedHashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private int nextShare = 1;
    private int nextFamily = 1;

    // ---- devices

    /** Adds a camera (or, with type 1, a relay box) owned by the account; replaces one of the same uid. */
    public synchronized Device add(String account, String uid, String name, String camPwd, int type) {
        Device d = new Device(uid);
        d.owner = account.toLowerCase();
        d.name = name;
        d.camPwd = camPwd;
        d.type = type;
        devices.put(uid, d);
        return d;
    }

    public synchronized Device get(String uid) {
        return devices.get(uid);
    }

    /** Removes the camera with its shares and notices. */
    public synchronized void remove(String uid) {
        devices.remove(uid);
        shares.removeIf(s -> s.uid.equals(uid));
        notices.keySet().removeIf(k -> k.endsWith("#" + uid));
    }

    /** The devices of this type the account owns or holds an accepted share of, in the order added. */
    public synchronized List<Device> listFor(String account, int type) {
        List<Device> out = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.type == type && (d.owner.equals(account) || acceptedShare(d.uid, account) != null)) {
                out.add(d);
            }
        }
        return out;
    }

    public synchronized boolean isOwner(String account, String uid) {
        Device d = devices.get(uid);
        return d != null && d.owner.equals(account);
    }

    /** What the account may do with the camera: all for the owner, the share's for a guest, null for others. */
    public synchronized String permissionsOf(String account, String uid) {
        if (isOwner(account, uid)) {
            return ALL_PERMISSIONS;
        }
        Share s = acceptedShare(uid, account);
        return s == null ? null : s.permissions;
    }

    public synchronized int notice(String account, String uid) {
        Integer n = notices.get(account + "#" + uid);
        return n == null ? 1 : n;
    }

    public synchronized void setNotice(String account, String uid, int notice) {
        notices.put(account + "#" + uid, notice);
    }

    // ---- firmware

    /** The newest firmware of a model, "x.a.b.c". */
    public synchronized void setFirmware(String modelNum, String version) {
        firmware.put(modelNum, version);
    }

    public synchronized Map<String, String> firmware() {
        return new LinkedHashMap<>(firmware);
    }

    // ---- shares

    /** A share of the owner's camera offered to another account; pending until accepted. */
    public synchronized Share invite(String from, String uid, String to, String permissions, String roleName) {
        Share s = new Share(nextShare++, uid, from.toLowerCase(), to.toLowerCase(), permissions, roleName);
        shares.add(s);
        return s;
    }

    public synchronized List<Share> sharesOf(String uid) {
        List<Share> out = new ArrayList<>();
        for (Share s : shares) {
            if (s.uid.equals(uid)) {
                out.add(s);
            }
        }
        return out;
    }

    /** The shares the account offered or was offered, in the order made. */
    public synchronized List<Share> sharesWith(String account) {
        List<Share> out = new ArrayList<>();
        for (Share s : shares) {
            if ((s.from.equals(account) || s.to.equals(account)) && devices.containsKey(s.uid)) {
                out.add(s);
            }
        }
        return out;
    }

    public synchronized Share share(int id) {
        for (Share s : shares) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    public synchronized void removeShare(Share s) {
        shares.remove(s);
    }

    /** The invitations the account has not answered yet. */
    public synchronized List<Share> pendingFor(String account) {
        List<Share> out = new ArrayList<>();
        for (Share s : shares) {
            if (s.to.equals(account) && s.state == SHARE_PENDING && devices.containsKey(s.uid)) {
                out.add(s);
            }
        }
        return out;
    }

    /** Accepts or (accept false) declines the account's invitation; false when there is none. */
    public synchronized boolean answer(String account, String uuid, boolean accept) {
        for (Share s : shares) {
            if (s.uuid.equals(uuid) && s.to.equals(account) && s.state == SHARE_PENDING) {
                if (accept) {
                    s.state = SHARE_ACCEPTED;
                } else {
                    shares.remove(s);
                }
                return true;
            }
        }
        return false;
    }

    public synchronized Share acceptedShare(String uid, String account) {
        for (Share s : shares) {
            if (s.uid.equals(uid) && s.to.equals(account) && s.state == SHARE_ACCEPTED) {
                return s;
            }
        }
        return null;
    }

    // ---- families

    public synchronized Family addFamily(String account, String name) {
        Family f = new Family(nextFamily++, account.toLowerCase(), name);
        families.put(f.id, f);
        return f;
    }

    public synchronized Family family(int id) {
        return families.get(id);
    }

    public synchronized List<Family> familiesOf(String account) {
        List<Family> out = new ArrayList<>();
        for (Family f : families.values()) {
            if (f.account.equals(account)) {
                out.add(f);
            }
        }
        return out;
    }

    // ---- SIM cards

    public synchronized Card addCard(String iccid) {
        Card c = new Card(iccid);
        cards.put(iccid, c);
        return c;
    }

    public synchronized Card card(String iccid) {
        return cards.get(iccid);
    }
}
