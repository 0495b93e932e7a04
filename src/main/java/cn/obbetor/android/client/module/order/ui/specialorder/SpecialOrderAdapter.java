/*
 * Supplies the views of a horizontal list of fare estimates, one EstimateCost per item. Items with
 * a non-empty to field become cards whose layout and size depend on the item count; once there are
 * three or more, the first and last cards are distinct. The other items become compact rows built
 * from extra_detail. Selection lives in each item's isCurSelected flag: setData ensures one is
 * flagged, selectItem and selectBySubBusiness rewrite the flags, and getView dims the unflagged
 * cards. While binding, getView posts height and selection events on AppGlobals.adEventBus and
 * writes the static lastPosition and itemWidth.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.events.ExtraDetailEvent;
import cn.obbetor.android.client.core.events.ItemHeightEvent;
import cn.obbetor.android.client.core.event.EstimateCostEvent;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.FontTagHandler;

import java.util.ArrayList;
import java.util.List;

public class SpecialOrderAdapter extends BaseAdapter {

    /**
     * setData clears and refills this list rather than replacing it, so getEstimates hands out the
     * live list.
     */
    private List<EstimateCost> estimates = new ArrayList<>();
    private int position;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared by all instances: setData resets it to 0, and getView sets it to the last selected
     * card or compact row it binds.
     */
    public static int lastPosition = 0;
    /**
     * Shared card width in pixels, written when a card of a list of three or more is inflated;
     * first and last cards store their root width, which includes the extra 8dp.
     */
    public static int itemWidth = 0;
    private String tip;
    private boolean hasData = false;


    public SpecialOrderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Returns 0 both for a flagged first item and for no flagged item, so the result cannot tell
     * those two cases apart.
     */
    public int getSelectedIndex() {
        int index = 0;
        for (int i = 0; i < estimates.size(); i++) {
            if (estimates.get(i).isCurSelected == 1) {
                index = i;
                break;
            }
        }
        return index;
    }

    public String getTip() {
        return tip;
    }

    public List<EstimateCost> getEstimates() {
        return estimates;
    }

    /**
     * The key gets the signed-in user's phone appended, so each account keeps its own value;
     * without user info or a phone the bare key is read, and a missing entry yields an empty
     * string. getSource does the same under sp_source.
     */
    private String getChannel() {
        String key = "sp_channel";
        UserInfo info = UserSession.getUserInfo();
        if (info != null && !TextUtils.isEmpty(info.phone)) {
            key = key + info.phone;
        }
        return AppGlobals.appConfigPrefs.getString(key, "");
    }

    String getSource() {
        String key = "sp_source";
        UserInfo info = UserSession.getUserInfo();
        if (info != null && !TextUtils.isEmpty(info.phone)) {
            key = key + info.phone;
        }
        return AppGlobals.appConfigPrefs.getString(key, "");
    }

    @Override
    public int getCount() {
        return estimates.size();
    }

    @Override
    public Object getItem(int position) {
        return estimates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Type 0 is any item without a destination. Otherwise a list of one or two items uses its size
     * as the type, and a longer list gives 3 to the first item, 4 to the last and 5 to the rest,
     * so four cards get 3, 5, 5, 4. Sizing and edge views are set only at inflation, so these
     * types keep a first card's view from being recycled for a middle card.
     */
    @Override
    public int getItemViewType(int position) {
        if (TextUtils.isEmpty(estimates.get(position).to)) {
            return 0;
        }
        if (estimates.size() <= 2) {
            return estimates.size();
        }
        if (position == 0) {
            return 3;
        }
        if (position == estimates.size() - 1) {
            return 4;
        }
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;
        EstimateCost estimateCost = estimates.get(position);

        if (!TextUtils.isEmpty(estimateCost.to)) {
            ViewHolder viewHolder;
            // Everything up to setTag runs only for a newly inflated view; a recycled view keeps
            // the sizes and edge-view visibility it got at that point.
            if (convertView == null) {
                if (estimates.size() == 1) {
                    itemView = inflater.inflate(R.layout.item_special_order, parent, false);
                } else if (estimates.size() == 2) {
                    itemView = inflater.inflate(R.layout.item_special_more_order, parent, false);
                } else {
                    itemView = inflater.inflate(R.layout.item_special_more_order2, parent, false);
                }
                viewHolder = new ViewHolder();
                viewHolder.rootEstimate = (RelativeLayout) itemView.findViewById(R.id.root_estimate);
                viewHolder.specialContainer = (RelativeLayout) itemView.findViewById(R.id.view_special_container);
                viewHolder.rlContent = (RelativeLayout) itemView.findViewById(R.id.rl_content);
                RelativeLayout.LayoutParams params = null;
                RelativeLayout.LayoutParams params1 = null;
                // A single card does not bind tvTitle, so titles are later written only when there
                // is more than one item.
                if (estimates.size() != 1) {
                    viewHolder.tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                    int width;
                    if (estimates.size() == 2) {
                        // Two cards split the screen width less 2×16dp margins and 2×9dp gaps, so
                        // each is about (screen − 50dp) / 2.
                        width = (AppUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 16 * 2)
                                - DensityUtil.dp2px(context, 9 * 2)) / 2;
                        params1 = new RelativeLayout.LayoutParams(width, DensityUtil.dp2px(context, getMaxItemHeight()));
                    } else {
                        // Three or more cards each take about (screen − 16dp − 32dp − 42dp) / 2,
                        // that is (screen − 90dp) / 2.
                        width = (AppUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 16) - DensityUtil.dp2px(context, 16 * 2)
                                - DensityUtil.dp2px(context, 14 * 3)) / 2;
                        // Edge cards keep the container at that width and make the root 8dp wider;
                        // the alignment rules below push the container to the inner side, which
                        // leaves the spare width on the outside.
                        if (position == 0 || position == estimates.size() - 1) {
                            int height = getMaxItemHeight();
                            params = new RelativeLayout.LayoutParams(width, DensityUtil.dp2px(context, height));
                            width = width + DensityUtil.dp2px(context, 4 * 2);
                        }
                        itemWidth = width;
                        int height = getMaxItemHeight();
                        params1 = new RelativeLayout.LayoutParams(width, DensityUtil.dp2px(context, height));
                    }
                    // The event carries the height in dp, not in pixels.
                    AppGlobals.adEventBus.post(new ItemHeightEvent(getMaxItemHeight()));
                } else {
                    // A single card's height follows its own extra_detail: 90dp for two or more
                    // entries, 80dp for one, and 60dp for none or null. The same dp value is
                    // posted.
                    if (estimateCost.extra_detail != null && estimateCost.extra_detail.size() > 1) {
                        params1 = new RelativeLayout.LayoutParams(AppUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 16 * 2),
                                DensityUtil.dp2px(context, 90));
                        AppGlobals.adEventBus.post(new ItemHeightEvent(90));
                    } else if (estimateCost.extra_detail != null && estimateCost.extra_detail.size() == 1) {
                        params1 = new RelativeLayout.LayoutParams(AppUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 16 * 2),
                                DensityUtil.dp2px(context, 80));
                        AppGlobals.adEventBus.post(new ItemHeightEvent(80));
                    } else {
                        params1 = new RelativeLayout.LayoutParams(AppUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 16 * 2),
                                DensityUtil.dp2px(context, 60));
                        AppGlobals.adEventBus.post(new ItemHeightEvent(60));
                    }
                }
                viewHolder.rootEstimate.setLayoutParams(params1);
                // params exists only for edge cards of three or more, so this aligns the first
                // card's container right and the last card's container left. Every other card
                // gives its container the same params1 object as the root.
                if (params != null && estimates.size() > 2 && (position == 0 || position == estimates.size() - 1)) {
                    if (position == 0) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else if (position == estimates.size() - 1) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    viewHolder.specialContainer.setLayoutParams(params);
                } else {
                    viewHolder.specialContainer.setLayoutParams(params1);
                }
                //左侧第一个"..."
                if (estimates.size()<=2) {

                }else if (position == 0) {
                    itemView.findViewById(R.id.left_view).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.right_view).setVisibility(View.GONE);
                } else if (position == estimates.size() - 1) {
                    itemView.findViewById(R.id.right_view).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.left_view).setVisibility(View.GONE);
                } else {
                    itemView.findViewById(R.id.left_view).setVisibility(View.GONE);
                    itemView.findViewById(R.id.right_view).setVisibility(View.GONE);
                }

                viewHolder.llEstimate = (LinearLayout) itemView.findViewById(R.id.ll_estimate);
                viewHolder.tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
                viewHolder.tvEstimate = (TextView) itemView.findViewById(R.id.tv_estimate);
                viewHolder.tvBonus = (TextView) itemView.findViewById(R.id.tv_bonus);
                viewHolder.tvOnekeyFee = (TextView) itemView.findViewById(R.id.tv_onekey_fee);
                viewHolder.tvTip = (TextView) itemView.findViewById(R.id.tv_tip);
                viewHolder.ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (estimateCost == null) {
                return itemView;
            }

            if (estimates.size() > 1) {
                if (!TextUtils.isEmpty(estimateCost.title)) {
                    viewHolder.tvTitle.setText(estimateCost.title);
                } else {
                    viewHolder.tvTitle.setText("");
                }
            }
            // With no forecast fee the text is cleared, so a recycled view does not keep the
            // previous item's fee.
            if (!TextUtils.isEmpty(estimateCost.forecast_fee)) {
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
                setHtmlText(viewHolder.tvEstimate, estimateCost.forecast_fee);
            } else {
                viewHolder.ivArrow.setVisibility(View.GONE);
                viewHolder.tvEstimate.setText("");
            }
            // The optional lines are hidden first because a recycled view may still show another
            // item's lines. Entries map by index: 0 to tvBonus, 1 to tvOnekeyFee and 2 to tvTip.
            // Later entries are ignored, and an empty entry leaves its line hidden.
            viewHolder.tvBonus.setVisibility(View.GONE);
            viewHolder.tvOnekeyFee.setVisibility(View.GONE);
            viewHolder.tvTip.setVisibility(View.GONE);
            if (estimateCost.extra_detail != null && estimateCost.extra_detail.size() > 0) {
                for (int i = 0; i < estimateCost.extra_detail.size(); i++) {
                    if (i == 0) {
                        if (!TextUtils.isEmpty(estimateCost.extra_detail.get(i))) {
                            viewHolder.tvBonus.setVisibility(View.VISIBLE);
                            setHtmlText(viewHolder.tvBonus, estimateCost.extra_detail.get(i));
                        }
                    } else if (i == 1) {
                        if (!TextUtils.isEmpty(estimateCost.extra_detail.get(i))) {
                            viewHolder.tvOnekeyFee.setVisibility(View.VISIBLE);
                            setHtmlText(viewHolder.tvOnekeyFee, estimateCost.extra_detail.get(i));
                        }
                    } else if (i == 2) {
                        if (!TextUtils.isEmpty(estimateCost.extra_detail.get(i))) {
                            viewHolder.tvTip.setVisibility(View.VISIBLE);
                            setHtmlText(viewHolder.tvTip, estimateCost.extra_detail.get(i));
                        }
                    }
                }
            }

            // The corner tag appears only when there is more than one item.
            if (!TextUtils.isEmpty(estimateCost.right_corner) && estimates.size() > 1) {
                viewHolder.tvTag.setVisibility(View.VISIBLE);
                viewHolder.tvTag.setText(estimateCost.right_corner);
            } else {
                viewHolder.tvTag.setVisibility(View.GONE);
            }

            // Each redraw of a selected card posts EstimateCostEvent again and updates
            // lastPosition.
            if (estimateCost.isCurSelected == 1) {
                markSelected(viewHolder);
                lastPosition = position;
                AppGlobals.adEventBus.post(new EstimateCostEvent(estimateCost));
            } else {
                // Unflagged cards are drawn at 0.3 opacity and the flagged one at full opacity,
                // both through ViewHelper.
                markUnselected(viewHolder);
            }

        } else {
            ViewHolder viewHolder;
            // Compact rows bind only tvOnekeyFee, tvTip, tvDesc and rootEstimate; the other holder
            // fields stay null.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.item_more_driver, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvOnekeyFee = (TextView) itemView.findViewById(R.id.tv_onekey_fee);
                viewHolder.tvTip = (TextView) itemView.findViewById(R.id.tv_tip);
                viewHolder.tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
                viewHolder.rootEstimate = (RelativeLayout) itemView.findViewById(R.id.root_estimate);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (estimateCost == null) {
                return itemView;
            }

            viewHolder.tvOnekeyFee.setVisibility(View.GONE);
            viewHolder.tvTip.setVisibility(View.GONE);
            viewHolder.tvDesc.setVisibility(View.GONE);
            // Unlike cards, a compact row is resized on every bind, to the screen width less 2×8dp
            // by 50dp, with 50 posted as its height. With no extra_detail its size is left alone
            // and ExtraDetailEvent(false) is posted instead.
            if (estimateCost.extra_detail != null && estimateCost.extra_detail.size() > 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((AppUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 8 * 2)),
                        DensityUtil.dp2px(context, 50));
                AppGlobals.adEventBus.post(new ItemHeightEvent(50));
                viewHolder.rootEstimate.setLayoutParams(params);
                // A single entry goes to tvDesc. With two or more entries, entry 0 goes to
                // tvOnekeyFee and entry 1 to tvTip, and later entries are ignored.
                if (estimateCost.extra_detail.size() == 1) {
                    if (!TextUtils.isEmpty(estimateCost.extra_detail.get(0))) {
                        viewHolder.tvDesc.setVisibility(View.VISIBLE);
                        setHtmlText(viewHolder.tvDesc, estimateCost.extra_detail.get(0));
                    }
                } else {
                    for (int i = 0; i < estimateCost.extra_detail.size(); i++) {
                        if (i == 0) {
                            if (!TextUtils.isEmpty(estimateCost.extra_detail.get(i))) {
                                viewHolder.tvOnekeyFee.setVisibility(View.VISIBLE);
                                setHtmlText(viewHolder.tvOnekeyFee, estimateCost.extra_detail.get(i));
                            }
                        } else if (i == 1) {
                            if (!TextUtils.isEmpty(estimateCost.extra_detail.get(i))) {
                                viewHolder.tvTip.setVisibility(View.VISIBLE);
                                setHtmlText(viewHolder.tvTip, estimateCost.extra_detail.get(i));
                            }
                        }
                    }
                }
            } else {
                AppGlobals.adEventBus.post(new ExtraDetailEvent(false));
            }

            // These rows post EstimateCostEvent whenever they are drawn, regardless of
            // isCurSelected.
            lastPosition = position;
            AppGlobals.adEventBus.post(new EstimateCostEvent(estimateCost));
        }
        return itemView;
    }

    private SpannableString spannable;

    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    /**
     * Flags each item whose subBussiness equals code and clears the rest. It returns the index of
     * the last match, or 0 when none matches, in which case nothing stays flagged. For codes A, B,
     * A and code A, items 0 and 2 are flagged and 2 is returned. code must be non-null, and the
     * list is not redrawn.
     */
    public int selectBySubBusiness(String code) {
        int index = 0;
        for (int i = 0; i < estimates.size(); i++) {
            EstimateCost model = estimates.get(i);
            if (code.equals(model.subBussiness)) {
                index = i;
                model.isCurSelected = 1;
            } else {
                model.isCurSelected = 0;
            }
        }
        return index;
    }

    private void markSelected(ViewHolder view) {
        com.nineoldandroids.view.ViewHelper.setAlpha(view.rootEstimate, 1.0f);
    }

    private void markUnselected(ViewHolder view) {
        com.nineoldandroids.view.ViewHelper.setAlpha(view.rootEstimate, 0.3f);
    }

    /**
     * Html.fromHtml handles font tags itself and passes only unknown tags to its TagHandler, so
     * renaming them routes them to FontTagHandler. For example, <font color='red'>5</font> becomes
     * <myfont color='red'>5</myfont>. Null or empty input yields an empty string.
     */
    private String fixFontTags(String source) {
        if (!TextUtils.isEmpty(source)) {
            String result = source.replace("<font", "<myfont");
            if (!TextUtils.isEmpty(result)) {
                result = result.replace("font>", "myfont>");
            }
            return result;
        } else {
            return "";
        }
    }

    /**
     * Returns the first flagged item, or null when none is flagged.
     */
    public EstimateCost getSelected() {
        for (int i = 0; i < estimates.size(); i++) {
            if (estimates.get(i).isCurSelected == 1) {
                return estimates.get(i);
            }
        }
        return null;
    }

    class ViewHolder {
        RelativeLayout rootEstimate, specialContainer, rlContent;
        LinearLayout llEstimate;
        TextView tvTag, tvTitle, tvEstimate, tvBonus, tvOnekeyFee, tvTip, tvDesc;
        ImageView ivArrow;
    }

    /**
     * Copies the items into the adapter's own list, but the EstimateCost objects stay shared with
     * the caller, so selection flags set here and later also change the caller's items. A null
     * list throws at addAll.
     */
    public void setData(List<EstimateCost> estimates, int position) {
        lastPosition = 0;
        if (null != this.estimates) {
            this.estimates.clear();
        }
        this.estimates.addAll(estimates);
        this.position = position;
        ensureSelection();
        notifyDataSetChanged();
    }

    /**
     * An empty list is left unflagged, and if several items are already flagged, all of those
     * flags are kept.
     */
    private void ensureSelection() {
        boolean hasSelect = false;
        for (int i = 0; i < estimates.size(); i++) {
            if (estimates.get(i).isCurSelected == 1) {
                hasSelect = true;
                break;
            }
        }
        if (!hasSelect && estimates.size() > 0) {
            estimates.get(0).isCurSelected = 1;
        }
    }

    /**
     * Flags only the item at position; an out-of-range position clears every flag. Nothing is
     * redrawn, so the caller must call notifyDataSetChanged.
     */
    public void selectItem(int position) {
        for (int i = 0; i < estimates.size(); i++) {
            if (position == i) {
                estimates.get(i).isCurSelected = 1;
            } else {
                estimates.get(i).isCurSelected = 0;
            }
        }
    }

    /**
     * From API 24 the flags overload is used with FROM_HTML_SEPARATOR_LINE_BREAK_DIV, which sets
     * div content apart with a single line break. Earlier releases only have the overload without
     * flags.
     */
    private void setHtmlText(TextView textView, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(this.fixFontTags(text),
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV, null, new FontTagHandler("myfont")));
        } else {
            textView.setText(Html.fromHtml(this.fixFontTags(text), null, new FontTagHandler("myfont")));
        }
    }

    /**
     * Shared height in dp for cards of two or more: 110, or 130 once any item has two or more
     * extra_detail entries. For example, extra_detail sizes of 1, 2 and 0 give 130.
     */
    private int getMaxItemHeight() {
        int maxHeight = 110;
        if (estimates != null && estimates.size() > 0) {
            for (int i = 0; i < estimates.size(); i++) {
                if (estimates.get(i).extra_detail != null && estimates.get(i).extra_detail.size() > 1) {
                    maxHeight = 130;
                    break;
                }
            }
        }
        return maxHeight;
    }
}
