/*
 * Plain holder for five text fields of a trip entry, each starting null and changed only through
 * its setter.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances pass through Java serialization, such as a Bundle
 * extra, with all five fields included.
 */
public class TripDetail implements Serializable {

    private String title;

    private String detail;

    private String remark;

    private String subtitle;

    private String serialNo;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getRemark() {
        return remark;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
