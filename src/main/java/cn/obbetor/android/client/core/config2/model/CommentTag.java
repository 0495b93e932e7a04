/*
 * Comment tag that adds a name to the text inherited from Reason; Gson uses the empty constructor,
 * local code the indexed one.
 */
package cn.obbetor.android.client.core.config2.model;

import com.google.gson.annotations.SerializedName;

import cn.obbetor.android.client.model.beans.Reason;

/** A tag a customer can give a driver. */
public class CommentTag extends Reason {
    @SerializedName("name")
    public String name;

    public CommentTag() {
    }

    public CommentTag(int index, String text) {
        // The index becomes the name as decimal text, so index 3 gives "3".
        this.name = String.valueOf(index);
        this.text = text;
    }
}
