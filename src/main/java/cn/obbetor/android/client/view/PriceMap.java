/*
 * Draws a price chart of time slots: background rows from the highest price down to zero, one bar
 * per slot whose height grows with its price, a time-range label under each bar, and a floating
 * label for the slot that contains the current time. setData stores the PriceInfo and calls
 * getPrices first, because the bar heights and the label offset are measured from the minPrice it
 * sets. It then rebuilds the rows, the time labels and the bars.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.PriceInfo;
import cn.obbetor.android.client.beans.PriceMapItemData;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.DensityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PriceMap extends RelativeLayout {

    /**
     * The price gap between background rows. One step of price equals LINE_HEIGHT dp of bar
     * height.
     */
    private static final float PRICE_STEP = 10.0f;

    private static final int LINE_HEIGHT = 26;

    private ListView lvPrices;
    private LinearLayout llHistogramContainer;
    private LinearLayout llTimesContainer;
    private TextView tvCurrentPrice;

    private List<Integer> prices;
    private int minPrice;
    private int maxPrice;
    private PriceInfo priceInfo;

    public PriceMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_price_map, this);
        lvPrices = (ListView) findViewById(R.id.lv_prices);
        llHistogramContainer = (LinearLayout) findViewById(R.id.ll_histogram_container);
        llTimesContainer = (LinearLayout) findViewById(R.id.ll_times_container);
        tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);
    }

    public void setData(PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
        prices = getPrices();
        updateBack();
        updateTimes();
        updateHistograms();
    }

    public void onDestroy() {
        priceInfo = null;
    }

    private void updateBack() {
        PriceBackAdapter adapter = new PriceBackAdapter(getContext(), prices);
        lvPrices.setAdapter(adapter);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lvPrices.getLayoutParams();
        // One LINE_HEIGHT dp per row. The cast requires lvPrices to sit inside a FrameLayout.
        params.height = DensityUtil.dp2px(getContext(), prices.size() * LINE_HEIGHT);
        lvPrices.setLayoutParams(params);
    }

    private List<Integer> getPrices() {
        // A price above 1000 never lowers minPrice. An empty slot list leaves min 1000 and max 0,
        // which gives the rows [1000, 0].
        minPrice = 1000;
        maxPrice = 0;
        for (PriceMapItemData item : priceInfo.getMapData()) {
            if (minPrice > item.getPrice()) {
                minPrice = item.getPrice();
            }
            if (maxPrice < item.getPrice()) {
                maxPrice = item.getPrice();
            }
        }

        List<Integer> result = new ArrayList<Integer>();
        // Steps down while above the minimum. For example, prices 35 and 60 give the rows [60, 50,
        // 40, 35, 0]. The compound assignment narrows the float result back to int.
        for (int i = maxPrice; i > minPrice; i -= PRICE_STEP) {
            result.add(i);
        }

        result.add(minPrice);
        // When the minimum is 0 it is already the last row, so 0 is not added twice.
        if (minPrice != 0)
            result.add(0);

        return result;
    }

    private void updateTimes() {
        llTimesContainer.removeAllViews();
        for (PriceMapItemData item : priceInfo.getMapData()) {
            addTimeItem(item);
        }
    }

    private void updateHistograms() {
        llHistogramContainer.removeAllViews();
        int index = 0;
        for (PriceMapItemData item : priceInfo.getMapData()) {
            addHistogramItem(item);
            // If several slots match the current time, the last one sets the label's text and
            // position.
            if (isCurrentItem(item)) {
                tvCurrentPrice.setVisibility(View.VISIBLE);
                setCurrentPricePosition(item.getPrice(), index);
            }
            index++;
        }
    }

    private void addTimeItem(PriceMapItemData itemData) {
        TextView tvTime = new TextView(getContext());
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvTime.setGravity(Gravity.CENTER);
        if (isCurrentItem(itemData)) {
            tvTime.setTextColor(getContext().getResources().getColor(R.color.orange));
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        tvTime.setText(String.format("%s-%s", itemData.getStartTime(), itemData.getEndTime()));
        llTimesContainer.addView(tvTime, params);
    }

    private void addHistogramItem(PriceMapItemData itemData) {
        View item = LayoutInflater.from(getContext()).inflate(
                R.layout.item_price_map_histograms, null);
        View viewHistogram = item.findViewById(R.id.view_histogram);

        if (isCurrentItem(itemData)) {
            tvCurrentPrice.setText(String.format("当前价格%s元",
                    String.valueOf(itemData.getPrice())));
            viewHistogram.setBackgroundResource(R.drawable.price_histogram_orange);
        } else {
            viewHistogram.setBackgroundResource(R.drawable.price_histogram_gray);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);
        params.gravity = Gravity.BOTTOM;

        LinearLayout.LayoutParams hparams = (LinearLayout.LayoutParams) viewHistogram
                .getLayoutParams();
        // The height is (price - minPrice) / PRICE_STEP rows plus one row, in dp. For example,
        // price 60 with min 35 gives 2.5 * 26 + 26 = 91 dp.
        hparams.height = DensityUtil.dp2px(getContext(),
                (itemData.getPrice() - minPrice) / PRICE_STEP * LINE_HEIGHT + LINE_HEIGHT);

        llHistogramContainer.addView(item, params);
    }

    private void setCurrentPricePosition(int price, int index) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvCurrentPrice.getLayoutParams();
        // getWidth is 0 before layout, which leaves only the -20 dp offset. The slot list is
        // non-empty here because the caller's loop reached an item.
        int itemWidth = llHistogramContainer.getWidth() / priceInfo.getMapData().size();
        // Centres the label on its slot. For example, a width of 600 with 6 slots gives 100, and
        // index 2 gives 250 px plus -20 dp.
        params.leftMargin =
                (int) (DensityUtil.dp2px(getContext(), -20.0f) + itemWidth * (index + 0.5f));
        Logger.d("PRICE", "item width:" + itemWidth + " leftMargin:" + params.leftMargin);
        // The variable term matches the bar's price term, so the label rises with its bar.
        params.bottomMargin = DensityUtil.dp2px(getContext(), 26 + 11 + 2
                + (price - minPrice) / PRICE_STEP * LINE_HEIGHT + 5);
        tvCurrentPrice.setLayoutParams(params);
    }

    private boolean isCurrentItem(PriceMapItemData itemData) {
        boolean result = true;
        Date now = new Date();
        int nowMinutes = now.getHours() * 60 + now.getMinutes();

        int startMinutes = getMinutes(itemData.getStartTime());
        int endMinutes = getMinutes(itemData.getEndTime());
        // A slot is current when start < now <= end. For example, 08:00-10:00 is current at 10:00
        // but not at 08:00.
        if (endMinutes > startMinutes) {
            if (nowMinutes <= startMinutes || nowMinutes > endMinutes) {
                result = false;
            }
        } else {
            // Slots that end at or before their start wrap past midnight. Because now never
            // exceeds 1439, such a slot is current when now > start or now < end: 22:00-06:00 is
            // current at 23:00 but not at 06:00.
            int time24 = getMinutes("24:00");
            if ((nowMinutes <= startMinutes || nowMinutes > time24)
                    && (nowMinutes < 0 || nowMinutes >= endMinutes)) {
                result = false;
            }
        }

        return result;
    }

    private int getMinutes(String time) {
        int minutes = 0;
        // Expects HH:mm, so 24:00 gives 1440. A null or malformed string counts as 0.
        try {
            String[] segs = time.split(":");
            minutes = Integer.valueOf(segs[0]) * 60 + Integer.valueOf(segs[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minutes;
    }
}
