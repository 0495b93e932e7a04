/*
 * Pairs a conversation id with its unsaved draft text, in a form that Gson reads and writes under
 * the keys c_id and draft and that Java serialization can also carry.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConversationDraft implements Serializable {
    @SerializedName("c_id")
    public String cId;
    @SerializedName("draft")
    public String draft;

    /**
     * Gson and any caller that fills the fields later use this empty constructor, and both fields
     * stay null until they are set.
     */
    public ConversationDraft() {
    }

    public static ConversationDraft create(@NonNull String cId, @NonNull String draft) {
        return new ConversationDraft(cId, draft);
    }

    public String getCId() {
        return cId;
    }

    public String getDraft() {
        return draft;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    @Override
    public String toString() {
        return "ConversationDraft{" +
                "cId='" + cId + '\'' +
                ", draft='" + draft + '\'' +
                '}';
    }

    public ConversationDraft(String cId, String draft) {
        this.cId = cId;
        this.draft = draft;
    }
}
