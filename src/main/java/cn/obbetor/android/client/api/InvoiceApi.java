package cn.obbetor.android.client.api;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.invoice.InvoiceInfo;

import com.android.volley.Response;
import com.google.gson.Gson;

import org.json.JSONObject;

/** Invoice and account-address calls; each answers the whole JSON. */
public class InvoiceApi extends BaseRequest implements ApiMethods {

    /** The invoice title, amount open to invoice and mail address (c.my.invoice). */
    public static JsonRequest fetchInvoiceInfo(final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return post(createParams("method", "c.my.invoice"), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // The screen reads the figures from the session.
                UserSession.setInvoice(new Gson().fromJson(data == null ? "{}" : data.toString(), InvoiceInfo.class));
                listener.onResponse(response);
            }
        }, errorListener);
    }

    /** Saves an address to the customer's common addresses; label e.g. "home". */
    public static JsonRequest addAddress(AddressInfo2 address, String label, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        return post(createParams("method", MY_INFOSAVE, "address_name", address.name, "address", address.address,
                "lat", address.latitude, "lng", address.longitude, "city_id", address.cityId, "label", label),
                listener, errorListener);
    }

    /** The drivers the customer rode with (c.my.drivers); favoriteOnly for the saved ones. */
    public static JsonRequest getDriverList(boolean favoriteOnly, Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        return post(createParams("method", MY_DRIVERS, "favorite", favoriteOnly ? "1" : "0"), listener, errorListener);
    }
}
