/*
 * Base dialog for the red packet popups: the constructor wires a close button and an action
 * button, setData fills title, description and lines and may report the popup, and subclasses pick
 * the URL and the lines. The action button asks the subclass for the URL at tap time, dismisses
 * and opens it through the order API.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ad.model.ActivityInfo2;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.RedPacketManager;

/** Base of the red packet popups: title, description, award lines and a button that opens the activity page. */
public abstract class RedPacketDialog extends Dialog {

    protected final String pageSource;
    protected final TextView titleText;
    protected final TextView descText;
    protected final LinearLayout itemsLayout;
    /**
     * Set by setData; subclasses read it when building the target URL.
     */
    protected ActivityInfo2 data;

    RedPacketDialog(Context context, String pageSource) {
        super(context);
        this.pageSource = pageSource;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_red_packet_dialog);
        titleText = (TextView) findViewById(R.id.ui_packet_title);
        descText = (TextView) findViewById(R.id.ui_packet_desc);
        itemsLayout = (LinearLayout) findViewById(R.id.ui_packet_items);
        findViewById(R.id.ui_packet_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.ui_packet_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read before dismissing, from the data of the latest setData call.
                String url = getTargetUrl();
                dismiss();
                if (!TextUtils.isEmpty(url)) AppGlobals.orderApi.openUrl(getContext(), url);
            }
        });
    }

    /** Page the button opens. */
    protected abstract String getTargetUrl();

    /** Fills the award lines. */
    protected abstract void bindItems(ActivityInfo2 data);

    public RedPacketDialog setData(ActivityInfo2 data) {
        this.data = data;
        // Lines from an earlier call are removed first so a second setData does not append to
        // them.
        itemsLayout.removeAllViews();
        if (data != null) {
            // Award name and description win when non-empty; otherwise the activity's own name and
            // description are shown.
            titleText.setText(data.awardInfo != null && !TextUtils.isEmpty(data.awardInfo.awardName)
                    ? data.awardInfo.awardName : data.activityName);
            descText.setText(data.awardInfo != null && !TextUtils.isEmpty(data.awardInfo.awardDesc)
                    ? data.awardInfo.awardDesc : data.activityDesc);
            bindItems(data);
            // Feedback goes out on each setData call that has a receipt type, tagged with the page
            // source given at construction.
            if (data.hasReceiptType()) {
                RedPacketManager.getInstance().sendRedPacketFeedback(data.activityId, data.getAwardId(), data.receiptType, pageSource);
            }
        }
        return this;
    }

    protected void addLine(CharSequence text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        // Size is in sp; the padding is in pixels.
        line.setTextSize(15);
        line.setTextColor(0xff333333);
        line.setPadding(0, 6, 0, 6);
        itemsLayout.addView(line);
    }
}
