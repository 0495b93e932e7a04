/*
 * Shows a dialog that the user cannot dismiss, asking whether to place a fifteen-minute booking
 * when no driver is free. If the user agrees, it submits that booking through NetOrder and opens
 * the orders screen. showFitteenOrderDialog stores the context, person count, phone and address in
 * fields that makesureOrderRequest and gotoCurrentOrders read later, so it must run first. The
 * caller's callback only learns which button was pressed; the booking result reaches the user as a
 * toast or as navigation.
 */
package cn.obbetor.android.client.data;

import cn.obbetor.android.client.ToastUtil2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.activity.Orders;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.data.network.NetOrder;
import cn.obbetor.android.client.module.order.OrderBookingType;
import cn.obbetor.android.client.module.order.OrderSubmitInfo;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.actions.Action1;
import cn.obbetor.android.client.util.actions.Action4;

import java.util.List;

/**
 * 15分钟下单管理类
 * 
 */
public class FifteenOrderManager {

    private Context context;
    private int personNumber = 0;
    private String phone;
    private Address selectedAddress;

    public static final int ALL_DRIVER_BUSY = 1008;
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;
    /**
     * Set once a dialog has been shown. Nothing in this class clears it, so later calls on the
     * same instance return at the top without showing anything.
     */
    boolean isFifteenDialogShow = false;

    /**
     * 显示15分钟订单提示对话框
     * 
     * @param context
     * @param number
     *            下单人数
     * @param selectedAddress
     *            选定地址,如果为null，将使用系统自动生成的地址
     * @param phone
     *            电话
     * @param callback
     *            下单回调
     */
    public void showFitteenOrderDialog(Context context, int number, Address selectedAddress, String phone, String title,
            String message, final Action1<Integer> callback) {
        if (isFifteenDialogShow) {
            return;
        }

        this.context = context;
        this.personNumber = number;
        this.phone = phone;
        this.selectedAddress = selectedAddress;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 设置标题，修改颜色
        LinearLayout layout = new LinearLayout(this.context);
        layout.setPadding(10, 10, 10, 10);
        final TextView customtitle = new TextView(this.context);

        title = TextUtils.isEmpty(title) ? "暂无空闲司机" : title;

        message = TextUtils.isEmpty(message) ? "是否允许15分钟内有空闲司机时,立即下单" : message;

        customtitle.setText(title);
        customtitle.setTextSize(18);
        customtitle.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addView(customtitle, lp);
        layout.setGravity(Gravity.CENTER);
        builder.setCustomTitle(layout);
        builder.setMessage(message);

        builder.setCancelable(false);
        // The positive slot carries the commom_no label and reports RESULT_CANCEL. The negative
        // slot below carries commom_yes and reports RESULT_OK.
        builder.setPositiveButton(R.string.commom_no, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.run(RESULT_CANCEL);
                }
            }
        });
        builder.setNegativeButton(R.string.commom_yes, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Logged-in users submit right away. Otherwise the request is wrapped in the
                // Runnable handed to LoginActivity.start.
                if (UserStatusManager.isLogin())
                    makesureOrderRequest();
                else {
                    LoginActivity.start(context, new Runnable() {

                        @Override
                        public void run() {
                            makesureOrderRequest();

                        }
                    });
                }

                // RESULT_OK is reported as soon as the request or the login screen has been
                // started, before any network reply arrives.
                if (callback != null) {
                    callback.run(RESULT_OK);
                }
            }

        });
        builder.create().show();
        isFifteenDialogShow = true;
    }

    private void makesureOrderRequest() {
        String bonus_sn = "";
        // Non-VIP users with unused coupons attach one coupon per person, capped by how many they
        // hold. For example, 3 people with 5 coupons take the first 3, and 2 people with 1 coupon
        // take that 1.
        int unusednums = EDJApp.getInstance().getCouponDataManager().getUnusedcoupons().size();
        if (!UserStatusManager.getUserInfo().getIsVip() && unusednums > 0) {
            int couponCount = personNumber < unusednums ? personNumber : unusednums;
            List<CouponInfo> coupons = EDJApp.getInstance().getCouponDataManager().getUnusedcoupons()
                    .subList(0, couponCount);
            // The chosen coupons become the bonus_sn string. VIP users and users without coupons
            // send an empty string.
            bonus_sn = AppUtil.generateCouponIds(coupons);
        }
        try {
            Address selectedAddr = this.selectedAddress;
            // A null address from the dialog call is replaced by the current location. The current
            // location is also passed as the second address argument in every case.
            if (selectedAddr == null) {
                selectedAddr = ApplicationStatusManager.getCurrentAddress();
            }
            // An empty phone is filled from the login phone and written back into the field, so it
            // stays set for later requests from this instance.
            if (TextUtils.isEmpty(phone)) {
                phone = UserStatusManager.getLoginPhone();
            }
            NetOrder.multBookingWithType(UserStatusManager.getToken(), personNumber, "", phone, selectedAddr,
                    ApplicationStatusManager.getCurrentAddress(), "baidu", bonus_sn,
                    OrderBookingType.FifteenMin, new Action4<Integer, String, OrderSubmitInfo, String>() {

                        @Override
                        public void run(Integer state, String bookingId, OrderSubmitInfo submitInfo, String errorMsg) {
                            // State 0 means the booking was accepted: it is registered with the
                            // booking-order manager under its id before navigating. Any other
                            // state shows the returned error message.
                            if (state == 0) {
                                EDJApp.getInstance().getBookOrderManager().addBookingOrder(bookingId, submitInfo);
                                gotoCurrentOrders(bookingId);
                            } else {
                                ToastUtil2.show(context, errorMsg);
                            }
                        }

                    });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only printed, so the
            // user sees no toast in that case.
            e.printStackTrace();
        }
    }

    /**
     * 去当前订单页面
     * 
     * @param bookingId
     */
    private void gotoCurrentOrders(String bookingId) {
        // 如果当前页面本身就是订单页面则不跳转,否则跳转至订单页面
        if (!(context instanceof Orders)) {
            Orders.start(context, bookingId, null);
        }
    }
}
