/*
 * Bottom payment sheet that shows the fee for a park order, lets the user pick a pay channel, and
 * hands the chosen channel's integer to a callback. The static show stores the order, point, fee
 * info, total and scene in static fields before it constructs the dialog, because the constructor
 * calls bindViews, which reads them to fill the price, bonus and pay texts. Channel rows come from
 * ConfigManager through PayChannelAdapter, and the adapter's selection lands in selectedChannel.
 * The confirm button passes that value to channelCallback, the detail link opens a web page with
 * the fee data as JSON, and dismissal clears the callback.
 */
package cn.obbetor.android.client.module.park.ui.view;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.events.park.DriverAcceptedEvent;
import cn.obbetor.android.client.park.adapter.PayChannelAdapter;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.module.park.data.response.FeeInfo;
import cn.obbetor.android.client.module.park.data.response.H5FeeInfo;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.park.data.response.ParkConfig;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import java.util.List;
import java.util.Locale;

public class PaymentDialog extends Dialog implements View.OnClickListener, PayChannelAdapter.OnChannelSelectedListener {

    /**
     * PARK opens the fee detail with point and fee only; the other scene also puts the order into
     * the JSON.
     */
    public enum PaymentScene {
        PARK,
        OVER_TIME_FEE
    }

    // 确认支付回调
    private static ResultCallback<Integer> channelCallback;

    // 代泊total费用
    private static double totalFee;
    private static PaymentDialog.PaymentScene scene;
    // 当前点
    private static Point point;
    // 费用信息
    private static FeeInfo feeInfo;
    // 当前order
    private static OrderInfo.OrderData order;

    // 当前选中的支付类型
    private int selectedChannel;

    // h5
    private H5FeeInfo h5FeeInfo = new H5FeeInfo();


    private PaymentDialog(@NonNull Context context){
        this(context, R.style.sq_payment_dialog);
    }

    /**
     * Reads the static fields through bindViews, so show must set feeInfo and the other values
     * first; constructing while feeInfo is null fails as soon as the bonus fee is read.
     */
    private PaymentDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // 设置内容
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_park_payment, null);
        setContentView(contentView);
        bindViews(contentView);
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            int padding = DensityUtil.dp2px(getContext(), 5.0F);
            // Tablets get 46dp of bottom padding instead of 5dp; the sides stay at 5dp.
            int bottomPadding = padding;
            if (AppUtil.isTablet()) {
                bottomPadding = DensityUtil.dp2px(getContext(), 46.0F);
            }
            w.getDecorView().setPadding(padding, 0, padding, bottomPadding);
            WindowManager.LayoutParams layoutParams = w.getAttributes();
            android.graphics.Point screenPoint = new android.graphics.Point();
            getWindow().getWindowManager().getDefaultDisplay().getSize(screenPoint);
            layoutParams.width = screenPoint.x; // 保持和屏幕等大

            // Width equals the screen width. Height leaves 120dp on tablets, or 150dp elsewhere,
            // of the screen uncovered above the bottom-anchored sheet, with both values converted
            // to pixels first.
            if (AppUtil.isTablet()) {
                layoutParams.height = screenPoint.y - DensityUtil.dp2px(getContext(), 120.0F);
            }else{
                layoutParams.height = screenPoint.y - DensityUtil.dp2px(getContext(), 150.0F);
            }
            w.setAttributes(layoutParams);
            setCanceledOnTouchOutside(true);
            // The last call wins and the dialog is not cancelable, so the back key does not close
            // it; closing goes through the close button or an explicit dismiss.
            setCancelable(false);

            // Dialog keeps a single dismiss listener, so a caller that sets its own replaces this
            // one, and channelCallback is then not cleared on dismiss.
            super.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    channelCallback = null;
                }
            });

        }
    }

    public static PaymentDialog show(final Context context,
                                  final OrderInfo.OrderData order,
                                  final Point point,
                                  final FeeInfo feeInfo,
                                  final double totalFee,
                                  final PaymentDialog.PaymentScene scene,
                                  ResultCallback<Integer> callback) {
        // All values go into static fields shared by every PaymentDialog, so a second show
        // overwrites what an earlier dialog's clicks will read.
        PaymentDialog.totalFee = totalFee;
        PaymentDialog.order = order;
        PaymentDialog.point = point;
        PaymentDialog.feeInfo = feeInfo;
        PaymentDialog.scene = scene;
        PaymentDialog.channelCallback = callback;
        // Built only after the statics are set, since the constructor reads them.
        PaymentDialog dialog = new PaymentDialog(context);
        dialog.show();
        return dialog;
    }

    public void bindViews(final View contentView) {
        contentView.findViewById(R.id.iv_close).setOnClickListener(this);
        TextView feeTypeText = (TextView) contentView.findViewById(R.id.tv_fee_type);
        TextView priceText = (TextView) contentView.findViewById(R.id.tv_price);
        TextView feeDetailText = (TextView) contentView.findViewById(R.id.tv_fee_detail);
        TextView payText = (TextView) contentView.findViewById(R.id.tv_confirm_pay);
        TextView bonus_name = (TextView) contentView.findViewById(R.id.tv_bouns_name);
        TextView bonus_value = (TextView) contentView.findViewById(R.id.tv_bouns_value);
        // The bonus row appears only for a positive bonus fee; a zero or negative fee hides both
        // labels.
        if (PaymentDialog.feeInfo.bonusFee>0) {
            bonus_name.setVisibility(View.VISIBLE);
            bonus_value.setVisibility(View.VISIBLE);
            bonus_value.setText("-" + PaymentDialog.feeInfo.bonusFee+"元");
        }else{
            bonus_name.setVisibility(View.GONE);
            bonus_value.setVisibility(View.GONE);
        }
        feeDetailText.setOnClickListener(this);
        final ListView lvPayItems = (ListView) contentView.findViewById(R.id.lv_pay_items);
        // Two decimals in the default locale: a total of 12.5 shows as 12.50, and the pay button
        // shows the same amount after its prefix.
        priceText.setText(String.format(Locale.getDefault(), "%.2f", totalFee));
        feeTypeText.setText("代泊服务费");
        payText.setText(String.format(Locale.getDefault(), "确认支付%.2f元", totalFee));
        payText.setOnClickListener(this);

        List<ParkConfig.ParkPayChannel> channels = ConfigManager.getInstance().getPayChannels();
        // Channels come from config. A selection reaches onChannelSelected through the listener
        // registered below.
        PayChannelAdapter adapter = new PayChannelAdapter(getContext(), channels);
        lvPayItems.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnChannelSelectedListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_fee_detail:
                // 费用明细
                if(scene == PaymentScene.PARK){
                    // 代泊页面显示费用明细
                    h5FeeInfo.point = point;

                    h5FeeInfo.fee = feeInfo;
                    // Serialized with the app's shared Gson and passed as a string to the web view
                    // activity.
                    String  info = AppGlobals.gson.toJson(h5FeeInfo);
                    PriceDetailWebViewActivity.startPriceDetail(EDJApp.getInstance().getTopActivity(),"费用明细","", UrlConfig.getParkFeeDetailUrl(),info,4);
                }else{
                    h5FeeInfo.point = point;
                    h5FeeInfo.fee = feeInfo;
                    h5FeeInfo.currentOrder = order;

                    String  json = AppGlobals.gson.toJson(h5FeeInfo);
                    PriceDetailWebViewActivity.startPriceDetail(EDJApp.getInstance().getTopActivity(),"费用明细","", UrlConfig.getParkFeeDetailUrl(),json,5);
                }


                break;
            case R.id.iv_close:
                // While the order still needs park payment, the close button only posts a
                // DriverAcceptedEvent with null data and leaves the dialog open; otherwise it
                // dismisses.
                if (order.isParkNeedPay()) {
                    AppGlobals.adEventBus.post(new DriverAcceptedEvent(null));
                } else {
                    dismiss();
                }
                break;
            case R.id.tv_confirm_pay:
                // 确认支付
                int channelType = selectedChannel;
                // 0 is the field's initial value and means no channel has been chosen yet; the
                // user gets a toast and nothing is paid.
                if (channelType == 0) {
                    // 请选择支付方式
                    ToastUtil.showMessage("请选择支付方式");
                    return;
                } else {
                    // 执行支付
                    if (channelCallback != null) {
                        // The dialog stays open after handing over the channel, so the callback's
                        // owner decides when to dismiss.
                        channelCallback.onResult(channelType);
                    }
                }

                break;
        }
    }

    @Override
    public void onChannelSelected(final int channel) {
        // Keeps only the latest channel from the adapter; repeated selections overwrite it.
        selectedChannel = channel;
    }
}
