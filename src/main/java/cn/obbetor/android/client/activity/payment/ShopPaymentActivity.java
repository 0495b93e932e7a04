/*
 * A shop payment screen that gets everything it needs from intent extras rather than from booking
 * state. It fills BasePaymentActivity's hooks. loadOrderData reads the order id, completion URL,
 * source and a serialized ShopPayInfo. loadFeeDetail shows the total and two fee lists.
 * openComplainFee shows only the channels the driver's info offers. startPay sends the amount in
 * hundredths with the pay token, order id and source to requestShopPay. onPayFinished posts the
 * completion URL and closes.
 */
package cn.obbetor.android.client.activity.payment;

import cn.obbetor.android.client.config.AppGlobals;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.FeeItemAdapter;
import cn.obbetor.android.client.beans.OrderDetailBean;
import cn.obbetor.android.client.controller.event.UrlLoadEvent;
import cn.obbetor.android.client.image.ImageLoader;
import cn.obbetor.android.client.model.entity.ShopPayInfo;
import cn.obbetor.android.client.service.ApiUrls.PayBizType;
import cn.obbetor.android.client.service.ApiUrls.PaySource;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.util.AppUtil;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopPaymentActivity extends BasePaymentActivity {

	private ShopPayInfo payInfo;
	private String payToken;
	private String driverName;
	private String driverAvatarUrl;
	private String completeUrl;
	private PaySource paySource;

	@Override
	protected void initViews() {
		// The header is hidden before the base setup runs.
		headerView.setVisibility(View.GONE);
		super.initViews();
	}

	@Override
	protected void loadOrderData() {
		// Each extra overwrites its field only when it is non-empty, so otherwise the previous
		// value stays.
		String id = this.getIntent().getStringExtra("order_id");
		if (!TextUtils.isEmpty(id)) {
			this.orderId = id;
		}

		String completeUrl = this.getIntent().getStringExtra("complete_url");
		if (!TextUtils.isEmpty(completeUrl)) {
			this.completeUrl = completeUrl;
		}

		String source = this.getIntent().getStringExtra("source");
		if (!TextUtils.isEmpty(source)) {
			// Without a source extra paySource stays null and is passed as null to requestShopPay.
			this.paySource = PaySource.fromValue(AppUtil.parseInt(source));
		}

		String info = this.getIntent().getStringExtra("payInfo");
		if (!TextUtils.isEmpty(info)) {
			ShopPayInfo payInfo = new ShopPayInfo();
			// Only status 0 is accepted. On a parse failure payInfo stays null, so loadFeeDetail
			// shows the error view and getPayAmount returns 0.
			int status = payInfo.parse(info);
			if (status == 0) {
				this.payInfo = payInfo;
				// The token is kept for startPay. A driver-less payInfo leaves name and avatar
				// null, so refreshDriverView changes nothing.
				this.payToken = payInfo.token;
				if (this.payInfo.driver != null) {
					this.driverName = payInfo.driver.name;
					this.driverAvatarUrl = payInfo.driver.avatar;
				}
			}
		} else {
			// A missing payInfo extra shows the error view right away.
			showError();
		}
	}

	@Override
	protected void onPayFinished() {
		if (!TextUtils.isEmpty(this.completeUrl)) {
			// The completion URL is posted as a UrlLoadEvent before the screen closes.
			AppGlobals.eventBus.post(new UrlLoadEvent(completeUrl));
		}
		finish();
	}

	@Override
	protected void refreshDriverView() {
		if (!TextUtils.isEmpty(this.driverName)) {
			((TextView) findViewById(R.id.tv_driver_name)).setText(driverName);
		}

		if (!TextUtils.isEmpty(this.driverAvatarUrl)) {
			com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getLoader();
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.NONE).build();
			// The avatar is cached on disk and in memory, loaded unscaled, and rounded before it
			// is shown.
			imageLoader.loadImage(driverAvatarUrl, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					((ImageView) findViewById(R.id.iv_driver_icon)).setImageBitmap(AppUtil.toRoundBitmap(bitmap));
				}
			});
		}
	}

	@Override
	protected void loadFeeDetail() {
		if (payInfo != null) {
			scrollView.smoothScrollTo(0, 0);
			// The amount is shown exactly as the text it came in.
			this.totalText.setText("" + payInfo.amount);
			List<OrderDetailBean.FeeItem> cFeeItems = new ArrayList<OrderDetailBean.FeeItem>();
			if (payInfo.collectionFees != null && payInfo.collectionFees.size() > 0) {
				cFeeItems.addAll(payInfo.collectionFees);

			}

			if (cFeeItems.size() > 0) {
				this.collectionFeeList.setAdapter(new FeeItemAdapter(this, cFeeItems, false));
			} else {
				this.collectionFeeList.setVisibility(View.GONE);
			}

			List<OrderDetailBean.FeeItem> sFeeItems = new ArrayList<OrderDetailBean.FeeItem>();
			if (payInfo.settleFees != null && payInfo.settleFees.size() > 0) {
				sFeeItems.addAll(payInfo.settleFees);
			}

			if (sFeeItems.size() > 0) {
				this.settleFeeList.setAdapter(new FeeItemAdapter(this, sFeeItems, true));

			} else {
				this.settleFeeList.setVisibility(View.GONE);
			}

			this.openComplainFee();
			this.switchToContent();
		} else {
			showError();
		}
	}

	private void openComplainFee() {
		// Each channel button is shown only when the matching driver field is non-empty. Otherwise
		// it is dimmed and hidden.
		if (this.payInfo != null && payInfo.driver != null && !TextUtils.isEmpty(payInfo.driver.aliPay)) {
			com.nineoldandroids.view.ViewHelper.setAlpha(aliPayButton, 1.0f);
			aliPayButton.setVisibility(View.VISIBLE);
		} else {
			com.nineoldandroids.view.ViewHelper.setAlpha(aliPayButton, 0.3f);
			aliPayButton.setVisibility(View.GONE);
		}

		if (this.payInfo != null && payInfo.driver != null && !TextUtils.isEmpty(payInfo.driver.wxPay)) {
			com.nineoldandroids.view.ViewHelper.setAlpha(wxPayButton, 1.0f);
			wxPayButton.setVisibility(View.VISIBLE);
		} else {
			com.nineoldandroids.view.ViewHelper.setAlpha(wxPayButton, 0.3f);
			wxPayButton.setVisibility(View.GONE);
		}

		if (this.payInfo != null && payInfo.driver != null && !TextUtils.isEmpty(payInfo.driver.upPay)) {
			com.nineoldandroids.view.ViewHelper.setAlpha(upPayButton, 1.0f);
			upPayButton.setVisibility(View.VISIBLE);
		} else {
			com.nineoldandroids.view.ViewHelper.setAlpha(upPayButton, 0.3f);
			upPayButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void switchToContent() {
		// 1 marks the content as shown
		if (1 != viewState) {

			this.hideEmptyView();

			scrollView.setVisibility(View.VISIBLE);

			viewState = 1;
		}
	}

	@Override
	protected int getPayAmount() {
		// Example: amount "12.34" becomes 1234.0f, which rounds to 1234. Math.round is applied to
		// a float here.
		return this.payInfo != null ? (int) Math.round(100.0F * AppUtil.parseFloat(payInfo.amount)) : 0;
	}

	@Override
	protected void startPay(PayChannel channel) {
		String amount = getPayAmount() + "";
		HashMap<String, String> map = new HashMap<String, String>();
		// The map has a single entry, the order id mapped to the same amount text that is sent on
		// its own.
		map.put(orderId, amount);
		PaymentManager.getInstance().requestShopPay(mHandler, UserSession.getToken(), amount, channel,
				PayBizType.CARCARE, map, payToken, orderId, paySource);
	}
}
