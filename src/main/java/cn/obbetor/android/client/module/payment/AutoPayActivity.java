/*
 * Screen that asks whether to use the personal balance. Either button saves the habit JSON
 * {"personalBalanceFlag": "Y" or "N"} through ApiRequests.saveHabit. On success or error it then
 * posts PaymentInfoEvent(PayChannel.PayOrder) and finishes, so the payment flow goes on even when
 * saving fails. start() opens it from the app's current top activity.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.payment.event.PaymentInfoEvent;
import cn.obbetor.android.client.module.payment.event.PaymentNoticeEvent;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

@ViewMapping(R.layout.activity_auto_pay)
public class AutoPayActivity extends BaseActivity {

	@ViewMapping(R.id.id_tv_ok) public TextView okButton;
	@ViewMapping(R.id.id_tv_not) public TextView notButton;

	private RequestHandle balanceRequest;

	/**
	 * Does nothing when getTopActivity() returns null, so callers get no error and no screen.
	 */
	public static void start(){
		Activity activity = EDJApp.getInstance().getTopActivity();
		if(activity != null){
			activity.startActivity(new Intent(EDJApp.getInstance().getTopActivity(), AutoPayActivity.class));
		}
	}

	public void bindClickListeners() {
		okButton.setOnClickListener(this);
		notButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// A new JSON object is built on each click, so only the flag for the tapped button is ever
		// sent.
		final JSONObject habit = new JSONObject();

		// Both outcomes post the same event and close the screen. onError also toasts the Volley
		// error message.
		ResponseListener<Void> listener = new ResponseListener<Void>() {
			@Override
			public void onSuccess(RequestHandle handle, Void s) {
				AppGlobals.adEventBus.post(new PaymentInfoEvent(PayChannel.PayOrder));
				finish();
			}

			@Override
			public void onError(RequestHandle handle, VolleyError error) {
				ToastUtil.showMessage(error.getMessage());
				AppGlobals.adEventBus.post(new PaymentInfoEvent(PayChannel.PayOrder));
				finish();
			}
		};

		switch (v.getId()){
			case R.id.id_tv_ok:{
				// Fast repeated taps are dropped. Any earlier saveHabit request is cancelled
				// before the handle is replaced, so a later choice replaces the earlier one.
				if(AppUtil.isFastClick()){
					return;
				}
				if (balanceRequest != null) {
					balanceRequest.cancel();
				}
				try {
					habit.put("personalBalanceFlag", "Y");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String habitStr = habit.toString();
				balanceRequest = ApiRequests.saveHabit(UserSession.getToken(),habitStr,listener);
				break;
			}

			case R.id.id_tv_not:{
				if(AppUtil.isFastClick()){
					return;
				}
				if (balanceRequest != null) {
					balanceRequest.cancel();
				}
				try {
					habit.put("personalBalanceFlag", "N");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String habitStr = habit.toString();
				balanceRequest = ApiRequests.saveHabit(UserSession.getToken(),habitStr,listener);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(ViewMapUtil.map(this));
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// bindClickListeners must come after ViewMapUtil.map, which fills okButton and notButton;
		// before that they are null.
		hideNavBarView();
		bindClickListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on every resume, not only on first open.
		AppGlobals.adEventBus.post(new PaymentNoticeEvent(null));
	}
}
