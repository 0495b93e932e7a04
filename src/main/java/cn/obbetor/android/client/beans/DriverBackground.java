/*
 * Carries the server-supplied images and font color used to draw rating stars and the background,
 * plus three driver-status images. parse reads each value from a JSONObject with "" as the
 * fallback. It builds an instance only when at least one of six image fields is non-empty.
 * Otherwise, or for a null object, callers receive null. All fields are filled once by the
 * constructor.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class DriverBackground implements Serializable{

    /**
     * 数据来自服务端
     * 所有图片字段均为空时 parse 返回 null
     */
    public String star_image_highlight;//亮的星星
    public String star_image_normal;//暗的星星
    public String background_image;//背景图片
    public String half_star_image;//半个星星
    public String font_color;//字体颜色
    public String busy_driver_img_url;//有司机但全都忙
    public String idle_driver_img_url;//有司机且有空闲司机
    public String remote_driver_img_url;//只有代驾

    public DriverBackground(String star_image_highlight, String star_image_normal, String background_image,String half_star_image, String font_color,String busy_driver_img_url,String idle_driver_img_url,String remote_driver_img_url) {
        this.star_image_highlight = star_image_highlight;
        this.star_image_normal = star_image_normal;
        this.background_image = background_image;
        this.half_star_image = half_star_image;
        this.font_color = font_color;
        this.busy_driver_img_url=busy_driver_img_url;
        this.idle_driver_img_url=idle_driver_img_url;
        this.remote_driver_img_url=remote_driver_img_url;
    }


    public static DriverBackground parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            String star_image_highlight = jsonObject.optString("star_image_highlight", "");
            // Read from the JSON key star_image_nomal, which differs from the field name.
            String star_image_normal = jsonObject.optString("star_image_nomal", "");
            String background_image = jsonObject.optString("background_image", "");
            String half_star_image = jsonObject.optString("half_star_image", "");
            String font_color = jsonObject.optString("font_color", "");
            String busy_driver_img_url = jsonObject.optString("busy_driver_img_url","");
            String idle_driver_img_url = jsonObject.optString("idle_driver_img_url","");
            String remote_driver_img_url = jsonObject.optString("remote_driver_img_url","");
            // half_star_image and font_color are not part of this test, so a payload with only
            // font_color set, for example "#FFFFFF", still yields null.
            if (!TextUtils.isEmpty(star_image_highlight) || !TextUtils.isEmpty(star_image_normal) || !TextUtils.isEmpty(background_image)
                    ||!TextUtils.isEmpty(busy_driver_img_url)||!TextUtils.isEmpty(remote_driver_img_url)||!TextUtils.isEmpty(idle_driver_img_url))
                return new DriverBackground(star_image_highlight,star_image_normal,background_image,half_star_image,font_color,busy_driver_img_url,idle_driver_img_url,remote_driver_img_url);
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints only the star, background and font fields; the three driver image URLs are left
        // out of the text.
        return "DriverBackground{" +
                "star_image_highlight='" + star_image_highlight + '\'' +
                ", star_image_normal='" + star_image_normal + '\'' +
                ", background_image='" + background_image + '\'' +
                ", half_star_image='" + half_star_image + '\'' +
                ", font_color='" + font_color + '\'' +
                '}';
    }
}
