/*
 * Shows a share menu on the app's top activity and sends a text share through ShareSDK to the
 * picked WeChat target, reporting the outcome to one shared ShareMenuCallback. The singleton holds
 * per-share state that the next call consumes: showMenu resets cancelable, and a successful share
 * clears actionEvent. Order shares also record the order id in SharedPreferences as a comma-joined
 * list, so later callers can check whether that order's share was already shown.
 */
package cn.obbetor.android.client.config2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.ad.model.PromoTextInfo;
import cn.obbetor.android.client.ad.model.ShareInfo;
import cn.obbetor.android.client.tracking.BannerEventBuilder;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** Shares a page to WeChat friends or moments through ShareSDK, from a menu on the top screen. */
public class ShareManager {

    /**
     * This and MENU_MOMENTS are the platform names that send passes to ShareSDK.getPlatform and
     * hands back to the callback as menuId.
     */
    public static final String MENU_WECHAT = "Wechat";
    public static final String MENU_MOMENTS = "WechatMoments";
    public static final String MENU_SMS = "sms";

    /**
     * onCancel fires both when the menu dialog is dismissed and when ShareSDK reports a cancelled
     * share, so it carries no menuId.
     */
    public interface ShareMenuCallback {
        void onSuccess(String menuId);

        void onFailed(String menuId);

        void onCancel();
    }

    /**
     * Used by showShareMenu instead of send: the caller performs the share itself for the item
     * that was picked.
     */
    public interface ShareMenuItemListener {
        void onMomentsClick();

        void onSmsClick();
    }

    /**
     * Created lazily by getInstance; all the fields below are shared by every caller of the
     * singleton.
     */
    private static ShareManager instance;
    /**
     * One callback for the whole app: whichever was set last receives the results of every later
     * share and every menu cancel.
     */
    private ShareMenuCallback shareCallback;
    private boolean fromWeb;
    /**
     * Not reset after a menu is shown, so the value stays until it is set again.
     */
    private boolean smsInMenu = true;
    private boolean cancelable = true;
    /**
     * Tracked only in onComplete and then cleared; after an error or a cancel it stays set for the
     * next share.
     */
    private BannerEventBuilder actionEvent;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void setShareCallback(ShareMenuCallback callback) {
        this.shareCallback = callback;
    }

    /** A banner's event, tracked when the next share succeeds. */
    public void setActionEvent(BannerEventBuilder actionEvent) {
        this.actionEvent = actionEvent;
    }

    /** Set by web pages, whose share results go back to the page. */
    public void setFromWeb(boolean fromWeb) {
        this.fromWeb = fromWeb;
    }

    public boolean isFromWeb() {
        return fromWeb;
    }

    /** Whether the next menu offers SMS besides WeChat moments. */
    public void setMenuFlag(boolean smsInMenu) {
        this.smsInMenu = smsInMenu;
    }

    /** A web page's share: the menu offers WeChat friends and moments. */
    public void share(final String title, final String desc, String imgUrl, final String url, String showType,
                      String from, ShareMenuCallback callback) {
        // Only this overload replaces shareCallback; the order overload keeps whatever callback
        // was set before.
        shareCallback = callback;
        showMenu(title, new String[]{"微信好友", "朋友圈"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first label and maps to MENU_WECHAT; any other index maps to
                // MENU_MOMENTS.
                send(which == 0 ? MENU_WECHAT : MENU_MOMENTS, title, desc, url);
            }
        });
    }

    /** An order or push share; orderId names the order the share is for. */
    public void share(String dialogTitle, final String title, final String desc, String imgUrl, final String url,
                      String showType, String from, String orderId, String seedId, String channel, boolean fromPush) {
        // The id is recorded before the menu is shown, so it counts as shown even if the dialog
        // cannot appear or is cancelled.
        if (!TextUtils.isEmpty(orderId)) {
            addShowedShareOrder(orderId);
        }
        showMenu(dialogTitle, new String[]{"微信好友", "朋友圈"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                send(which == 0 ? MENU_WECHAT : MENU_MOMENTS, title, desc, url);
            }
        });
    }

    /** A red-packet share: the bonus text and the order's share page. */
    public void shareWithBonus(PromoTextInfo bonusInfo, Bitmap image, ShareInfo shareInfo, String orderId,
                               String seedId, String channel, boolean fromPush) {
        // Without a bonus text the menu has no title; without shareInfo no menu is shown and no
        // order id is recorded.
        String title = bonusInfo != null ? bonusInfo.textRedDec : null;
        if (shareInfo != null) {
            share(title, shareInfo.shareTitle, shareInfo.shareDesc, shareInfo.shareImg, shareInfo.url, "1", "push",
                    orderId, seedId, channel, fromPush);
        }
    }

    /** Whether the next menu shown may be dismissed with back; each menu resets it to true. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void showShareMenu(String title, final ShareMenuItemListener listener) {
        // With smsInMenu false the only item is index 0, so onSmsClick cannot be reached.
        String[] items = smsInMenu ? new String[]{"朋友圈", "短信"} : new String[]{"朋友圈"};
        showMenu(title, items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    listener.onMomentsClick();
                } else {
                    listener.onSmsClick();
                }
            }
        });
    }

    public void shareToWechat(String title, String desc, String imgUrl, String url) {
        send(MENU_WECHAT, title, desc, url);
    }

    public void shareToFriendGroup(String title, String desc, String imgUrl, String url) {
        send(MENU_MOMENTS, title, desc, url);
    }

    private void showMenu(String title, String[] items, final DialogInterface.OnClickListener onPick) {
        // The flag is taken and reset before the activity check, so a setCancelable(false) is used
        // up even when no dialog appears.
        boolean canCancel = cancelable;
        cancelable = true;
        Activity top = EDJApp.getInstance().getTopActivity();
        // With no live top activity there is no menu and no callback at all.
        if (top == null || top.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(top).setTitle(title).setItems(items, onPick).setCancelable(canCancel)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // shareCallback is read when the dialog is cancelled, not when the dialog
                        // was built.
                        if (shareCallback != null) {
                            shareCallback.onCancel();
                        }
                    }
                }).show();
    }

    private void send(final String platformName, String title, String desc, String url) {
        // Uses the application context, so the share does not depend on the activity that showed
        // the menu.
        Context context = EDJApp.getInstance();
        ShareSDK.initSDK(context);
        Platform platform = ShareSDK.getPlatform(context, platformName);
        Wechat.ShareParams params = new Wechat.ShareParams();
        params.title = title;
        // desc and url are joined by a space: desc "Ride" with url "U" gives "Ride U"; a null desc
        // gives just "U"; an empty or null url gives desc unchanged, which may be null.
        params.text = TextUtils.isEmpty(url) ? desc : (desc == null ? "" : desc + " ") + url;
        // Text-only share: only the title and the text are set, no image.
        params.shareType = Platform.SHARE_TEXT;
        // The callbacks read shareCallback and actionEvent when ShareSDK reports, so a change made
        // in between takes effect.
        platform.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                if (actionEvent != null) {
                    actionEvent.track();
                    // Cleared so that a banner event is tracked for only one successful share.
                    actionEvent = null;
                }
                if (shareCallback != null) {
                    shareCallback.onSuccess(platformName);
                }
            }

            public void onError(Platform p, int action, Throwable error) {
                if (shareCallback != null) {
                    shareCallback.onFailed(platformName);
                }
            }

            public void onCancel(Platform p, int action) {
                if (shareCallback != null) {
                    shareCallback.onCancel();
                }
            }
        });
        platform.share(params);
    }

    private SharedPreferences prefs() {
        // All reads and writes of the shown-orders list go through this private preferences file.
        return EDJApp.getInstance().getSharedPreferences("share_manager", Context.MODE_PRIVATE);
    }

    /** Orders whose share page was already shown, so a push shows it once. */
    public List<String> getShowedShareOrders() {
        // Stored as ids joined by commas; an id that contains a comma reads back as separate ids.
        String saved = prefs().getString("showed_orders", "");
        // Returns a new mutable list on each call, empty when nothing is stored, so callers may
        // add to it.
        return TextUtils.isEmpty(saved) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(saved.split(",")));
    }

    public void addShowedShareOrder(String orderId) {
        List<String> orders = getShowedShareOrders();
        // Duplicates are skipped so each id is stored once; apply writes the joined list to disk
        // asynchronously.
        if (!orders.contains(orderId)) {
            orders.add(orderId);
            prefs().edit().putString("showed_orders", TextUtils.join(",", orders)).apply();
        }
    }
}
