/*
 * A tickable reason. Gson reads its text from "text", "detail" or "reason", whichever the response
 * carries, and isSelected holds the tick shown on screen.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A cancel or complaint reason the customer can tick. */
public class Reason implements Serializable {
    @SerializedName("code")
    public String code;
    @SerializedName(value = "text", alternate = {"detail", "reason"})
    public String text;
    public boolean isSelected;

    public Reason() {
    }

    public Reason(String code, String text) {
        this.code = code;
        this.text = text;
    }

    /**
     * Stores the code as its decimal text, so Reason(3, "x") has code "3".
     */
    public Reason(int code, String text) {
        this(String.valueOf(code), text);
    }

    public String getCode() { return code; }
    public String getText() { return text; }
}
