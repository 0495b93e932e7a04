package cn.obbetor.android.client.data.api;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

/** The answer of an ApiClient call: the URL called, the JSON answer (null on failure) and the call's status. */
public interface ApiCallback {
    void onResponse(String url, JSONObject response, AjaxStatus status);
}
