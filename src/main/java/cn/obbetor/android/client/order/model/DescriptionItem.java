/*
 * Pairs a title with a description text; the constructor's content argument is stored in desc, and
 * both are written and read under the keys title and desc.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DescriptionItem implements Serializable {
    @SerializedName("title")
    public String title;

    @SerializedName("desc")
    public String desc;


    public DescriptionItem(String title, String content)
    {
        this.title = title;
        this.desc = content;
    }

}
