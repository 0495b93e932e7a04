/*
 * Builds a keyboard-like grid of city buttons from a map of label to id, nine cells per row, and
 * ends it with a 完成 button that hides the whole view. Each key becomes a weighted TextView tagged
 * with the key and, under id_weizhang_chepai_cityid, its id value; the click listener must be set
 * before setCities to be attached. Cells follow the map's key iteration order.
 */
package cn.obbetor.android.client.module.weizhang;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.DensityUtil;

import java.util.Map;

public class ChepaiCityView extends LinearLayout {
    private OnClickListener clickListener;

    public ChepaiCityView(Context context) {
        super(context);
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ChepaiCityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCities(Map<String, Integer> cities) {
        // A null or empty map returns before removeAllViews, so the old grid stays in place.
        if (cities == null || cities.size() == 0) return;
        removeAllViews();
        int index = 0;
        LinearLayout ll = null;
        int margin_left = DensityUtil.dp2px(getContext(), 4.0F);
        int margin_right = DensityUtil.dp2px(getContext(), 4.0F);
        int padding_top = DensityUtil.dp2px(getContext(), 8.0F);
        int padding_bottom = DensityUtil.dp2px(getContext(), 8.0F);
        for (String key : cities.keySet()) {
            // Every ninth key (index 0, 9, 18...) starts a new row whose weight sum of 9 gives
            // each cell a ninth of the width.
            int realIndex = index % 9;
            if (realIndex == 0) {
                ll = new LinearLayout(getContext());
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(lp);
                ll.setOrientation(HORIZONTAL);
                ll.setPadding(0, padding_top, 0, padding_bottom);
                ll.setWeightSum(9);
                addView(ll);
            }
            TextView tvCity = new TextView(getContext());
            // A new TextView has no layout params yet, so the fallback is used and then forced to
            // zero width with weight 1.
            LayoutParams tvCityLp = (LayoutParams) tvCity.getLayoutParams();
            tvCityLp = tvCityLp == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1) : tvCityLp;
            tvCityLp.width = 0;
            tvCityLp.weight = 1;
            tvCityLp.gravity = Gravity.CENTER;
            tvCityLp.setMargins(margin_left, 0, margin_right, 0);
            tvCity.setLayoutParams(tvCityLp);
            tvCity.setTag(key);
            tvCity.setTag(R.id.id_weizhang_chepai_cityid, cities.get(key));
            tvCity.setText(key);
            tvCity.setGravity(Gravity.CENTER);
            tvCity.setPadding(0, padding_top, 0, padding_bottom);
            tvCity.setBackgroundResource(R.drawable.icon_key);
            if (clickListener != null) {
                tvCity.setOnClickListener(clickListener);
            }
            ll.addView(tvCity);
            index++;
        }
        // Free cells left in the last row: e.g. 4 cities leave 5, and 9 cities leave 9 for a full
        // row.
        int hiddenCount = 9 - index % 9;
        if (hiddenCount < 0) return;
        // A full last row leaves no room, so the button goes on a fresh row of nine free cells.
        if (hiddenCount == 9) {
            ll = new LinearLayout(getContext());
            ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ll.setOrientation(HORIZONTAL);
            ll.setPadding(0, padding_top, 0, padding_bottom);
            ll.setWeightSum(9);
            addView(ll);
        }
        // With more than two free cells, a blank spacer takes all but two of them; e.g. 5 free
        // cells give a spacer of weight 3 and the finish button weight 2.
        if (hiddenCount > 2) {
            TextView tvEmpty = new TextView(getContext());
            LayoutParams tvEmptyLp = (LayoutParams) tvEmpty.getLayoutParams();
            tvEmptyLp = tvEmptyLp == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1) : tvEmptyLp;
            tvEmptyLp.width = 0;
            tvEmptyLp.weight = hiddenCount - 2;
            tvEmptyLp.gravity = Gravity.CENTER_VERTICAL;
            // Spacer margins scale with its weight, matching the margins of the cells it replaces;
            // weight 3 gives 3 × 4 dp on each side.
            tvEmptyLp.setMargins((int) (margin_left * tvEmptyLp.weight), 0, (int) (margin_right * tvEmptyLp.weight), 0);
            tvEmpty.setLayoutParams(tvEmptyLp);
            ll.addView(tvEmpty);
        }
        TextView tvFinish = new TextView(getContext());
        LayoutParams tvFinishLp = (LayoutParams) tvFinish.getLayoutParams();
        tvFinishLp = tvFinishLp == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1) : tvFinishLp;
        tvFinishLp.width = 0;
        // With one or two free cells the button takes just those; e.g. 8 cities leave 1, so it is
        // one cell wide.
        tvFinishLp.weight = hiddenCount > 2 ? 2 : hiddenCount;
        tvFinishLp.gravity = Gravity.CENTER_VERTICAL;
        tvFinishLp.setMargins(0, 0, margin_right * 2, 0);
        tvFinish.setLayoutParams(tvFinishLp);
        tvFinish.setText("完成");
        tvFinish.setTextColor(Color.WHITE);
        tvFinish.setGravity(Gravity.CENTER);
        tvFinish.setPadding(0, padding_top, 0, padding_bottom);
        tvFinish.setBackgroundResource(R.drawable.rectangle_blue_2dp_corner_bg);
        // Hides this whole view rather than just the grid contents.
        tvFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
        ll.addView(tvFinish);
    }
}
