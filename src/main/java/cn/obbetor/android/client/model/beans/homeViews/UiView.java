package cn.obbetor.android.client.model.beans.homeViews;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** Which order-form rows a home tab shows: before submitting, and on the confirm ("sure submit") step. */
public class UiView implements Serializable {

    @SerializedName("submit")
    public List<ViewItem> submit;

    @SerializedName("sure_submit")
    public List<ViewItem> sureSubmit;
}
