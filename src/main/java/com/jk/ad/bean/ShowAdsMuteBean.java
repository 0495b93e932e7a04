/*
 * Top-level shape of the show-position response parsed in SoModel: a list of ad entries and an
 * integer mute value, which is 0 when absent.
 */
package com.jk.ad.bean;

import java.util.List;

public class ShowAdsMuteBean {

    private List<ShowAdsBean> materialInfo;

    private int mute;

    public List<ShowAdsBean> getMaterialInfo() {

        return materialInfo;
    }

    public int getMute() {
        return mute;
    }

    public void setMaterialInfo(List<ShowAdsBean> materialInfo) {
        this.materialInfo = materialInfo;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }
}
