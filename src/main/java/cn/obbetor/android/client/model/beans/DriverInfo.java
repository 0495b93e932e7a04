/*
 * Holds one driver's profile and order data, filled either from a server JSON object through parse
 * or field by field with setters. parse maps JSON keys onto setters, and some of those setters
 * convert text: recommand becomes an int and the two coordinates become doubles. The static
 * comparator sorts drivers by their distance text, copy duplicates an instance by reflection over
 * the declared fields, and equalsDriver compares drivers by driver_id. The state string doubles as
 * a busy flag, which isBusy and isAvaliable read and setBusy writes.
 */
package cn.obbetor.android.client.model.beans;

import android.text.TextUtils;

import cn.obbetor.android.client.util.AppUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Comparator;

import org.json.JSONObject;

public class DriverInfo implements Serializable {

    private static final long serialVersionUID = -5545243091666973019L;

    /**
     * Both drivers need a non-null distance, because it is lower-cased before comparing. Numeric
     * distances are ordered by value and come before any that are not numbers, which are ordered by text.
     */
    public static Comparator<DriverInfo> DriverDistanceAscendComparator = new Comparator<DriverInfo>() {

        @Override
        public int compare(DriverInfo o1, DriverInfo o2) {
            String driverDistance1 = o1.getDistance().toLowerCase();
            String driverDistance2 = o2.getDistance().toLowerCase();
            Double value1 = parseDistance(driverDistance1);
            Double value2 = parseDistance(driverDistance2);
            if (value1 != null && value2 != null) {
                return Double.compare(value1, value2);
            }
            // Exactly one side is numeric here, e.g. "2.5" against "far" gives -1, so numeric
            // distances sort first.
            if (value1 != null || value2 != null) {
                return value1 != null ? -1 : 1;
            }
            return driverDistance1.compareTo(driverDistance2);
        }
    };

    /**
     * Returns null instead of throwing for non-numeric text; the text is trimmed first, so " 3 "
     * parses as 3.0. Callers pass a non-null string.
     */
    private static Double parseDistance(String distance) {
        try {
            return Double.valueOf(distance.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
    /**
     * Defaults to 1; parse does not read it, so only setRole changes it.
     */
    private int role = 1;
    private double customer_lng;// 下单人的经度
    private double customer_lat; // 下单人的纬度
    private String order_state;
    private String order_state_code;
    /**
     * booking_id, delay, timeout, cancel_type and order_id are not read by parse; they are filled
     * only through their setters.
     */
    private String booking_id;
    private int delay = 0;
    private int timeout = 0;
    private String cancel_type;
    private String order_id;

    private String driver_id;
    private String picture_small;
    private String pic_large;
    private String name;
    private String year;
    private String state;
    private String distance;
    private int recommand;
    private String domicile;
    private String service_times;
    private int select;
    private String level;
    private String recommand_begin_time;
    private String recommand_end_time;
    private String phone;
    private int is_remote;// 0非远程订单，1远程订单
    private double longtitude;// 经纬度
    private double latitude;
    private String goback;
    private String ready_time;
    private String idCard;


    /**
     * 代驾者
     */
    public DriverInfo(JSONObject obj) {
        // Fills the fields from the JSON at construction; obj must be non-null, because parse
        // calls optString on it directly.
        parse(obj);
    }

    public DriverInfo() {
    }

    /**
     * Some JSON keys differ from the field names: picture_large goes to pic_large, new_level to
     * level, and longitude to longtitude. The customer coordinates, phone, idCard, select and the
     * recommand times are not read here.
     */
    private void parse(JSONObject obj) {
        setDriver_id(AppUtil.getJsonString(obj, "driver_id"));
        setPicture_small(AppUtil.getJsonString(obj, "picture_small"));
        setName(AppUtil.getJsonString(obj, "name"));
        setYear(AppUtil.getJsonString(obj, "year"));
        setState(AppUtil.getJsonString(obj, "state"));
        // org.json optString returns an empty string for a missing key, so these fields end up
        // non-null.
        setOrder_state(obj.optString("order_state"));
        setOrder_state_code(obj.optString("order_state_code"));
        setPic_large(obj.optString("picture_large"));
        setDomicile(AppUtil.getJsonString(obj, "domicile"));
        setLevel(AppUtil.getJsonString(obj, "new_level"));
        setRecommand(AppUtil.getJsonString(obj, "recommand"));
        setService_times(AppUtil.getJsonString(obj, "service_times"));
        setDistance(AppUtil.getJsonString(obj, "distance"));
        // The coordinate setters parse text and keep the previous value (0.0 on a fresh object)
        // when parsing fails.
        setLongtitude(AppUtil.getJsonString(obj, "longitude"));
        setLatitude(AppUtil.getJsonString(obj, "latitude"));
        // optInt gives 0 for a missing or non-numeric key, which isRemote treats as not remote.
        setIs_remote(obj.optInt("is_remote"));
        setGoback(obj.optString("goback"));
        setReadyTime(obj.optString("ready_time"));
    }

    public boolean equalsDriver(DriverInfo driver) {
        // Matches by driver_id only; a null or empty own id makes every comparison false, even
        // against itself.
        return (driver != null) && !TextUtils.isEmpty(driver_id) && driver_id.equals(driver.getDriverId());
    }

    /**
     * Shallow copy: each declared field value, private ones included, is read from this object and
     * written into a new instance, so object fields such as Strings are shared rather than
     * duplicated.
     */
    public DriverInfo copy() {
        DriverInfo copyObj = new DriverInfo();
        // getDeclaredFields also lists the static fields; any exception from reading or writing a
        // field is printed, and the loop moves on to the next one.
        Field[] declaredFields = DriverInfo.class.getDeclaredFields();
        for (Field field : declaredFields) {
            field.setAccessible(true);
            try {
                Object object = field.get(this);
                field.set(copyObj,object);
            } catch (Exception pE) {
                pE.printStackTrace();
            }
        }
        return copyObj;
    }

    public int getDelay() {
        return delay;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public String getCancel_type() {
        return cancel_type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public double getCustomer_lat() {
        return customer_lat;
    }

    public double getCustomer_lng() {
        return customer_lng;
    }

    public String getOrder_state() {
        return order_state;
    }

    public String getOrder_state_code() {
        return order_state_code;
    }


    public String getDriverId() {
        return driver_id;
    }

    public String getPicture_small() {
        return picture_small;
    }

    public String getPic_large() {
        return pic_large;
    }

    public String getName() {
        return name;
    }

    public String getYear() {
        return year;
    }

    public String getState() {
        return state;
    }

    public String getDistance() {
        return distance;
    }

    public String getDomicile() {
        return domicile;
    }

    public String getService_times() {
        return service_times;
    }

    public int getRecommand() {
        return recommand;
    }

    public int getSelect() {
        return select;
    }

    public String getLevel() {
        // Null and empty both map to an empty string, so callers get a non-null level.
        if(!TextUtils.isEmpty(level)) {
            return level;
        }else{
            return "";
        }
    }
    public String getRecommand_begin_time() {
        return recommand_begin_time;
    }

    public String getRecommand_end_time() {
        return recommand_end_time;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isRemote() {
        // Only the exact value 1 counts as remote; 0 or any other number does not.
        return is_remote == 1;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public boolean isAvaliable() {
        // State "0" means available and "1" means busy, the same codes setBusy writes; any other
        // state, null included, makes both isAvaliable and isBusy false.
        return !TextUtils.isEmpty(state) && "0".equals(state);
    }

    public boolean isBusy(){
        return "1".equals(getState());
    }

    public String getGoback() {
        return goback;
    }

    public String getReadyTime() {
        return ready_time;
    }

    public String getIdCard() { return idCard; }
    public int getRole() { return role; }

    public void setDelay(int pDelay) {
        this.delay = pDelay;
    }

    public void setTimeout(int pTimeout) {
        this.timeout = pTimeout;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public void setCancel_type(String cancel_type) {
        this.cancel_type = cancel_type;
    }

    public void setCustomer_lat(double customer_lat) {
        this.customer_lat = customer_lat;
    }

    public void setCustomer_lng(double customer_lng) {
        this.customer_lng = customer_lng;
    }


    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }

    public void setOrder_state_code(String order_state_code) {
        this.order_state_code = order_state_code;
    }


    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public void setPic_large(String pic_large) {
        this.pic_large = pic_large;
    }


    public void setPicture_small(String picture_small) {
        this.picture_small = picture_small;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setYear(String year) {
        this.year = year;
    }


    public void setState(String state) {
        this.state = state;
    }


    public void setDistance(String distance) {
        this.distance = distance;
    }


    public void setDomicile(String domicile) {
        this.domicile = domicile;
    }

    public void setLevel(String level) {
        this.level = level;
    }


    public void setService_times(String service_times) {
        this.service_times = service_times;
    }


    public void setRecommand(String recommand) {
        // The text goes through AppUtil.parseInt before it is stored, because recommand is kept as
        // an int.
        this.recommand = AppUtil.parseInt(recommand);
    }


    public void setSelect(int select) {
        this.select = select;
    }


    public void setRecommand_begin_time(String recommand_begin_time) {
        this.recommand_begin_time = recommand_begin_time;
    }


    public void setRecommand_end_time(String recommand_end_time) {
        this.recommand_end_time = recommand_end_time;
    }


    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIs_remote(int is_remote) {
        this.is_remote = is_remote;
    }


    /**
     * Double.valueOf throws for null or non-numeric text; the exception is printed and the field
     * keeps its previous value, e.g. "abc" leaves 0.0 on a new object.
     */
    public void setLongtitude(String longitude) {

        try{
            this.longtitude = Double.valueOf(longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as setLongtitude: a failed parse leaves latitude unchanged.
     */
    public void setLatitude(String latitude) {
        try{
            this.latitude = Double.valueOf(latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setGoback(String goback) {
        this.goback = goback;
    }

    public void setReadyTime(String ready_time) {
        this.ready_time = ready_time;
    }

    public void setBusy(boolean isBusy) {
        // Writes the codes that isBusy and isAvaliable read back.
        state = isBusy ? "1" : "0";
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public String toString() {
        // Lists fields for logging; select, is_remote, goback and ready_time are left out.
        return "DriverInfo [driver_id=" + driver_id + ", picture_small=" + picture_small + ", "
                + "name="
                + name + ", year=" + year + ", state=" + state + ", "
                + "domicile=" + domicile + ", " + "level=" + level + ", recommand=" + recommand
                + ", " + "service_times=" + service_times + ", " + "distance=" + distance + ", "
                + "latitude=" + latitude + ", " + "longtitude=" + longtitude + ", "
                + "recommand_begin_time=" + recommand_begin_time + ", " + "recommand_end_time=" + recommand_end_time + ", "
                + "phone=" + phone + ", idCard=" + idCard + ", role=" + role +", customer_lng=" + customer_lng + ", customer_lat=" + customer_lat + ", order_state=" + order_state
                + ", order_state_code=" + order_state_code
                + ", booking_id=" + booking_id + ", delay=" + delay + ", timeout=" + timeout
                + ", cancel_type=" + cancel_type + ", order_id=" + order_id + ", pic_large=" + pic_large + "]";
    }
}
