package cn.obbetor.android.client.tracking;

import java.io.Serializable;

/** A banner event described up front and handed on (e.g. to a share dialog) until it happens. */
public class BannerEventBuilder implements Serializable {

    private final AdTrackType type;
    private final AdTrackAction action;
    private final String id;
    private String image;
    private String url;

    private BannerEventBuilder(AdTrackType type, AdTrackAction action, String id) {
        this.type = type;
        this.action = action;
        this.id = id;
    }

    public static BannerEventBuilder create(AdTrackType type, AdTrackAction action, String id) {
        return new BannerEventBuilder(type, action, id);
    }

    public BannerEventBuilder setImage(String image) {
        this.image = image;
        return this;
    }

    public BannerEventBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /** Reports the event now that it happened. */
    public void track() {
        AdTracker.track(type, action, id, image, url);
    }
}
