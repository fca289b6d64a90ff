/*
 * Part of the stand-in for the app's server (test code, see StubServer): cloud files of the
 * cameras (their thumbnails, videos and pictures live in the object store), the cameras'
 * services, the products on sale and the service orders.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class Cloud {
    public static final String BUCKET = "cloud-files";
    public static final String END_POINT = "oss-local";
    // idents of the services; a camera's cloud level: 0 none, 1 the 7-day, 2 the 30-day service
    public static final String UCLOUD7 = "Ucloud7";
    public static final String UCLOUD30 = "Ucloud30";
    public static final String FACE_ID = "FaceID";
    public static final String ALEXA = "Alexa";

    /** A recording (status 2, 3, 6) or picture (status 4) of a camera. */
    public static final class File {
        public final int id;
        public final String uuid;
        public final String uid;
        public final long eventTime;
        public final int type;
        public final int status;
        public final String name;

        File(int id, String uid, long eventTime, int type, int status, String name) {
            this.id = id;
            this.uuid = Tokens.randomHex(8);
            this.uid = uid;
            this.eventTime = eventTime;
            this.type = type;
            this.status = status;
            this.name = name;
        }

        /** Key of the thumbnail in BUCKET. */
        public String imgKey() {
            return uid + "/jpg/" + name + ".jpg";
        }

        /** Key of the video (or, for a picture, of the picture) in BUCKET. */
        public String mediaKey() {
            return status == 4 ? uid + "/hdp/" + name + ".jpg" : uid + "/video/" + name + ".mp4";
        }
    }

    /** A service of a camera: ident and its period in UTC seconds. */
    public static final class Service {
        public final String ident;
        public long start;
        public long end;

        Service(String ident, long start, long end) {
            this.ident = ident;
            this.start = start;
            this.end = end;
        }

        boolean active(long now) {
            return start <= now && now < end;
        }
    }

    public static final class Product {
        public final String id;
        public final String ident;
        public final String name;
        public final int days;
        public final double usd;
        public final double cny;

        Product(String id, String ident, String name, int days, double usd, double cny) {
            this.id = id;
            this.ident = ident;
            this.name = name;
            this.days = days;
            this.usd = usd;
            this.cny = cny;
        }
    }

    public static final class Order {
        public final int id;
        public final String account;
        public final String uid;
        public final Product product;
        // set for an upgrade order: the service it upgrades to
        public final String upgradeTo;
        public final double usd;
        public final double cny;
        public final long created;
        public boolean paid;
        public String payType = "";

        Order(int id, String account, String uid, Product product, String upgradeTo, double usd, double cny) {
            this.id = id;
            this.account = account;
            this.uid = uid;
            this.product = product;
            this.upgradeTo = upgradeTo;
            this.usd = usd;
            this.cny = cny;
            this.created = System.currentTimeMillis() / 1000;
        }
    }

    private final ObjectStoreHandler objects;
    private final List<File> files = new ArrayList<>();
    // uid -> ident -> service
    private final Map<String, Map<String, Service>> services = new LinkedHashMap<>();
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<String> trialUsed = new ArrayList<>();
    private int nextFileId = 1;
    private int nextOrderId = 1001;

    Cloud(ObjectStoreHandler objects) {
        this.objects = objects;
        addProduct(new Product("11", UCLOUD7, "7-day cloud, 1 month", 30, 2.99, 19.9));
        addProduct(new Product("12", UCLOUD7, "7-day cloud, 1 year", 365, 29.99, 199));
        addProduct(new Product("21", UCLOUD30, "30-day cloud, 1 month", 30, 5.99, 39.9));
        addProduct(new Product("22", UCLOUD30, "30-day cloud, 1 year", 365, 59.99, 399));
        addProduct(new Product("31", FACE_ID, "Face recognition, 1 year", 365, 9.99, 69));
        addProduct(new Product("41", ALEXA, "Alexa, 1 year", 365, 4.99, 35));
    }

    private void addProduct(Product p) {
        products.put(p.id, p);
    }

    // ---- files

    /**
     * Adds a file of the camera at eventTime (UTC seconds) and puts its thumbnail and media
     * into the object store. The name carries the camera's local date and time.
     */
    public synchronized File addFile(String uid, int timeDiff, long eventTime, int type, int status, int seconds, byte[] thumbnail, byte[] media) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String name = f.format(new Date((eventTime + timeDiff) * 1000L)) + "_" + type + "_" + seconds + "_" + nextFileId;
        File file = new File(nextFileId++, uid, eventTime, type, status, name);
        files.add(file);
        objects.put(BUCKET, file.imgKey(), thumbnail);
        objects.put(BUCKET, file.mediaKey(), media);
        return file;
    }

    /** The camera's files in [from, to), newest first. */
    public synchronized List<File> filesOf(String uid, long from, long to) {
        List<File> out = new ArrayList<>();
        for (File f : files) {
            if (f.uid.equals(uid) && f.eventTime >= from && f.eventTime < to) {
                out.add(f);
            }
        }
        out.sort((a, b) -> Long.compare(b.eventTime, a.eventTime));
        return out;
    }

    public synchronized File file(int id) {
        for (File f : files) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    /** Removes the file and its objects. */
    public synchronized void removeFile(File f) {
        files.remove(f);
        objects.remove(BUCKET, f.imgKey());
        objects.remove(BUCKET, f.mediaKey());
    }

    // ---- services

    /** Gives the camera a service from start for days (replacing one of the same ident). */
    public synchronized Service setService(String uid, String ident, long start, int days) {
        Service s = new Service(ident, start, start + days * 86400L);
        Map<String, Service> m = services.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        if (ident.startsWith("Ucloud")) {
            m.remove(UCLOUD7);
            m.remove(UCLOUD30);
        }
        m.put(ident, s);
        return s;
    }

    /** The camera's cloud service (either level), or null. */
    public synchronized Service cloudService(String uid) {
        Map<String, Service> m = services.get(uid);
        if (m == null) {
            return null;
        }
        return m.containsKey(UCLOUD30) ? m.get(UCLOUD30) : m.get(UCLOUD7);
    }

    public synchronized Service service(String uid, String ident) {
        Map<String, Service> m = services.get(uid);
        return m == null ? null : m.get(ident);
    }

    /** 0 no active cloud service, 1 the 7-day, 2 the 30-day one. */
    public synchronized int cloudLevel(String uid, long now) {
        Service s = cloudService(uid);
        if (s == null || !s.active(now)) {
            return 0;
        }
        return UCLOUD30.equals(s.ident) ? 2 : 1;
    }

    /** Starts the one free trial of the camera (7 days of the 7-day service); false when used. */
    public synchronized boolean startTrial(String uid, long now) {
        if (trialUsed.contains(uid) || cloudService(uid) != null) {
            return false;
        }
        trialUsed.add(uid);
        setService(uid, UCLOUD7, now, 7);
        return true;
    }

    public synchronized boolean trialAvailable(String uid) {
        return !trialUsed.contains(uid) && cloudService(uid) == null;
    }

    // ---- products and orders

    public synchronized List<Product> products() {
        return new ArrayList<>(products.values());
    }

    public synchronized Product product(String id) {
        return products.get(id);
    }

    public synchronized Order addOrder(String account, String uid, Product p) {
        Order o = new Order(nextOrderId++, account, uid, p, null, p.usd, p.cny);
        orders.add(o);
        return o;
    }

    /** An order that upgrades the camera's 7-day service to the 30-day one for the days left. */
    public synchronized Order addUpgradeOrder(String account, String uid, double usd, double cny) {
        Order o = new Order(nextOrderId++, account, uid, null, UCLOUD30, usd, cny);
        orders.add(o);
        return o;
    }

    public synchronized Order order(int id) {
        for (Order o : orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    public synchronized List<Order> ordersOf(String uid) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) {
            if (o.uid.equals(uid)) {
                out.add(0, o);
            }
        }
        return out;
    }

    /**
     * What the pay provider's notice does: marks the order paid and gives the camera its
     * service (a product extends the service of its ident, an upgrade keeps the end date).
     */
    public synchronized void markPaid(int orderId, String payType) {
        Order o = order(orderId);
        if (o == null || o.paid) {
            return;
        }
        o.paid = true;
        o.payType = payType;
        long now = System.currentTimeMillis() / 1000;
        if (o.upgradeTo != null) {
            Service s = cloudService(o.uid);
            long end = s == null ? now : s.end;
            Service up = setService(o.uid, o.upgradeTo, now, 0);
            up.end = end;
        } else {
            Service s = o.product.ident.startsWith("Ucloud") ? cloudService(o.uid) : service(o.uid, o.product.ident);
            long start = s != null && s.active(now) && s.ident.equals(o.product.ident) ? s.end : now;
            Service n = setService(o.uid, o.product.ident, now, 0);
            n.end = start + o.product.days * 86400L;
        }
    }
}
