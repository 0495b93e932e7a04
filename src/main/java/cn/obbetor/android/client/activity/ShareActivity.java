/*
 * Shows two swipeable pages of bundled QR-code images and keeps a pair of tab buttons in step with
 * the pager. The title bar's right button offers sharing by SMS or to WeChat Moments. onCreate
 * builds the pages, the tabs and the pager listener, reads the share texts from the session, and
 * sets up the ShareSDK Moments platform with this activity as its listener. SDK results are packed
 * into Messages whose arg1 codes the outcome (1 complete, 2 error, 3 cancel). They are passed to
 * UIHandler.sendMessage with this activity as callback, so handleMessage shows a success dialog or
 * an error toast. onDestroy stops the SDK.
 */
package cn.obbetor.android.client.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.data.ErrorMessages;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.view.QrCodeView;
import cn.obbetor.android.client.view.ScrollerTabView;
import cn.obbetor.android.client.view.TabButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener,
		Handler.Callback {

	
	/**
	 * Source of both share texts: getSmsText for SMS and getWeiboText for the Moments post. It is
	 * assigned near the end of onCreate, so both share methods rely on it being set by then.
	 */
	private ErrorMessages shareContent;

	
	private ViewPager viewPager;

	private ScrollerTabView tabView;
	private TabButton appTab;
	private TabButton wechatTab;

	private QrCodeView appQrView;
	private QrCodeView wechatQrView;

	/**
	 * Shared singleton menu; setCancelable(false) is applied to it on every share click before the
	 * menu is shown.
	 */
	private ShareManager shareDialog;
	
	/**
	 * Message code posted through the inherited mHandler when the SMS intent cannot be started.
	 */
	private final int SHARE_SMS_CODE = 109;

	/**
	 * Moments platform from ShareSDK, obtained after initSDK in onCreate, with this activity
	 * registered for its complete, error and cancel callbacks.
	 */
	private Platform wechatPlatform = null;


	/**
	 * Backing list for SharePagerAdapter: index 0 is the app QR page and index 1 the WeChat page,
	 * matching the positions used by the tab and page listeners.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	
	private Logger logger = Logger.create(getClass().getSimpleName());
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_my_account);
		setTopTopic(getString(R.string.edj_share_title));
		setLeftBtnBak(R.drawable.btn_title_back);
		setBtnText("", getString(R.string.common_share));
		btnRight.setOnClickListener(this);
		shareDialog = ShareManager.getInstance();
		// Each QR image is decoded from a drawable and wrapped in its own view; the order they are
		// added to pageViews fixes their page positions.
		Bitmap appBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.share_qrcode_app);
		appQrView = new QrCodeView(this, appBitmap);
		Bitmap wechatBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.share_qrcode_wx);
		wechatQrView = new QrCodeView(this, wechatBitmap);
		pageViews.add(appQrView);
		pageViews.add(wechatQrView);
		tabView = (ScrollerTabView) findViewById(R.id.scroll_view);
		tabView.setIndicatorColors(getResources().getColor(R.color.color_09a6ed), getResources()
				.getColor(R.color.color_09a6ed));
		// Two tabs for the two pages; the inset converts 30dp to pixels for the current screen
		// density.
		tabView.setTabCount(2);
		tabView.setInset(DensityUtil.dp2px(getApplicationContext(), 30f));
		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(new SharePagerAdapter());

		LinearLayout llItemContainer = (LinearLayout) findViewById(R.id.ll_item_container);

		appTab = new TabButton(this, TabButton.TabAlignment.LEFT, null, "下载APP客户端");
		appTab.setSelected(true);
		appTab.setOnClickListener(tabClickListener);
		wechatTab = new TabButton(this, TabButton.TabAlignment.RIGHT, null, "关注微信公众号");
		wechatTab.setOnClickListener(tabClickListener);
		llItemContainer.addView(appTab.getView(), TabButton.createLayoutParams());
		llItemContainer.addView(wechatTab.getView(), TabButton.createLayoutParams());

		// Keeps the tab indicator and the selected tab in step with the pager as the user swipes.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
				// Position plus the 0..1 offset lets the indicator slide between tabs, e.g.
				// position 0 with offset 0.5 puts it halfway to the second tab.
				tabView.setScroll(position, positionOffset);

			}


			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 exist; the other tab is deselected so just one stays
				// highlighted.
				if (position == 0) {
					appTab.setSelected(true);
					wechatTab.setSelected(false);
					appQrView.setVisibility(View.VISIBLE);
				} else if (position == 1) {
					wechatTab.setSelected(true);
					appTab.setSelected(false);
					wechatQrView.setVisibility(View.VISIBLE);
				}

			}
		});

		// Starts on the app page, consistent with appTab being preselected above.
		tabView.setPosition(0);
		viewPager.setCurrentItem(0);
		shareContent = AppSession.getErrorMessages();

		// The SDK is initialised here because getPlatform is called right after it.
		ShareSDK.initSDK(getApplicationContext(), "YOUR_SHARESDK_APP_KEY");

		// 微信朋友圈
		wechatPlatform = ShareSDK.getPlatform(getApplicationContext(), "WechatMoments");
		wechatPlatform.setPlatformActionListener(this);

	}

	@Override
	protected void onDestroy() {

		// Stops the SDK started in onCreate before the activity is torn down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnRight:

			// 显示分享对话框
			shareDialog.setCancelable(false);
			// The menu routes its two items to shareBySms and shareToMoments.
			shareDialog.showShareMenu("分享到",new ShareManager.ShareMenuItemListener() {
				
				@Override
				public void onSmsClick() {
					shareBySms();			
				}
				
				@Override
				public void onMomentsClick() {
					shareToMoments();			
				}
			});
		

			break;


		default:
			break;
		}

	
	}
	
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks arrive with the tab's view, so each TabButton's view is compared. Changing
			// the page then fires onPageSelected, which updates the tab highlight.
			if (v.equals(appTab.getView())) {
				viewPager.setCurrentItem(0);
			} else if (v.equals(wechatTab.getView())) {
				viewPager.setCurrentItem(1);
			}
			
		}
	};
	
	private void shareBySms() {	
		try {

			// 调用系统短信功能
			Uri uri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
			sendIntent.putExtra("sms_body", shareContent.getSmsText());
			startActivity(sendIntent);
			
		} catch (Exception e) {
			// If no activity can take the intent, the failure is posted to mHandler instead of
			// propagating. The statistics event below is logged either way.
			e.printStackTrace();
			mHandler.sendEmptyMessage(SHARE_SMS_CODE);
		}
		// 短信分享统计
		StatisticsHelper.onEvent(ShareActivity.this, "C-sms");
	
	}
	
	private void shareToMoments() {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.title = getApplicationContext().getString(R.string.wechat_moment_title);
		sp.shareType = 1;
		sp.text = shareContent.getWeiboText();
		// The result arrives later through onComplete, onError or onCancel.
		wechatPlatform.share(sp);
		// 微信朋友圈分享统计
		StatisticsHelper.onEvent(ShareActivity.this, "C-friends");

	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		logger.debug("share, share onComplete");
		// arg1 marks the outcome for handleMessage and arg2 carries the SDK action code; obj holds
		// the platform here and the throwable in onError.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = i;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {

		logger.debug("share, share onError");
		throwable.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = i;
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int i) {
		logger.debug("share, share onCancel");
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = i;
		msg.obj = platform;
		// Code 3 has no case in handleMessage, so a cancelled share shows nothing.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1: {
			// 成功
			showShareSuccess();
		}
			break;
		case 2: {
			// 失败
			String expName = msg.obj.getClass().getSimpleName();
			String cause = null;
			if ("WechatClientNotExistException".equals(expName)) {
				cause = getApplicationContext().getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(expName)) {
				cause = getApplicationContext().getString(R.string.wechat_client_inavailable);
			} else {
				cause = getApplicationContext().getString(R.string.wechat_share_failed);
			}
			Toast.makeText(getApplicationContext(), cause, Toast.LENGTH_LONG).show();
		}
			break;
		
		default:
			break;
		}
		// Returning false reports the message as not consumed.
		return false;
	}
	
	private void showShareSuccess() {
		// Single-button confirmation whose only action is to dismiss itself.
		DialogUtils.showSingleButtonResDialog(this, R.string.share_success_title, R.string.share_success_content,
				R.string.ok, new ConfirmDialog.DialogClickListener() {
					
					@Override
					public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
						dialog.dismiss();
					}
				});
		
	}
	
	
	
	/**
	 * Serves the prebuilt views from pageViews instead of inflating pages, adding and removing the
	 * same instances as the pager requests them.
	 */
	class SharePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));

		}

	
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

	}



}
