/*
 * Holds a picture link, a target link and an event value for one share activity, built by the
 * static parse from JSON text. parse returns null unless pic_url is non-empty, so a non-null
 * result has an image link.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActive implements Serializable{

    private String img; // 图片
    private String url; // 链接
    /**
     * Holds the event_type value from the JSON, not a separate url key.
     */
    private String eventUrl;
    public ShareActive(String img,String url,String eventUrl){
        this.img =img;
        this.url =url;
        this.eventUrl = eventUrl;
    }

    /**
     * act_url and event_type default to "" and do not decide whether an object is returned:
     * {"pic_url":"a.png"} yields an instance with empty url and eventUrl, while {"act_url":"x"}
     * yields null.
     */
    public static ShareActive parse(String result) throws JSONException {
        JSONObject obj =  NBSJSONObjectInstrumentation.init(result);
        if(obj!=null){
            String img =obj.optString("pic_url","");
            String url = obj.optString("act_url","");
            String eventUrl = obj.optString("event_type","");

            if(!TextUtils.isEmpty(img)){
                return new ShareActive(img,url,eventUrl);
            }
        }

        return null;

    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * Prints img and url only; eventUrl is left out.
     */
    @Override
    public String toString() {
        return "ShareActive{" +
                "img='" + img + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }
}
