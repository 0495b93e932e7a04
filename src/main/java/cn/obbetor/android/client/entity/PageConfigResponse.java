package cn.obbetor.android.client.entity;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.ObjectStreamField;
import java.io.Serializable;

/** The layout config of an order panel page: its type and the views as sent. */
public class PageConfigResponse implements Serializable {
    /** JsonObject is not Serializable, so Java serialization writes only pageType. */
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("pageType", String.class)
    };
    @SerializedName("page_type")
    public String pageType;
    @SerializedName("views")
    public JsonObject views;
}
