/*
 * Supplies a ListView with one text row per integer in the given list, in list order. Each row
 * shows the number in small grey text at its bottom-left, on a transparent background, at a fixed
 * height of 26 dp.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** Scale of the price chart: one row per price level, its value at the left above a thin rule. */
public class PriceBackAdapter extends BaseAdapter {

    private static final int ROW_DP = 26;

    private final Context context;
    private final List<Integer> prices;

    public PriceBackAdapter(Context context, List<Integer> prices) {
        this.context = context;
        this.prices = prices;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return prices == null ? 0 : prices.size();
    }

    @Override
    public Object getItem(int position) {
        return prices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when it is a TextView and resets every property on it, since a
        // recycled row still carries the text of another position.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 26 dp in pixels, e.g. 78 px at density 3; the int cast truncates any fraction.
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (ROW_DP * context.getResources().getDisplayMetrics().density)));
        row.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        row.setTextSize(10);
        row.setTextColor(0xff999999);
        row.setBackgroundColor(0x00000000);
        row.setText(String.valueOf(prices.get(position)));
        return row;
    }
}
