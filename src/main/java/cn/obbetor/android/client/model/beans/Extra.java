package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/** Extra data of a Notice: the pay parameters of a pre-pay popup, tips, the app version it concerns. */
public class Extra implements Serializable {
    @SerializedName("app_params")
    public HashMap<String, String> appParams = new HashMap<>();
    @SerializedName("app_ver")
    public String appVer;
    @SerializedName("estimate_id")
    public String estimateId;
    @SerializedName("fee")
    public String fee;
    @SerializedName("tip_list")
    public List<Tip> tipList;
}
