/*
 * Gson-mapped model whose fields follow the JSON keys one to one. Several pairs hold overlapping
 * data (driverName and name, phone and mobile, photo and avatar); each is read from its own key,
 * so a response may fill one of a pair and leave the other null. getStarText is the only logic.
 */
package cn.obbetor.android.client.daijia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The driver of a daijia order, as the order detail ("driver_info") gives it. */
public class DriverInfo2 implements Serializable {

    @SerializedName("driver_id")
    public String driverId;

    @SerializedName("driver_name")
    public String driverName;

    @SerializedName("name")
    public String name;

    @SerializedName("driver_no")
    public String driverNo;

    @SerializedName("phone")
    public String phone;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("photo")
    public String photo;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("company")
    public String company;

    @SerializedName("license")
    public String license;

    @SerializedName("car_no")
    public String carNo;

    @SerializedName("car_color")
    public String carColor;

    @SerializedName("remark")
    public String remark;

    /**
     * Int fields default to 0 when the key is absent, so a real 0 cannot be told apart from a
     * missing value.
     */
    @SerializedName("total_count")
    public int totalCount;

    @SerializedName("coupon_count")
    public int couponCount;

    @SerializedName("flagged")
    public boolean flagged;
    /**
     * Years, order count and star are kept as strings; only star is formatted, by getStarText.
     */
    @SerializedName("years")
    public String years;
    @SerializedName("order_count")
    public String orderCount;
    @SerializedName("star")
    public String star;

    /** The star rating as shown, e.g. "4.9星"; "" without a rating. */
    public String getStarText() {
        // Null and empty are caught before concatenation, so a null star never becomes "null星";
        // any other text, even blanks, gets the suffix.
        return star == null || star.isEmpty() ? "" : star + "星";
    }
}
