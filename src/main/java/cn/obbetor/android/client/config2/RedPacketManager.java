/*
 * Runs one app-wide red-packet flow. requestRedPacket fetches the reward data, picks a host
 * activity, stores both in shared fields and tells the caller through RedPacketCallback which kind
 * of display fits. The caller then calls the matching show method, which builds a dialog or push
 * view from the stored activity and rewardModel. The "predict" type is shown at once, while other
 * types are wrapped in a PUSH_AND_PACKET item on the DialogQueue and dropped if one is already
 * queued. The queue is only assigned in requestRedPacket, so non-"predict" show calls and
 * showBlackGoldDialogNoAd need a request to have been made first.
 */
package cn.obbetor.android.client.config2;

import android.app.Activity;
import android.content.Context;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.AppRequests;
import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ad.model.ActivityInfo2;
import cn.obbetor.android.client.module.ad.ui.DaytimeTipActivity;
import cn.obbetor.android.client.module.ad.ui.EnjoyTouchUpActivity;
import cn.obbetor.android.client.module.ad.ui.InputGuideActivity;
import cn.obbetor.android.client.module.order.ui.driver.BasePushItemView;
import cn.obbetor.android.client.module.order.ui.driver.BlackGoldDialog;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.PopImageDialog;
import cn.obbetor.android.client.module.order.ui.driver.PredictRedPacketDialog;
import cn.obbetor.android.client.module.order.ui.driver.RedPacketPushView;
import cn.obbetor.android.client.ui.dialog.DialogItem;
import cn.obbetor.android.client.ui.dialog.DialogPriority;
import cn.obbetor.android.client.ui.dialog.DialogQueue;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class RedPacketManager {

    /**
     * Created lazily by getInstance and shared by all callers, so a later request or bindActivity
     * changes what an already queued display will show.
     */
    private static RedPacketManager instance;

    /**
     * Host for every dialog and push view; set by bindActivity or by a successful request whose
     * chosen activity is still alive.
     */
    private Activity activity;
    /**
     * Kept only so that the next red-packet dialog can dismiss one that is still showing; the
     * other show methods keep no reference.
     */
    private PredictRedPacketDialog predictDialog;
    private ActionCallback callback;
    /**
     * Null until requestRedPacket runs and replaced on each request, so new items go to whichever
     * queue was passed last.
     */
    private DialogQueue dialogQueue;

    public interface ActionCallback {
        void onAction(String action);
    }

    /**
     * For one response the caller gets at most one of the display callbacks or onEmpty, and then
     * onComplete.
     */
    public interface RedPacketCallback {
        void onInsidePush(); // 显示端内push
        void onDirectPopup(); // 显示天降红包
        void onBlackGold(); // 显示黑金特权
        void onManualPopup(); // 显示手动领取
        void onComplete(); // 请求处理结束
        void onEmpty(); // 无红包可展示
    }

    /**
     * 当前红包数据
     */
    private ActivityInfo2 rewardModel;

    private RedPacketManager() {

    }

    /**
     * 显示天降红包
     */
    public void showPredictRedPacket(final String type) {
        //天降红包
        if (type.equals("predict")) {
            // The dialog is built anew on each call with the current activity and type; "predict"
            // shows at once without going through the queue.
            // Dismisses a still-visible dialog so two are not shown at once.
            if (predictDialog != null && predictDialog.isShowing()) {
                predictDialog.dismiss();
            }
            predictDialog = new PredictRedPacketDialog(activity, type);

            Logger.d("RedPacketManager", "展示天降红包弹窗: ");

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                predictDialog.setData(rewardModel).show();
            } else {
                Logger.d("RedPacketManager", "由于Activity已经失效，所以不展示天降红包弹窗");
            }
        } else {
            //优惠券
            if (dialogQueue.contains(DialogPriority.PUSH_AND_PACKET)) {
                // At most one PUSH_AND_PACKET item may sit in the queue, so a packet or push
                // arriving while one waits is discarded rather than replacing it.
                Logger.d("RedPacketManager", "已经存在一个红包或者端内push消息，本条天降红包（优惠券）抛弃");
                return;
            }

            Logger.d("dialog_priority","PUSH_AND_PACKET");

            // The Runnable reads activity, rewardModel and predictDialog when the queue runs it,
            // not when it is added. A request that completes in between changes the host and the
            // data shown.
            dialogQueue.add(new DialogItem(DialogPriority.PUSH_AND_PACKET, new Runnable() {
                @Override
                public void run() {
                    if (predictDialog != null && predictDialog.isShowing()) {
                        predictDialog.dismiss();
                    }
                    predictDialog = new PredictRedPacketDialog(activity, type);

                    Logger.d("RedPacketManager", "展示天降红包弹窗: ");

                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        predictDialog.setData(rewardModel).show();
                    } else {
                        Logger.d("RedPacketManager", "由于Activity已经失效，所以不展示天降红包弹窗");
                    }
                }
            }));
        }
    }

    /**
     * 显示手动领取
     */
    public void showManualRedPacket(final String type) {

        // "predict" skips the queue and its duplicate check; any other type needs dialogQueue to
        // be set. A null type throws here.
        if (type.equals("predict")) {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Each call builds its own PopImageDialog. When the activity is already gone, the
                // outer check skips it without logging.
                PopImageDialog popImageDialog = new PopImageDialog(activity, type);

                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    popImageDialog.setPopInfo(rewardModel).show();
                } else {
                    Logger.d("RedPacketManager", "由于Activity已经失效，所以不展示手动红包");
                }
            }
        } else {
            if (dialogQueue.contains(DialogPriority.PUSH_AND_PACKET)) {
                Logger.d("RedPacketManager", "已经存在一个红包或者端内push消息，本条手动红包抛弃");
                return;
            }

            Logger.d("dialog_priority","PUSH_AND_PACKET");

            // Same deferral and dedup as the coupon branch of showPredictRedPacket, with the
            // liveness check also done at run time.
            dialogQueue.add(new DialogItem(DialogPriority.PUSH_AND_PACKET, new Runnable() {
                @Override
                public void run() {
                    Logger.d("RedPacketManager", "展示手动领取: ");

                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        PopImageDialog popImageDialog = new PopImageDialog(activity, type);

                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            popImageDialog.setPopInfo(rewardModel).show();
                        } else {
                            Logger.d("RedPacketManager", "由于Activity已经失效，所以不展示手动红包");
                        }
                    }
                }
            }));
        }
    }

    /**
     * 显示端内Push
     */
    public void showInsidePush(final String type) {

        if (type.equals("predict")) {
            // Shown through showPush on a BasePushItemView rather than as a dialog, with data from
            // the last stored rewardModel.
            BasePushItemView<ActivityInfo2> pushView = new RedPacketPushView(activity, type);

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Logger.d("RedPacketManager", "updatePush");
                pushView.setData(rewardModel).showPush();
            } else {
                Logger.d("RedPacketManager", "由于Activity已经失效，所以不展示端内push");
            }
        } else {
            if (dialogQueue.contains(DialogPriority.PUSH_AND_PACKET)) {
                Logger.d("RedPacketManager", "已经存在一个红包或者端内push消息，本条端内push抛弃");
                return;
            }

            Logger.d("dialog_priority","PUSH_AND_PACKET");

            // Pushes share the PUSH_AND_PACKET slot with red-packet dialogs, so a queued dialog
            // blocks a push and the other way round.
            dialogQueue.add(new DialogItem(DialogPriority.PUSH_AND_PACKET, new Runnable() {
                @Override
                public void run() {
                    Logger.d("RedPacketManager", "展示端内Push: ");

                    BasePushItemView<ActivityInfo2> pushView = new RedPacketPushView(activity, type);

                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        Logger.d("RedPacketManager", "updatePush");
                        pushView.setData(rewardModel).showPush();
                    } else {
                        Logger.d("RedPacketManager", "由于Activity已经失效，所以不展示端内push");
                    }
                }
            }));
        }
    }

    /**
     * Returns the one shared instance, creating it on the first call; later calls return that same
     * object.
     */
    public static RedPacketManager getInstance() {
        if (instance == null) {
            instance = new RedPacketManager();
        }
        return instance;
    }

    /**
     * Sets the host and data without a request. Show calls use them until a successful request
     * with a live activity overwrites both.
     */
    public void bindActivity(Activity activity, ActivityInfo2 rewardModel) {
        this.activity = activity;
        this.rewardModel = rewardModel;
    }

    /**
     * 请求红包，并按触发方式回调对应的展示方法
     */
    public void requestRedPacket(final boolean fromActivityResume, final String triggerAction, DialogQueue dialogQueue, final RedPacketCallback redPacketCallback) {
        // Stored before the network call so that show methods triggered from the callbacks can
        // check and add to this queue.
        this.dialogQueue = dialogQueue;

        Logger.d("RedPacketManager JIKEAD", "getRedPacket triggerAction:" + triggerAction);

        AppRequests.requestRedPacket(triggerAction, new ResponseListener<ActivityInfo2>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, ActivityInfo2 activityInfo) {
                Logger.d("RedPacketManager JIKEAD", ">>> 天降红包请求成功");

                Activity first;
                // For "openIndex" the host is taken from getFirstActivity, and for any other
                // trigger from getTopActivity.
                if ("openIndex".equals(triggerAction)) {
                    first = EDJApp.getInstance().getFirstActivity();
                } else {
                    first = EDJApp.getInstance().getTopActivity();
                }

                Logger.d("RedPacketManager JIKEAD", "getRedPacket first:" + first);
                // Returns without touching activity or rewardModel, reporting the response as
                // empty so a caller waiting for onComplete still gets a signal.
                if (first == null || first.isFinishing() || first.isDestroyed()) {
                    Logger.d("RedPacketManager JIKEAD", "return");
                    redPacketCallback.onEmpty();
                    redPacketCallback.onComplete();
                    return;
                }

                // From here on the shared fields hold this response and host, so the show methods
                // the caller runs from the callbacks use them.
                rewardModel = activityInfo;
                activity = first;
                // When isShown is false there is nothing to display, and the caller gets only
                // onEmpty and then onComplete.
                if (activityInfo.isShown()) {
                    // Looked up again apart from the host, because for openIndex the host may not
                    // be the screen now on top.
                    Activity last = EDJApp.getInstance().getTopActivity();
                    Logger.d("RedPacketManager JIKEAD", "getRedPacket last:" + last);
                    Logger.d("RedPacketManager JIKEAD", "triggerAction:" + triggerAction);
                    if ("openIndex".equals(triggerAction)) {
                        // For openIndex the top activity must be one of these four screens.
                        // Otherwise nothing is shown and onEmpty is not called either, only
                        // onComplete.
                        if (last instanceof HomeActivity
                                || last instanceof EnjoyTouchUpActivity
                                || last instanceof DaytimeTipActivity
                                || last instanceof InputGuideActivity) {
                            Logger.d("RedPacketManager JIKEAD", "show red packet");

                            // Routing by triggerWay: popupDirect with two coupons calls
                            // onDirectPopup, while popupDirect with a null or empty coupon list
                            // falls back to onBlackGold if black gold is present and otherwise
                            // calls nothing. A null or unknown triggerWay reaches the last else,
                            // which calls only onBlackGold, and only when black gold is present.
                            if ("insidePush".equals(activityInfo.triggerWay)) {
                                redPacketCallback.onInsidePush();
                            } else if ("popupDirect".equals(activityInfo.triggerWay)) {
                                if (activityInfo.getCouponList() != null && activityInfo.getCouponList().size() > 0) {
                                    redPacketCallback.onDirectPopup();
                                } else if (activityInfo.hasBlackGold()) {
                                    redPacketCallback.onBlackGold();
                                }
                            } else if ("popupManual".equals(activityInfo.triggerWay)) {
                                redPacketCallback.onManualPopup();
                            } else {
                                if (activityInfo.hasBlackGold()) {
                                    redPacketCallback.onBlackGold();
                                }
                            }
                        } else {
                            Logger.d("RedPacketManager JIKEAD", "home is not top");
                        }
                    } else {
                        Logger.d("RedPacketManager JIKEAD", "show red packet");
                        // Same routing as the openIndex branch, without the top-screen check.
                        if ("insidePush".equals(activityInfo.triggerWay)) {
                            redPacketCallback.onInsidePush();
                        } else if ("popupDirect".equals(activityInfo.triggerWay)) {
                            if (activityInfo.getCouponList() != null && activityInfo.getCouponList().size() > 0) {
                                redPacketCallback.onDirectPopup();
                            } else if (activityInfo.hasBlackGold()) {
                                redPacketCallback.onBlackGold();
                            }
                        } else if ("popupManual".equals(activityInfo.triggerWay)) {
                            redPacketCallback.onManualPopup();
                        } else {
                            if (activityInfo.hasBlackGold()) {
                                redPacketCallback.onBlackGold();
                            }
                        }
                    }
                } else {
                    Logger.d("RedPacketManager JIKEAD", "showNull");
                    redPacketCallback.onEmpty();
                }
                // Reached on every success path past the early return, so onComplete is the last
                // callback the caller receives.
                redPacketCallback.onComplete();
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError volleyError) {
                Logger.d("RedPacketManager JIKEAD", ">>> 天降红包请求失败" + volleyError.getMessage());
                // A failed request is reported like an empty response, so callers need no separate
                // error path.
                redPacketCallback.onEmpty();
                redPacketCallback.onComplete();
            }
        });

    }

    /**
     * 显示黑金红包弹窗
     */
    public void showBlackGoldDialog(final String type) {
        // As with the other show methods, "predict" shows at once and anything else is queued.
        if (type.equals("predict")) {
            BlackGoldDialog blackGoldDialog = new BlackGoldDialog(activity, type);

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                blackGoldDialog.setData(rewardModel).show();
            } else {
                Logger.d("RedPacketManager", "由于Activity已经失效，所以不展示黑金红包");
            }
        } else {
            if (dialogQueue.contains(DialogPriority.PUSH_AND_PACKET)) {
                Logger.d("RedPacketManager", "已经存在一个红包或者端内push消息，本条黑金特权抛弃");
                return;
            }

            Logger.d("dialog_priority","PUSH_AND_PACKET");

            dialogQueue.add(new DialogItem(DialogPriority.PUSH_AND_PACKET, new Runnable() {
                @Override
                public void run() {
                    Logger.d("RedPacketManager", "展示黑金特权: ");

                    BlackGoldDialog blackGoldDialog = new BlackGoldDialog(activity, type);

                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        blackGoldDialog.setData(rewardModel).show();
                    } else {
                        Logger.d("RedPacketManager", "由于Activity已经失效，所以不展示黑金红包");
                    }
                }
            }));
        }
    }

    /**
     * 显示黑金红包弹窗（无广告）
     */
    public void showBlackGoldDialogNoAd(final Context context, final String type) {
        // Uses the queue only to decide whether to skip, and then shows at once without adding an
        // item. Other packets therefore still see the slot as free.
        if (dialogQueue.contains(DialogPriority.PUSH_AND_PACKET)) {
            Logger.d("RedPacketManager", "已经存在一个红包或者端内push消息，本条黑金特权抛弃");
            return;
        }

        Logger.d("RedPacketManager", "展示黑金特权: ");

        // The dialog is built on the context passed in, while the liveness check below uses the
        // stored activity field.
        final BlackGoldDialog blackGoldDialog = new BlackGoldDialog(context, type);

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            blackGoldDialog.setData(rewardModel).show();
        } else {
            Logger.d("RedPacketManager", "由于Activity已经失效，所以不展示无广告黑金红包");
        }
    }

    /**
     * 红包回执
     */
    public void sendRedPacketFeedback(String activityCode, String couponType, String couponCount, String feedbackType) {
        // Passes the four strings through unchanged. Success and failure are only logged, and
        // nothing is reported back to the caller.
        AppRequests.requestLandingAwardReceipt(activityCode, couponType, couponCount, feedbackType, new Response.Listener<BaseActivityInfo>() {
            @Override
            public void onResponse(BaseActivityInfo baseActivityInfo) {
                Logger.d("RedPacketManager", "天降红包回执成功: " + baseActivityInfo.code + "--" + baseActivityInfo.message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Guards against a null error, so the failure log never throws.
                Logger.d("RedPacketManager", "天降红包回执失败: " + (volleyError != null ? volleyError.getMessage() : ""));
            }
        });
    }

}
