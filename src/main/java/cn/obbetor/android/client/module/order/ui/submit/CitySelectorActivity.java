/*
 * Shows the located current city and a list of city names fetched from GpsApi, and returns the
 * chosen name as the "city" extra. onCreate builds the views, uses the "from" extra to decide
 * whether list taps select a city, creates the adapter and calls loadCityList. The response
 * handler refills the shared cities list, which CityAdapter reads directly.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.GpsApi;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.model.beans.CityInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CitySelectorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView cityListView;
    private JsonRequest cityRequest;

    private ArrayList<CityInfo> cities = new ArrayList<>();
    private CityAdapter cityAdapter;

    private void loadCityList() {

        showWaitingWithMessage(getString(R.string.default_waiting));

        // Cancels any earlier request so that only the latest response fills the list.
        if (cityRequest != null) {
            cityRequest.cancel();
        }
        cityRequest = GpsApi.getCityList(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideWaiting();

                if (response == null) {
                    return;
                }

                try {
                    // The "cityList" field holds a JSON string, which is parsed again as an object
                    // mapping ids to names.
                    String cityList = response.optString("cityList");

                    // A missing or empty field leaves the current list and adapter as they were.
                    if (!TextUtils.isEmpty(cityList)) {

                        JSONObject list = new JSONObject(cityList);

                        @SuppressWarnings("unchecked")
                        Iterator<String> ids = list.keys();
                        // The TreeMap orders names by AppUtil.toSortKey of each id. Ids that yield
                        // the same key overwrite each other, so the last one read wins. The
                        // "default" entry is skipped.
                        Map<String, String> cityMap = new TreeMap<>();
                        while (ids.hasNext()) {
                            String id = ids.next().toString();
                            if ("default".equals(id)) {
                                continue;
                            }

                            String city_name = list.optString(id);

                            cityMap.put(AppUtil.toSortKey(id), city_name);
                        }

                        // Refilled in place because CityAdapter reads this same list; setting the
                        // adapter again redraws the rows.
                        cities.clear();
                        for (String city_name : cityMap.values()) {
                            CityInfo city = new CityInfo();
                            city.setName(city_name);
                            cities.add(city);
                        }
                        cityListView.setAdapter(cityAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(e.getLocalizedMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideWaiting();
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Returns RESULT_OK with the city name under the "city" extra.
     */
    private void finishWithCity(String city) {
        Intent intent = new Intent();
        intent.putExtra("city", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sets an explicit cancel result before the default back handling finishes the screen.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:

                finish();
                break;
            case R.id.layout_cur_city: {
                if (AppGlobals.priceApi.getCurrentAddress() != null) {
                    // Keeps the text before the first "市", so a name such as "Hangzhou市" returns
                    // "Hangzhou"; a name without that character is returned whole.
                    finishWithCity(AppGlobals.priceApi.getCurrentAddress().getCityName().split("市")[0]);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_city_selector);
        setTitleText(getString(R.string.select_city));
        setLeftAndRightText("", "");
        setLeftButtonBackground(R.drawable.btn_title_back);

        TextView currCityName = (TextView) findViewById(R.id.curr_city_name);

        AddressInfo2 city = AppGlobals.priceApi.getCurrentAddress();
        if (city != null) {
            currCityName.setText(city.getCityName());
        }

        cityListView = (ListView) findViewById(R.id.city_listview);
        LinearLayout currCityLayout = (LinearLayout) findViewById(R.id.layout_cur_city);
        currCityLayout.setOnClickListener(this);
        try {
            // Without a "from" extra, taps on the list return a city. With any non-empty value,
            // the current-city row is hidden and list taps do nothing. If reading the extra
            // throws, taps are enabled.
            if (TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
                cityListView.setOnItemClickListener(this);
            } else {
                currCityLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cityListView.setOnItemClickListener(this);
        }

        // Created before loadCityList so that the response handler can bind it to the list.
        cityAdapter = new CityAdapter(this);
        loadCityList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes cities, the same list the adapter shows.
        finishWithCity(cities.get(position).getName());
    }

    class CityAdapter extends BaseAdapter {

        LayoutInflater inflater;

        CityAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return cities.size();
        }

        @Override
        public Object getItem(int position) {

            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycles convertView, caching its name view in a ViewHolder tag so each row is
            // looked up only once.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the root's layout params from the XML are not
                // applied.
                convertView = inflater.inflate(R.layout.item_city_list, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.text_city_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(cities.get(position).getName());
            return convertView;
        }

    }

    static class ViewHolder {

        TextView nameText;
    }
}
