/*
 * Asks for the opened cities and hands them to the callback as (code, list, message) through
 * ApiCalls.load.
 */
package cn.obbetor.android.client.data.api;

import cn.obbetor.android.client.api.ApiMethods;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.model.beans.CityInfo;
import cn.obbetor.android.client.util.callback.ConfigCallback;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The cities in service (c.city.list), for the older city selector. */
public class CityApi extends BaseRequest implements ApiMethods {

    public static RequestHandle fetchCities(ConfigCallback<Integer, List<CityInfo>, String> callback) {
        // The anonymous TypeToken keeps the generic List<CityInfo> type, so each element decodes
        // to a CityInfo.
        return ApiCalls.load(createParams("method", CITY_LIST, "type", "opened"),
                new TypeToken<List<CityInfo>>() { }.getType(), callback);
    }
}
