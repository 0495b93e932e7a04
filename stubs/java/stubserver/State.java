// Stand-in for the backends' data: the server stand-in's in-memory state (users, codes, orders, drivers, coupons, ...).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class State {
    /** The order codes an order passes through, one step every two polls (see Order.step). */
    public static final int[] PROGRESS = {101, 301, 302, 303, 304, 501};
    public static final String[] DRIVER_NAMES = {"王师傅", "李师傅", "张师傅", "刘师傅", "陈师傅", "杨师傅", "赵师傅", "黄师傅"};
    public static final String PRIVACY_VERSION = "3";
    public static final String SMS_CHANNEL = "10690000";                     // the number the up-going login SMS is sent to

    final Random random = new Random();
    /** Whether the start config turns the jk ad library on (its schedule and show URLs point at this server). */
    public boolean adsEnabled;
    public int pollsPerStep = 2;                                             // Order.pollsPerStep of the orders made from now on (0: they stay where they are)
    public boolean safeGuide;                                                // start config "safe_guide_enabled": the home shows the safety guide
    public boolean baiduSync = true;                                         // c.config.init "customer" "baidu_sync_enable": order maps draw the ride through the sync display
    private long seq = 100000;
    public final Map<String, User> users = new LinkedHashMap<>();            // by phone
    public final Map<String, String> tokens = new HashMap<>();               // token -> phone
    public final Map<String, String> loginCodes = new HashMap<>();           // phone -> last code
    public final Map<String, Long> upSmsLogins = new HashMap<>();            // phone -> time its up-going login SMS arrived
    public final java.util.Set<String> smsUndeliverable = new java.util.HashSet<>(); // phones no SMS reaches: c.prelogin refuses (code 20)
    public final Map<String, String> privacyConsent = new HashMap<>();       // install id / udid -> version
    public String androidLatest;                                             // c.version.get: newest release (null: the asking one)
    public String androidLatestDesc = "";
    public Map<String, Object> menuBanner;                                   // c.config.init "order": the side menu's banner (null: none)
    public Map<String, Object> splash;                                       // c.define.start: the splash ad (null: none)
    public Map<String, Object> appointment;                                  // c.config.init "appointment" (null: served here, any level)
    public final Map<String, Order> orders = new LinkedHashMap<>();          // by order id
    public final Map<String, Map<String, String>> driverAsks = new HashMap<>(); // estimate seq -> the driver asks it was made with
    public final Map<String, Map<String, Object>> estimates = new HashMap<>(); // c.time_charge.fee_estimate seq -> its fee and end (package time, car wash)
    public final Map<String, Driver> drivers = new HashMap<>();              // the drivers listed nearby, by id (driver(id) answers with them)
    public final Map<String, Coupon> couponCodes = new LinkedHashMap<>();    // bindable codes
    public final Map<String, Map<String, Object>> pays = new HashMap<>();    // pay id -> pay record
    public final List<String> policeReports = java.util.Collections.synchronizedList(new ArrayList<>()); // c.security.warning: the reports' JSON, as sent
    public final List<String> uploads = java.util.Collections.synchronizedList(new ArrayList<>());       // UpYun form uploads: bucket/file name

    public State() {
        addCode("EDJ2024", "新人代驾券", 20, 30);
        addCode("WELCOME10", "欢迎券", 10, 15);
        addCode("DRIVE50", "长途代驾券", 50, 60);
        StubServer.log("valid coupon codes: " + couponCodes.keySet());
    }

    private void addCode(String code, String name, int money, int days) {
        Coupon c = new Coupon();
        c.sn = code;
        c.name = name;
        c.money = money;
        c.endTime = System.currentTimeMillis() / 1000 + days * 86400L;
        couponCodes.put(code, c);
    }

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    /** The last login code made for the phone (also written to the log). */
    public synchronized String loginCode(String phone) {
        return loginCodes.get(phone);
    }

    /** An SMS reaching the stand-in (the phone's part): the up-going login text of c.sendlogin lets that phone log in. */
    public synchronized void smsReceived(String from, String to, String text) {
        if (SMS_CHANNEL.equals(to) && text.equals("DL" + loginCodes.get(from))) {
            upSmsLogins.put(from, System.currentTimeMillis());
        }
    }

    public synchronized User user(String phone) {
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.phone = phone;
            u.userId = nextId();
            u.name = "";
            u.balance = 100;
            u.txns.add(txn(u, 100, "注册赠送"));
            u.messages.add(msg(u, "欢迎使用代驾", "新用户注册成功，祝您出行愉快。"));
            u.words.add("我在路口等您");
            u.words.add("请尽快过来，谢谢");
            u.habits.put("push_flag", "1");
            u.habits.put("ask_status", "0");
            users.put(phone, u);
        }
        return u;
    }

    public synchronized Map<String, Object> txn(User u, double amount, String desc) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", nextId());
        t.put("amount", money(amount));
        t.put("balance", money(u.balance));
        t.put("trans_type", amount >= 0 ? "1" : "2");
        t.put("trans_order_id", "");
        t.put("source", "app");
        t.put("create_time", Handlers.time(System.currentTimeMillis()));
        t.put("description", desc);
        t.put("remark", desc);
        return t;
    }

    public Map<String, Object> msg(User u, String title, String content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", nextId());
        m.put("title", title);
        m.put("content", content);
        m.put("type", 1);
        m.put("url", "");
        m.put("read_status", 0);
        m.put("time", System.currentTimeMillis() / 1000);
        return m;
    }

    /** Drivers near a position: the same position always gives the same drivers. */
    public List<Driver> driversNear(double lat, double lng, int count) {
        Random r = new Random(Math.round(lat * 1000) * 31 + Math.round(lng * 1000));
        List<Driver> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Driver d = new Driver();
            d.id = "BJ" + (1000 + r.nextInt(9000));
            d.name = DRIVER_NAMES[r.nextInt(DRIVER_NAMES.length)];
            d.lat = lat + (r.nextDouble() - 0.5) * 0.02;
            d.lng = lng + (r.nextDouble() - 0.5) * 0.02;
            d.year = 2 + r.nextInt(12);
            d.serviceTimes = 100 + r.nextInt(3000);
            d.level = 3 + r.nextInt(3);
            d.distance = Math.round(Handlers.distance(lat, lng, d.lat, d.lng));
            d.state = r.nextInt(5) == 0 ? "1" : "0";
            d.phone = "1390000" + (1000 + r.nextInt(9000));
            drivers.put(d.id, d);
            list.add(d);
        }
        list.sort((a, b) -> Long.compare(a.distance, b.distance));
        return list;
    }

    /** The driver of this id: the one listed nearby, else one made from the id. */
    public Driver driver(String id) {
        if (drivers.containsKey(id)) {
            return drivers.get(id);
        }
        Driver d = new Driver();
        Random r = new Random(id == null ? 0 : id.hashCode());
        d.id = id;
        d.name = DRIVER_NAMES[r.nextInt(DRIVER_NAMES.length)];
        d.year = 2 + r.nextInt(12);
        d.serviceTimes = 100 + r.nextInt(3000);
        d.level = 3 + r.nextInt(3);
        d.phone = "1390000" + (1000 + r.nextInt(9000));
        d.state = "0";
        return d;
    }

    /** An order by its id, order number or booking id. */
    public synchronized Order find(String key) {
        for (Order o : orders.values()) {
            if (key.equals(o.id) || key.equals(o.orderNumber) || key.equals(o.bookingId)) {
                return o;
            }
        }
        return null;
    }

    /** The order is paid in full; its coupon is spent. */
    public synchronized void settle(Order o) {
        o.paid += o.due();
        for (Coupon c : user(o.phone).coupons) {
            if (c.id.equals(o.couponId)) {
                c.status = 2;
            }
        }
    }

    /** Puts one of the user's usable coupons on the order ("0" or an unknown id takes it off). */
    public synchronized void applyCoupon(Order o, String couponId) {
        o.couponId = "";
        o.discount = 0;
        for (Coupon c : user(o.phone).coupons) {
            if (c.id.equals(couponId) && c.status == 1) {
                o.couponId = c.id;
                o.discount = Math.min(c.money, o.fee + o.tip);
            }
        }
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    public static class User {
        public String phone, userId, name, birthday = "", idCard = "";
        public int sex, verifyStatus;
        public double balance;
        public boolean vip;          // a VIP (company) account: pays by VIP or personal account, may call several drivers
        public int level = 1;
        public final List<Coupon> coupons = new ArrayList<>();
        public final List<Map<String, Object>> txns = new ArrayList<>();
        public final List<Map<String, Object>> ecoins = new ArrayList<>();   // e-coin records: money, description, create_time
        public final List<Map<String, Object>> messages = new ArrayList<>();
        public final List<Map<String, Object>> feedback = new ArrayList<>();
        public final List<Map<String, Object>> invoices = new ArrayList<>();
        public final List<Map<String, Object>> contacts = new ArrayList<>();
        public final List<Map<String, Object>> addresses = new ArrayList<>();
        public final Map<String, String> habits = new LinkedHashMap<>();
        public final List<String> words = new ArrayList<>();
    }

    public static class Coupon {
        public String id, sn, name;
        public int money, status = 1;   // 1 usable, 2 used, 3 expired
        public long endTime;
    }

    public static class Driver {
        public String id, name, state, phone;
        public double lat, lng;
        public int year, serviceTimes, level;
        public long distance;
    }

    /** A daijia, Shouqi ("sq") or park order; its state moves on as the app polls it. */
    public static class Order {
        public String id, bookingId, orderNumber, phone, kind = "daijia", source = "0", channel = "2", bookingType = "1";
        public String startAddress, endAddress, contactPhone, contactName, cancelReason, couponId;
        public double startLat, startLng, endLat, endLng, fee, paid, tip, discount, cancelFee;
        public long createTime = System.currentTimeMillis() / 1000, bookingTime;
        public int polls, commentLevel;
        public volatile int code = 101;   // read by tests waiting for a state, with the fields set before it
        public int pollsPerStep = 2;   // how many polls move the order one step on; 0: it stays where it is
        public boolean deleted;
        public Driver driver;
        public String comment;
        public Map<String, String> driverAsks;   // the driver asks of the estimate it was made from (null: none)

        /** One poll: every second poll (pollsPerStep) moves the order one step on, until it is finished. */
        public int poll() {
            polls++;
            if (code == 403 || code == 404 || code == 401 || code == 501 || pollsPerStep == 0) {
                return code;
            }
            int step = Math.min(polls / pollsPerStep, PROGRESS.length - 1);
            code = Math.max(code, PROGRESS[step]);   // an order put at a later state stays there
            return code;
        }

        public boolean finished() {
            return code == 501 || code == 500 || code == 160 || code == 290;
        }

        public boolean active() {
            return "park".equals(kind) ? code != 290 && code != 403 : code < 400;
        }

        public double due() {
            return finished() ? Math.max(0, fee + tip - discount - paid) : Math.max(0, cancelFee - paid);
        }
    }

    public List<Map<String, Object>> welcome;                               // c.welcome "welcome": the home ad pictures (img, href, event_type, tag; null: none)
    public List<String> welcomeAds;                                         // c.welcome "ad": the home page's ad picture URLs (null: none)
}
