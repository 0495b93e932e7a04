/*
 * Carries an order's comment state as Gson reads it: the normal rating data, the ask-comment
 * options and whether commenting is enabled, all passable through Java serialization.
 */
package cn.obbetor.android.client.daijia;

import cn.obbetor.android.client.model.CommentOptions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * desc : data class for server api comment and asking info
 */
public class DaijiaCommentInfo implements Serializable {

    private static final long SERIAL_VERSION_UID = -20200722111305L;

    /**
     * Java serialization reads this field by its exact name, so changing the value makes earlier
     * serialized instances unreadable.
     */
    private static final long serialVersionUID = SERIAL_VERSION_UID;

    @SerializedName("normal_comment")
    public NormalCommentInfo normalComment;

    @SerializedName("ask_comment")
    public CommentOptions askComment;

    @SerializedName("enable_comment")
    public boolean enableComment;

    @Override
    public String toString() {
        return "DaijiaCommentInfo{" +
                "normalCommentInfo=" + normalComment +
                ", askCommentInfo=" + askComment +
                ", canComment=" + enableComment +
                '}';
    }
}
