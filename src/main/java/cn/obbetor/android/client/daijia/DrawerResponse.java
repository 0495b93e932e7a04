package cn.obbetor.android.client.daijia;

import cn.obbetor.android.client.module.ad.model.AdInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The home drawer (c.recommend.home_page_recommend): recommendation cards and an ad block. */
public class DrawerResponse implements Serializable {
    @SerializedName("items")
    public List<DrawerItem> items;
    @SerializedName("ad_info")
    public AdInfo adInfo;
}
