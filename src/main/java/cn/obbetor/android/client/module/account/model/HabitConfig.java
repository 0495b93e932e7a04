/*
 * Gson-mapped pair of habit flags for push and ask status, kept as strings rather than booleans.
 */
package cn.obbetor.android.client.module.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The customer's saved habits; "Y"/"N" flags. */
public class HabitConfig implements Serializable {
    @SerializedName("push_flag")
    public String pushFlag;
    @SerializedName("ask_status")
    public String askStatus;
}
