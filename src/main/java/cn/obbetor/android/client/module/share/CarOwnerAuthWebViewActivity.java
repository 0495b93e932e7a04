/*
 * Web view screen whose page can send car details through the JavaScript bridge, which are then
 * stored on the signed-in account. start packs the title, content, url and display flags into the
 * launch Intent. registerJsHandlers adds a receiveCarInfo handler on top of the inherited ones.
 */
package cn.obbetor.android.client.module.share;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Activity;
import android.content.Intent;

import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.account.event.AccountChangedEvent;
import cn.obbetor.android.client.module.account.model.UserInfo;

public class CarOwnerAuthWebViewActivity extends EDJWebViewActivity {
    public static void start(Activity activity, String mTitle, String content, String url, boolean
	    isShowTool, Boolean isAnimation, boolean isShowShareBtn) {
	Intent intentFeedBackIntent = new Intent(activity.getApplicationContext(), CarOwnerAuthWebViewActivity.class);
	intentFeedBackIntent.putExtra("title", mTitle);
	intentFeedBackIntent.putExtra("content", content);
	intentFeedBackIntent.putExtra("url", url);
	intentFeedBackIntent.putExtra("toolbar", isShowTool);
	intentFeedBackIntent.putExtra("isanimation", isAnimation);
	intentFeedBackIntent.putExtra("is_show_share_btn", isShowShareBtn);
	activity.startActivity(intentFeedBackIntent);
	if (isAnimation)
	    activity.overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);
    }

    @Override
    protected void registerJsHandlers() {
	// Keeps the parent's handlers registered before this one is added.
	super.registerJsHandlers();
	jsBridge.registerHandler("receiveCarInfo", new WebViewJavascriptBridge.WVJBHandler() {
	    @Override
	    public void handle(String s, WebViewJavascriptBridge.WVJBResponseCallback wvjbResponseCallback) {
		// The page gets its reply before the data is stored, and it gets one even when no user is
		// signed in.
		if(wvjbResponseCallback != null){
		    wvjbResponseCallback.callback("receiveCarInfo answer");
		}
		UserInfo account = UserSession.getUserInfo();
		if (account != null) {
		    // The raw string from the page is stored as is; saving it and posting
		    // AccountChangedEvent let other listeners see the new car info.
		    account.carInfo = s;
		    UserSession.saveUserInfo(account);
		    AppGlobals.eventBus.post(new AccountChangedEvent(null));
		}

	    }
	});

    }
}
