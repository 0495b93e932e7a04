/*
 * Holds an agent dispatch slogan and image URL, filled either by Gson through the serialized names
 * or by parserJson from a JSONObject; the class annotation ties it to the config key
 * "agent.dispatch.parameters".
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.config2.ConfigManager;


import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@ConfigManager.ConfigKey("agent.dispatch.parameters")
public class AgentConfig {
    @SerializedName("slogan")
    private String slogan;
    @SerializedName("img_url")
    private String img_url;

    /**
     * Overwrites both fields from the given object; optString yields an empty string rather than
     * null for a missing key.
     */
    public void parserJson(JSONObject jobj) {
        slogan = jobj.optString("slogan");
        img_url = jobj.optString("img_url");
    }

    public String getSlogan() {
        return slogan;
    }

    public String getImg_url() {
        return img_url;
    }
}
