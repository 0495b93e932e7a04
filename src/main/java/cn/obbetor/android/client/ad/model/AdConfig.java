/*
 * Holds the app's ad configuration as decoded by Gson: welcome pages, banners, home ads, discovery
 * items and promotions. Callers read the discovery and promotion lists through getters that never
 * return null. clone makes a copy whose item lists can be changed without touching the original.
 */
package cn.obbetor.android.client.ad.model;

import cn.obbetor.android.client.tracking.AdItem;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdConfig implements Cloneable {
    /**
     * config的更新时间
     */
    @SerializedName("update_time")
    public String updateTime;

    /**
     * Kept as the raw string from the JSON. Nothing in this class converts it to a number.
     */
    @SerializedName("spacing")
    public String spacing;

    /**
     * 配置的所有欢迎页面图片列表
     */
    @SerializedName("banner")
    public List<String> banners;

    /**
     * 配置的所有欢迎页面配图和链接配图列表
     */
    @SerializedName("welcome")
    public List<AdConfigItem> welcomes;

    /**
     * 主页广告图
     */
    @SerializedName("ad")
    public List<String> ads;

    @SerializedName("home_ad")
    public HomeAdGroup homeAd;

    /**
     * 首页发现
     */
    @SerializedName("home_discovery")
    public List<HomeAdItem> homeDiscoveries;

    /**
     * 首页轮播广告
     */
    @SerializedName("home_business_promotion")
    public List<HomeAdItem> homeBusinessPromotions;

    @SerializedName("welcome_new")
    public List<AdItem> welcomeNew;

    /**
     * Creates and stores an empty list the first time when the field is null, so later calls and
     * outside changes all share the same list.
     */
    public List<HomeAdItem> getHomeDiscoveries() {
        if (homeDiscoveries == null) {
            homeDiscoveries = new ArrayList<HomeAdItem>();
        }
        return homeDiscoveries;
    }

    public List<HomeAdItem> getHomeBusinessPromotions() {
        if (homeBusinessPromotions == null) {
            homeBusinessPromotions = new ArrayList<HomeAdItem>();
        }
        return homeBusinessPromotions;
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies every field by reference, including homeAd, ads, updateTime and
            // spacing. The lines below then replace the five item lists with new ones.
            AdConfig AdConfig = (AdConfig) super.clone();

            // A list that was null in the source becomes an empty list in the copy, so a cloned
            // config never has null in these five lists.
            AdConfig.welcomes = new ArrayList<AdConfigItem>();
            AdConfig.welcomeNew = new ArrayList<>();
            AdConfig.banners = new ArrayList<String>();
            AdConfig.homeDiscoveries = new ArrayList<HomeAdItem>();
            AdConfig.homeBusinessPromotions = new ArrayList<HomeAdItem>();
            // Each item is cloned, so editing an item in the copy, for example its selected flag,
            // does not change the original.
            if (this.welcomes != null) {
                for (AdConfigItem welcome : this.welcomes) {
                    AdConfig.welcomes.add((AdConfigItem) welcome.clone());
                }
            }
            if (this.welcomeNew != null) {
                for (AdItem welcome : this.welcomeNew) {
                    AdConfig.welcomeNew.add((AdItem) welcome.clone());
                }
            }
            if (this.homeDiscoveries != null) {
                for (HomeAdItem homeAdItem : this.homeDiscoveries) {
                    AdConfig.homeDiscoveries.add((HomeAdItem) homeAdItem.clone());
                }
            }
            if (this.homeBusinessPromotions != null) {
                for (HomeAdItem homeAdItem : this.homeBusinessPromotions) {
                    AdConfig.homeBusinessPromotions.add((HomeAdItem) homeAdItem.clone());
                }
            }

            if (this.banners != null) {
                // The banner strings themselves are shared, which is fine because Java strings
                // cannot be changed.
                AdConfig.banners.addAll(this.banners);
            }

            return AdConfig;

        } catch (CloneNotSupportedException e) {
            // The failure is printed and null is returned, so a caller that casts the result must
            // be ready for null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One welcome-page picture with its link, tag and tracking event type. selected starts as
     * false and is copied along with the other fields by the shallow clone.
     */
    public static class AdConfigItem implements Cloneable {
        /**
         * URL
         */
        @SerializedName("img")
        public String img;

        /**
         * URL跳转链接
         */
        @SerializedName("href")
        public String href;

        /**
         * 欢迎页点击统计
         */
        @SerializedName("event_type")
        public String eventType;

        /**
         * 标签
         */
        @SerializedName("tag")
        public String tag;

        public boolean selected = false;

        @Override
        protected Object clone() {
            try {
                return (AdConfigItem) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
