/*
 * Lets the user pick a city and returns it to the caller as the "city" extra with RESULT_OK. On
 * creation it shows the current address's city, then fetches the city list through
 * NetPrice.getCities. The list view only gets its adapter once that fetch succeeds, and
 * CityAdapter reads the activity's cityTempList directly. Picking a row, or tapping the
 * current-city row, calls onSelect, which sets the result and finishes; back returns
 * RESULT_CANCELED.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.Activity;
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

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.CityInfo;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.data.network.NetPrice;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;
import java.util.List;

public class CitySelector extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView curr_city_name;

    private ListView city_listview;

    private LinearLayout layout_cur_city;

    /**
     * Backing list shared by CityAdapter and onItemClick. It is replaced wholesale on each
     * successful fetch, so row positions index straight into it.
     */
    private ArrayList<CityInfo> cityTempList = new ArrayList<CityInfo>();

    private CityAdapter adapter;

    /**
     * An empty or absent "from" extra makes list rows selectable and keeps the current-city row.
     * Any other value hides that row and leaves rows without an item listener, so only back or the
     * left button leave the screen. If reading the extra throws, it falls back to the selectable
     * case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_city_selector);
        setTopTopic(getString(R.string.select_city));
        this.setBtnText("", "");

        curr_city_name = (TextView) findViewById(R.id.curr_city_name);
        curr_city_name.setText(ApplicationStatusManager.getCurrentAddress().getCity());

        city_listview = (ListView) findViewById(R.id.city_listview);

        layout_cur_city = (LinearLayout) findViewById(R.id.layout_cur_city);
        layout_cur_city.setOnClickListener(this);

        try {
            String from = getIntent().getStringExtra("from");

            if (TextUtils.isEmpty(from)) {
                city_listview.setOnItemClickListener(this);
            } else {
                layout_cur_city.setVisibility(View.GONE);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            city_listview.setOnItemClickListener(this);
        }

        // The adapter is created here but only attached inside the fetch callback, so the list
        // stays empty until the data arrives.
        adapter = new CityAdapter(this);
        getCityList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String city = cityTempList.get(position).getName();
        onSelect(city);
    }

    /**
     * The current-city row strips everything from the first "市" on. For example "杭州市" gives "杭州",
     * so the returned value matches the shorter names the list holds.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_cur_city:
                String[] city = ApplicationStatusManager.getCurrentAddress().getCity().split("市");
                if (null != city) {
                    onSelect(city[0]);
                }
                break;
            case R.id.btnLeft:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Every selection path ends here: the chosen name goes into the "city" extra and the screen
     * closes with RESULT_OK.
     */
    private void onSelect(String city) {
        Intent data = new Intent();
        data.putExtra("city", city);

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Shows a waiting dialog and hides it in the callback whatever the outcome. A state of 0
     * copies the returned cities and attaches the adapter; any other state only shows the server
     * message.
     */
    private void getCityList() {
        showWaiting(getString(R.string.default_waiting));

        NetPrice.getCities(new Action3<Integer, List<CityInfo>, String>() {

            @Override
            public void run(Integer netState, List<CityInfo> obj, String message) {

                hideWaiting();

                if (netState == 0) {

                    cityTempList.clear();
                    cityTempList.addAll(obj);

                    city_listview.setAdapter(adapter);
                } else {
                    ToastUtil2.show(CitySelector.this, message);
                }
            }
        });
    }

    /**
     * Inner, not static, because it reads the enclosing activity's cityTempList. Item ids are
     * simply positions.
     */
    class CityAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        public CityAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return cityTempList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityTempList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
         * row is first inflated.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder = null;
            if (v == null) {
                holder = new ViewHolder();

                v = mInflater.inflate(R.layout.item_city_list, null);
                holder.text_city_name = (TextView) v.findViewById(R.id.text_city_name);
                v.setTag(holder);
            } else
                holder = (ViewHolder) v.getTag();

            holder.text_city_name.setText(cityTempList.get(position).getName());

            return v;
        }
    }

    static class ViewHolder {
        TextView text_city_name;
    }

}
