/*
 * Builds one page-config request from the caller's type, page type and key, sends it, and returns
 * its handle; the typed response goes to the listener.
 */
package cn.obbetor.android.client.network;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.entity.PageConfigResponse;

/** The layout config of the order panel pages (c.config.page). */
public class PageConfigApi extends BaseRequest {
    /**
     * Values meant for the type argument of request; request passes whatever int it is given
     * without checking it against these.
     */
    public static final int TYPE_SUBMIT = 1;
    public static final int TYPE_SURE_SUBMIT = 2;

    public static RequestHandle request(int type, String pageType, String key, ResponseListener<PageConfigResponse> listener) {
        // The parameters go in as name-value pairs, so method, type, page_type and key each pair
        // with the value that follows.
        RequestHandle handle = new RequestHandle(createParams("method", "c.config.page", "type", type,
                "page_type", pageType, "key", key));
        handle.send(PageConfigResponse.class, listener);
        return handle;
    }
}
