/*
 * Receives a RequestHandle's outcome; the handle is passed so callers can retry or read
 * getResponse.
 */
package cn.obbetor.android.client.api.request;

import com.android.volley.VolleyError;

public interface ResponseListener<T> {
    void onSuccess(RequestHandle requestHandle, T result);

    void onError(RequestHandle requestHandle, VolleyError error);
}
