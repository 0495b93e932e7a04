package cn.obbetor.android.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.utils.NetworkUtils;

/**
 * Sina share screen. Progress end is posted to the handler as message 1.
 */
public class SinaWeiboActivity extends WeiboActivity
		implements
			com.weibo.sdk.android.net.g {

	@Override
	public final void dismissProgress() {
		handler.sendEmptyMessage(1);
	}

	@Override
	public final void a(com.weibo.sdk.android.l error) {
		Message msg = handler.obtainMessage();
		msg.obj = error;
		msg.what = 2;
		handler.sendMessage(msg);
	}

	private com.weibo.sdk.android.b.a ssoHandler;

	@Override
	protected final String getPageName() {
		return "sina_weibo";
	}

	@Override
	protected final void onRightButtonClick() {
		if (!NetworkUtils.isNetworkAvailable(SinaWeiboActivity.this)) {
			AppInfo.showToastRes(this, R.string.error_network2);
		} else {
			// Posting needs both network and content. super.onRightButtonClick runs in every case,
			// offline included.
			if (hasContent()) {
				com.weibo.sdk.android.e.a(AppInfo.getWeiboAppKey(),
						AppInfo.getWeiboRedirectUrl()).a(SinaWeiboActivity.this,
						new SinaAuthListener(this, this, getContent()));
				trackEvent("sina_weibo");
			}
		}
		super.onRightButtonClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
	}

}
