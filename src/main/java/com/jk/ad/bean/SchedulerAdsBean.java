package com.jk.ad.bean;

/** One scheduled ad material: the position it is for and where to download it. */
public class SchedulerAdsBean {
    private String positionCode;
    private String materialUrl;

    public String getPositionCode() {
        return positionCode;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }
}
