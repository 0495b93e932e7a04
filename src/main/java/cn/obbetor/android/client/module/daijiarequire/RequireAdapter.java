package cn.obbetor.android.client.module.daijiarequire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.ShowPopEvent;
import cn.obbetor.android.client.daijia.DriverRequireItem;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.CircleTransformation;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Backs RequireDialog's option list, which has two kinds of row. The item keyed specifiedDriverId
 * gets a driver row that opens DriverListActivity. Every other item gets a radio toggle. Selection
 * is held on each item in selected (1 or 0) and, for the driver row, in driverId. The driver and
 * the other options cancel each other: turning an option on clears the driver (showConflictToast),
 * and setting a driver turns every option off (selectSpecifiedDriver). getSelections turns this
 * state into the map that the dialog hands on.
 */
public class RequireAdapter extends BaseAdapter {
    /**
     * Holds the caller's item objects, not copies, and changes their selected and driverId fields
     * in place.
     */
    private ArrayList<DriverRequireItem> items = new ArrayList<DriverRequireItem>();
    private Context context;
    public static final String SPECIFIED_DRIVER_KEY = "specifiedDriverId";

    public RequireAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // two row layouts: a recycled row must come from the same layout
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The key check is done from the constant's side, so an item with a null key counts as an
        // option row.
        return SPECIFIED_DRIVER_KEY.equals(items.get(position).key) ? 1 : 0;
    }

    @Override
    public View getView(int position, View layout, ViewGroup parent) {
        final DriverRequireItem bean = items.get(position);
        ViewHolder holder = null;

        // getItemViewType uses the same key test, so a recycled layout always has the holder
        // fields for its row kind. The radioButton field is null on driver rows, and driverLayout
        // and driverText are null on option rows.
        if (layout == null) {
            holder = new ViewHolder();
            if (SPECIFIED_DRIVER_KEY.equals(bean.key)) {
                layout = LayoutInflater.from(context).inflate(
                        R.layout.item_driver_require, parent, false);
                holder.driverLayout = (RelativeLayout) layout
                        .findViewById(R.id.driver_rl);
                holder.driverText = (TextView) layout
                        .findViewById(R.id.tv_driver);
            } else {
                layout = LayoutInflater.from(context).inflate(
                        R.layout.item_daijia_require, parent, false);
                holder.radioButton = (RadioButton) layout
                        .findViewById(R.id.radio_require);
            }
            holder.image = (ImageView) layout.findViewById(R.id.img);
            holder.moneyText = (TextView) layout.findViewById(R.id.tv_money);
            holder.oldMoneyText = (TextView) layout
                    .findViewById(R.id.tv_old_money);
            holder.tagText = (TextView) layout.findViewById(R.id.tv_tag);
            holder.descText = (TextView) layout.findViewById(R.id.tv_desc);
            holder.nameText = (TextView) layout.findViewById(R.id.tv_name);
            holder.tagImage = (ImageView) layout.findViewById(R.id.iv_tag);
            layout.setTag(holder);
        } else {
            holder = (ViewHolder) layout.getTag();
        }

        // Recycled rows can still have a load pending from an earlier item. Clearing that load and
        // resetting the drawable stops an old icon from appearing in this row.
        if (!TextUtils.isEmpty(bean.iconUrl)) {
            Glide.with(BaseApplication.getGlobalContext()).load(bean.iconUrl)
                    .transform(new CircleTransformation())
                    .placeholder(R.drawable.ad_default_bg)
                    .error(R.drawable.ad_default_bg).into(holder.image);
        } else {
            Glide.with(BaseApplication.getGlobalContext()).clear(holder.image);
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundResource(R.drawable.ad_default_bg);
        }

        // Each text is set even when empty, so a recycled row never keeps the previous item's
        // text.
        if (!TextUtils.isEmpty(bean.name)) {
            holder.nameText.setText(bean.name);
        } else {
            holder.nameText.setText("");
        }

        if (!TextUtils.isEmpty(bean.description)) {
            holder.descText.setText(bean.description);
        } else {
            holder.descText.setText("");
        }

        if (!TextUtils.isEmpty(bean.price)) {
            holder.moneyText.setText(bean.price);
        } else {
            holder.moneyText.setText("");
        }

        // The old price and the tag label appear only for items that have a promotion.
        if (bean.promotion != null) {
            holder.oldMoneyText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bean.originalPrice)) {
                SpannableString spanString = new SpannableString(bean.originalPrice);
                // The color covers the whole string, but the strikethrough starts at index 1. For
                // a five-character price, characters 1 to 4 are struck and all five are colored,
                // so the first character is colored but not struck.
                spanString.setSpan(new StrikethroughSpan(), 1, bean.originalPrice.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString
                        .setSpan(
                                new ForegroundColorSpan(context.getResources()
                                        .getColor(R.color.edit_shouqi_bg)), 0,
                                bean.originalPrice.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.oldMoneyText.setText(spanString);
            } else {
                holder.oldMoneyText.setText("");
            }
            if (!TextUtils.isEmpty(bean.promotion.label)) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(bean.promotion.label);
            } else {
                holder.tagText.setVisibility(View.GONE);
            }
        } else {
            holder.oldMoneyText.setVisibility(View.GONE);
            holder.tagText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bean.linkUrl)) {
            holder.tagImage.setVisibility(View.VISIBLE);
            // The listener reads the URL from the view's tag when it fires. A click that
            // AppUtil.isFastClick reports is ignored.
            holder.tagImage.setTag(bean.linkUrl);
            holder.tagImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isFastClick()) {
                        return;
                    }
                    String url = (String) v.getTag();
                    AppGlobals.orderApi.openLink(context, url);
                }
            });
        } else {
            holder.tagImage.setVisibility(View.GONE);
        }

        if (SPECIFIED_DRIVER_KEY.equals(bean.key)) {
            // The row shows the driver id only when the item is selected and has an id. Otherwise
            // it shows the prompt text.
            if (bean.selected == 1 && !TextUtils.isEmpty(bean.driverId)) {
                holder.driverText.setText(bean.driverId);
            } else {
                holder.driverText.setText("请指定");
            }
            holder.driverLayout.setTag(bean.driverId);
            holder.driverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isFastClick()) {
                        return;
                    }
                    String driver = (String) v.getTag();
                    // Posts ShowPopEvent(true) before opening the list. The list starts from the
                    // top activity, not this adapter's context, and gets the current driver id so
                    // that driver is preselected there.
                    AppGlobals.adEventBus.post(new ShowPopEvent(true));
                    Activity activity = EDJApp.getInstance().getTopActivity();
                    if (activity != null) {
                        Intent intent = new Intent(context,
                                DriverListActivity.class);
                        if (!TextUtils.isEmpty(driver)) {
                            intent.putExtra("driver_id", driver);
                        }
                        activity.startActivity(intent);
                    }
                }
            });
        } else {
            // An option layout without a radio_require view returns here, so that row has no
            // toggle.
            if (holder.radioButton == null) {
                return layout;
            }
            if (bean.selected == 1) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            holder.radioButton.setTag(bean);
            holder.radioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DriverRequireItem bean = (DriverRequireItem) v.getTag();
                    // Flips the item between 1 and 0. Turning it on clears the specified driver,
                    // and the redraw then shows the driver row's prompt again.
                    bean.selected = bean.selected == 1 ? 0 : 1;
                    if (bean.selected == 1) {
                        showConflictToast(bean.name);
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return layout;
    }

    /**
     * Clears the first specifiedDriverId item whether or not it was selected. The toast appears
     * only if that item had been selected. Two names are shown quoted; any other name becomes
     * empty, so the message starts with its fixed text.
     */
    private void showConflictToast(String name) {
        boolean isSpecifiedDriver = false;
        for (int i = 0; i < items.size(); i++) {
            if (SPECIFIED_DRIVER_KEY.equals(items.get(i).key)) {
                isSpecifiedDriver = items.get(i).selected == 1;
                // 取消状态
                items.get(i).selected = 0;
                items.get(i).driverId = "";
                break;
            }
        }
        if (isSpecifiedDriver) {
            if ("不要小车".equals(name)) {
                name = "\u201c不要小车\u201d";
            } else if ("下单必达".equals(name)) {
                name = "\u201c下单必达\u201d";
            } else {
                name = "";
            }
            ToastUtil.showMessage(name + "不能与“指定司机”同时选择");
        }
    }

    public void setItems(List<DriverRequireItem> item) {
        if (items != null) {
            items.clear();
        }
        items.addAll(item);
    }

    /**
     * Example: option A selected, option B not, and the driver item selected with driverId "d7"
     * gives {A:"Y", B:"N", specifiedDriverId:"d7"}. If the driver item is not selected it is left
     * out, so options are always present but the driver key is not.
     */
    public HashMap<String, String> getSelections() {
        HashMap<String, String> selections = new HashMap<String, String>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected == 1) {
                if (items.get(i).key.equals(SPECIFIED_DRIVER_KEY)) {
                    selections.put(items.get(i).key, items.get(i).driverId);
                } else {
                    selections.put(items.get(i).key, "Y");
                }
            } else if (!items.get(i).key.equals(SPECIFIED_DRIVER_KEY)) {
                selections.put(items.get(i).key, "N");
            }
        }
        return selections;
    }

    /**
     * An empty or null id clears only the driver item. Any other id selects the driver item with
     * that id and turns every option off. The toast appears only if some option had been on.
     */
    public void selectSpecifiedDriver(String id) {
        // 如果指定空
        if (TextUtils.isEmpty(id)) {
            for (int i = 0; i < items.size(); i++) {
                // This literal has the same value as SPECIFIED_DRIVER_KEY.
                if ("specifiedDriverId".equals(items.get(i).key)) {
                    items.get(i).selected = 0;
                    items.get(i).driverId = "";
                    break;
                }
            }
        } else {
            boolean hasSelectedItem = false;
            for (int i = 0; i < items.size(); i++) {
                if (SPECIFIED_DRIVER_KEY.equals(items.get(i).key)) {
                    items.get(i).selected = 1;
                    items.get(i).driverId = id;
                } else {
                    if (items.get(i).selected == 1) {
                        hasSelectedItem = true;
                    }
                    items.get(i).selected = 0;
                }
            }
            if (hasSelectedItem) {
                ToastUtil.showMessage("“指定司机”不能与其他代驾要求同时选择");
            }
        }
        notifyDataSetChanged();
    }

    static
    class ViewHolder {
        ImageView image;
        RadioButton radioButton;
        TextView nameText;
        TextView descText;
        TextView moneyText;
        TextView oldMoneyText;
        TextView tagText;
        ImageView tagImage;
        RelativeLayout driverLayout;
        TextView driverText;
    }
}
