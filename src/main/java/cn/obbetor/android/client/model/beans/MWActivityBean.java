/*
 * Serializable holder for one activity entry: key, image and description-page URLs, title,
 * description text and an active flag, with no behaviour of its own.
 */
package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

public class MWActivityBean implements Serializable{

    /**
     * 活动key
     */
    public String mwKey;

    /**
     * 活动图片url
     */
    public String mwImageUrl;

    /**
     * 活动说明url
     */
    public String mwWebViewUrl;

    /**
     * 活动标题
     */
    public String mwTittle;


    /**
     * 活动说明
     */
    public String mwDescription;


    /**
     * 活动是否有效
     */
    public boolean isActive;

}
