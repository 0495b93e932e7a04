/*
 * Gson maps the reply's code to code and its data object to ReceiverData.
 */
package cn.obbetor.android.client.im.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Who a chat partner is. */
public class ReceiverResponse implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public ReceiverData data;
}
