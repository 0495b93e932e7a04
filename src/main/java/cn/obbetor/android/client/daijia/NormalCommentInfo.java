/*
 * Holds a rating level, a commented flag, the chosen label strings and per-level selectable tags,
 * all read by Gson.
 */
package cn.obbetor.android.client.daijia;

import cn.obbetor.android.client.core.config2.model.CommentTag;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NormalCommentInfo implements Serializable {

    @SerializedName("level")
    public int level; // 评分

    @SerializedName("is_comment")
    public boolean isComment; // 是否评论
    @SerializedName("commented_label")
    public List<String> commentedLabel; // 是否有标签以及标签列表
    @SerializedName("comment_label")
    public LevelLabels commentLabel; // 评分标签


    public List<String> getCommentedLabel() {
        return commentedLabel;
    }

    public LevelLabels getCommentLabel() {
        return commentLabel;
    }


    /**
     * Maps the JSON object keyed "1" to "5" onto five lists; any key missing from the JSON leaves
     * its list null.
     */
    public static class LevelLabels {

        @SerializedName("1")
        public List<CommentTag> level1;

        @SerializedName("2")
        public List<CommentTag> level2;

        @SerializedName("3")
        public List<CommentTag> level3;

        @SerializedName("4")
        public List<CommentTag> level4;

        @SerializedName("5")
        public List<CommentTag> level5;

        /**
         * Only levels 1 to 5 select a list, so a level of 3 returns level3; 0, 6 or a negative
         * value returns null, the same result as a missing key, so callers must null-check either
         * way.
         */
        public List<CommentTag> getLabelsByLevel(int levelStatus) {
            switch (levelStatus) {
                case 1:
                    return level1;
                case 2:
                    return level2;
                case 3:
                    return level3;
                case 4:
                    return level4;
                case 5:
                    return level5;
                default:
                    return null;
            }
        }
    }

}
