/*
 * Describes one splash screen, read by Gson from the named keys and kept Serializable with a fixed
 * serialVersionUID. getSplashDuration substitutes a default of 5 for a missing or non-positive
 * countdown. equals compares the image URL, the effective duration and the start and end strings,
 * ignoring tag, event type, link and the API flag.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Splash implements Serializable {
    private static final long serialVersionUID = 8797792841366198174L;
    private static final int DEFAULT_DURATION = 5;

    @SerializedName("splash_image_url")
    public String splashImageUrl;
    @SerializedName("splash_duration")
    public int splashDuration; // 倒计时时间
    @SerializedName("tag")
    public String tag;
    @SerializedName("event_type")
    public String eventType;
    @SerializedName("start_at")
    public String startAt;
    @SerializedName("end_at")
    public String endAt;
    @SerializedName("href")
    public String href;
    @SerializedName("enable_MWApi")
    public int enableMWApi;

    public String getSplashImageUrl() {
        return splashImageUrl;
    }

    /**
     * Zero or negative values, including an absent key, fall back to the default, e.g. -1 gives 5
     * and 3 gives 3.
     */
    public int getSplashDuration(){
        return splashDuration <= 0 ?DEFAULT_DURATION: splashDuration;
    }

    public String getEndAt(){
        return endAt;
    }

    public String getStartAt(){
        return startAt;
    }

    public String getTag(){
        return tag;
    }


    /**
     * Compares effective durations, so stored values of 0 and 5 count as equal; a non-Splash
     * argument throws ClassCastException, which is caught and gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        };
        try {
            Splash splash = (Splash)obj;
            return (splashImageUrl == null ? splash.getSplashImageUrl() == null : splashImageUrl.equals(splash.getSplashImageUrl()))
                   && getSplashDuration() == splash.getSplashDuration()
                   && (startAt == null ? splash.getStartAt() == null : startAt.equals(splash.getStartAt()))
                   && (endAt == null ? splash.getEndAt() == null : endAt.equals(splash.getEndAt()));
        }catch (ClassCastException  exception){
            return false;
        }
    }

    /**
     * Only the exact value 1 enables it; 0, 2 or an absent key gives false.
     */
    public boolean isEnableMWApi(){
        return enableMWApi == 1;
    }
}
