/*
 * Shows a web page from the "url" extra in a WlbWebView, with the title bar following the page
 * title and Back walking the page history before leaving.
 */
package cn.obbetor.android.client.module.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.activity.BaseActivity;

import com.telvolia.agent.h5.WlbWebView;

@ViewMapping(R.layout.activity_wlb_webview)
public class WlbWebViewActivity extends BaseActivity {

	@ViewMapping(R.id.webview)
    private WlbWebView webView;
	
	public static void start(Context context, String web_url){
		// If the first start throws, as it does from a non-Activity context without a new-task
		// flag, the start is retried with FLAG_ACTIVITY_NEW_TASK, and a second failure propagates.
		Intent intent = new Intent(context.getApplicationContext(), WlbWebViewActivity.class);
		intent.putExtra("url", web_url);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(ViewMapUtil.map(this));
		// The title stays empty until onReceivedTitle supplies the page title.
		setTopTopic("");
		setBtnText("","");
		setLeftBtnBak(R.drawable.btn_title_back);
		setupWebChromeClient();
		String url = getIntent().getStringExtra("url");
		// Loading is skipped if view mapping left webView null.
		if (null != webView) {
			webView.loadUrl(url);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.setVisibility(View.GONE);
		webView.destroy();
	}
	
	private void setupWebChromeClient() {
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Logger.d("WlbWebViewActivity", "title=" + title);
				setTopTopic(title);
			}
			
		});
	}
}
