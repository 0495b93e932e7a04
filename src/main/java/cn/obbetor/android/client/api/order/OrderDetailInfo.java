/*
 * Holds one order together with its driver, filled from a JSON object by parse, and derives times
 * from the order's state history. parse copies most keys as strings, maps the numeric
 * "order_state_code" to an OrderStatusCode, and turns each element of "order_all_states" into an
 * OrderState in allStates. getStateTime and getAcceptTime search that list by status code and
 * convert its second-based timestamps to Date. booking_id, booking_type, order_time,
 * polling_state, polling_count, delay and isSection are not read by parse and change only through
 * their setters.
 */
package cn.obbetor.android.client.api.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailInfo implements Serializable {
    /**
     * Fixed id for Java serialization; changing it stops streams written with the current value
     * from being read back.
     */
    private static final long serialVersionUID = -6443586410721377740L;
    
    private int number;
    private String order_id;
    private String driver_id;
    private String booking_id;
    private String booking_type;
    private String order_time;
    private String name;
    private String year;
    private String state;
    private String domicile;
    private String level;
    private String recommand;
    private String service_times;
    private String distance;
    private String longitude;
    private String latitude;
    private String picture_small;
    private String phone;
    private String id_card;
    private String role;
    private String order_state;
    private boolean isSection;
    private String polling_state;
    private String polling_count;
    private String delay;
    private OrderStatusCode order_state_code;
    private String wait_time;
    private String selectedDriverId;
    private String selectedDriverName;
    private String cancelType;
    private String bonusSN;
    /**
     * Created at declaration so parse can append to it and getAllStates never returns null. It
     * stays empty when the JSON has no states.
     */
    private ArrayList<OrderState> allStates = new ArrayList<OrderState>();
    
    public OrderDetailInfo() {
    }
    
    public OrderDetailInfo(JSONObject obj) {
        parse(obj);
    }
    
    /**
     * optString returns an empty string for a missing key, so the string fields end up empty
     * rather than null after parse. Several JSON keys differ from the field names: "new_level"
     * fills level, "idCard" fills id_card and "select_driver_id" fills selectedDriverId.
     */
    private void parse(JSONObject obj) {
        setOrder_id(obj.optString("order_id"));
        setDriver_id(obj.optString("driver_id"));
        setName(obj.optString("name"));
        setYear(obj.optString("year"));
        setState(obj.optString("state"));
        setDomicile(obj.optString("domicile"));
        setLevel(obj.optString("new_level"));
        setRecommand(obj.optString("recommand"));
        setService_times(obj.optString("service_times"));
        setDistance(obj.optString("distance"));
        setLongitude(obj.optString("longitude"));
        setLatitude(obj.optString("latitude"));
        setPicture_small(obj.optString("picture_small"));
        setPhone(obj.optString("phone"));
        setId_card(obj.optString("idCard"));
        setRole(obj.optString("role"));
        setOrder_state(obj.optString("order_state"));
        // optInt yields 0 for a missing code. valueOf maps 0 to Unknown, as it does for any code
        // it does not list.
        setOrder_state_code(OrderStatusCode.valueOf(obj.optInt("order_state_code")));
        // optInt returns an int, so this calls setNumber(int), not the String overload that parses
        // text.
        setNumber(obj.optInt("number"));
        setSelectedDriverId(obj.optString("select_driver_id"));
        setSelectedDriverName(obj.optString("select_driver_name"));
        setCancelType(obj.optString("cancel_type"));
        // Unlike the other strings, a missing wait_time defaults to "0" instead of an empty
        // string.
        setWait_time(obj.optString("wait_time", "0"));
        setBonusSN(obj.optString("bonus_sn"));
        
        JSONArray statesJSONArray = obj.optJSONArray("order_all_states");
        // The null test covers a missing key or a non-array value. Elements are added in array
        // order, and that order matters because both time getters stop at the first match.
        if (statesJSONArray != null && statesJSONArray.length() != 0) {
            for (int idx = 0; idx < statesJSONArray.length(); ++idx) {
                allStates.add(new OrderState(statesJSONArray.optJSONObject(idx)));
            }
        }
    }
    
    public String getBooking_id() {
        return booking_id;
    }
    
    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }
    
    public String getBonusSN() {
        return bonusSN;
    }
    
    public void setBonusSN(String bonusSN) {
        this.bonusSN = bonusSN;
    }
    
    public String getBooking_type() {
        return booking_type;
    }
    
    public void setBooking_type(String booking_type) {
        this.booking_type = booking_type;
    }
    
    public String getOrder_time() {
        return order_time;
    }
    
    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }
    
    public int getNumber() {
        return number;
    }
    
    /**
     * Integer.valueOf throws NumberFormatException for null or non-numeric text such as "12a";
     * "42" stores 42.
     */
    public void setNumber(String number) {
        this.number = Integer.valueOf(number);
    }
    
    public String getOrder_id() {
        return order_id;
    }
    
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
    
    public String getDriver_id() {
        return driver_id;
    }
    
    public void setDriver_id(String driver_id) {
        // Maps null to an empty string, so getDriver_id returns null only on an instance whose
        // driver id was never set.
        this.driver_id = driver_id == null ? "" : driver_id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getYear() {
        return year;
    }
    
    public void setYear(String year) {
        this.year = year;
    }
    
    public String getState() {
        return state;
    }
    
    public void setState(String state) {
        this.state = state;
    }
    
    public String getDomicile() {
        return domicile;
    }
    
    public void setDomicile(String domicile) {
        this.domicile = domicile;
    }
    
    public String getLevel() {
        return level;
    }
    
    public void setLevel(String level) {
        this.level = level;
    }
    
    public String getRecommand() {
        return recommand;
    }
    
    public void setRecommand(String recommand) {
        this.recommand = recommand;
    }
    
    public String getService_times() {
        return service_times;
    }
    
    public void setService_times(String service_times) {
        this.service_times = service_times;
    }
    
    public String getDistance() {
        return distance;
    }
    
    public void setDistance(String distance) {
        this.distance = distance;
    }
    
    public String getLongitude() {
        return longitude;
    }
    
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    
    public String getLatitude() {
        return latitude;
    }
    
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    
    public String getPicture_small() {
        return picture_small;
    }
    
    public void setPicture_small(String picture_small) {
        this.picture_small = picture_small;
    }
    
    public String getPhone() {
        return phone;
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public String getId_card() {
        return id_card;
    }
    
    public void setId_card(String id_card) {
        this.id_card = id_card;
    }
    
    /**
     * Returns 0 when role equals the literal "组长" and 1 for any other value, including the empty
     * string parse stores for a missing key. role must be set first, since equals is called on it.
     */
    public int getRole() {
        return (role.equals("组长")) ? 0 : 1;
    }
    
    public void setRole(String role) {
        this.role = role;
    }
    
    public String getOrder_state() {
        return order_state;
    }
    
    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }
    
    public boolean isSection() {
        return isSection;
    }
    
    public void setSection(boolean isSection) {
        this.isSection = isSection;
    }
    
    public String getPolling_state() {
        return polling_state;
    }
    
    public void setPolling_state(String polling_state) {
        this.polling_state = polling_state;
    }
    
    public String getPolling_count() {
        return polling_count;
    }
    
    public void setPolling_count(String polling_count) {
        this.polling_count = polling_count;
    }
    
    /**
     * Parses the delay text and falls back to 10 on any failure. "15" gives 15, while null (parse
     * never sets delay) or "abc" throws inside the try, prints the stack trace and gives 10.
     */
    public int getDelay() {
        int delayInt = 10;
        try {
            delayInt = Integer.parseInt(delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delayInt;
    }
    
    public void setDelay(String delay) {
        this.delay = delay;
    }
    
    public OrderStatusCode getOrder_state_code() {
        return order_state_code;
    }
    
    public void setOrder_state_code(OrderStatusCode order_state_code) {
        this.order_state_code = order_state_code;
    }
    
    /**
     * The int overload used by parse; the String overload above converts text before storing it.
     */
    public void setNumber(int number) {
        this.number = number;
    }
    
    public String getSelectedDriverId() {
        return selectedDriverId;
    }
    
    public void setSelectedDriverId(String selectedDriverId) {
        this.selectedDriverId = selectedDriverId;
    }
    
    public String getSelectedDriverName() {
        return selectedDriverName;
    }
    
    public void setSelectedDriverName(String selectedDriverName) {
        this.selectedDriverName = selectedDriverName;
    }
    
    public String getCancelType() {
        return cancelType;
    }
    
    public void setCancelType(String cancelType) {
        this.cancelType = cancelType;
    }
    
    public String getWait_time() {
        return wait_time;
    }
    
    public void setWait_time(String wait_time) {
        this.wait_time = wait_time;
    }
    
    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<OrderState> getAllStates() {
        return allStates;
    }
    
    /**
     * Finds the first history entry whose code equals the current order_state_code and turns its
     * timestamp, in seconds, into a Date. For example, 1700 becomes 1,700,000 ms after the epoch.
     */
    public Date getStateTime() {
        Date date = null;
        for (OrderState aState : allStates) {
            if (aState.getStatusCode() == getOrder_state_code()) {
                long time = aState.getTimestamp();
                date = new Date();
                date.setTime(time * 1000);
                break;
            }
        }
        // With no matching entry, Destination, Completed and Completed1 fall back to the current
        // time. Any other code, including Unknown, yields null.
        if (date == null
                && (getOrder_state_code() == OrderStatusCode.Destination
                        || getOrder_state_code() == OrderStatusCode.Completed || getOrder_state_code() == OrderStatusCode.Completed1)) {
            date = new Date();
        }
        return date;
    }
    
    /**
     * The same search fixed on Accepted. Returns null when no Accepted entry exists, with no
     * current-time fallback.
     */
    public Date getAcceptTime() {
        Date date = null;
        for (OrderState aState : allStates) {
            if (aState.getStatusCode() == OrderStatusCode.Accepted) {
                long time = aState.getTimestamp();
                date = new Date();
                date.setTime(time * 1000);
                break;
            }
        }
        return date;
    }
    
    /**
     * Leaves out wait_time, bonusSN and allStates.
     */
    @Override
    public String toString() {
        return "OrderDetailInfo{" + "number=" + number + ", order_id='" + order_id + '\''
                + ", driver_id='" + driver_id + '\'' + ", booking_id='" + booking_id + '\''
                + ", booking_type='" + booking_type + '\'' + ", order_time='" + order_time + '\''
                + ", name='" + name + '\'' + ", year='" + year + '\'' + ", state='" + state + '\''
                + ", domicile='" + domicile + '\'' + ", level='" + level + '\'' + ", recommand='"
                + recommand + '\'' + ", service_times='" + service_times + '\'' + ", distance='"
                + distance + '\'' + ", longitude='" + longitude + '\'' + ", latitude='" + latitude
                + '\'' + ", picture_small='" + picture_small + '\'' + ", phone='" + phone + '\''
                + ", id_card='" + id_card + '\'' + ", role='" + role + '\'' + ", order_state='"
                + order_state + '\'' + ", isSection=" + isSection + ", polling_state='"
                + polling_state + '\'' + ", polling_count='" + polling_count + '\'' + ", delay='"
                + delay + '\'' + ", order_state_code=" + order_state_code + ", selectedDriverId='"
                + selectedDriverId + '\'' + ", selectedDriverName='" + selectedDriverName + '\''
                + ", cancelType='" + cancelType + '\'' + '}';
    }
}
