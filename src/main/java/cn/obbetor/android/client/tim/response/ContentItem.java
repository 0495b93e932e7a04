/*
 * Gson model pairing an integer index with a content string.
 */
package cn.obbetor.android.client.tim.response;

import com.google.gson.annotations.SerializedName;

public class ContentItem{

    @SerializedName("index") public int index;

    @SerializedName("content") public String content;
}
