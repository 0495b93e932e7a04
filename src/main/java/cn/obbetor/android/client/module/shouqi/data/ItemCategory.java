/*
 * A category entry read from JSON: a numeric id, a name, and two image URLs, one for the normal
 * state and one for the selected state.
 */
package cn.obbetor.android.client.module.shouqi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemCategory implements Serializable {

    @SerializedName("id")
    public int categoryId;
    @SerializedName("name")
    public String categoryName;
    @SerializedName("imgUrl")
    public String imgUrl;
    @SerializedName("selectedImgUrl")
    public String selectedImgUrl;
}
