package cn.obbetor.android.client.module.order.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A person to call a driver for: name and phone. */
public class ContactInfo implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("phone")
    public String phone;

    public boolean nameEqualsPhone() {
        return TextUtils.isEmpty(name) || TextUtils.equals(name, phone);
    }
}
