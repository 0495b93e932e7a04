/*
 * Maps order-source codes to constants and back through getValue.
 */
package cn.obbetor.android.client.model.net;

public enum OrderSource {

    /** 常规代呼 */
    COMMON("0"),
    /** 日间代呼 */
    DAYTIME("30"),
    /** 400终端_常规单 */
    COMMON_400_ORDER("1"),
    /** 400终端_日间单 */
    DAYTIME_400_ORDER("31");

    private String value;

    private OrderSource(String value) {
        this.value = value;
    }

    public static OrderSource valueFromString(String value) {
        // Case-insensitive lookup: "31" gives DAYTIME_400_ORDER, and any unlisted code gives
        // COMMON. A null argument throws NullPointerException.
        return value.equalsIgnoreCase("0") ? COMMON : value.equalsIgnoreCase("30") ? DAYTIME : value.equalsIgnoreCase("1") ? COMMON_400_ORDER : value
                .equalsIgnoreCase("31") ? DAYTIME_400_ORDER : COMMON;
    }

    public String getValue() {
        return value;
    }

}
