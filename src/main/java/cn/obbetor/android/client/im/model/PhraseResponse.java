/*
 * Gson maps the reply: code to code, and the data array of strings to phrases.
 */
package cn.obbetor.android.client.im.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The chat's quick replies (c.im.list_common_words). */
public class PhraseResponse implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public List<String> phrases;
}
