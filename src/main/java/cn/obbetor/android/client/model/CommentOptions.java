/*
 * Wraps an optional Question read by Gson, and the getters reach through it. When no question was
 * sent they fall back to 0 or null, so callers need no null check of their own on question.
 */
package cn.obbetor.android.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** Question-style comment of an order ("ask_comment"): a question with one chosen or two face options. */
public class CommentOptions implements Serializable {

    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("question")
    public Question question;

    public int getId() {
        // Returns 0 when there is no question.
        return question != null ? question.id : 0;
    }

    public String getTitle() {
        return question != null ? question.title : null;
    }

    public List<Question.Option> getOptions() {
        return question != null ? question.options : null;
    }

    /** A single option means the answer was already given. */
    public boolean isSingleOption() {
        // A null question or a null option list both give false, so a missing list never counts as
        // already answered.
        return question != null && question.options != null && question.options.size() == 1;
    }

    public static class Question implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("title")
        public String title;
        @SerializedName("options")
        public List<Option> options;

        public static class Option implements Serializable {
            @SerializedName("value")
            public int value;
            @SerializedName("label")
            public String label;
            @SerializedName("image_url")
            public String imageUrl;

            /**
             * Plain accessors of the Gson-read label and image URL, returned as received.
             */
            public String getLabel() {
                return label;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }
    }
}
