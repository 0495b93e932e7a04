/*
 * Plain data holder for one ad material: a file name, the URL it is downloaded from and the
 * redirect target. All three start null and are read and written only through the getters and
 * setters.
 */
package com.jk.ad.bean;

public class MaterialAdBean {

    /**
     * 文件名
     */
    String fileName;

    /**
     * 文件下载地址
     */
    String materialUrl;

    /**
     * 跳转地址
     */
    String redirectUrl;

    public String getFileName() {
        return fileName;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
