/*
 * An ActiveAndroid Model row whose column names match its JSON keys, so one object serves both the
 * table and the upload body. create fills the required fields, and the setters add the optional
 * ones in a chain.
 */
package cn.obbetor.android.client.tracking;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/** One reported user action, kept in the CallRecord table until EventReporter has uploaded it. */
@Table(name = "CallRecord")
public class CallRecord extends Model {
    @Column(name = "user_id")
    @SerializedName("user_id")
    public String userId;

    @Column(name = "phone")
    @SerializedName("phone")
    public String phone;

    @Column(name = "address")
    @SerializedName("address")
    public String address;

    @Column(name = "tag")
    @SerializedName("tag")
    public String tag;

    @Column(name = "page")
    @SerializedName("page")
    public String page;

    @Column(name = "category")
    @SerializedName("category")
    public String category;

    @Column(name = "sub_category")
    @SerializedName("sub_category")
    public String subCategory;

    @Column(name = "detail")
    @SerializedName("detail")
    public String detail;

    /**
     * Milliseconds since the epoch, set by create from the system clock.
     */
    @Column(name = "time")
    @SerializedName("time")
    public long time;

    /**
     * Category, sub category and detail stay null until their setters run.
     */
    public static CallRecord create(String userId, String phone, String address, String tag, String page) {
        CallRecord record = new CallRecord();
        record.userId = userId;
        record.phone = phone;
        record.address = address;
        record.tag = tag;
        record.page = page;
        record.time = System.currentTimeMillis();
        return record;
    }

    /**
     * Returns this for chaining, as in CallRecord.create(...).setCategory(c).setDetail(d); nothing
     * is saved here.
     */
    public CallRecord setCategory(String category) {
        this.category = category;
        return this;
    }

    public CallRecord setSubCategory(String subCategory) {
        this.subCategory = subCategory;
        return this;
    }

    public CallRecord setDetail(String detail) {
        this.detail = detail;
        return this;
    }
}
