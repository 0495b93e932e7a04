/*
 * Serializable holder for the share_activity fields, all public and set once by the constructor in
 * argument order. OrderHistoryDetailInfo builds it only when url is non-empty, with type
 * defaulting there to "-1000" and the other fields to "".
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;

/**
 *
 * 对应字段
 * "share_activity":
 *      {
 *          "title":"",
 *          "url": "",
 *          "imgUrl": "",
 *          "type": "",
 *      }
 *
 */
public class ShareActivityInfo implements Serializable {

    public String title;
    public String url;
    public String imgUrl;
    public String type;
    /**
     * desc is carried as well, although the key list above omits it.
     */
    public String desc;

    public ShareActivityInfo(String title,
                             String url,
                             String imgUrl,
                             String type,
                             String desc) {
        this.title = title;
        this.url = url;
        this.imgUrl = imgUrl;
        this.type = type;
        this.desc = desc;
    }

    /**
     * Includes only title and url.
     */
    @Override
    public String toString() {
        return "ShareActivityInfo{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
