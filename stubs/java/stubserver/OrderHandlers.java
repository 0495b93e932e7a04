// Stand-in for the order backends: daijia ordering, estimates, current orders, cancelling, trace, fees, history.
package stubserver;

import stubserver.State.Driver;
import stubserver.State.Order;
import stubserver.State.User;
import stubserver.StubServer.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Handlers.data;
import static stubserver.Handlers.distance;
import static stubserver.Handlers.integer;
import static stubserver.Handlers.list;
import static stubserver.Handlers.m;
import static stubserver.Handlers.num;
import static stubserver.Handlers.page;
import static stubserver.Handlers.price;
import static stubserver.Handlers.str;
import static stubserver.Handlers.time;
import static stubserver.Handlers.user;

public class OrderHandlers {
    /** The reasons a user may give for cancelling (c.config.init "cancel.reason.*"); c.order.cancel takes their codes. */
    static final List<Object> CANCEL_REASONS = list(m("code", "1", "name", "计划有变"), m("code", "2", "name", "司机太远了"),
            m("code", "3", "name", "联系不上司机"));

    static Order order(Map<String, String> p, State st, User u) throws ApiException {
        for (String key : new String[]{"order_id", "orderId", "order_number", "orderNumber", "booking_id", "bookingId", "match_id"}) {
            String v = p.get(key);
            if (v == null || v.isEmpty()) {
                continue;
            }
            for (Order o : st.orders.values()) {
                if ((v.equals(o.id) || v.equals(o.orderNumber) || v.equals(o.bookingId)) && (u == null || u.phone.equals(o.phone))) {
                    return o;
                }
            }
        }
        throw new ApiException(1, "订单不存在");
    }

    static List<Order> mine(State st, User u, String kind) {
        List<Order> list = new ArrayList<>();
        for (Order o : st.orders.values()) {
            if (o.phone.equals(u.phone) && kind.equals(o.kind) && !o.deleted) {
                list.add(o);
            }
        }
        return list;
    }

    static double estimate(Order o) {
        return price(distance(o.startLat, o.startLng, o.endLat, o.endLng) * 1.3);
    }

    /** A new order from the request, with a driver near its start once accepted. */
    static Order create(Map<String, String> p, State st, User u, String bookingId, String type) {
        Order o = new Order();
        o.id = st.nextId();
        o.orderNumber = "D" + o.id;
        o.bookingId = bookingId;
        o.phone = u.phone;
        o.pollsPerStep = st.pollsPerStep;
        o.channel = type;
        o.bookingType = type;
        o.source = str(p, "source", "0");
        o.startLat = num(p, "lat", num(p, "startLat", num(p, "start_lat", num(p, "customer_lat", Handlers.DEFAULT_LAT))));
        o.startLng = num(p, "lng", num(p, "startLng", num(p, "start_lng", num(p, "customer_lng", Handlers.DEFAULT_LNG))));
        o.endLat = num(p, "destination_lat", num(p, "endLat", num(p, "end_lat", o.startLat + 0.05)));
        o.endLng = num(p, "destination_lng", num(p, "endLng", num(p, "end_lng", o.startLng + 0.05)));
        o.startAddress = str(p, "address", str(p, "startAddress", "当前位置"));
        o.endAddress = str(p, "destination_address", str(p, "endAddress", str(p, "end_address", "目的地")));
        o.contactPhone = str(p, "contact_phone", str(p, "contactPhone", u.phone));
        o.contactName = str(p, "contact_name", "");
        if (!o.contactPhone.equals(u.phone)) {
            u.contacts.removeIf(c -> o.contactPhone.equals(c.get("phone")));
            u.contacts.add(0, m("name", o.contactName, "phone", o.contactPhone));
        }
        o.bookingTime = (long) num(p, "bookingTime", num(p, "booking_time", num(p, "appointment_time", 0)));
        o.fee = estimate(o);
        st.applyCoupon(o, str(p, "bonus_id", str(p, "bonusId", "")));
        o.driver = st.driversNear(o.startLat, o.startLng, 5).get((int) (Long.parseLong(o.id) % 5));
        StubServer.log("order " + o.id + " created for " + u.phone + ": " + o.startAddress + " -> " + o.endAddress);
        return o;
    }

    static String title(int code) {
        switch (code) {
            case 101: return "正在为您寻找司机";
            case 301: return "司机已接单";
            case 302: return "司机已就位";
            case 303: return "代驾中";
            case 304: return "已到达目的地";
            case 501: return "已完成";
            case 401: return "无人接单";
            case 403: return "已取消";
            default: return "司机已取消";
        }
    }

    static boolean hasDriver(Order o) {
        return o.code >= 301 && o.code != 401 && o.code != 403;
    }

    /** Where the driver is: coming from his place to the start, then along the route. */
    static double[] driverPos(Order o) {
        Driver d = o.driver;
        switch (o.code) {
            case 301: return new double[]{(d.lat + o.startLat) / 2, (d.lng + o.startLng) / 2};
            case 302: return new double[]{o.startLat, o.startLng};
            case 303: return new double[]{(o.startLat + o.endLat) / 2, (o.startLng + o.endLng) / 2};
            case 304: case 501: return new double[]{o.endLat, o.endLng};
            default: return new double[]{d.lat, d.lng};
        }
    }

    static Map<String, Object> coord(double lat, double lng) {
        return m("lat", lat, "lng", lng, "time", System.currentTimeMillis() / 1000);
    }

    /** A place of the order: its point with its address, which the app shows beside the point's marker. */
    static Map<String, Object> coord(double lat, double lng, String name) {
        return m("lat", lat, "lng", lng, "time", System.currentTimeMillis() / 1000, "name", name);
    }

    static Map<String, Object> listItem(Order o) {
        boolean drv = hasDriver(o);
        return m("order_id", o.id, "booking_id", o.bookingId, "order_number", o.orderNumber,
                "driver_id", drv ? o.driver.id : "", "driver_name", drv ? o.driver.name : "", "source", o.source,
                "channel", o.channel, "contact_phone", o.contactPhone, "order_state_code", o.code,
                "order_pay_status", o.finished() && o.due() == 0 ? 1 : 0, "time", time(o.createTime * 1000),
                "create_time", o.createTime, "accept_time", drv ? o.createTime + 30 : 0, "booking_time", o.bookingTime,
                "order_state_title", title(o.code), "order_channel_title", "代驾", "cancel_message", o.cancelReason == null ? "" : o.cancelReason,
                "timeout_message", "", "start_lat", o.startLat, "start_lng", o.startLng, "city_from", "北京",
                "start_address", o.startAddress, "start_city_id", "1", "end_lat", o.endLat, "end_lng", o.endLng,
                "end_city", "北京", "end_address", o.endAddress, "ready_dist", drv ? String.valueOf(o.driver.distance) : "",
                "subsidy", "0", "is_remote", 0, "need_pay", (int) Math.round(o.due() * 100));   // fen still to pay
    }

    static Map<String, Object> driverJson(Driver d) {
        return m("driver_id", d.id, "name", d.name, "phone", d.phone, "picture_small", "", "picture_large", "",
                "year", String.valueOf(d.year), "state", d.state, "domicile", "北京", "new_level", String.valueOf(d.level),
                "recommand", "", "service_times", String.valueOf(d.serviceTimes), "distance", d.distance + "米",
                "longitude", String.valueOf(d.lng), "latitude", String.valueOf(d.lat), "goback", "", "ready_time", "3",
                "driverId", d.id, "driverName", d.name, "driverPhone", d.phone, "level", d.level, "serviceTimes", d.serviceTimes);
    }

    static Map<String, Object> feeItems(Order o) {
        return m("collection_fee", list(m("key", "起步价", "value", "39.00"),
                m("key", "里程费", "value", State.money(o.fee - 39)), m("key", "小费", "value", State.money(o.tip))),
                "settle_fee", list(m("key", "已支付", "value", State.money(o.paid)), m("key", "待支付", "value", State.money(o.due()))));
    }

    static Map<String, Object> detail(Order o, Map<String, String> p) {
        boolean drv = hasDriver(o);
        double[] pos = drv ? driverPos(o) : new double[]{o.startLat, o.startLng};
        Map<String, Object> info = m("start_time_str", time(o.createTime * 1000), "booking_id", o.bookingId, "match_id", o.bookingId,
                "order_id", o.id, "order_number", o.orderNumber, "order_no", o.orderNumber, "contact_number", o.contactPhone,
                "order_state_code", o.code, "order_child_state_code", "", "order_pay_status", o.finished() && o.due() == 0 ? 1 : 0,
                "order_pay_type", list("1", "2"), "order_status_title", title(o.code), "order_status_desc", "",
                "order_is_advance_arrive", false, "nav_status", 0, "wait_info", m("arrive_time", o.code >= 302 ? o.createTime + 300 : 0,
                        "total_free_wait_time", 600), "source", o.source, "show_map_pop", 0, "booking_type", o.bookingType,
                "order_fee", m("title", "费用", "total", o.fee + o.tip, "need_pay", o.due(), "detail_url", Handlers.h5(p, "order/fee-detail.html?order_id=" + o.id),
                        "fee_detail", list(m("type", "total", "title", "代驾费", "amount", o.fee, "unit", "元"),
                                m("type", "online_tip", "title", "小费", "amount", o.tip, "unit", "元")),
                        "tip_info", m("tip", (int) o.tip, "tipArray", list(5, 10, 20), "randomTip", list(), "tip_enable", 1)),
                "role", "0", "accept_pos", coord(pos[0], pos[1]), "start_pos", coord(o.startLat, o.startLng, o.startAddress),
                "end_pos", coord(o.endLat, o.endLng, o.endAddress), "contact_type", 0, "is_from_h5", false, "nowSeconds", System.currentTimeMillis() / 1000,
                "timestamp", System.currentTimeMillis() / 1000, "has_fee_doubt", 0, "is_prepay", 0,
                "driver_mileage", (int) (distance(o.startLat, o.startLng, o.endLat, o.endLng) / 1000), "driver_minute", 20,
                "booking_time", o.bookingTime, "city_id", "1");
        // a finished order can be rated once: its stars and tags per level; once rated, its level and words
        List<Object> tags = list(m("code", "1", "name", "1", "text", "服务好"), m("code", "2", "name", "2", "text", "车开得稳"));
        Map<String, Object> comment = o.finished() ? m("enable_comment", o.comment == null, "normal_comment", m("level", o.commentLevel,
                "is_comment", o.comment != null, "commented_label", o.comment == null ? list() : list(o.comment),
                "comment_label", m("1", tags, "2", tags, "3", tags, "4", tags, "5", tags))) : null;
        return m("driver_info", drv ? driverJson(o.driver) : null, "order_info", info, "equity_info", list(), "nav_info", drv && o.active() ? list(m("title", "修改联系人", "icon", "", "url", "obbetor://200"),
                        m("title", "修改目的地", "icon", "", "url", "obbetor://201"), m("title", "联系司机", "icon", "", "url", "obbetor://204", "extra", m("driver_id", o.driver.id))) : list(),
                "order_comment", comment, "order_share", list(), "sos", 0, "selectTip", "", "selectCoupon", "", "selectECoin", "");
    }

    static void register(StubServer s) {
        s.on("c.nearby", (p, st) -> {
            double lat = num(p, "latitude", Handlers.DEFAULT_LAT), lng = num(p, "longitude", Handlers.DEFAULT_LNG);
            List<Object> drivers = new ArrayList<>();
            for (Driver d : st.driversNear(lat, lng, 8)) {
                drivers.add(driverJson(d));
            }
            Driver nearest = st.driversNear(lat, lng, 8).get(0);
            int minutes = 2 + (int) (nearest.distance / 300);
            return m("driverList", drivers, "is_long_distance", 0, "minutes_to_arrive", minutes,
                    "subsidy", "0", "nearest_distance", nearest.distance + "米", "common_warm_prompt", "",
                    "available_incr_service", m(), "dynamic_fee", 0, "dynamic_rate", 0.0, "fee_max", 0.0,
                    "bubble", m("text", "从这里出发", "prefix", minutes + "分钟接驾", "confirm_text", "确认上车点"));
        });
        s.on("c.driver.info", (p, st) -> {
            Map<String, Object> d = driverJson(st.driver(str(p, "driver_id", "BJ0000")));
            return m("driverInfo", d, "data", m("driverInfo", d));
        });
        s.on("c.driver.comment.list", (p, st) -> {
            // The driver's ratings from orders, newest first, then one older stock review; "commentList" holds
            // "total" and the page's entries under the keys "0", "1", ...
            String id = str(p, "driverID", str(p, "driver_id", ""));
            List<Map<String, Object>> all = new ArrayList<>();
            for (Order o : st.orders.values()) {
                if (o.comment != null && o.driver != null && o.driver.id.equals(id)) {
                    all.add(0, m("name", o.phone.substring(0, 3) + "****" + o.phone.substring(7), "new_level", String.valueOf(o.commentLevel),
                            "comments", o.comment, "insert_time", time(o.createTime * 1000 + 1800000), "employee_id", id,
                            "status", "1", "uuid", o.id));
                }
            }
            all.add(m("name", "138****0000", "new_level", "5", "comments", "服务很好", "insert_time", "2024-01-01 12:00:00",
                    "employee_id", id, "status", "1", "uuid", "0"));
            int page = Math.max(0, integer(p, "pageNo", 0)), size = Math.max(1, integer(p, "pageSize", 10));
            Map<String, Object> comments = m("total", all.size());
            for (int i = page * size; i < Math.min(all.size(), page * size + size); i++) {
                comments.put(String.valueOf(i - page * size), all.get(i));
            }
            return m("commentList", comments);
        });
        s.on("c.order.get_driver_ask", (p, st) -> data("items", list(m("key", "age", "name", "驾龄5年以上", "description", "",
                "price", "5", "original_price", "5"), m("key", "english", "name", "会说英语", "description", "",
                "price", "10", "original_price", "10"),
                m("key", "specifiedDriverId", "name", "指定司机", "description", "从附近司机中指定一位", "price", "", "driver_id", ""))));
        s.on("c.order.confirm", (p, st) -> {
            double sl = num(p, "start_lat", num(p, "lat", Handlers.DEFAULT_LAT)), sg = num(p, "start_lng", num(p, "lng", Handlers.DEFAULT_LNG));
            double el = num(p, "end_lat", sl + 0.05), eg = num(p, "end_lng", sg + 0.05);
            double metres = distance(sl, sg, el, eg) * 1.3, fee = price(metres);
            // the coupon asked for (bonus_id), else the user's largest usable one, unless none is wanted
            User u = Handlers.userOrNull(p, st);
            State.Coupon bonus = null;
            if (u != null && !"1".equals(p.get("not_use_bonus"))) {
                for (State.Coupon c : u.coupons) {
                    if (c.status == 1 && (p.containsKey("bonus_id") ? c.id.equals(p.get("bonus_id")) : bonus == null || c.money > bonus.money)) {
                        bonus = c;
                    }
                }
            }
            double deduct = bonus == null ? 0 : Math.min(bonus.money, fee);
            // the driver asks sent (driver_ask_list) are kept with the estimate's seq, for the order made from it
            String seq = st.nextId();
            Map<String, String> asks = StubServer.GSON.fromJson(str(p, "driver_ask_list", "{}"), Map.class);
            if (!asks.isEmpty()) {
                st.driverAsks.put(seq, asks);
            }
            return data("forecast", list(m("title", "代驾", "fee", fee, "real_fee", fee - deduct, "normal_price", fee,
                    "from", str(p, "address_from", "起点"), "to", str(p, "address_to", "终点"), "distance", String.format("%.1f", metres / 1000),
                    "estimate_distance", String.format("%.1f", metres / 1000), "seq", seq, "code", 0,
                    "driver_ask_list", asks.isEmpty() ? null : asks,
                    "sub_business", str(p, "sub_business", "1"), "source", str(p, "source", "0"), "select", 1, "deduct_money", deduct,
                    "bonus_sn", bonus == null ? "" : bonus.sn, "bonus_id", bonus == null ? "" : bonus.id,
                    "bonus_info", bonus == null ? null : m("bonus_id", bonus.id, "bonus_sn", bonus.sn, "bonus_name", bonus.name,
                            "money", String.valueOf(bonus.money), "title", bonus.name),
                    "driver_ask", u == null ? null : m("title", "司机要求", "desc", "可选驾龄、指定司机", "button_text", "去选择", "tag", ""),
                    "gps_from", sl + "," + sg, "gps_to", el + "," + eg, "cost_state", 0,
                    "channel", str(p, "channel", "01004"), "fee_enable", 0, "fee_detail_url", "", "forecast_fee", String.format("预估%.0f元", fee))),
                    "is_alert_driver_ask_list", "0", "driver_ask_title", "", "driver_ask_sub_title", "");
        });
        s.on("c.costestimate", (p, st) -> {
            double sl = num(p, "start_lat", Handlers.DEFAULT_LAT), sg = num(p, "start_lng", Handlers.DEFAULT_LNG);
            double el = num(p, "end_lat", sl + 0.05), eg = num(p, "end_lng", sg + 0.05);
            double metres = distance(sl, sg, el, eg) * 1.3, fee = price(metres);
            Map<String, Object> c = m("fee", fee, "real_fee", fee, "normal_price", fee, "deduct_money", 0, "bonus_sn", "", "bonus_id", "",
                    "seq", str(p, "seq", st.nextId()), "distance", String.format("%.1f", metres / 1000),
                    "estimate_distance", String.format("%.1f", metres / 1000), "from", str(p, "address_from", ""),
                    "to", str(p, "address_to", ""), "gps_from", sl + "," + sg, "gps_to", el + "," + eg,
                    "fee_detail", list(m("key", "里程费", "value", String.format("%.0f元", fee))));
            Map<String, Object> answer = new java.util.LinkedHashMap<>(c);
            answer.put("data", c);
            return answer;
        });
        s.on("c.order.multi", (p, st) -> {
            User u = user(p, st);
            int n = Math.max(1, Math.min(5, integer(p, "number", 1)));
            String bookingId = "B" + st.nextId();
            List<Object> numbers = new ArrayList<>();
            Map<String, String> asks = st.driverAsks.get(str(p, "seq", ""));
            Map<String, Object> estimate = st.estimates.get(str(p, "estimate_id", ""));
            for (int i = 0; i < n; i++) {
                Order o = create(p, st, u, bookingId, str(p, "type", str(p, "booking_type", "01003")));
                if (estimate != null) {   // a package-time or car-wash estimate: its fee, and its shop as the end
                    o.fee = (Double) estimate.get("fee");
                    if (estimate.containsKey("end")) {
                        o.endAddress = (String) estimate.get("end");
                        o.endLat = (Double) estimate.get("end_lat");
                        o.endLng = (Double) estimate.get("end_lng");
                    }
                    st.applyCoupon(o, o.couponId);
                }
                if (asks != null) {   // the estimate's driver asks: its options, and the driver chosen
                    o.driverAsks = asks;
                    if (asks.get("specifiedDriverId") != null && !asks.get("specifiedDriverId").isEmpty()) {
                        o.driver = st.driver(asks.get("specifiedDriverId"));
                    }
                }
                st.orders.put(o.id, o);   // held once whole: a test reads it as soon as it is there
                numbers.add(o.orderNumber);
            }
            return m("message", "", "data", m("booking_id", bookingId, "match_id", bookingId, "order_time",
                    System.currentTimeMillis() / 1000, "timeout", 90, "order_numbers", numbers,
                    "bookingId", bookingId, "orderTime", System.currentTimeMillis())); // the older submit screens read these
        });
        s.on("c.order.single", (p, st) -> {
            if (user(p, st).balance < 0) {
                throw new ApiException(3, "您的账户余额不足，请充值后再下单");
            }
            Order o = create(p, st, user(p, st), "B" + st.nextId(), "01001");
            o.driver = st.driver(str(p, "driver_id", o.driver.id));
            st.orders.put(o.id, o);
            return m("message", "", "data", m("booking_id", o.bookingId, "order_time", o.createTime, "timeout", 90,
                    "order_numbers", list(o.orderNumber)));
        });
        s.on("booking/customer/booking", (p, st) -> {
            Order o = create(p, st, user(p, st), "B" + st.nextId(), "01005");
            st.orders.put(o.id, o);
            return m("message", "", "data", m("bookingId", o.bookingId, "orderTime", o.createTime * 1000, "orderNumber", o.orderNumber));
        });
        s.on("booking/customer/isWaiting", (p, st) -> {
            Order o = order(m2(p, "booking_id", p.get("bookingId")), st, user(p, st));
            return data("bookingId", o.bookingId, "orderTime", o.createTime * 1000, "isWaiting", str(p, "isWaiting", "true"));
        });
        s.on("booking/customer/preCouponBind", (p, st) -> null);
        s.on("booking/customer/prePayNotify", (p, st) -> null);
        s.on("c.order.polling", (p, st) -> {
            User u = user(p, st);
            List<Order> orders = new ArrayList<>();
            String b = str(p, "booking_id", str(p, "match_id", ""));
            for (Order o : st.orders.values()) {
                if (o.phone.equals(u.phone) && (b.equals(o.bookingId) || str(p, "order_number", "-").equals(o.orderNumber))) {
                    orders.add(o);
                }
            }
            if (orders.isEmpty()) {
                throw new ApiException(1, "订单不存在");
            }
            Order o = orders.get(0);
            for (Order x : orders) {
                x.poll();
            }
            int state = o.code == 101 ? 0 : o.code == 403 || o.code == 404 ? 2 : o.code == 401 ? 103 : 1;
            return data("order_id", o.id, "order_number", o.orderNumber, "driver_id", hasDriver(o) ? o.driver.id : "",
                    "next", 3, "polling_state", state, "status", String.valueOf(o.code), "status_list", list(String.valueOf(o.code)),
                    "polling_count", o.polls, "timeout", 90, "refresh_timeout", 0, "equity_info", list(),
                    "order_detail", m("dispatch_title", title(o.code), "dispatch_desc", "", "order_title", "代驾",
                            "start_address", o.startAddress, "end_address", o.endAddress, "create_time", time(o.createTime * 1000),
                            "travel_type", "0"));
        });
        s.on("c.progress_order.list", (p, st) -> {
            List<Object> list = new ArrayList<>();
            for (Order o : mine(st, user(p, st), "daijia")) {
                if (o.active() || o.due() > 0) {
                    o.poll();
                    list.add(listItem(o));
                }
            }
            return data("orders", list, "next", 5);
        });
        s.on("c.progress_order.detail", (p, st) -> {
            Order o = order(p, st, user(p, st));
            return m("data", detail(o, p));
        });
        s.on("order/fee-detail.html", (p, st) -> {   // the fee page of the order panel's 查看详情: the order's fee lines
            Order o = st.orders.get(str(p, "order_id", ""));
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>费用明细</title></head><body>");
            if (o != null) {
                for (Object group : feeItems(o).values()) {
                    for (Object line : (List<?>) group) {
                        Map<?, ?> l = (Map<?, ?>) line;
                        html.append("<p>").append(l.get("key")).append(" ").append(l.get("value")).append("</p>");
                    }
                }
            }
            return html.append("</body></html>").toString();
        });
        s.on("c.progress_order.get_status", (p, st) -> {
            Order o = order(p, st, user(p, st));
            return data("orderId", o.id, "orderNumber", o.orderNumber, "orderStateCode", o.code, "status", o.code,
                    "payStatus", o.due() > 0 ? 0 : 1);
        });
        s.on("c.progress_order.change_info", (p, st) -> {
            Order o = order(p, st, user(p, st));
            o.poll();
            double[] pos = hasDriver(o) ? driverPos(o) : new double[]{o.startLat, o.startLng};
            return data("next", 5, "order_id", o.id, "match_id", o.bookingId, "order_number", o.orderNumber, "order_no", o.orderNumber,
                    "booking_id", o.bookingId, "order_state_code", o.code, "driver_id", hasDriver(o) ? o.driver.id : "",
                    "current_pos", coord(pos[0], pos[1]), "start_pos", coord(o.startLat, o.startLng, o.startAddress), "end_pos", coord(o.endLat, o.endLng, o.endAddress),
                    "accept_pos", coord(pos[0], pos[1]), "order_cost", o.fee + o.tip, "source", o.source, "city_id", "1",
                    "is_update_detail", !o.finished() || o.due() == 0, "order_pay_status", o.finished() && o.due() == 0 ? 1 : 0, "channel", o.channel);
        });
        s.on("c.progress_order.dispatch", (p, st) -> {
            Order o = order(p, st, user(p, st));
            o.tip += num(p, "money", 0);
            return data("order_dispatch_title", "已加价" + State.money(o.tip) + "元", "order_dispatch_desc", "正在为您加速派单");
        });
        s.on("c.progress_order.modify_order_info", (p, st) -> {
            Order o = order(p, st, user(p, st));
            o.contactPhone = str(p, "contact_phone", str(p, "phone", o.contactPhone));
            if (p.containsKey("end_lat") || p.containsKey("destination_lat")) {
                o.endLat = num(p, "end_lat", num(p, "destination_lat", o.endLat));
                o.endLng = num(p, "end_lng", num(p, "destination_lng", o.endLng));
                o.endAddress = str(p, "end_address", str(p, "destination_address", o.endAddress));
                o.fee = estimate(o);
            }
            return null;
        });
        s.on("c.progress_order.update_order_pay", (p, st) -> {
            Order o = order(p, st, user(p, st));
            if (p.containsKey("tip")) {
                o.tip = Math.max(0, num(p, "tip", o.tip));
            }
            if (p.containsKey("bonus_id") || p.containsKey("not_use_bonus")) {
                st.applyCoupon(o, str(p, "bonus_id", "0"));
            }
            return null;
        });
        s.on("c.progress_order.dialog_receipt", (p, st) -> null);
        s.on("c.my.drivers", (p, st) -> {
            Map<String, Map<String, Object>> bookings = new java.util.LinkedHashMap<>();
            for (Order o : mine(st, user(p, st), "daijia")) {
                if (!o.active()) {
                    continue;
                }
                Map<String, Object> b = bookings.computeIfAbsent(o.bookingId, k -> m("booking_id", o.bookingId, "match_id", o.bookingId,
                        "booking_state_code", o.code, "booking_state_desc", title(o.code), "booking_type", o.bookingType, "source", o.source,
                        "channel", o.channel, "created_time", time(o.createTime * 1000), "booking_time", o.bookingTime,
                        "contact_phone", o.contactPhone, "start_lat", o.startLat, "start_lng", o.startLng, "start_address", o.startAddress,
                        "end_lat", o.endLat, "end_lng", o.endLng, "end_address", o.endAddress, "address", o.startAddress,
                        "location_end", o.endAddress, "fee", o.fee, "booking_timeout", 90, "orders", new ArrayList<>()));
                @SuppressWarnings("unchecked")
                List<Object> orders = (List<Object>) b.get("orders");
                double[] pos = driverPos(o);
                orders.add(m("order_id", o.id, "order_number", o.orderNumber, "driver_id", hasDriver(o) ? o.driver.id : "",
                        "name", hasDriver(o) ? o.driver.name : "", "phone", hasDriver(o) ? o.driver.phone : "", "state", String.valueOf(o.code),
                        "order_state_code", o.code, "year", String.valueOf(o.driver.year), "new_level", String.valueOf(o.driver.level),
                        "service_times", String.valueOf(o.driver.serviceTimes), "latitude", String.valueOf(pos[0]), "longitude", String.valueOf(pos[1])));
                b.put("number", orders.size());
                b.put("driver_count", orders.size());
                b.put("booking_state_code", Math.min((Integer) b.get("booking_state_code"), o.code));
            }
            List<Object> list = new ArrayList<>(bookings.values());
            return data("drivers", list, "bookings", list, "polling_count", 0, "polling_state", 1, "next", 5);
        });
        s.on("c.driver.position", (p, st) -> {
            Order o = order(p, st, user(p, st));
            o.poll();
            double[] pos = driverPos(o);
            return data("next", 5, "polling_count", o.polls, "timeout", 90, "driver", m("order_id", o.id, "order_number", o.orderNumber,
                    "driver_id", o.driver.id, "name", o.driver.name, "phone", o.driver.phone, "year", String.valueOf(o.driver.year),
                    "state", String.valueOf(o.code), "new_level", String.valueOf(o.driver.level),
                    "service_times", String.valueOf(o.driver.serviceTimes), "longitude", String.valueOf(pos[1]),
                    "latitude", String.valueOf(pos[0]), "ready_dist", String.valueOf(o.driver.distance), "pay_status", o.due() > 0 ? 0 : 1));
        });
        s.on("c.order.currentposition", (p, st) -> {
            Order o = order(p, st, user(p, st));
            double[] pos = driverPos(o);
            return data("lat", pos[0], "lng", pos[1], "state", o.code);
        });
        s.on("c.order.trace", (p, st) -> trace(p, st));
        s.on("c.order.trajectory", (p, st) -> trace(p, st));
        s.on("c.order.cancel_fee", (p, st) -> {
            Order o = order(p, st, user(p, st));
            double fee = cancelFee(o);
            return data("has_driven", o.code >= 303 ? "1" : "0", "calculator", m("free_minute", 10),
                    "service_detail", m("arrive_early", "0", "driver_late", "0", "wait_time", 0, "accept_time", o.createTime + 30,
                            "over_accept_time", 0, "order_state", o.code),
                    "fee_detail", m("cancel_fee", fee, "wait_fee", 0, "total_cost", fee),
                    // OrderCancelFeeActivity reads these: seconds since the driver took the order, the fee in yuan, free minutes.
                    "order_info", m("status", o.code, "accept_time", hasDriver(o) ? o.createTime + 30 : 0, "driver_cancel_status", 0,
                            "elapsed_seconds", hasDriver(o) ? Math.max(0, System.currentTimeMillis() / 1000 - o.createTime - 30) : 0),
                    "fee_info", m("fee", fee, "min_fee", 0, "max_fee", fee), "cancel_config", m("cancel_interval", 10));
        });
        s.on("c.order.cancel", (p, st) -> {
            User u = user(p, st);
            List<Object> ids = new ArrayList<>();
            String number = "";
            String bookingId = "";
            double fee = 0;
            for (Order o : st.orders.values()) {
                boolean byOrder = !str(p, "order_id", "").isEmpty() || !str(p, "order_number", "").isEmpty();
                if (o.phone.equals(u.phone) && o.active() && (byOrder ? str(p, "order_id", "-").equals(o.id)
                        || str(p, "order_number", "-").equals(o.orderNumber) : str(p, "booking_id", "-").equals(o.bookingId))) {
                    if (o.code >= 303) {
                        throw new ApiException(1, "代驾已开始，无法取消");
                    }
                    o.cancelFee = cancelFee(o);
                    o.cancelReason = str(p, "reason_detail", str(p, "reason", ""));
                    for (Object r : CANCEL_REASONS) {   // the chosen reasons' words, then the user's own
                        if (("," + str(p, "reason_code", "") + ",").contains("," + ((Map<?, ?>) r).get("code") + ",")) {
                            o.cancelReason = ((Map<?, ?>) r).get("name") + (o.cancelReason.isEmpty() ? "" : "," + o.cancelReason);
                        }
                    }
                    o.cancelReason = o.cancelReason.isEmpty() ? "用户取消" : o.cancelReason;
                    o.code = 403;   // after the reason, which a poll of the order (or a test waiting for 403) reads with it
                    fee += o.cancelFee;
                    ids.add(o.id);
                    number = o.orderNumber;
                    bookingId = o.bookingId;
                }
            }
            if (ids.isEmpty()) {
                throw new ApiException(1, "订单不存在或已结束");
            }
            return data("order_number", number, "order_ids", ids, "booking_id", bookingId, "cancel_fee_detail", fee == 0 ? null
                    : m("order_id", ids.get(0), "status", "403", "pay_status", 0, "fee_detail", m("cancel_fee", State.money(fee),
                    "wait_fee", "0", "total_cost", State.money(fee)), "cancel_desc", "司机已到达，取消需支付取消费"));
        });
        s.on("booking/customer/cancel", (p, st) -> {
            Order o = order(m2(p, "booking_id", str(p, "bookingId", p.get("code"))), st, user(p, st));
            if (!o.active() || o.code >= 303) {
                throw new ApiException(1, "订单无法取消");
            }
            o.code = 403;
            return null;
        });
        s.on("booking/customer/getDeduct", (p, st) -> {
            Order o = order(m2(p, "booking_id", str(p, "bookingId", p.get("code"))), st, user(p, st));
            return data("needPayMoney", (long) (cancelFee(o) * 100));
        });
        s.on("c.order.fee", (p, st) -> {
            User u = user(p, st);
            Order o = order(p, st, u);
            if (p.containsKey("tip")) {
                o.tip = Math.max(0, num(p, "tip", o.tip));
            }
            if (p.containsKey("bonus_id")) {
                st.applyCoupon(o, p.get("bonus_id"));
            }
            if (p.containsKey("pay_by_account") && o.due() > 0) {
                if (u.balance + 0.001 < o.due()) {
                    throw new ApiException(1, "余额不足");
                }
                u.balance -= o.due();
                st.settle(o);
            }
            Map<String, Object> f = orderFee(o);
            Map<String, Object> d = (Map<String, Object>) f.get("data");   // the balance pays first; cast is what remains online
            d.put("accountPay", Math.min(u.balance, o.due()));
            d.put("cast", Math.max(0, o.due() - u.balance));
            return f;
        });
        s.on("c.order.coupon.update", (p, st) -> {
            st.applyCoupon(order(p, st, user(p, st)), str(p, "bonus_id", "0"));
            return null;
        });
        s.on("c.order.comment", (p, st) -> {
            Order o = order(p, st, user(p, st));
            if (o.comment != null) {
                throw new ApiException(1, "该订单已评价");
            }
            o.commentLevel = integer(p, "level", integer(p, "comment_level", 5));
            o.comment = str(p, "content", "");
            return null;
        });
        s.on("question.submit", (p, st) -> data("question_id", p.get("question_id"), "status", 1));
        s.on("c.order.complain", (p, st) -> {
            User u = user(p, st);
            Order o = order(p, st, u);
            Map<String, Object> f = m("id", st.nextId(), "type", str(p, "type", "0"), "content", str(p, "content", ""),
                    "order_id", o.id, "status", 0, "create_time", time(System.currentTimeMillis()), "replies", list());
            u.feedback.add(0, f);
            return data("id", f.get("id"));
        });
        s.on("booking/customer/complain", (p, st) -> {
            User u = user(p, st);
            Map<String, Object> f = m("id", st.nextId(), "type", "0", "content", str(p, "content", ""), "booking_id",
                    str(p, "bookingId", str(p, "booking_id", "")), "status", 0, "create_time", time(System.currentTimeMillis()), "replies", list());
            u.feedback.add(0, f);
            return data("id", f.get("id"));
        });
        s.on("c.order.history.list", (p, st) -> {
            User u = user(p, st);
            List<Object> rows = new ArrayList<>();
            for (Order o : st.orders.values()) {   // the ended daijia orders and car rides (sq), newest first
                if (o.phone.equals(u.phone) && !o.deleted && !o.active() && !"park".equals(o.kind)) {
                    rows.add(0, historyRow(o));
                }
            }
            int page = Math.max(0, integer(p, "pageNo", 0)), size = Math.max(1, integer(p, "pageSize", 20)); // pages count from 0
            return data("orderList", page(rows, page, size), "orderCount", rows.size(), "tip_message", "");
        });
        s.on("c.order.history.detail", (p, st) -> {
            Order o = order(p, st, user(p, st));
            Map<String, Object> d = historyRow(o);
            d.putAll(feeItems(o));
            d.put("serve_time", "20分钟");
            d.put("user_money", o.paid);
            d.put("vip", 0);
            d.put("price", (int) o.fee);
            d.put("cash_card_balance", 0);
            d.put("end_time", time((o.createTime + 1800) * 1000));
            d.put("waiting_time", "0");
            d.put("time_cost", "20分钟");
            d.put("kilo_fee", State.money(o.fee - 39));
            d.put("waiting_fee", "0");
            d.put("tip", State.money(o.tip));
            d.put("subsidy", "0");
            d.put("subsidy_back", "0");
            d.put("level", String.valueOf(o.commentLevel));
            d.put("pay_status", o.due() > 0 ? 0 : 1);
            d.put("coupon_detail", m("money", 0, "name", ""));
            d.put("driver", driverJson(o.driver));
            d.put("create_time", String.valueOf(o.createTime));   // the detail screen reads seconds
            return m("data", d);
        });
        s.on("c.order.history.delete", (p, st) -> {
            order(p, st, user(p, st)).deleted = true;
            return null;
        });
        s.on("c.order.history.deletebatch", (p, st) -> {
            User u = user(p, st);
            for (String id : str(p, "order_ids", str(p, "order_id", "")).split(",")) {
                Order o = st.orders.get(id.trim());
                if (o != null && o.phone.equals(u.phone)) {
                    o.deleted = true;
                }
            }
            return null;
        });
        s.on("customer.orderqueue.list", (p, st) -> {
            List<Object> rows = new ArrayList<>();
            for (Order o : mine(st, user(p, st), "daijia")) {
                rows.add(0, queueRow(o));
            }
            return m("orderList", rows, "orderCount", rows.size());
        });
        s.on("customer.orderqueue.detail", (p, st) -> {
            Order o = order(m2(p, "order_id", p.get("orderId")), st, user(p, st));
            Map<String, Object> row = queueRow(o);
            Driver d = o.driver;
            row.put("order_drivers", hasDriver(o) ? list(m("driver_id", d.id, "name", d.name, "money", State.money(o.fee), "phone", d.phone,
                    "domicile", "北京", "year", String.valueOf(d.year), "new_level", String.valueOf(d.level),
                    "order_count", String.valueOf(d.serviceTimes), "picture_small", "", "order_status", title(o.code))) : list());
            return m("order", row);
        });
        s.on("c.time_charge.order_time", (p, st) -> {
            List<Object> hours = new ArrayList<>(), minutes = new ArrayList<>();
            for (int h = 0; h < 24; h++) hours.add(String.format("%02d", h));
            for (int i = 0; i < 60; i += 10) minutes.add(String.format("%02d", i));
            List<Object> dates = new ArrayList<>();
            for (int d = 0; d < 3; d++) dates.add(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + d * 86400000L)));
            return data("timestamp", String.valueOf(System.currentTimeMillis() / 1000), "order_dates", dates,
                    "order_hours", hours, "order_minutes", minutes, "order_recent_second", 1800, "title", "选择时间");
        });
        s.on("c.time_charge.fee_estimate", (p, st) -> {
            // the package chosen (c.time_charge.order_package: id 1 is 2 hours, id 2 is 4 hours)
            int hours = Math.max(1, integer(p, "hours", integer(p, "package_time", 2 * integer(p, "package_id", 1))));
            // its fee, and the shop it names (car wash), are kept with its seq, for the order made from it (estimate_id)
            String seq = st.nextId();
            Map<String, Object> estimate = m("fee", hours * 60.0);
            if (p.containsKey("end_lat")) {
                estimate.putAll(m("end", str(p, "end_address", ""), "end_lat", num(p, "end_lat", 0), "end_lng", num(p, "end_lng", 0)));
            }
            st.estimates.put(seq, estimate);
            return data("seq", seq, "from", str(p, "start_address", ""), "to", str(p, "end_address", ""),
                    "fee_text", (hours * 60) + "元", "deduct_text", list(), "desc_title", "包时说明",
                    "desc_text", "每小时60元，超时按分钟计费", "has_recommend", "0", "fee_detail_url", "");
        });
        s.on("c.time_charge.order_package", (p, st) -> data("packages", list(m("package_id", "1", "hours", 2, "fee", 120),
                m("package_id", "2", "hours", 4, "fee", 220))));
        s.on("c.time_charge.car_wash_list", (p, st) -> {
            double lat = num(p, "latitude", num(p, "lat", Handlers.DEFAULT_LAT)), lng = num(p, "longitude", num(p, "lng", Handlers.DEFAULT_LNG));
            List<Object> shops = new ArrayList<>();
            String[] names = {"洁车坊", "快洗站", "精洗中心"};
            for (int i = 0; i < names.length; i++) {
                double sl = lat + 0.004 * (i + 1), sg = lng - 0.003 * (i + 1);
                shops.add(m("name", names[i], "address", names[i] + "路" + (i + 1) + "号", "longitude", sg, "latitude", sl,
                        "shopCode", "S" + (i + 1), "workTime", "09:00-21:00",
                        "distance", String.format("%.1fkm", distance(lat, lng, sl, sg) / 1000), "photo", ""));
            }
            return shops;
        });
    }

    static Map<String, String> m2(Map<String, String> p, String key, String value) {
        Map<String, String> copy = new java.util.HashMap<>(p);
        if (value != null) {
            copy.put(key, value);
        }
        return copy;
    }

    static Map<String, Object> queueRow(Order o) {
        return m("order_id", o.id, "order_drivers_count", hasDriver(o) ? "1" : "0", "order_time", time(o.createTime * 1000),
                "order_customer_phone", o.phone, "order_street_name", o.startAddress,
                "order_timedelta_from_now_on", (System.currentTimeMillis() / 1000 - o.createTime) / 60 + "分钟前",
                "order_status", title(o.code), "order_contact_phone", o.contactPhone);
    }

    static double cancelFee(Order o) {
        return o.code == 403 ? o.cancelFee : o.code == 302 ? 10 : 0;
    }

    static Map<String, Object> orderFee(Order o) {
        Map<String, Object> f = m("order_id", o.id, "completed", o.finished() ? 1 : 0, "driver_id", o.driver.id,
                "is_level", (float) o.driver.level, "start", o.startAddress, "destination", o.endAddress,
                "driver_time", "20分钟", "total_distance", String.format("%.1f", distance(o.startLat, o.startLng, o.endLat, o.endLng) * 1.3 / 1000),
                "cast", o.fee + o.tip, "coupon_fee", o.discount, "accountPay", o.paid, "income", State.money(o.fee + o.tip),
                "pay_channel", 0, "pre_pay_message", "", "app_ver", "", "online_pay_status", o.due() > 0 ? 1 : 0,
                "tipInfo", m("tip", (int) o.tip, "tipArray", list(5, 10, 20), "randomTip", list(), "tip_enable", 1));
        f.putAll(feeItems(o));
        if (o.cancelFee > 0) {   // CancelOrderPaymentActivity: what the cancelled order costs
            f.put("cancel_fee_detail", m("order_id", o.id, "order_time", String.valueOf(o.createTime * 1000), "driver_name", o.driver.name,
                    "driver_phone", o.driver.phone, "start_address", o.startAddress, "cancel_reason", o.cancelReason,
                    "pay_status", o.due() > 0 ? 0 : 1, "cancel_fee", m("cancel_fee", State.money(o.cancelFee), "wait_fee", "0"),
                    "order_fee", m("need_pay", o.due(), "discount", 0), "wait_fee", m("wait_seconds", 0),
                    "fee_detail", m("cancel_fee", State.money(o.cancelFee), "wait_fee", "0", "total_cost", State.money(o.cancelFee)),
                    "service_detail", m("wait_time", 0, "order_state", o.code, "driver_late", "0", "arrive_early", "0")));
        }
        return m("data", f);
    }

    static Map<String, Object> historyRow(Order o) {
        boolean drv = hasDriver(o), sq = "sq".equals(o.kind);   // a car ride's row is of the type its detail screen opens for
        return m("order_id", o.id, "id", o.id, "history_id", o.id, "income", State.money(o.fee + o.tip),
                "start_time", time(o.createTime * 1000), "create_time", time(o.createTime * 1000),
                "location_start", o.startAddress, "location_end", o.endAddress, "is_comment", o.comment == null ? "N" : "Y",
                "channel", o.channel, "source", o.source, "title", sq ? "约车" : "代驾", "state", title(o.code), "desc", title(o.code),
                "begin", o.startAddress, "end", o.endAddress, "order_number", o.orderNumber, "type", sq ? "0000001051582" : "daijia",
                "can_comment", o.finished() && o.comment == null ? 1 : 0, "status", o.code, "distance",
                String.format("%.1f", distance(o.startLat, o.startLng, o.endLat, o.endLng) * 1.3 / 1000),
                "driver_id", drv ? o.driver.id : "", "driver_name", drv ? o.driver.name : "");
    }

    static Object trace(Map<String, String> p, State st) throws ApiException {
        Order o = order(p, st, user(p, st));
        if ("park".equals(o.kind)) {
            return list(list(o.startLat, o.startLng), list((o.startLat + o.endLat) / 2, (o.startLng + o.endLng) / 2), list(o.endLat, o.endLng));
        }
        List<Object> arrive = new ArrayList<>(), drive = new ArrayList<>();
        double[] d = {o.driver.lat, o.driver.lng};
        long t = o.createTime;
        for (int i = 0; i <= 4; i++) {
            Map<String, Object> c = coord(d[0] + (o.startLat - d[0]) * i / 4, d[1] + (o.startLng - d[1]) * i / 4);
            c.put("time", t + 30 + i * 60);   // the app keeps a point only if it is later than the last one
            arrive.add(c);
        }
        if (o.code >= 303) {
            int n = o.code == 303 ? 3 : 6;
            for (int i = 0; i <= n; i++) {
                Map<String, Object> c = coord(o.startLat + (o.endLat - o.startLat) * i / 6, o.startLng + (o.endLng - o.startLng) * i / 6);
                c.put("time", t + 300 + i * 200);
                drive.add(c);
            }
        }
        double[] pos = hasDriver(o) ? driverPos(o) : new double[]{o.startLat, o.startLng};
        return data("polling_next", o.active() ? 10 : 0, "last_time", System.currentTimeMillis() / 1000,
                "display_type", 0, "accept_time", t + 30, "arrive_time", o.code >= 302 ? t + 300 : 0,
                "finish_time", o.finished() ? t + 1800 : 0, "source", o.source, "channel", o.channel,
                "order_states_info", m("order_state", o.code, "current_pos", coord(pos[0], pos[1]), "accept_pos", coord(d[0], d[1]),
                        "arrive_pos", coord(o.startLat, o.startLng), "drive_pos", coord(o.startLat, o.startLng),
                        "finish_pos", coord(o.endLat, o.endLng)),
                "arrive", arrive, "drive", drive, "back", list());
    }
}
