/*
 * A tab item that wraps a radio button and a "new service" badge, bound to a config item whose
 * name is rendered from HTML. Check changes go to a single OnTabCheckListener along with a
 * refreshData flag: true for user taps and false when the state is set through setChecked. The
 * flag is reset after each callback and again after each setChecked call.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;

@ViewMapping(R.layout.view_submit_order_tab_item)
public class SubmitOrderTabItemView extends FrameLayout {

    public interface OnTabCheckListener {
        void onTabChecked(SubmitOrderTabItemView tabItem, boolean checked, boolean refreshData);
    }

    @ViewMapping(R.id.radio_button)
    private RadioButton radioButton;

    @ViewMapping(R.id.iv_tab_new_service)
    private ImageView newServiceIcon;

    private OnTabCheckListener listener;
    private SubmitOrderConfig.SubmitOrderConfigItem item;
    private boolean doRefreshData = true; // 通过setChecked改变选中状态时，本次回调为false

    public SubmitOrderTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = ViewMapUtil.map(this);
        addView(view);
        EventBus.register(this);

        // The flag is restored after each callback, so any later change reported by the radio
        // button itself carries refreshData true.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onTabChecked(SubmitOrderTabItemView.this, isChecked, doRefreshData);
                }
                doRefreshData = true;
            }
        });
    }

    public OnTabCheckListener getListener() {
        return listener;
    }

    public void setListener(OnTabCheckListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }

    /**
     * 请不要使用radioButton的setChecked方法
     */
    public void setChecked(boolean checked) {
        this.doRefreshData = false;
        radioButton.setChecked(checked);
        this.doRefreshData = true;
    }


    /**
     * The badge is only ever switched to visible here, so binding a non-new item does not hide a
     * badge already shown.
     */
    public void bindItem(SubmitOrderConfig.SubmitOrderConfigItem item) {
        this.item = item;
        Spanned text = Html.fromHtml(item.name);
        radioButton.setText(text);

        if (item.isNewItem()) {
            newServiceIcon.setVisibility(View.VISIBLE);
        }
    }

    public SubmitOrderConfig.SubmitOrderConfigItem getItem() {
        return item;
    }

    public ImageView getNewServiceIcon() {
        return newServiceIcon;
    }
}
