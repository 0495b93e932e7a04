/*
 * Gson-mapped user ID and signature pair; only the signature has a getter, while userId is read as
 * a public field.
 */
package cn.obbetor.android.client.module.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The IM login signature (c.im.gensig). */
public class SigInfo implements Serializable {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("sig")
    public String sig;

    public String getSig() { return sig; }
}
