/*
 * Shows order-related tips to the rider. It shows remote-driver acceptance alerts, at most once
 * per booking id, and it starts the daytime ad tip screens. Alerts go through showDialog as a
 * single-button dialog on the current top activity. When a daytime tip is not shown, the
 * AD_PICS_ACTIVITY entry is released in the shared DialogQueue. The popupTitle and popupMessage
 * fields are shared and are overwritten by each alert.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.ad.ui.JikeDaytimeTipActivity;
import cn.obbetor.android.client.module.launcher.SplashActivity;
import cn.obbetor.android.client.module.safecenter.SafeCenterConfig;
import cn.obbetor.android.client.order.response.OrderItem;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.ui.dialog.DialogPriority;
import cn.obbetor.android.client.ui.dialog.DialogQueue;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class DriverOrderTipManager implements AppGlobals {

    private DialogQueue dialogManager;
    private Logger logger = Logger.create(DriverOrderTipManager.class.getSimpleName());

    /**
     * Booking ids already handled by showRemoteAcceptDialog. Entries are never removed, so each id
     * is considered at most once for the life of this manager.
     */
    private List<String> shownAcceptedBookingIds = new ArrayList<>();
    private String popupTitle, popupMessage;
    private List<String> remoteBookingIds = new ArrayList<>();

    public DriverOrderTipManager(DialogQueue dialogManager) {
        this.dialogManager = dialogManager;
    }

    /**
     * isReturnRemote picks the text. With true, the alert gives distance, driver and subsidy; for
     * example, readyDist 3.5 and subsidy 20 produce "3.5km" and "20元" in the message. With false,
     * it says a nearby idle driver took over and no subsidy is due.
     */
    private void showAcceptedDialog(boolean isReturnRemote, OrderListItem order) {
        logger.debug("showRemoteAcceptedDialog   isReturnRemote=" + isReturnRemote);

        if (order == null) {
            return;
        }

        if (isReturnRemote) {
            popupTitle = "远程司机接单";
            popupMessage =
                    "距离您" + order.readyDist + "km的司机" + order.driverName + "已接单\n本次需远程司机调度费用共" + order.subsidy + "元";

        } else {
            popupTitle = "接单提醒";
            popupMessage = "您刚才确认下单远程司机后，附近出现了空闲司机，优先为您联系该司机师傅，请注意本单不用支付补贴";
        }
        showDialog(popupTitle, popupMessage);
    }

    public void showJikeDaytimeTips(boolean auto, boolean isShow) {
        Logger.i("JIKEAD", " >>> showJikeDaytimeTips isShow:" + isShow + ",auto:" + auto);
        // When the tip is not shown, or the safe center is active, the queue's showing state is
        // cleared and the ad entry is removed, the same as the fallback branch below.
        if (!isShow || SafeCenterConfig.isActive) {
            dialogManager.setShowingNull();
            dialogManager.removeDialog(DialogPriority.AD_PICS_ACTIVITY);
            return;
        }
        Activity activity = EDJApp.getInstance().getTopActivity();
        // The tip opens only over home or splash; with no activity or on any other screen the ad
        // slot is released instead.
        if (activity instanceof HomeActivity || activity instanceof SplashActivity) {
            Intent intent = new Intent(activity, JikeDaytimeTipActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            // Only an automatic popup turns off further auto display and records when it was
            // shown. The two preference writes are separate edits, each applied on its own.
            if (auto) {
                Logger.i("JIKEAD", ">>> 自动弹出jike轮播图，设置为不可自动弹");
                AppGlobals.adPrefs.edit().putBoolean("show_day_time", false).apply();
                AppGlobals.adPrefs.edit()
                              .putLong("daytime_tip_last_show_time", System.currentTimeMillis())
                              .apply();

            }
        } else {
            Logger.i("JIKEAD", " >>> mDialogManager.setShowingNull()");
            dialogManager.setShowingNull();
            dialogManager.removeDialog(DialogPriority.AD_PICS_ACTIVITY);
        }
    }

    private void showArrivedTip(OrderItem order) {
        popupTitle = "司机到达提示";
        popupMessage =
                popupMessage = "非常抱歉！由于为您服务的司机" + order.name + "未按时到达,本次代驾将免除远程补贴费用，请结账时注意。";
        showDialog(popupTitle, popupMessage);
    }

    /**
     * With no top activity the alert is dropped silently. The single button only dismisses the
     * dialog.
     */
    private void showDialog(String title, String message) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }

        DialogUtils.showSingleButtonDialog(activity, title, message, "好的", new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The method is synchronized so that two concurrent calls cannot both pass the contains check
     * and show the same booking's alert twice.
     */
    public synchronized void showRemoteAcceptDialog(OrderListItem order) {
        if (order == null) {
            return;
        }

        logger.debug("doShowRemoteAcceptDialog bookingId = " + order.bookingId);
        logger.debug("doShowRemoteAcceptDialog mHasShowAcceptedDialogList = " + shownAcceptedBookingIds);
        if (shownAcceptedBookingIds.contains(order.bookingId)) {
            return;
        }
        // The id is recorded before the location-service and channel checks. A booking skipped for
        // those reasons is therefore not tried again later.
        shownAcceptedBookingIds.add(order.bookingId);
        if (EDJApp.getInstance().getLocationService() == null) {
            return;
        }

        logger.debug("已接单   order = " + order);
        // Only orders on the Remote channel get an acceptance alert.
        if (OrderType.Remote == order.getChannelType()) {
            showAcceptedDialog(order.isRemoteFlag(), order);
        }
    }

    public synchronized void onOrderUpdate(String bookingID, OrderItem order) {
    }


    /**
     * The gating matches showJikeDaytimeTips, but a null top activity also takes the launch path.
     * The screen is opened through the app jumper instead of an explicit Intent.
     */
    public void showEdjDaytimeTips(boolean auto, boolean isShow) {
        if (!isShow || SafeCenterConfig.isActive) {
            dialogManager.setShowingNull();
            dialogManager.removeDialog(DialogPriority.AD_PICS_ACTIVITY);
            return;
        }
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null || activity instanceof HomeActivity || activity instanceof SplashActivity) {
            AppGlobals.jumper.jumpToDaytimeTip()
                               .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                               .startActivity(activity);
            if (auto) {
                Logger.i("JIKEAD", ">>> 自动弹出edj轮播图，设置为不可自动弹");
                AppGlobals.adPrefs.edit().putBoolean("show_day_time", false).apply();
                AppGlobals.adPrefs.edit()
                              .putLong("daytime_tip_last_show_time", System.currentTimeMillis())
                              .apply();

            }
        } else {
            dialogManager.setShowingNull();
            dialogManager.removeDialog(DialogPriority.AD_PICS_ACTIVITY);
        }
    }
}
