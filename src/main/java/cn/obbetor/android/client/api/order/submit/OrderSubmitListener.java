package cn.obbetor.android.client.api.order.submit;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

/** Answer of an order submit: the URL called, the JSON answer (null on failure) and the call's status. */
public interface OrderSubmitListener {
    void onResult(String url, JSONObject response, AjaxStatus status);
}
