// Stand-in for the account-side backends: payment (common.pay.*), balance, coupons, messages, feedback, invoices, IM, safety, places.
package stubserver;

import com.alipay.android.app.sdk.AliPay;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import stubserver.State.Coupon;
import stubserver.State.Driver;
import stubserver.State.Order;
import stubserver.State.User;
import stubserver.StubServer.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.Handlers.data;
import static stubserver.Handlers.distance;
import static stubserver.Handlers.integer;
import static stubserver.Handlers.list;
import static stubserver.Handlers.m;
import static stubserver.Handlers.num;
import static stubserver.Handlers.page;
import static stubserver.Handlers.str;
import static stubserver.Handlers.time;
import static stubserver.Handlers.user;

public class WalletHandlers {
    static final int SCENE_ORDER = 1, SCENE_PREPAY = 2, SCENE_RECHARGE = 3;

    /** The amount a payment is for: the order's due, the estimate, or the top-up. */
    static double amount(Map<String, String> p, State st, User u) throws ApiException {
        int scene = integer(p, "scene", SCENE_ORDER);
        if (scene == SCENE_RECHARGE) {
            return num(p, "recharge_fee", 0);
        }
        if (scene == SCENE_PREPAY) {
            // a car-ride prepay names its estimate by the price mark that estimatesPrice gave: "PM<group>-<cents>"
            String mark = str(p, "estimate_id", "");
            return num(p, "pre_pay_fee", mark.matches("PM.*-\\d+") ? Integer.parseInt(mark.substring(mark.lastIndexOf('-') + 1)) / 100.0 : 50);
        }
        if (scene == 4) {
            return num(p, "agent_pay_fee", 0);
        }
        double due = 0;
        for (String id : str(p, "order_id", "").split(",")) {
            Order o = st.find(id.trim());
            if (o == null || !o.phone.equals(u.phone)) {
                throw new ApiException(1, "订单不存在");
            }
            due += o.due();
        }
        return due;
    }

    static Map<String, Object> channel(String channel, String title, int checkType, boolean checked, boolean available, String desc) {
        return m("channel", channel, "title", title, "image", "", "check_type", checkType, "checked", checked ? 1 : 0,
                "available", available ? 1 : 0, "desc", desc);
    }

    /** The open pays that match which and that Alipay's stand-in answered paid: marked paid (2), each once. */
    static List<Map<String, Object>> alipayPaid(State st, Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> paid = new ArrayList<>();
        for (Map<String, Object> pay : st.pays.values()) {
            if ("0".equals(pay.get("status")) && which.test(pay) && AliPay.isPaid((String) pay.get("id"))) {
                pay.put("status", "2");
                paid.add(pay);
            }
        }
        return paid;
    }

    /** The user's recharges that Alipay's stand-in answered paid: credited once, as a backend settles its trades. */
    static void settleRecharges(State st, User u) {
        for (Map<String, Object> pay : alipayPaid(st, pay -> u.phone.equals(pay.get("phone"))
                && String.valueOf(SCENE_RECHARGE).equals(pay.get("scene")))) {
            credit(st, u, ((Number) pay.get("amount")).doubleValue());
        }
    }

    static void credit(State st, User u, double amount) {
        u.balance += amount;
        u.txns.add(0, st.txn(u, amount, "充值"));
    }

    static void settle(State st, User u, Map<String, String> p, double amount) {
        int scene = integer(p, "scene", SCENE_ORDER);
        if (scene == SCENE_RECHARGE) {
            credit(st, u, amount);
            return;
        }
        if (scene == SCENE_ORDER) {
            for (String id : str(p, "order_id", "").split(",")) {
                Order o = st.find(id.trim());
                if (o != null) {
                    st.settle(o);
                }
            }
        }
    }

    static void register(StubServer s) {
        StubServer.Handler cashier = (p, st) -> {   // the channels for the amount, with what the balance covers
            User u = user(p, st);
            double amount = amount(p, st, u);
            boolean recharge = integer(p, "scene", SCENE_ORDER) == SCENE_RECHARGE;
            double balancePay = recharge ? 0 : Math.min(u.balance, amount);
            List<Object> channels = new ArrayList<>();
            if (!recharge) {
                channels.add(channel("BALANCE", "余额支付", 2, true, u.balance > 0, "可用余额" + State.money(u.balance) + "元"));
            }
            boolean third = amount - balancePay > 0.001;
            channels.add(channel("WX", "微信支付", 1, third, true, ""));
            channels.add(channel("ALI", "支付宝支付", 1, false, true, ""));
            return data("pay_text", m("title", "支付", "desc", "待支付" + State.money(amount) + "元"), "pay_type_list", channels,
                    "pay_item", m("total_fee", amount, "need_pay", amount - balancePay, "balance_pay", balancePay));
        };
        s.on("common.pay.pay_type_list", cashier);
        s.on("common.pay.unified_pay", (p, st) -> {
            User u = user(p, st);
            double amount = amount(p, st, u);
            boolean balance = false;
            String third = null;
            JsonElement parsed = JsonParser.parseString(str(p, "pay_channel_list", "[]"));
            if (parsed.isJsonArray()) {
                for (JsonElement e : (JsonArray) parsed) {
                    String c = e.isJsonObject() && e.getAsJsonObject().has("channel") ? e.getAsJsonObject().get("channel").getAsString() : e.getAsString();
                    if ("BALANCE".equals(c)) {
                        balance = true;
                    } else if (third == null) {
                        third = c;
                    }
                }
            }
            boolean recharge = integer(p, "scene", SCENE_ORDER) == SCENE_RECHARGE;
            if (balance && !recharge && u.balance + 0.001 >= amount) {
                u.balance -= amount;
                u.txns.add(0, st.txn(u, -amount, "订单支付"));
                settle(st, u, p, amount);
                if (integer(p, "scene", SCENE_ORDER) == SCENE_PREPAY) {
                    // a prepay is paid at once: its query (unified_query) reports status 2
                    String payId = "P" + st.nextId();
                    st.pays.put(payId, m("id", payId, "phone", u.phone, "amount", amount, "channel", "BALANCE", "status", "2",
                            "scene", p.get("scene"), "order_id", str(p, "order_id", ""), "estimate_id", str(p, "estimate_id", "")));
                }
                return data("sdk", "BALANCE", "invoke", m("pay_status", 0, "pay_fee", amount, "balance", State.money(u.balance),
                        "balance_type", "Y".equals(u.habits.get("personalBalanceFlag")) ? 0 : 1));   // 1: the app offers auto-pay
            }
            if (third == null && !balance) {
                return cashier.handle(p, st);   // no channel named yet: the cashier, where the user picks one
            }
            if (third == null) {
                throw new ApiException(101, "余额不足，请选择其他支付方式");
            }
            String payId = "P" + st.nextId();
            Map<String, Object> pay = m("id", payId, "phone", u.phone, "amount", amount, "channel", third, "status", "0",
                    "scene", p.get("scene"), "order_id", str(p, "order_id", ""), "estimate_id", str(p, "estimate_id", ""),
                    "recharge_fee", p.get("recharge_fee"), "pay_channel_list", p.get("pay_channel_list"));
            st.pays.put(payId, pay);
            StubServer.log("pay " + payId + " of " + State.money(amount) + " by " + third + " waits for the billing stand-in, which answers unpaid");
            Object invoke = "WX".equals(third) || "2".equals(third) || third.contains("Wx")   // "2": PaymentManager.CHANNEL_WECHAT
                    ? m("appid", "wx0000000000000000", "partnerid", "1000000001", "prepayid", payId, "package", "Sign=WXPay",
                    "noncestr", Long.toHexString(st.random.nextLong()), "timestamp", (int) (System.currentTimeMillis() / 1000),
                    "sign", Long.toHexString(payId.hashCode()), "pay_status", 1)
                    : "app_id=2000000000000000&out_trade_no=" + payId + "&total_amount=" + State.money(amount) + "&sign=" + Long.toHexString(payId.hashCode());
            return data("sdk", third, "invoke", invoke, "pay_id", payId);
        });
        s.on("common.pay.unified_query", (p, st) -> {
            User u = user(p, st);
            String id = str(p, "estimate_id", str(p, "order_id", ""));
            for (Map<String, Object> pay : st.pays.values()) {
                if (pay.get("phone").equals(u.phone) && (id.equals(pay.get("id")) || id.equals(pay.get("order_id")) || id.equals(pay.get("estimate_id")))) {
                    return data("status", pay.get("status"));
                }
            }
            Order o = st.find(id);
            return data("status", o != null && o.finished() && o.due() == 0 ? "2" : "0");
        });
        for (String legacy : new String[]{"common.pay.ali.alipay", "common.pay.pp.pppay", "common.pay.upmp.pay", "customer.account.recharge"}) {
            s.on(legacy, (p, st) -> {
                User u = user(p, st);
                String payId = "P" + st.nextId();
                st.pays.put(payId, m("id", payId, "phone", u.phone, "amount", num(p, "money", num(p, "fee", 0)), "channel", legacy,
                        "status", "0", "order_id", str(p, "order_id", "")));
                return data("pay_id", payId, "order_info", "out_trade_no=" + payId, "tn", payId);
            });
        }
        s.on("c.order.pay.notify", (p, st) -> null);
        s.on("c.emoney.list", (p, st) -> {   // e-coin records, page_num from 0
            List<Map<String, Object>> all = user(p, st).ecoins;
            int size = Math.max(1, integer(p, "page_size", 10));
            return m("list", page(all, integer(p, "page_num", 0), size));
        });
        s.on("c.my.feelist", WalletHandlers::transactions);
        registerCoupons(s);
        registerMessages(s);
        registerMisc(s);
    }

    /** A page of balance records, newest first, after the record that min_id / last_cursor names. */
    static Object transactions(Map<String, String> p, State st) throws ApiException {
        User u = user(p, st);
        int count = integer(p, "count", integer(p, "page_size", 20));
        String minId = str(p, "min_id", str(p, "last_cursor", ""));
        List<Object> rows = new ArrayList<>();
        boolean started = minId.isEmpty() || "0".equals(minId);
        for (Map<String, Object> t : u.txns) {
            if (started && rows.size() < count) {
                rows.add(t);
            }
            started |= t.get("id").equals(minId);
        }
        return rows;
    }

    static Map<String, Object> coupon(Coupon c) {
        return m("id", c.id, "name", c.name, "remark", "代驾可用，不与其他优惠同享", "money", String.valueOf(c.money),
                "number_for_show", String.valueOf(c.money), "unit_for_show", "元", "unit_for_show_new", "元",
                "effective_date", time(System.currentTimeMillis()).substring(0, 10), "limit_time", time(c.endTime * 1000).substring(0, 10),
                "valid_time", time(c.endTime * 1000).substring(0, 10), "city_id", "0", "status", c.status, "is_disable", 0,
                "channel_limited", "0", "bonus_type", 1, "sn", c.sn, "rmb", "¥", "max_amount", (float) c.money,
                "discount", 0f, "left_image", "");
    }

    static void registerCoupons(StubServer s) {
        s.on("c.coupon.list", (p, st) -> {
            User u = user(p, st);
            String status = str(p, "status", "1");
            long now = System.currentTimeMillis() / 1000;
            List<Object> rows = new ArrayList<>();
            for (Coupon c : u.coupons) {
                if (c.status == 1 && c.endTime < now) {
                    c.status = 3;
                }
                if ("1".equals(status) || "6".equals(status) ? c.status == 1 : c.status != 1) {   // 1, 6: usable; 5: used/expired
                    rows.add(coupon(c));
                }
            }
            int page = Math.max(1, integer(p, "pageNO", 1)), size = Math.max(1, integer(p, "pageSize", 20));
            return m("data", page(rows, page - 1, size), "total", rows.size());
        });
        s.on("c.coupon.bind", (p, st) -> {
            User u = user(p, st);
            String sn = str(p, "bonus_sn", "").trim().toUpperCase();
            Coupon template = st.couponCodes.get(sn);
            if (template == null) {
                throw new ApiException(1, "优惠码无效，请核对后重新输入");
            }
            for (Coupon c : u.coupons) {
                if (sn.equals(c.sn)) {
                    throw new ApiException(1, "您已绑定过该优惠码");
                }
            }
            Coupon c = new Coupon();
            c.id = st.nextId();
            c.sn = sn;
            c.name = template.name;
            c.money = template.money;
            c.endTime = template.endTime;
            u.coupons.add(0, c);
            u.messages.add(0, st.msg(u, "优惠券到账", c.name + c.money + "元已放入您的账户"));
            return m("message", "绑定成功", "data", coupon(c));
        });
    }

    static void registerMessages(StubServer s) {
        s.on("c.message.list", (p, st) -> {
            User u = user(p, st);
            int unread = 0;
            for (Map<String, Object> msg : u.messages) {
                unread += Integer.valueOf(0).equals(msg.get("read_status")) ? 1 : 0;
            }
            return m("unread", unread, "data", new ArrayList<>(u.messages));
        });
        s.on("c.message.changestate", (p, st) -> {
            User u = user(p, st);
            String id = str(p, "messageid", str(p, "id", str(p, "msg_id", str(p, "message_id", ""))));
            String tab = str(p, "message_type", "");   // mark all of a tab: "3" activity messages, "0" the others
            if ("2".equals(p.get("state"))) {          // state 2: delete
                u.messages.removeIf(msg -> id.equals(msg.get("id")));
                return m("message", "删除成功");
            }
            for (Map<String, Object> msg : u.messages) {
                boolean inTab = tab.isEmpty() || "3".equals(tab) == Integer.valueOf(3).equals(msg.get("type"));
                if (id.isEmpty() ? inTab : id.equals(msg.get("id"))) {
                    msg.put("read_status", 1);
                }
            }
            return id.isEmpty() ? m("message", "已全部标记为已读") : null;
        });
        s.on("c.feedback.list", (p, st) -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> f : user(p, st).feedback) {
                rows.add(m("id", f.get("id"), "type", f.get("type"), "content", f.get("content"),
                        "replyNum", ((List<?>) f.get("replies")).size(), "status", f.get("status"), "updateTime", f.get("create_time")));
            }
            return m("list", rows, "data", rows);   // NetFeedback reads "list", FeedbackApi "data"
        });
        s.on("c.feedback", (p, st) -> {
            User u = user(p, st);
            String content = str(p, "content", "");
            if (content.trim().isEmpty()) {
                throw new ApiException(1, "请输入反馈内容");
            }
            Map<String, Object> f = m("id", st.nextId(), "type", str(p, "type", "0"), "content", content, "status", 0,
                    "create_time", time(System.currentTimeMillis()), "replies", new ArrayList<>());
            u.feedback.add(0, f);
            return data("id", f.get("id"));
        });
        s.on("c.feedback.detail", (p, st) -> {
            Map<String, Object> f = feedback(p, st);
            List<Object> rows = new ArrayList<>();
            rows.add(m("content", f.get("content"), "user", 1, "updateTime", f.get("create_time")));
            rows.addAll((List<?>) f.get("replies"));
            return m("list", rows, "data", m("list", rows, "feedbacks", rows, "id", f.get("id"), "status", f.get("status")));
        });
        s.on("c.feedback.reply", (p, st) -> {
            Map<String, Object> f = feedback(p, st);
            @SuppressWarnings("unchecked")
            List<Object> replies = (List<Object>) f.get("replies");
            replies.add(m("content", str(p, "content", ""), "user", 1, "updateTime", time(System.currentTimeMillis())));
            return null;
        });
        s.on("c.feedback.markread", (p, st) -> {
            feedback(p, st).put("status", 1);
            return null;
        });
        s.on("c.node.list", (p, st) -> data("list", list(m("node", "已受理", "time", time(System.currentTimeMillis())))));
        s.on("c.node.feedback.markread", (p, st) -> null);
        s.on("c.my.invoice", (p, st) -> {
            User u = user(p, st);
            Map<String, Object> last = u.invoices.isEmpty() ? m() : u.invoices.get(0);
            return data("telephone", last.getOrDefault("telephone", u.phone), "address", last.getOrDefault("address", ""),
                    "title", last.getOrDefault("title", ""), "contact", last.getOrDefault("contact", u.name),
                    "amount", (int) invoiceable(st, u), "minamount", 200, "total_amount", (int) invoiceable(st, u),
                    "max_invoice_money", (int) invoiceable(st, u), "invoice_limit", 500,
                    "order_count", st.orders.values().stream().filter(o -> o.phone.equals(u.phone) && o.paid > 0).count());
        });
        s.on("c.my.invoicesave", (p, st) -> {
            User u = user(p, st);
            int amount = integer(p, "client_amount", 0);
            if (amount <= 0 || amount > invoiceable(st, u)) {
                throw new ApiException(1, "开票金额超出可开票额度");
            }
            Map<String, Object> inv = m("id", st.nextId(), "title", str(p, "invoice_title", ""), "telephone", str(p, "invoice_telephone", u.phone),
                    "contact", str(p, "invoice_contact", ""), "address", str(p, "invoice_address", ""), "amount", amount,
                    "content", "代驾服务费 " + amount + "元", "date", time(System.currentTimeMillis()).substring(0, 10), "status", "已申请",
                    "delivery", "", "delivery_number", "", "deliveryer", "", "invoice_number", "");
            u.invoices.add(0, inv);
            return data("id", inv.get("id"));
        });
        s.on("c.my.invoicelist", (p, st) -> {
            User u = user(p, st);
            int page = Math.max(0, integer(p, "pageNumber", 0)), size = Math.max(1, integer(p, "pageSize", 10));   // pages count from 0
            return data("count", u.invoices.size(), "dataList", page(u.invoices, page, size));
        });
    }

    static double invoiceable(State st, User u) {
        double paid = 0;
        for (Order o : st.orders.values()) {
            if (o.phone.equals(u.phone)) {
                paid += o.paid;
            }
        }
        for (Map<String, Object> inv : u.invoices) {
            paid -= ((Number) inv.get("amount")).doubleValue();
        }
        return Math.max(0, paid);
    }

    static Map<String, Object> feedback(Map<String, String> p, State st) throws ApiException {
        for (Map<String, Object> f : user(p, st).feedback) {
            if (f.get("id").equals(p.containsKey("feedback_id") ? p.get("feedback_id") : p.get("id"))) {
                return f;
            }
        }
        throw new ApiException(1, "反馈不存在");
    }

    static void registerMisc(StubServer s) {
        s.on("c.im.list_common_words", (p, st) -> new ArrayList<Object>(user(p, st).words));
        s.on("c.im.add_common_words", (p, st) -> {
            User u = user(p, st);
            String content = str(p, "content", "").trim();
            if (content.isEmpty()) {
                throw new ApiException(1, "常用语不能为空");
            }
            if (!u.words.contains(content)) {
                u.words.add(0, content);
            }
            return data("index", u.words.indexOf(content), "content", content);
        });
        s.on("c.im.del_common_words", (p, st) -> {
            user(p, st).words.remove(str(p, "content", ""));
            return null;
        });
        s.on("c.im.talk_status", (p, st) -> {
            User u = user(p, st);
            boolean active = false;
            for (Order o : st.orders.values()) {
                active |= o.phone.equals(u.phone) && o.active() && o.driver != null && o.driver.id.equals(p.get("driver_id"));
            }
            return data("status", active ? 1 : 0, "info", active ? "" : "订单已结束，无法继续聊天");
        });
        s.on("c.im.action_message", (p, st) -> null);
        s.on("c.im.receiver_info", (p, st) -> {
            String id = str(p, "identifier", "");
            Driver d = st.driver(id.startsWith("d_") ? id.substring(2) : id);
            return data("info", d.name + " " + d.id);
        });
        s.on("c.im.update_nickname", (p, st) -> {
            user(p, st).habits.put("nick_name", str(p, "nick_name", ""));
            return null;
        });
        s.on("c.security.info", (p, st) -> data("icon", "", "ad_list", list(), "recommend_list", list(), "police_status", false,
                "duration", 0, "police_list", list()));
        s.on("c.security.message", (p, st) -> data("list", list()));
        s.on("c.security.warn_info", (p, st) -> data("show", 0));
        s.on("upyun/clientlog", (p, st) -> {   // the UpYun form upload (multipart): the file part's name is kept
            java.util.regex.Matcher f = java.util.regex.Pattern.compile("filename=\"([^\"]+)\"").matcher(p.keySet() + "" + p.values());
            String name = f.find() ? f.group(1) : "";
            st.uploads.add("clientlog/" + name);
            return m("url", "/clientlog/" + name);
        });
        s.on("c.security.warning", (p, st) -> {
            st.policeReports.add(str(p, "data", ""));
            return data("id", st.nextId());
        });
        s.on("c.security.release_warning", (p, st) -> null);
        s.on("c.security.customer_position", (p, st) -> null);
        s.on("c.security.trip_recording_update", (p, st) -> {
            user(p, st).habits.put("recording", str(p, "status", "0"));
            return null;
        });
        s.on("c.gps.location", (p, st) -> m("location", m("street", m("component", m("city_id", "1", "city", "北京",
                "address", "北京市东城区"))), "data", m("city_id", "1", "city_name", "北京")));
        s.on("c.gps.nearbypois", (p, st) -> pois(num(p, "lat", Handlers.DEFAULT_LAT), num(p, "lng", Handlers.DEFAULT_LNG), "",
                (Map<?, ?>) Handlers.cities().get(0)));
        s.on("c.gps.sugpoi_gaode", (p, st) -> {
            Map<?, ?> city = (Map<?, ?>) Handlers.cities().get(0);   // the city asked (上海 or 上海市), else Beijing
            for (Object c : Handlers.cities()) {
                if (str(p, "city", "").replaceAll("市$", "").equals(((Map<?, ?>) c).get("name"))) {
                    city = (Map<?, ?>) c;
                }
            }
            List<Object> pois = pois((Double) city.get("lat"), (Double) city.get("lng"), str(p, "keywords", ""), city);
            return m("data", pois, "pois", pois);
        });
    }

    /** Places around a point of the city (Handlers.cities()); a keyword names them. */
    static List<Object> pois(double lat, double lng, String keyword, Map<?, ?> city) {
        String[] kinds = {"大厦", "广场", "公园", "地铁站", "酒店"};
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < kinds.length; i++) {
            double la = lat + 0.002 * (i + 1) * (i % 2 == 0 ? 1 : -1), ln = lng + 0.0015 * (i + 1);
            String name = (keyword.isEmpty() ? "附近" : keyword) + kinds[i];
            list.add(m("name", name, "address", city.get("name") + "市" + city.get("district") + name, "lat", la, "lng", ln, "location", ln + "," + la,
                    "city", city.get("name"), "cityname", city.get("name"), "city_id", city.get("city_id"), "distance", (int) distance(lat, lng, la, ln)));
        }
        return list;
    }
}
