/*
 * Carries a fee-list row from JSON through Gson, and between screens as either a Parcelable or a
 * Serializable.
 */
package cn.obbetor.android.client.module.shouqi.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A name/value row of a fee list, with an optional text color (hex without "#"). */
public class SQKVItem implements Serializable, Parcelable {
    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public String value;
    @SerializedName("color")
    public String color;

    public SQKVItem() {
    }

    /**
     * Reads the three strings in the order writeToParcel writes them: key, value, color. Changing
     * one order without the other would swap the fields.
     */
    protected SQKVItem(Parcel in) {
        key = in.readString();
        value = in.readString();
        color = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SQKVItem> CREATOR = new Creator<SQKVItem>() {
        @Override
        public SQKVItem createFromParcel(Parcel in) {
            return new SQKVItem(in);
        }

        @Override
        public SQKVItem[] newArray(int size) {
            return new SQKVItem[size];
        }
    };
}
