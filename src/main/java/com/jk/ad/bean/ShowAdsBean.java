/*
 * Data holder for one ad entry inside the show-position response, filled by Gson when SoModel
 * parses a ShowAdsMuteBean. It carries the materials, the click and report tracking URL lists, a
 * display time, a creation time and a schedule id. Any list missing from the JSON stays null.
 */
package com.jk.ad.bean;

import java.util.List;

public class ShowAdsBean {

    /**
     * 点击检测地址
     */
    private List<String> clickUrls;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 上报检测地址
     */
    private List<String> detectUrls;

    /**
     * 素材的展示时间
     */
    private int materialDisplayTime;

    /**
     * 素材
     */
    private List<MaterialAdBean> materials;

    /**
     * 排期id
     */
    private String schedule_id;

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<String> getDetectUrls() {
        return detectUrls;
    }

    /**
     * Returns 0 when the response has no display time, because the primitive field keeps its
     * default.
     */
    public int getMaterialDisplayTime() {
        return materialDisplayTime;
    }

    public List<MaterialAdBean> getMaterials() {
        return materials;
    }

    /**
     * SoModel parses with a default Gson, which matches JSON keys to field names, so renaming
     * schedule_id would leave it unfilled.
     */
    public String getSchedule_id() {
        return schedule_id;
    }

    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDetectUrls(List<String> detectUrls) {
        this.detectUrls = detectUrls;
    }

    public void setMaterialDisplayTime(int materialDisplayTime) {
        this.materialDisplayTime = materialDisplayTime;
    }

    public void setMaterials(List<MaterialAdBean> materials) {
        this.materials = materials;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }
}
