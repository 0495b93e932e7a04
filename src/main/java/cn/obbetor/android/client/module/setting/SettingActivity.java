/*
 * Shows the settings screen, where every row tap goes through one onClick switch to a web page,
 * the dialer, another activity or the logout flow. It also keeps a push-notification switch in
 * step with the server. onCreate calls applyMapView before it uses any mapped field, then wires
 * the listeners and calls loadPushSetting, whose reply shows the switch and sets
 * AppState.pushEnabled. User toggles go through setPushEnabled, which updates the switch,
 * AppState.pushEnabled and the server together. logoutHandle and pushHandle hold the requests in
 * flight, so a repeated action cancels the earlier request before it starts a new one.
 */
package cn.obbetor.android.client.module.setting;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.ServicePhone;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.module.account.model.HabitConfig;
import cn.obbetor.android.client.module.account.model.HabitKey;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.setting.develop.DeveloperActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.share.PriceWebViewActivity;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

@ViewMapping(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewMapping(R.id.layout_hotline)
	private RelativeLayout hotlineLayout;

	@ViewMapping(R.id.text_phone)
	private TextView text_phoneCall;

    @ViewMapping(R.id.layout_developer_options)
    private RelativeLayout developerOptionsLayout;

    @ViewMapping(R.id.layout_written_off)
    private View writtenOffLayout;

    @ViewMapping(R.id.btn_logout)
    private View logoutButton;

    @ViewMapping(R.id.sw_push)
    private Switch swPush;

    /**
     * Holds the running logout request, so a second confirmation cancels it before it sends
     * another.
     */
    private RequestHandle logoutHandle;
    /**
     * Holds the last saveHabit request; setPushEnabled cancels it before it sends a newer value.
     */
    private RequestHandle pushHandle;

	@ViewMapping(R.id.layout_protocol)
	private RelativeLayout protocolLayout;
	
	@ViewMapping(R.id.layout_service_term)
	private RelativeLayout layout_service_term;
	@ViewMapping(R.id.layout_secret_protocl)
	private RelativeLayout layout_secret_protocl;
	
	@ViewMapping(R.id.layout_sign_up)
	private RelativeLayout layout_sign_up;
	
	@ViewMapping(R.id.layout_about)
	private RelativeLayout layout_about;

	@ViewMapping(R.id.layout_price)
	private RelativeLayout layout_price;

    @ViewMapping(R.id.layout_insurance)
    private RelativeLayout layout_insurance;

    @ViewMapping(R.id.layout_complain)
    private RelativeLayout layout_complain;

    /**
     * Reads the saved push preference; with no token it returns at once and the switch keeps the
     * visibility set in the layout. A success or an error both show the switch and default it to
     * on. Only a pushFlag of exactly "N" turns it off, for example a pushFlag of "Y", empty or
     * null leaves it checked.
     */
    private void loadPushSetting() {
        String token = UserSession.getToken();
        if (TextUtils.isEmpty(token)) { return; }
        ApiRequests.getHabitConfig(token, new ResponseListener<HabitConfig>() {
            @Override
            public void onSuccess(RequestHandle request, HabitConfig config) {
                swPush.setVisibility(View.VISIBLE);
                swPush.setChecked(true);
                AppState.pushEnabled = true;
                if (config != null && !TextUtils.isEmpty(config.pushFlag) && "N".equals(config.pushFlag)) {
                    swPush.setChecked(false);
                    AppState.pushEnabled = false;
                }
            }

            @Override
            public void onError(RequestHandle request, VolleyError error) {
                // On failure the switch falls back to on instead of staying hidden.
                swPush.setVisibility(View.VISIBLE);
                swPush.setChecked(true);
                AppState.pushEnabled = true;
            }
        });

    }

    /**
     * Asks for confirmation, and only the RIGHT button goes on to log out. The local session is
     * cleared and the screen finished whether the server call succeeds or fails. With no cached
     * UserInfo, no request is sent at all.
     */
    private void showLogoutDialog() {
        DialogUtils.showCancelConfirmDialog(this, "是否退出登录", null,
                new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                dialog.dismiss();
                if (button == ConfirmDialog.DialogButton.RIGHT) {
                    // exit
                    EventReporter.report(EventPage.Logout.getValue(), EventAction.Click.getValue());
                    showWaitingWithMessage(getString(R.string.pleasewait_waiting));
                    // Cancels an earlier logout still in flight, so only the newest request's
                    // callback runs the finish steps.
                    if (logoutHandle != null) {
                        logoutHandle.cancel();
                    }

                    UserInfo userInfo = UserSession.getUserInfo();
                    if (userInfo == null) {
                        releaseBaseViews();
                        UserSession.logout();
                        finish();
                    } else {
                        // This is set before the request goes out, so it is already true whichever
                        // callback ends the flow.
                        HomeActivity.sWelcomeSkipped = true;
                        logoutHandle = ApiRequests.logout(userInfo.userId, new ResponseListener<Void>() {
                            @Override
                            public void onSuccess(RequestHandle request, Void response) {
                                // Both callbacks run the same three steps in the same order:
                                // release the base views, clear the session, then finish.
                                releaseBaseViews();
                                UserSession.logout();
                                finish();
                            }

                            @Override
                            public void onError(RequestHandle request, VolleyError error) {
                                releaseBaseViews();
                                UserSession.logout();
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
	public void onClick(View v) {
        // One switch on the view id serves every row and the logout button wired in onCreate; any
        // other id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.btn_logout:
                showLogoutDialog();
                break;

            case R.id.layout_written_off: {
                EDJBaseWebViewActivity.start(this, UrlConfig.getDeleteAccountUrl(), true, true);
                break;
            }
            case R.id.layout_hotline: {
                // Dials the number shown in text_phoneCall, which onCreate fills from
                // ServicePhone, after trimming it; ACTION_DIAL opens the dialer without placing
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text_phoneCall.getText().toString().trim()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                EventTracker.track("400.dial");// 打电话
                break;
            }
            case R.id.layout_price: {
                StatisticsHelper.onEvent(this, "menuitemclick", "price");
                // The price page needs an address it can show. With a null address or an empty
                // display address it only shows a toast, and tracks nothing.
                AddressInfo2 addr = LocationManager2.getInstance().getPreferredAddress();
                if (addr == null || TextUtils.isEmpty(addr.getDisplayAddress())) {
                    Toast.makeText(this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
                } else {
                    PriceWebViewActivity.startPriceWebView(this, "", UrlConfig.buildCityPriceUrlDefault(""), addr.getDisplayAddress());
                    EventTracker.track("price.more");
                }
                break;
            }

            case R.id.layout_protocol: {
                EDJBaseWebViewActivity.start(this, UrlConfig.getDriverbookProtocolUrl(), false, false);
                EventTracker.track("agreement");
                break;
            }
            case R.id.layout_insurance:
                EDJBaseWebViewActivity.start(this, UrlConfig.getInsuranceUpgradeUrl(), true, true);
                break;
            case R.id.layout_complain:
                EDJBaseWebViewActivity.start(this, UrlConfig.getComplainListUrl(), false, false);
                break;
            case R.id.layout_service_term: {
                EDJBaseWebViewActivity.start(this, UrlConfig.getProtocolServiceUrl(), false, false);
                break;
            }
            case R.id.layout_secret_protocl: {
                EDJBaseWebViewActivity.start(this, UrlConfig.getProtocolSecretUrl(), false, false);
                break;
            }
            case R.id.layout_sign_up: {
                EDJBaseWebViewActivity.start(this, UrlConfig.getRecruitUrl(), true, true);
                break;
            }

            case R.id.layout_about: {
                startActivity(new Intent(this, AboutActivity.class));
                EventTracker.track("business");// 关于-业务流程
                break;
            }

            case R.id.layout_developer_options: {
                // onCreate always hides this row, so this case runs only if the row is made
                // visible elsewhere.
                startActivity(new Intent(this, DeveloperActivity.class));

                break;
            }
            default: {
                break;
            }
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before any mapped field is used, because every line below reads those fields.
		applyMapView();

		setTitleText(getString(R.string.menu_more));
		setLeftAndRightText("", "");
		setLeftButtonBackground(R.drawable.btn_title_back);

		protocolLayout.setOnClickListener(this);
		layout_sign_up.setOnClickListener(this);
		hotlineLayout.setOnClickListener(this);
		layout_about.setOnClickListener(this);
        developerOptionsLayout.setOnClickListener(this);
		layout_price.setOnClickListener(this);
		layout_insurance.setOnClickListener(this);
		layout_complain.setOnClickListener(this);
		layout_service_term.setOnClickListener(this);
		layout_secret_protocl.setOnClickListener(this);
		writtenOffLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

		// In the TEST environment the logout button is hidden, so the logout flow can't be reached
		// from this screen there.
		if (AppHelper.environment == AppHelper.Environment.TEST) {
            logoutButton.setVisibility(View.GONE);
        }

        // Hidden in every environment, not only in TEST.
        developerOptionsLayout.setVisibility(View.GONE);

		// The same label is read back when dialling, so what the user sees is what gets dialled.
		String phoneNumber = ServicePhone.getServicePhone();
		text_phoneCall.setText(phoneNumber);

        swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Only presses by the user go on from here. Programmatic setChecked calls, such as
                // those in loadPushSetting made while the switch is not pressed, send nothing.
                if (!buttonView.isPressed()) {
                    return;
                }
                // With no network the switch is flipped back and nothing is saved.
                if (!AppUtil.isNetworkAvailable(SettingActivity.this)) {
                    ToastUtil.showMessage("保存失败，请检查网络后重试");
                    buttonView.setChecked(!isChecked);
                    return;
                }

                // When turning off, the switch is put back on first. Only the LEFT button of the
                // dialog, shown on the app's top activity, calls setPushEnabled to turn it off and
                // save. Any other choice leaves push on.
                if (!isChecked) {
                    buttonView.setChecked(!isChecked);
                    DialogUtils.showDialog(EDJApp.getInstance().getTopActivity(), "是否确认关闭消息通知？", "关闭后，您将不会收到任何新消息，有可能因此错过重要的通知，强烈建议您不要关闭", 2, "仍要关闭","再想想", null,
                            new ConfirmDialog.DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                    dialog.dismiss();
                                    if (button == ConfirmDialog.DialogButton.LEFT){
                                        setPushEnabled(buttonView, isChecked);
                                    }
                                }
                            });
                } else {
                    // Turning push on saves at once, with no prompt.
                    setPushEnabled(buttonView, isChecked);

                }
            }
        });

        loadPushSetting();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key release finishes with a custom exit animation; super.onKeyUp still runs
		// afterwards for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
		}
		return super.onKeyUp(keyCode, event);
	}

    /**
     * Applies a toggle on the device first, then saves it. The switch and AppState.pushEnabled
     * change before the request, and the null listener means the reply is not handled here.
     */
    private void setPushEnabled(CompoundButton buttonView, boolean isChecked) {
        if (pushHandle != null) {
            pushHandle.cancel();
        }
        buttonView.setChecked(isChecked);
        AppState.pushEnabled = isChecked;

        JSONObject json = new JSONObject();
        try {
            // The body has one key from HabitKey.PushFlag set to "Y" or "N", the same flag
            // loadPushSetting reads back as pushFlag; turning off sends "N".
            json.put(HabitKey.PushFlag.getValue(), isChecked ? "Y" : "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If put threw, the empty object "{}" is still sent.
        String postValue = json.toString();

        pushHandle = ApiRequests.saveHabit(UserSession.getToken(), postValue, null);
    }
}
