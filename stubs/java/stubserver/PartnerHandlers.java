// Stand-in for the partner backends: the Shouqi open gateway (partner/api/sqyc/*), the park service and the jk ad server.
package stubserver;

import stubserver.State.Driver;
import stubserver.State.Order;
import stubserver.State.User;
import stubserver.StubServer.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Handlers.distance;
import static stubserver.Handlers.integer;
import static stubserver.Handlers.list;
import static stubserver.Handlers.m;
import static stubserver.Handlers.num;
import static stubserver.Handlers.str;
import static stubserver.Handlers.time;
import static stubserver.Handlers.user;

/**
 * Answers requests for a ride-hailing partner gateway, a valet-parking service and an ad server,
 * each registered by path on the StubServer and sharing the orders, pays and drivers held in
 * State. A ride order is made by createOrder, which refuses a second active one for the same
 * phone, and is then found by its order number, partner number or id and reported through sqOrder,
 * where sqStatus maps the internal code to the partner's status number. Its price is 13 plus the
 * kilometres times the group's rate, rounded to cents, so 5000 metres in group 1 gives 13 + 5 ×
 * 3.0 = 28.00. A park order moves one state on each getCurrentOrder call through PARK and, after
 * createTaken, through TAKE, where it waits at 200 until settlePays has credited enough paid
 * trades to bring parkDue to zero. The ad paths always answer an empty schedule and an empty
 * material list.
 */
public class PartnerHandlers {
    static final String[] SQ_GROUPS = {"经济型", "舒适型", "商务型"};
    static final double[] SQ_RATE = {2.3, 3.0, 4.2};
    /** Park order states as they move on: finding a driver .. finished; then taking the car back, which waits at 200 until
     *  the park fee is paid (the app ends it at 270 or 290: one of them). */
    static final int[] PARK = {1001, 103, 107, 120, 130, 150, 160};
    static final int[] TAKE = {200, 210, 230, 240, 250, 260, 290};

    static Order sq(Map<String, String> p, State st, User u) throws ApiException {
        String no = str(p, "orderNo", str(p, "partnerOrderNo", ""));
        for (Order o : st.orders.values()) {
            if ("sq".equals(o.kind) && o.phone.equals(u.phone) && (no.equals(o.orderNumber) || no.equals(o.bookingId) || no.equals(o.id))) {
                return o;
            }
        }
        throw new ApiException(1, "订单不存在");
    }

    static int sqStatus(Order o) {
        switch (o.code) {
            case 101: return 0;
            case 301: return 1;
            case 302: return 4;
            case 303: return 5;
            case 304: return 6;
            case 501: return o.due() > 0 ? 7 : 9;   // ended: COMPLETED with a fee to pay, ONLINE_PAY once paid
            default: return 17;
        }
    }

    static double sqPrice(double metres, int group) {
        return Math.round((13 + metres / 1000 * SQ_RATE[Math.max(0, Math.min(2, group))]) * 100) / 100.0;
    }

    static Map<String, Object> sqOrder(Order o) {
        Driver d = o.driver;
        boolean drv = OrderHandlers.hasDriver(o);   // an ended ride keeps its driver
        return m("id", o.id, "orderNo", o.orderNumber, "partnerOrderNo", o.bookingId, "bookingStartAddr", o.startAddress,
                "bookingStartPointLa", String.valueOf(o.startLat), "bookingStartPointLo", String.valueOf(o.startLng),
                "bookingEndAddr", o.endAddress, "bookingEndPointLa", String.valueOf(o.endLat), "bookingEndPointLo", String.valueOf(o.endLng),
                "edjCityId", "1", "sqyeCityId", "1", "cancelFee", o.cancelFee, "riderPhone", o.contactPhone, "orderCurStatus", sqStatus(o),
                "orderType", 1, "bookingDate", String.valueOf(o.createTime), "payAmount", sqStatus(o) == 7 ? o.due() : o.paid, "estimatedAmount", State.money(o.fee),
                "payFlag", o.due() > 0 ? 0 : 1, "payWay", 1, "groupId", o.channel, "gpsType", 1, "updateTime", time(System.currentTimeMillis()),
                "licensePlates", drv ? "京A" + d.id.substring(2) : "", "vehicleColor", drv ? "白色" : "", "vehiclePic", "",
                "modelName", drv ? "大众帕萨特" : "", "createTime", o.createTime * 1000, "driverId", drv ? d.id : "", "photoSrc", "",
                "name", drv ? d.name : "", "phone", drv ? d.phone : "", "driverRate", drv ? d.level + ".0" : "",
                "groupName", SQ_GROUPS[Math.max(0, Math.min(2, integer(m1("g", o.channel), "g", 0)))],
                "arrivaltime", o.createTime * 1000 + 300000, "cancelUrl", "", "tips", "", "orderVersion", "1", "prePayUrl", "",
                "payCallBackUrl", "", "isNew", "1", "cancelPayCallBackUrl", "");
    }

    static Map<String, String> m1(String k, String v) {
        Map<String, String> map = new java.util.HashMap<>();
        map.put(k, v);
        return map;
    }

    static Order park(Map<String, String> p, State st, User u, boolean any) throws ApiException {
        String id = str(p, "orderId", str(p, "parkingId", str(p, "takenId", str(p, "serviceId", ""))));
        Order last = null;
        for (Order o : st.orders.values()) {
            if ("park".equals(o.kind) && o.phone.equals(u.phone) && (id.equals(o.id) || id.equals(o.bookingId) || (id.isEmpty() && any))) {
                last = o;
            }
        }
        if (last == null) {
            throw new ApiException(1, "订单不存在");
        }
        return last;
    }

    /** The park order moves one state on each poll, through parking, and through taking it back once asked. */
    static int parkStep(Order o) {
        int[] steps = o.bookingType.equals("take") ? TAKE : PARK;
        int i = 0;
        while (i < steps.length && steps[i] != o.code) {
            i++;
        }
        if (i < steps.length - 1) {
            o.code = steps[i + 1];
        }
        return o.code;
    }

    static Map<String, Object> parkData(Order o) {
        Driver d = o.driver;
        return m("id", o.id, "serviceId", o.bookingId, "type", o.bookingType.equals("take") ? 2 : 1, "status", o.code,
                "userPhone", o.phone, "carNo", "京A12345", "createTime", time(o.createTime * 1000), "updateTime", time(System.currentTimeMillis()),
                "driverName", o.code == 1001 ? "" : d.name, "carAddress", o.startAddress, "driverWorkNo", o.code == 1001 ? "" : d.id,
                "carLocationLat", o.startLat, "carLocationLng", o.startLng, "takeCarCode", o.orderNumber.substring(o.orderNumber.length() - 4),
                "takeTimes", o.bookingType.equals("take") ? 1 : 0, "fee", o.fee, "feeTimeout", 0, "clientType", 1, "remark", "",
                "lastOrder", 1, "mileage", "3", "keyLat", o.endLat, "keyLng", o.endLng, "keyAddress", o.endAddress, "serverPointId", 1,
                "nonPayment", o.due() > 0 ? State.money(o.due()) : "0", "drivingTime", time(o.createTime * 1000 + 60000),
                "arrivedTime", time(o.createTime * 1000), "perchTime", time(o.createTime * 1000),
                "reportTime", o.code == 160 || o.bookingType.equals("take") ? time(o.createTime * 1000) : "");   // the driver's report ends the park service
    }

    /** The park fee still to pay: once the car is asked back, the whole fee less what was paid. */
    static double parkDue(Order o) {
        return o.bookingType.equals("take") ? Math.max(0, o.fee - o.paid) : o.due();
    }

    /** The order's pays that Alipay (its stand-in's trades) reports paid are settled. */
    static void settlePays(State st, Order o) {
        for (Map<String, Object> pay : WalletHandlers.alipayPaid(st, pay -> o.id.equals(pay.get("order_id")))) {
            o.paid += ((Number) pay.get("amount")).doubleValue();
        }
    }

    static Map<String, Object> point(int id, double lat, double lng, double fromLat, double fromLng) {
        return m("id", id, "type", "1", "name", "代泊服务点" + id, "lat", lat, "lng", lng, "fee", 30, "feeDesc", "30元/次",
                "status", "1", "desc", "24小时服务", "location", "北京市东城区服务点" + id + "号", "keyAddress", "服务点" + id + "前台",
                "serviceTime", "00:00-24:00", "parkLat", lat + 0.001, "parkLng", lng + 0.001, "keyLat", lat, "keyLng", lng,
                "parkLocation", "停车场" + id, "distance", Math.round(distance(fromLat, fromLng, lat, lng) / 100) / 10.0, "tips", "", "hotArea", hotArea(lat, lng),
                "feeJson", "{\"freeWaitTime\":10,\"maxWaitTime\":20,\"includeLength\":30}");
    }

    /** The point's service area, as the app parses it ("lng,lat;lng,lat;..."): a square 0.005 degrees about the point. */
    static String hotArea(double lat, double lng) {
        double r = 0.005;
        return String.format("%.6f,%.6f;%.6f,%.6f;%.6f,%.6f;%.6f,%.6f", lng - r, lat - r, lng + r, lat - r, lng + r, lat + r, lng - r, lat + r);
    }

    static Map<String, Object> msg(Object... kv) {
        Map<String, Object> map = m("code", 0, "msg", "ok");
        map.putAll(m(kv));
        return map;
    }

    static void register(StubServer s) {
        // ---- Shouqi open gateway ----
        s.on("partner/api/sqyc/getGroupsList", (p, st) -> {
            List<Object> groups = new ArrayList<>();
            for (int i = 0; i < SQ_GROUPS.length; i++) {
                groups.add(m("id", i, "name", SQ_GROUPS[i], "imgUrl", "", "selectedImgUrl", ""));
            }
            return m("cityId", str(p, "cityId", "1"), "lastSuccessTime", System.currentTimeMillis(), "data", list(m("1", groups)));
        });
        s.on("partner/api/sqyc/nearbyDrivers", (p, st) -> {
            double lat = num(p, "latitude", Handlers.DEFAULT_LAT), lng = num(p, "longitude", Handlers.DEFAULT_LNG);
            List<Object> cars = new ArrayList<>();
            for (Driver d : st.driversNear(lat + 0.0007, lng - 0.0007, 5)) {
                cars.add(m("latitude", d.lat, "longitude", d.lng, "distance", (int) distance(lat, lng, d.lat, d.lng),
                        "duration", (int) (distance(lat, lng, d.lat, d.lng) / 8), "bearing", (float) (d.year * 30 % 360)));
            }
            return cars;
        });
        s.on("partner/api/sqyc/estimatesPrice", (p, st) -> {
            double metres = distance(num(p, "bookingStartPointLa", 0), num(p, "bookingStartPointLo", 0),
                    num(p, "bookingEndPointLa", 0), num(p, "bookingEndPointLo", 0)) * 1.3;
            List<Object> rows = new ArrayList<>();
            for (String g : str(p, "groups", "0").split(",")) {
                int group = integer(m1("g", g.trim().split(":")[0]), "g", 0);   // "<group>:<count>", as the app asks
                double fee = sqPrice(metres, group);
                rows.add(m("amount", State.money(fee), "distance", String.format("%.1f", metres / 1000), "duration", (long) (metres / 500),
                        "groupName", SQ_GROUPS[Math.max(0, Math.min(2, group))], "offsetAmount", "0", "priceMark", "PM" + g.trim() + "-" + (int) (fee * 100),
                        "list", list(m("key", "起步价", "value", "13.00元", "color", ""), m("key", "里程费", "value", State.money(fee - 13) + "元", "color", ""))));
            }
            return rows;
        });
        s.on("partner/api/sqyc/createOrder", (p, st) -> {
            User u = user(p, st);
            for (Order o : st.orders.values()) {
                if ("sq".equals(o.kind) && o.phone.equals(u.phone) && o.active()) {
                    throw new ApiException(1, "您有进行中的约车订单");
                }
            }
            Order o = new Order();
            o.kind = "sq";
            o.id = st.nextId();
            o.orderNumber = "SQ" + o.id;
            o.bookingId = "P" + o.id;
            o.phone = u.phone;
            o.channel = str(p, "groupIds", "0");
            o.startAddress = str(p, "bookingStartAddr", "起点");
            o.endAddress = str(p, "bookingEndAddr", "终点");
            o.startLat = num(p, "bookingStartPointLa", Handlers.DEFAULT_LAT);
            o.startLng = num(p, "bookingStartPointLo", Handlers.DEFAULT_LNG);
            o.endLat = num(p, "bookingEndPointLa", o.startLat + 0.05);
            o.endLng = num(p, "bookingEndPointLo", o.startLng + 0.05);
            o.contactPhone = str(p, "riderPhone", u.phone);
            o.fee = num(p, "estimatedAmount", sqPrice(distance(o.startLat, o.startLng, o.endLat, o.endLng) * 1.3, 0));
            o.driver = st.driversNear(o.startLat, o.startLng, 3).get(0);
            for (Map<String, Object> pay : st.pays.values()) {   // the prepay that paid this estimate before the ride was made
                if (u.phone.equals(pay.get("phone")) && "2".equals(pay.get("status")) && str(p, "priceMark", "-").equals(pay.get("estimate_id"))
                        && pay.putIfAbsent("ride", o.id) == null) {
                    o.paid += ((Number) pay.get("amount")).doubleValue();
                }
            }
            st.orders.put(o.id, o);
            return m("data", m("returnCode", 0, "orderNo", o.orderNumber, "partnerOrderNo", o.bookingId, "serviceType", "1"));
        });
        s.on("partner/api/sqyc/pollingOrder", (p, st) -> {
            Order o = sq(p, st, user(p, st));
            o.poll();
            return m("data", sqOrder(o));
        });
        s.on("sqyc/orderStatus/getOrderByOrderNo", (p, st) -> {
            Order o = sq(p, st, user(p, st));
            Map<String, Object> d = sqOrder(o);
            d.put("bookingEndLatitude", d.get("bookingEndPointLa"));
            d.put("bookingEndLongitude", d.get("bookingEndPointLo"));
            d.put("bookingStartLatitude", d.get("bookingStartPointLa"));
            d.put("bookingStartLongitude", d.get("bookingStartPointLo"));
            d.put("driverName", d.get("name"));
            d.put("driverPhone", d.get("phone"));
            d.put("recordId", Integer.parseInt(o.id));
            d.put("createTime", o.createTime * 1000);
            d.put("bookingDate", (int) o.createTime);
            return m("data", d);
        });
        s.on("partner/api/sqyc/getProgressOrder", (p, st) -> {
            User u = user(p, st);
            List<Object> rows = new ArrayList<>();
            for (Order o : st.orders.values()) {
                if ("sq".equals(o.kind) && o.phone.equals(u.phone) && (o.active() || o.due() > 0)) {
                    rows.add(m("bookingDate", String.valueOf(o.createTime), "bookingEndAddr", o.endAddress, "bookingEndPointLa", o.endLat,
                            "bookingEndPointLo", o.endLng, "bookingStartAddr", o.startAddress, "bookingStartPointLa", o.startLat,
                            "bookingStartPointLo", o.startLng, "createTime", time(o.createTime * 1000), "orderCurStatus", sqStatus(o),
                            "orderNo", o.orderNumber, "partnerOrderNo", o.bookingId));
                }
            }
            return rows;
        });
        s.on("partner/api/sqyc/driverLocation", (p, st) -> {
            Order o = sq(p, st, user(p, st));
            double[] pos = o.code >= 301 && o.code < 400 ? OrderHandlers.driverPos(o) : new double[]{o.driver.lat, o.driver.lng};
            return m("data", m("carForward", "0", "latitude", pos[0], "longitude", pos[1], "updateTime", time(System.currentTimeMillis())));
        });
        s.on("partner/api/sqyc/orderTrack", (p, st) -> {
            Order o = sq(p, st, user(p, st));
            List<Object> points = new ArrayList<>();
            int n = o.code >= 303 ? 6 : 0;
            for (int i = 0; i <= n; i++) {
                points.add(m("lat", o.startLat + (o.endLat - o.startLat) * i / 6, "lng", o.startLng + (o.endLng - o.startLng) * i / 6,
                        "point_time", time((o.createTime + i * 120) * 1000)));
            }
            return m("data", m("point", points));
        });
        s.on("partner/api/sqyc/getFeeDetail", (p, st) -> {
            Order o = sq(p, st, user(p, st));
            double metres = distance(o.startLat, o.startLng, o.endLat, o.endLng) * 1.3;
            // a cancelled ride costs its cancel fee only
            boolean cancelled = o.code == 403;
            return m("data", m("total", State.money(cancelled ? o.cancelFee : o.fee), "prePayUrl", "", "min", cancelled ? 0 : 20,
                    "mileage", cancelled ? 0 : Math.round(metres / 100) / 10.0,
                    "groupName", SQ_GROUPS[Math.max(0, Math.min(2, integer(m1("g", o.channel), "g", 0)))],
                    "list", cancelled ? list(m("key", "取消费", "value", State.money(o.cancelFee) + "元", "color", ""))
                            : list(m("key", "起步价", "value", "13.00元", "color", ""), m("key", "里程费", "value", State.money(o.fee - 13) + "元", "color", ""))));
        });
        s.on("partner/api/sqyc/cancelOrderFee", (p, st) -> {
            Order o = sq(p, st, user(p, st));
            return m("data", m("returnCode", "0", "cancelFee", o.code >= 301 ? 5.0 : 0.0, "orderNo", o.orderNumber));
        });
        s.on("partner/api/sqyc/cancelOrder", (p, st) -> {
            Order o = sq(p, st, user(p, st));
            if (o.code >= 303) {
                throw new ApiException(1, "行程已开始，无法取消");
            }
            // once a driver has taken the ride, cancelling it costs 5.00
            double fee = o.code >= 301 ? 5.0 : 0.0;
            o.code = 403;
            o.cancelFee = fee;
            o.cancelReason = str(p, "reason", "");
            return m("data", m("returnCode", "0", "cancelFee", fee, "orderNo", o.orderNumber));
        });
        s.on("partner/api/sqyc/evaluateDriver", (p, st) -> {
            Order o = sq(p, st, user(p, st));
            o.commentLevel = integer(p, "evaluateScore", 5);
            o.comment = str(p, "memo", "");
            return null;
        });

        // ---- park service ----
        s.on("user/appConf", (p, st) -> Handlers.m("data", m("supportPayChannel", list(m("id", 1, "channel", 66, "name", "微信支付", "type", 2),
                m("id", 2, "channel", 27, "name", "支付宝支付", "type", 1)), "shareTitle", "代泊", "shareDesc", "", "shareImg", "",
                "shareContent", "", "shareAddress", "", "onekeyDriverLockTime", 60, "onekeyOrderDispatchTime", 120,
                "cancelReason", m("1", "不需要了", "2", "等待时间太长", "3", "其他原因"), "serverPointTypes", list("1", "2"))));
        s.on("user/serverPointList", (p, st) -> {
            double lat = num(p, "lat", Handlers.DEFAULT_LAT), lng = num(p, "lng", Handlers.DEFAULT_LNG);
            List<Object> points = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                points.add(point(i, lat + 0.003 * i, lng - 0.002 * i, lat, lng));
            }
            return Handlers.m("data", m("points", points), "points", points);
        });
        s.on("user/likeServerPoint", (p, st) -> msg());
        s.on("user/getDriverInfoByDriverNo", (p, st) -> {
            String no = str(p, "workNo", "");
            if (!no.matches("[A-Za-z0-9]{3,12}")) {
                throw new ApiException(1, "司机工号无效");
            }
            return Handlers.m("data", parkDriver(st.driver(no)));
        });
        s.on("user/getDriverInfoByOrder", (p, st) -> Handlers.m("data", parkDriver(park(p, st, user(p, st), true).driver)));
        s.on("order/user/oneKeyPark", (p, st) -> msg("data", parkData(newPark(p, st, user(p, st), null))));
        s.on("order/user/createPark", (p, st) -> msg("data", parkData(newPark(p, st, user(p, st), str(p, "driverWorkNo", null)))));
        s.on("order/user/getCurrentOrder", (p, st) -> {
            User u = user(p, st);
            Order o = null;
            try {
                o = park(p, st, u, true);
            } catch (ApiException e) {
                // no park order: an empty answer
            }
            if (o == null || o.code == 290 || o.code == 403) {
                return msg("data", null);
            }
            o.polls++;
            settlePays(st, o);
            if (o.code != TAKE[0] || parkDue(o) == 0) {
                parkStep(o);
            }
            return msg("data", parkData(o));
        });
        s.on("order/user/getServerPointInfo", (p, st) -> {
            Order o = park(p, st, user(p, st), true);
            return Handlers.m("data", m("serverPoint", point(1, o.endLat, o.endLng, o.startLat, o.startLng), "driver", parkDriver(o.driver)));
        });
        s.on("order/user/createTaken", (p, st) -> {
            Order o = park(p, st, user(p, st), true);
            if (o.code != 160 && o.code != 150 && o.code != TAKE[0]) {
                throw new ApiException(1, "车辆尚未停好，暂不能取车");
            }
            o.bookingType = "take";
            o.code = TAKE[0];
            return Handlers.m("data", m("timeoutFee", 0, "startTime", time(o.createTime * 1000), "endTime", time(System.currentTimeMillis()),
                    "totalFee", o.fee, "order", parkData(o)));
        });
        s.on("order/user/getTimeOutFee", (p, st) -> {
            Order o = park(p, st, user(p, st), true);
            settlePays(st, o);
            return Handlers.m("data", m("totalFee", parkDue(o), "parkFee", 30, "overTimeFee", 0, "timeoutFee", 0, "bonusFee", 0,
                    "startTime", time(o.createTime * 1000), "endTime", time(System.currentTimeMillis()), "parkWaitFee", 0, "reParkFee", 0, "waitFee", 0));
        });
        s.on("order/user/goBack", (p, st) -> {
            Order o = park(p, st, user(p, st), true);
            return msg("order", parkData(o), "totalFee", o.fee, "waitFee", 0);
        });
        s.on("order/user/repark", (p, st) -> {
            Order o = park(p, st, user(p, st), true);
            o.bookingType = "park";
            o.code = PARK[1];
            o.fee += 30;
            return msg("data", parkData(o));
        });
        s.on("order/user/cancel", (p, st) -> {
            Order o = park(p, st, user(p, st), true);
            if (o.code >= 120 && o.code < 1000) {
                throw new ApiException(1, "司机已开始服务，无法取消");
            }
            o.code = 403;
            return msg();
        });
        s.on("order/user/prePay", (p, st) -> {   // thirdPayChannel as the app numbers it; the SDK's answer reaches Alipay's trades
            User u = user(p, st);
            Order o = park(p, st, u, true);
            String payId = "P" + st.nextId();
            st.pays.put(payId, m("id", payId, "phone", u.phone, "amount", parkDue(o), "channel", p.get("thirdPayChannel"), "status", "0", "order_id", o.id));
            StubServer.log("park pay " + payId + " of " + State.money(parkDue(o)) + " by channel " + p.get("thirdPayChannel") + " waits for the billing stand-in");
            return msg("data", m("paySerialNumber", payId, "appid", "wx0000000000000000", "partnerid", "1000000001", "prepayid", payId,
                    "package", "Sign=WXPay", "noncestr", payId, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub"));
        });
        s.on("order/user/getOrderList", (p, st) -> {
            User u = user(p, st);
            List<Object> rows = new ArrayList<>();
            for (Order o : st.orders.values()) {
                if ("park".equals(o.kind) && o.phone.equals(u.phone) && o.code == 290) {   // the history: services finished
                    rows.add(0, m("createTime", time(o.createTime * 1000), "reportTime", time(o.createTime * 1000), "fee", o.fee,
                            "takeId", o.id, "carNo", "京A12345", "userPhone", o.phone, "parkId", o.id, "serviceId", o.bookingId,
                            "totalFee", State.money(o.fee)));
                }
            }
            return msg("data", rows);
        });
        s.on("order/user/getServiceOrders", (p, st) -> {
            Order o = park(p, st, user(p, st), true);
            Map<String, Object> svc = parkData(o);
            svc.put("feePark", 30);
            return Handlers.m("data", m("park", svc, "take", o.bookingType.equals("take") ? svc : null, "totalFee", o.fee));
        });
        s.on("order/user/getAccount", (p, st) -> {
            Order o = park(p, st, user(p, st), true);
            return msg("data", list(m("name", "服务费", "fee", o.fee), m("name", "已支付", "fee", o.paid)));
        });
        s.on("user/bonusList", (p, st) -> msg("data", list()));
        s.on("user/getOrderRouteLine", (p, st) -> {
            Order o = park(p, st, user(p, st), true);
            return Handlers.m("data", list(m("lat", o.startLat, "lng", o.startLng, "timeStamp", o.createTime * 1000),
                    m("lat", o.endLat, "lng", o.endLng, "timeStamp", System.currentTimeMillis())));
        });

        // ---- jk ad server (AdManage scheduleUrl / showPositionUrl point here through the start config) ----
        s.on("ad/schedule", (p, st) -> "[]");
        s.on("ad/showPosition", (p, st) -> StubServer.GSON.toJson(m("mute", 0, "materialInfo", list())));
    }

    static Map<String, Object> parkDriver(Driver d) {
        return m("id", d.id, "status", 1, "name", d.name, "phone", d.phone, "workNo", d.id, "lat", d.lat, "lng", d.lng,
                "serverTimes", String.valueOf(d.serviceTimes), "drivingAge", d.year, "serverPoint", "代泊服务点1", "avatar", "");
    }

    static Order newPark(Map<String, String> p, State st, User u, String workNo) throws ApiException {
        for (Order o : st.orders.values()) {
            if ("park".equals(o.kind) && o.phone.equals(u.phone) && o.code != 290 && o.code != 403) {
                throw new ApiException(1, "您有进行中的代泊订单");
            }
        }
        Order o = new Order();
        o.kind = "park";
        o.bookingType = "park";
        o.id = st.nextId();
        o.orderNumber = "K" + o.id;
        o.bookingId = "S" + o.id;
        o.phone = u.phone;
        o.startLat = num(p, "lat", Handlers.DEFAULT_LAT);
        o.startLng = num(p, "lng", Handlers.DEFAULT_LNG);
        o.endLat = o.startLat + 0.003;
        o.endLng = o.startLng - 0.002;
        o.startAddress = "当前位置";
        o.endAddress = "代泊服务点1";
        o.fee = 30;
        o.driver = workNo != null ? st.driver(workNo) : st.driversNear(o.startLat, o.startLng, 3).get(0);
        o.code = workNo != null ? PARK[1] : PARK[0];
        st.orders.put(o.id, o);
        return o;
    }
}
