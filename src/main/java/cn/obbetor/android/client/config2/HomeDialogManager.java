/*
 * Feeds home-screen dialogs into a shared DialogQueue by priority. setup must run first: it stores
 * the queue and listener and queues the upgrade check. showAdPics, one second later, reads the
 * auto-pop flag written by HomeAdManager. It queues the ad pictures as TYPE_AUTO, or asks
 * JikeAdManager and queues them as TYPE_MANUAL. onDialogDismissed resumes order polling and
 * fetching.
 */
package cn.obbetor.android.client.config2;

import android.content.Context;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.ad.JikeAdManager;
import cn.obbetor.android.client.module.order.ui.driver.HomeStartupHelper;
import cn.obbetor.android.client.ui.dialog.DialogItem;
import cn.obbetor.android.client.ui.dialog.DialogPriority;
import cn.obbetor.android.client.ui.dialog.DialogQueue;

public class HomeDialogManager {
    private static final String TAG = "HomeDialogManager";

    public interface DisplayCallback {
        void onDisplay(int type);
    }

    public static final int PRIORITY_UPGRADE = 1;

    public static final int PRIORITY_AD = 2;

    private static HomeDialogManager instance;

    /**
     * Becomes true only when the queued upgrade item actually runs, not when it is queued.
     */
    private boolean upgradeShown; // 弹窗标识

    private DialogQueue dialogQueue;

    private DialogListener dialogListener;

    public interface DialogListener {
        void show(Context context);

        void hide(Context context);
    }

    public static HomeDialogManager getInstance() {
        if (instance == null) {
            instance = new HomeDialogManager();
        }
        return instance;
    }

    private HomeDialogManager() {

    }

    public void setup(final Context context, DialogQueue queue, DialogListener listener) {
        dialogQueue = queue;
        dialogListener = listener;

        // 弹窗队列
        showNextDialog(context);
    }

    /**
     * Until the upgrade item has run, each call queues a new one, whose run checks for updates and
     * then calls dialogListener.show. After that item has run, later calls call show at once.
     */
    private void showNextDialog(final Context context) {
        if (!upgradeShown) {
            Logger.d("dialog_priority", "UPGRADE_DIALOG", new Object[0]);
            DialogItem upgradeDialog = new DialogItem(DialogPriority.UPGRADE_DIALOG, new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "\u68c0\u67e5\u66f4\u65b0: ", new Object[0]);
                    // 版本更新弹窗
                    UpgradeManager.checkForUpdate(context);
                    upgradeShown = true;
                    dialogListener.show(context);
                }
            });
            dialogQueue.add(upgradeDialog);
        } else {
            dialogListener.show(context);
        }
    }

    /**
     * 展示广告图
     * 1秒后检查，处理新本地图 配置
     * 其实该方法做了两件事情：1、检查自动弹新本地图， 2、检查自动弹记刻图
     */
    public void showAdPics(DisplayCallback callback) {
        // Runs on the UI handler after 1000 ms. If setup has not stored a queue by then, neither
        // branch queues anything.
        Globals.UI_HANDLER.postDelayed(() -> { // 至少1秒后再加入弹窗逻辑
            // 本地图的自动弹，应用内满足时间间隔之后的自动弹
            boolean showDayTime = AppGlobals.adPrefs.getBoolean(HomeAdManager.SHOW_DAY_TIME_KEY, false);
            Logger.i("JIKEAD", "\u81ea\u52a8\u5f39\u8f6e\u64ad\u56fe\uff1a" + showDayTime, new Object[0]);
            if (showDayTime) {
                if (dialogQueue != null) {
                    Logger.d("dialog_priority", "AD_PICS_ACTIVITY", new Object[0]);
                    dialogQueue.add(new DialogItem(DialogPriority.AD_PICS_ACTIVITY, () -> {
                        callback.onDisplay(HomeAdManager.TYPE_AUTO);
                    }));
                }
            } else {
                if (dialogQueue != null) {
                    // Queuing depends on JikeAdManager calling back; if it never does, no ad item
                    // is added.
                    JikeAdManager.getInstance().showIfDue(StartConfigManager.getInstance().getStartConfig(), () -> {
                        Logger.i("JIKEAD", " >>> AD_PICS_ACTIVITY\u52a0\u5165\u5f39\u7a97\u7ba1\u7406", new Object[0]);
                        Logger.d("dialog_priority", "AD_PICS_ACTIVITY", new Object[0]);
                        dialogQueue.add(new DialogItem(DialogPriority.AD_PICS_ACTIVITY, () -> {
                            callback.onDisplay(HomeAdManager.TYPE_MANUAL);
                        }));
                    });
                }
            }
        }, 1000);
    }

    public void onDialogDismissed(HomeStartupHelper helper) {
        if (EDJApp.getInstance().getLocationService() != null) {
            EDJApp.getInstance().getLocationService().restartOrderPolling();
        }
        helper.fetchOrderList();
        helper.fetchCurrentOrder();
        // Fully qualified because it calls the HomeDialogManager of the order cache package, not
        // this class.
        cn.obbetor.android.client.order.cache.HomeDialogManager.getInstance().markDialogShown();
    }
}
