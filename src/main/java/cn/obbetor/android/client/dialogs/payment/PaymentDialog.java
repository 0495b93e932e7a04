/*
 * A bottom-anchored payment sheet that shows a fare and lets the user pick one of two payment
 * channels before confirming. The static show method stores the amount, driver name, order number,
 * callback and flags in static fields, then builds the dialog. Its constructor inflates the
 * layout, and initViews reads those fields, so the values must be set before construction and a
 * later show overwrites them. Confirming hands the selected channel to the callback at most once,
 * while closing dismisses without calling it.
 */
package cn.obbetor.android.client.dialogs.payment;

import cn.obbetor.android.client.util.ScreenUtil3;

import androidx.annotation.NonNull;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderFeeDetailActivity;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import java.util.Locale;

public class PaymentDialog extends Dialog implements View.OnClickListener {


    /**
     * Static state filled by show and read during construction; it is shared by every instance, so
     * only the latest show call's values are live.
     */
    private static double amount;
    private static String driverName;
    private static ResultCallback<Integer> payCallback;
    private static boolean hideFeeDetail;
    private static String orderNo;

    /**
     * Channel codes passed to the pay callback.
     */
    private static final int CHANNEL_ALIPAY = 1;
    private static final int CHANNEL_WEIXIN = 2;
    private static String subtitle;

    /**
     * Finds the views in the inflated layout, routes every clickable one to this dialog's onClick,
     * and fills the texts from the static fields. Amounts use two decimals in the default locale,
     * so 12.5 shows as 12.50.
     */
    public void initViews(View view) {
        ImageView vClose = (ImageView) view.findViewById(R.id.tv_close);
        TextView tvDriverName = (TextView) view.findViewById(R.id.tv_driver_name);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        TextView tvFeeDetail = (TextView) view.findViewById(R.id.tv_fee_detail);
        RelativeLayout rlZhiFuBao = (RelativeLayout) view.findViewById(R.id.rl_zhifubao);
        RelativeLayout rlWeiXin = (RelativeLayout) view.findViewById(R.id.rl_weixin);
        alipayCheck = (ImageView) view.findViewById(R.id.iv_zhifubao_check);
        weixinCheck = (ImageView) view.findViewById(R.id.iv_weixin_check);
        TextView tvConfirmPay = (TextView) view.findViewById(R.id.tv_confirm_pay);
        vClose.setOnClickListener(this);
        tvFeeDetail.setOnClickListener(this);
        rlZhiFuBao.setOnClickListener(this);
        rlWeiXin.setOnClickListener(this);
        tvConfirmPay.setOnClickListener(this);
        // Each show builds a new dialog, so the fee detail link starts visible unless the flag is
        // set.
        if (hideFeeDetail) {
            tvFeeDetail.setVisibility(View.GONE);
        }
        tvPrice.setText(String.format(Locale.getDefault(), "%.2f", amount));
        tvDriverName.setText(String.format(Locale.getDefault(), "%s车费", driverName));
        tvConfirmPay.setText(String.format(Locale.getDefault(), "确认支付%.2f元", amount));
    }

    /**
     * Callers must go through this method rather than the private constructors, because it sets
     * the static values that initViews reads during construction.
     */
    public static PaymentDialog show(Context context, boolean hideFeeDetail, double money, String driverName, String orderNO, String subtitle,
                                     ResultCallback<Integer> callback) {
        PaymentDialog.amount = money;
        PaymentDialog.driverName = driverName;
        PaymentDialog.payCallback = callback;
        PaymentDialog.hideFeeDetail = hideFeeDetail;
        PaymentDialog.orderNo = orderNO;
        PaymentDialog.subtitle = subtitle;
        PaymentDialog dialog = new PaymentDialog(context);
        dialog.show();
        return dialog;
    }

    private ImageView alipayCheck;
    private ImageView weixinCheck;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.tv_fee_detail:
                // Opens the fee detail screen for the stored order number. The context field is
                // assigned once the constructors finish, which is before any click can arrive.
                Intent intent = new Intent(context, SQOrderFeeDetailActivity.class);
                intent.putExtra("SQ_KEY_ORDER_NO", orderNo);
                context.startActivity(intent);
                break;
            // The chosen row's check icon gets choose1 and the other row's icon gets choose2, and
            // then the channel is recorded.
            case R.id.rl_zhifubao:
                alipayCheck.setImageResource(R.drawable.choose1);
                weixinCheck.setImageResource(R.drawable.choose2);
                selectedChannel = CHANNEL_ALIPAY;
                break;
            case R.id.rl_weixin:
                alipayCheck.setImageResource(R.drawable.choose2);
                weixinCheck.setImageResource(R.drawable.choose1);
                selectedChannel = CHANNEL_WEIXIN;
                break;
            case R.id.tv_confirm_pay:
                // The callback is cleared after use, so it fires at most once per show call even
                // if confirm is tapped again.
                if (payCallback != null) {
                    payCallback.onResult(selectedChannel);
                    payCallback = null;
                }
                dismiss();
                break;
        }
    }

    /**
     * Display.getSize, used below, requires API 13, which the target annotation covers.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private PaymentDialog(@NonNull Context context, int theme) {
        super(context, theme);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.sq_dialog_payment, null);
        setContentView(dialogView);
        initViews(dialogView);
        Window dialogWindow = getWindow();
        // Without a window the constructor returns early, skipping the gravity, padding, width and
        // cancel settings.
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setGravity(Gravity.BOTTOM);

        int screenWidth = ScreenUtil3.getScreenWidth();
        // Top padding is 22% of the screen width, so a 1080-pixel screen gives 237 pixels, and the
        // other three sides get 7 dp.
        int padding = (int) (screenWidth * 0.22);
        int internalPadding = DensityUtil.dp2px(getContext(), 7);
        dialogWindow.getDecorView().setPadding(internalPadding, padding, internalPadding, internalPadding);

        //宽度设置
        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        // Neither outside touches nor back presses close the dialog, so only the close and confirm
        // controls do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width matches the full display width read just above.
        lp.width = point.x;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Initialized right after super in the two-argument constructor, so the default channel is in
     * place before any click.
     */
    private int selectedChannel = CHANNEL_ALIPAY;
    /**
     * Has no initializer, so it keeps the value assigned in the one-argument constructor after the
     * delegated constructor finishes.
     */
    private Context context;

    private PaymentDialog(@NonNull Context context) {
        this(context, R.style.sq_payment_dialog);
        this.context = context;
    }
}
