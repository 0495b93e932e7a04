/*
 * Lists per-tag request counts from EventStat in a ListView, with total, success and failure
 * columns. Tapping a column header flips the shared descending flag and re-sorts by that column;
 * the right title button clears the stats. Every path goes through applySort, which records the
 * chosen column in sortMode, reloads records, sorts them only while descending is true, and then
 * calls refreshView. refreshView redraws the headers and hands the list to the single ApiAdapter.
 */
package cn.obbetor.android.client.module.setting.develop;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ViewMapping(R.layout.activity_setting_api)
public class ApiStatisticsActivity extends BaseActivity implements View.OnClickListener {

    @ViewMapping(R.id.listview)
    private ListView listView;

    @ViewMapping(R.id.tv_name)
    private TextView nameText;

    @ViewMapping(R.id.tv_count_total)
    private TextView totalText;

    @ViewMapping(R.id.tv_count_suc)
    private TextView successText;

    @ViewMapping(R.id.tv_count_failed)
    private TextView failedText;

    private ApiAdapter adapter;
    private List<EventStat> records;

    private SortComparator sortByTotal = new SortComparator(SortComparator.TYPE_TOTAL);
    private SortComparator sortBySuccess = new SortComparator(SortComparator.TYPE_SUCCESS);
    private SortComparator sortByFailed = new SortComparator(SortComparator.TYPE_FAILED);

    /**
     * Holds the column chosen last, one of SortComparator's TYPE values; it is 0 until the first
     * applySort, which onCreate makes.
     */
    private int sortMode;
    /**
     * One flag shared by all three headers, so tapping a different column flips it too. Starting
     * false, tapping Total makes it true and sorts; then tapping Success makes it false and shows
     * the list unsorted.
     */
    private boolean descending;

    /**
     * Puts the largest count first for the chosen column by subtracting lhs from rhs. For totals
     * lhs 3 and rhs 7, compare returns 4, so 7 sorts ahead of 3. An unknown type returns 0 and
     * leaves the order as it is.
     */
    public class SortComparator implements Comparator<EventStat> {

        public static final int TYPE_TOTAL = 1;
        public static final int TYPE_SUCCESS = 2;
        public static final int TYPE_FAILED = 3;

        private int type = 0;

        public SortComparator(int type) {
            this.type = type;
        }

        @Override
        public int compare(EventStat lhs, EventStat rhs) {
            switch (type) {
                case TYPE_TOTAL:
                    return rhs.total - lhs.total;
                case TYPE_SUCCESS:
                    return rhs.trueCount - lhs.trueCount;
                case TYPE_FAILED:
                    return rhs.falseCount - lhs.falseCount;
            }
            return 0;
        }
    }

    /**
     * Reloads records from EventStat on every call, so an earlier sort is dropped. While
     * descending is false the list keeps the order getAllRecords gives.
     */
    private void sortRecords(Comparator comparator) {
        records = EventStat.getAllRecords();
        if (descending) {
            Collections.sort(records, comparator);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;

            case R.id.btnRight:
                // Clears the stats, then refreshes with null, so sortMode and descending stay as
                // they were.
                EventStat.clearAll();
                applySort(null);
                break;

            case R.id.tv_count_total:
                descending = !descending;
                applySort(sortByTotal);
                break;

            case R.id.tv_count_suc:
                descending = !descending;
                applySort(sortBySuccess);
                break;

            case R.id.tv_count_failed:
                descending = !descending;
                applySort(sortByFailed);
                break;
        }
    }

    /**
     * Only a non-null comparator changes sortMode, so after a clear the header arrow stays on the
     * last column.
     */
    private void applySort(SortComparator comparator) {
        if (comparator != null) {
            sortMode = comparator.type;
        }
        sortRecords(comparator);
        refreshView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyMapView();

        setTitleText(getString(R.string.setting_api_log));
        setLeftAndRightText("", "清空");
        setLeftButtonBackground(R.drawable.btn_title_back);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        totalText.setOnClickListener(this);
        successText.setOnClickListener(this);
        failedText.setOnClickListener(this);

        // On the first load sortMode becomes total while descending is still false, so the list is
        // unsorted and no arrow shows.
        applySort(sortByTotal);
    }

    private void refreshView() {

        // Resets all three headers to a neutral dot; below, only the active column gets the down
        // arrow, and only while descending is true.
        totalText.setText(Html.fromHtml("总次数 <font color=\"#ff0000\">·</font>"));
        successText.setText(Html.fromHtml("成功 <font color=\"#ff0000\">·</font>"));
        failedText.setText(Html.fromHtml("失败 <font color=\"#ff0000\">·</font>"));

        switch (sortMode) {
            case SortComparator.TYPE_TOTAL:
                Spanned total = Html.fromHtml("总次数 <font color=\"#ff0000\">" + (descending ? "\u2193" : "·") + "</font>");
                totalText.setText(total);
                break;

            case SortComparator.TYPE_SUCCESS:
                Spanned success = Html.fromHtml("成功 <font color=\"#ff0000\">" + (descending ? "\u2193" : "·") + "</font>");
                successText.setText(success);
                break;

            case SortComparator.TYPE_FAILED:
                Spanned failed = Html.fromHtml("失败 <font color=\"#ff0000\">" + (descending ? "\u2193" : "·") + "</font>");
                failedText.setText(failed);
                break;
        }

        String startTime = EventStat.getStartTime();
        // The name header shows the counting start time when EventStat has one, and otherwise a
        // plain name label.
        nameText.setText(TextUtils.isEmpty(startTime) ? "名称" : "计时：\n" + startTime);

        // The adapter is created once; later calls swap in the new list and notify the adapter.
        if (adapter == null) {
            adapter = new ApiAdapter(this, records);
            listView.setAdapter(adapter);
        } else {
            adapter.setRecords(records);
        }
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView totalView;
        public TextView successView;
        public TextView failedView;
    }

    class ApiAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<EventStat> records;

        public ApiAdapter(Context context, List<EventStat> records) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.records = records;
        }

        public void setRecords(List<EventStat> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a ViewHolder tag is inflated afresh, just like a null one.
            if (convertView == null || (convertView != null && convertView.getTag() == null)) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_api, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.totalView = (TextView) convertView.findViewById(R.id.tv_count_total);
                holder.successView = (TextView) convertView.findViewById(R.id.tv_count_suc);
                holder.failedView = (TextView) convertView.findViewById(R.id.tv_count_failed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EventStat record = records.get(position);
            holder.nameView.setText(record.tag);
            holder.totalView.setText(String.valueOf(record.total));
            // The success and failure counts show only when a row has at least one failure, in
            // green and red. Otherwise both cells are blank and only the total shows.
            if (record.falseCount > 0) {
                holder.failedView.setTextColor(context.getResources().getColor(R.color.red));
                holder.failedView.setText(String.valueOf(record.falseCount));
                holder.successView.setTextColor(context.getResources().getColor(R.color.green52b02b));
                holder.successView.setText(String.valueOf(record.trueCount));
            } else {
                holder.failedView.setText("");
                holder.successView.setText("");
            }

            return convertView;
        }
    }
}
