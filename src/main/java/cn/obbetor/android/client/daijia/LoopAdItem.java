/*
 * Holds one carousel advertisement entry as Gson maps it, with every string field defaulting to
 * the empty string, and gives it value semantics. equals and hashCode cover the same nine fields,
 * so items that are equal also hash alike and behave consistently in sets and maps.
 */
package cn.obbetor.android.client.daijia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * desc : 轮播 ad 数据类 , 对应 server api "ad":
 * "button_text": 按钮显示文案
 * "url": 跳转url
 * "block_type": block_type码，表示跳转到什么页面
 * "recommend_type": 推荐类型
 * "sub_business": 子 block_type ， 描述具体是哪个位置的投放信息
 */

public class LoopAdItem implements Serializable {

    private static final long SERIAL_VERSION_UID = -20200722111307L;
    /**
     * Java serialization looks up this field by name; keep it stable so stored items still
     * deserialize.
     */
    private static final long serialVersionUID = SERIAL_VERSION_UID;

    @SerializedName("id")
    public String itemId = "";

    @SerializedName("image")
    public String image = ""; // 广告图

    @SerializedName("block_type")
    public String blockType = "";

    @SerializedName("title")
    public String title = "";

    @SerializedName("desc")
    public String desc = "";

    @SerializedName("url")
    public String url = "";

    @SerializedName("button_text")
    public String buttonText = "";

    @SerializedName("recommend_type")
    public String recommendType = "";

    @SerializedName("sub_business")
    public String subBusiness = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Exact class comparison, unlike instanceof: an instance of a subclass is never equal to a
        // plain LoopAdItem.
        if (o != null && LoopAdItem.class == o.getClass()) {

            LoopAdItem that = (LoopAdItem) o;
            // Objects.equals treats two nulls as equal and does not throw on a null field.
            return Objects.equals(itemId, that.itemId)
                    && Objects.equals(image, that.image)
                    && Objects.equals(blockType, that.blockType)
                    && Objects.equals(title, that.title)
                    && Objects.equals(desc, that.desc)
                    && Objects.equals(url, that.url)
                    && Objects.equals(buttonText, that.buttonText)
                    && Objects.equals(recommendType, that.recommendType)
                    && Objects.equals(subBusiness, that.subBusiness);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hash over the fields equals compares, keeping hash codes consistent with
        // equality.
        return Objects.hash(itemId, image, blockType, title, desc, url, buttonText, recommendType, subBusiness);
    }

    @Override
    public String toString() {
        // The labels block_type, button_text and subBussiness differ from the field names they
        // print.
        return "LoopAdItem{" +
                "id='" + itemId + '\'' +
                ", image='" + image + '\'' +
                ", block_type='" + blockType + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", button_text='" + buttonText + '\'' +
                ", recommendType='" + recommendType + '\'' +
                ", subBussiness='" + subBusiness + '\'' +
                '}';
    }
}
