/*
 * Maps booking-type codes to constants and back through getValue.
 */
package cn.obbetor.android.client.model.net;

public enum OrderBookingType {
    /** 代叫 */
    ServiceCall("0"), 
    /** 老版单选 */
    Single("01001"), 
    /** 老版改派 */
    Change("01002"), 
    /** 一键下单 */
    Multi("01003"),
    /** 15分钟司机单选 */
    FifteenMin("01006"),
    /** 远距离多选 */
    Remote("01007");

    private String value;

    OrderBookingType(String value) {
        this.value = value;
    }

    public static OrderBookingType valueFromString(String value) {
        // Case-insensitive lookup: "01007" gives Remote, "01001" gives Single. "01006" and any
        // unlisted code fall through to Multi. A null argument throws NullPointerException.
        return value.equalsIgnoreCase("01007") ? Remote : value.equalsIgnoreCase("01003") ? Multi : value.equalsIgnoreCase("01001") ? Single : value
                .equalsIgnoreCase("01002") ? Change : value.equalsIgnoreCase("0") ? ServiceCall : Multi;
    }

    public String getValue() {
        return value;
    }
}
