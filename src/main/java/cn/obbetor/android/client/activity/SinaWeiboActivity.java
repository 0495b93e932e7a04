/*
 * Posts the content held by WeiboActivity to weibo after authorizing through the weibo SDK. The
 * SDK callbacks reach the screen as mHandler messages: 1 when progress should end and 2 with the
 * error.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.AppUtil;

public class SinaWeiboActivity extends WeiboActivity
		implements
			com.weibo.sdk.android.net.RequestListener {

	@Override
	public final void dismissProgress() {
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public final void onError(com.weibo.sdk.android.WeiboException error) {
		Message msg = mHandler.obtainMessage();
		msg.obj = error;
		msg.what = 2;
		mHandler.sendMessage(msg);
	}

	private com.weibo.sdk.android.sso.SsoHandler ssoHandler;

	@Override
	protected final String getPageName() {
		return "sina_weibo";
	}

	@Override
	protected final void onRightButtonClick() {
		if (!AppUtil.isNetworkAvailable(SinaWeiboActivity.this)) {
			ToastUtil2.show(this, R.string.error_network2);
		} else {
			if (hasContent()) {
				com.weibo.sdk.android.Weibo.getInstance(AppInfo.getWeiboAppKey(),
						AppInfo.getWeiboRedirectUrl()).authorize(SinaWeiboActivity.this,
						new SinaAuthListener(this, this, getContent()));
				onEvent("sina_weibo");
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
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
