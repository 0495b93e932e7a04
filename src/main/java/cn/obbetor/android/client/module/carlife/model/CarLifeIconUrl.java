package cn.obbetor.android.client.module.carlife.model;

import java.io.Serializable;

/** Car life entry icons from the common config ("car.life"): the home entry icon and the logo inside the page. */
public class CarLifeIconUrl implements Serializable {
    private String iconUrl;
    private String iconInnerUrl;

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconInnerUrl(String iconInnerUrl) {
        this.iconInnerUrl = iconInnerUrl;
    }

    /** The logo shown inside the car life page. */
    public String getUrl() {
        return iconInnerUrl;
    }
}
