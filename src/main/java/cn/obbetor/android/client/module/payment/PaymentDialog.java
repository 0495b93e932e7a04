/*
 * Dialog listing WeChat, Alipay and UnionPay under a title showing the amount; tapping an entry
 * dismisses it and passes that channel's code to the callback. show builds it, sets whether it can
 * be cancelled, and shows it.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Locale;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

/** Asks which channel pays the amount; the channel code (1 Alipay, 2 WeChat, 3 UnionPay) goes to the callback. */
public class PaymentDialog extends Dialog {

    /**
     * Parallel arrays: position i pays with CHANNELS[i] under name CHANNEL_NAMES[i], so position 0
     * is WeChat with code 2. Both arrays must keep the same length and order.
     */
    private static final int[] CHANNELS = {2, 1, 3};
    private static final int[] CHANNEL_NAMES = {R.string.ui_pay_wechat, R.string.ui_pay_alipay, R.string.ui_pay_unionpay};

    private PaymentDialog(Activity activity, double amount, final ResultCallback<Integer> callback) {
        super(activity);
        // The amount is formatted with two decimals in the default locale: 12.5 becomes "12.50".
        setTitle(activity.getString(R.string.ui_pay_title, String.format(Locale.getDefault(), "%.2f", amount)));
        String[] names = new String[CHANNELS.length];
        for (int i = 0; i < names.length; i++) names[i] = activity.getString(CHANNEL_NAMES[i]);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (callback != null) callback.onResult(CHANNELS[position]);
            }
        });
        setContentView(list);
    }

    /** With mustChoose the dialog cannot be dismissed without picking a channel. */
    public static PaymentDialog show(Activity activity, double amount, ResultCallback<Integer> callback, boolean mustChoose) {
        PaymentDialog dialog = new PaymentDialog(activity, amount, callback);
        // With mustChoose true, back and outside taps are ignored, so the only way out is to pick
        // a channel.
        dialog.setCancelable(!mustChoose);
        dialog.show();
        return dialog;
    }
}
