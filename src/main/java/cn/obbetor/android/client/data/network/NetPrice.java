/*
 * Wraps two server calls about service pricing: one fetches the list of city names, the other
 * fetches the price table for an address. Each builds a Hashtable of request parameters whose
 * "method" entry selects the server operation. It hands that table to AsynTaskManager with a
 * listener and parses the JSON reply inside onTaskFinish. Both start from state -1 and the
 * network-check message, overwrite them from the reply's "code" and "message" when a reply
 * arrives, and report through the callback, which is skipped when null. Payload fields are read
 * only when code is 0.
 */
package cn.obbetor.android.client.data.network;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.model.beans.CityInfo;
import cn.obbetor.android.client.beans.PriceInfo;
import cn.obbetor.android.client.beans.PriceMapItemData;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络数据库
 * 服务价格相关 */
public class NetPrice {

    /**
     * 获得城市列表
     * @param callback 回调
     */
    public static void getCities(final Action3<Integer, List<CityInfo>, String> callback) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", "app.city.list");

        // Sent as POST. The listener gets the raw reply as result, or null when no reply arrived.
        AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
            @Override
            public void onTaskFinish(Object result) {
                // With a null result the callback gets -1, the check_network text and an empty
                // list, never a null list.
                int state = -1;
                String msg = EDJApp.getInstance().getString(R.string.check_network);
                List<CityInfo> cities = new ArrayList<CityInfo>();
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        state = json.optInt("code");
                        msg = json.optString("message");
                        if(state == 0) {
                            // "cityList" is read as a string and parsed again as an object whose
                            // keys are numeric strings mapped to city names.
                            String cityList = json.optString("cityList");
                            JSONObject object = new JSONObject(cityList);
                            Iterator<?> iterator = object.keys();
                            // JSONObject key order is unspecified, so the TreeMap orders cities by
                            // integer key. For example, {"2":"A","10":"B","1":"C"} yields C, A, B,
                            // not a string order that would put 10 before 2.
                            Map<Integer, String> sortMap = new TreeMap<Integer, String>();
                            while(iterator.hasNext()) {
                                String key = iterator.next().toString();
                                // "default" is not numeric, and Integer.valueOf would throw on it,
                                // so it is skipped.
                                if("default".equals(key)) continue;
                                String value = object.optString(key);
                                sortMap.put(Integer.valueOf(key), value);
                            }
                            for(String v : sortMap.values()) {
                                CityInfo info = new CityInfo();
                                info.setName(v);
                                cities.add(info);
                            }
                        }
                    } catch (JSONException e) {
                        // state is not reset here. A failure after "code" was read keeps that
                        // code, and cities keeps whatever was added before the failure.
                        e.printStackTrace();
                    }
                }

                if(callback != null) {
                    callback.run(state, cities, msg);
                }
            }
        });
    }

    /**
     * 获得价格信息
     * @param callback 回调
     */
    public static void getPriceInfo(Address address, final Action3<Integer, PriceInfo, String> callback) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", "c.city.price");

        // Without a point, longitude and latitude are still sent as empty strings, so the request
        // always carries both keys.
        if(address.getPoint() != null) {
            params.put("longitude", String.valueOf(address.getPoint().longitude));
            params.put("latitude", String.valueOf(address.getPoint().latitude));
        } else {
            params.put("longitude", "");
            params.put("latitude", "");
        }

        // Hashtable.put throws NullPointerException on a null value, so address.getCity() must be
        // non-null.
        params.put("cityName", address.getCity());

        // Sent as GET, unlike the city list.
        AsynTaskManager.execute(params, AsynTaskManager.GET, new AsynTaskListener() {
            @Override
            public void onTaskFinish(Object result) {
                int state = -1;
                String msg = EDJApp.getInstance().getString(R.string.check_network);
                PriceInfo price = null;
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        state = json.optInt("code");
                        // price is created as soon as the reply parses. The callback therefore
                        // gets a non-null PriceInfo for any parsed reply, even with a nonzero
                        // code. It is null only when result is null or the reply is not valid
                        // JSON.
                        price = new PriceInfo();
                        msg =  json.optString("message");

                        if(state == 0) {
                            price.setCityName(json.optString("city"));
                            // priceList is positional. Entry 0 gives the price title, and entry 1
                            // gives the left and right titles from its title and detail. Each
                            // entry from index 2 becomes one title-to-detail pair.
                            JSONArray jlistData = json.optJSONArray("priceList");

                            price.setPriceTitle(jlistData.optJSONObject(0).optString("title"));

                            price.setLeftTitle(jlistData.optJSONObject(1).optString("title"));
                            price.setRightTitle(jlistData.optJSONObject(1).optString("detail"));

                            // For example, a four-entry list adds entries 2 and 3 to the list
                            // data. With two or fewer entries the loop adds nothing.
                            for(int i=2; i<jlistData.length(); i++) {
                                JSONObject item = jlistData.optJSONObject(i);
                                price.getListData().put(item.optString("title"), item.optString("detail"));
                            }

                            JSONArray jmapData = json.optJSONArray("time_range");
                            // A missing time_range reports -1 with the parse-error text and
                            // returns early. The callback then gets a price whose titles and list
                            // data are filled but whose time ranges, notes, expireAt and startKM
                            // are not.
                            if(jmapData == null) {
                                state = -1;
                                msg = "数据解析错误";
                                if(callback != null) {
                                    callback.run(state, price, msg);
                                }
                                return;
                            }
                            // Each element becomes one PriceMapItemData, appended in array order.
                            // optInt gives 0 when price is absent.
                            for(int i=0; i<jmapData.length(); i++) {
                                JSONObject jitem = jmapData.optJSONObject(i);
                                PriceMapItemData item = new PriceMapItemData();
                                item.setStartTime(jitem.optString("start_time"));
                                item.setEndTime(jitem.optString("end_time"));
                                item.setPrice(jitem.optInt("price"));

                                price.getMapData().add(item);
                            }

                            // memo is required: getJSONObject throws if it is absent, and the
                            // catch below sets state to -1. In that case notes, expireAt and
                            // startKM stay unset.
                            JSONObject jmemo = json.getJSONObject("memo");
                            JSONArray names = jmemo.names();
                            // The TreeMap puts the notes in numeric key order. For example, keys
                            // "1","3","2" give notes 1, 2, 3.
                            TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>();
                            for(int i=0; i<names.length(); i++) {
                                String key = names.optString(i);
                                // These two keys are left out of the notes. Every other key must
                                // parse as an integer.
                                if(key.equals("total") || key.equals("memo")) continue;
                                treeMap.put(Integer.valueOf(key), jmemo.optString(key));
                            }
                            price.getPriceNotes().addAll(treeMap.values());

                            price.setExpireAt(json.optString("expireAt"));
                            price.setStartKM(json.optInt("starting_km"));
                        }
                    } catch (JSONException e) {
                        // Any JSONException forces state to -1. msg keeps the server's message,
                        // and price keeps the fields filled before the failure.
                        state = -1;
                        e.printStackTrace();
                    }
                }

                if(callback != null) {
                    callback.run(state, price, msg);
                }
            }
        });
    }
}
