/*
 * Collects a name and ID-card number, writes them into the session's cached user profile and
 * submits them through ApiRequests.saveProfile for identity verification. Two static flags, read
 * from the launching intent, decide the title and background, the source code sent with the
 * request, and where a success leads: back to the home screen, or after a short delay to
 * FemaleVerifiedActivity with the verified details. A verifyResult of 1 is handled as a failure
 * that keeps the user on the form. The activity registers with the ad event bus in onCreate and
 * unregisters in onDestroy.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.biz.message.event.MessageEvent;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import com.android.volley.VolleyError;

/**
 * @描述: 女代驾实名认证逻辑
 */
@ViewMapping(R.layout.activity_female_identity_verify)
public class FemaleIdentityVerifyActivity extends BaseActivity implements View.OnClickListener {
    @ViewMapping(R.id.et_name)
    private CanClearEditText nameEdit;

    @ViewMapping(R.id.et_identity_card)
    private CanClearEditText idCardEdit;

    @ViewMapping(R.id.btn_start_verify)
    private Button startVerifyButton;

    @ViewMapping(R.id.iv_bg)
    private ImageView bgImage;

    @ViewMapping(R.id.tvVerifyDesc)
    private TextView descText;

    /**
     * Static, so the values outlive an instance; initViews overwrites both from the intent, and
     * onCreate and the save callback read them after that.
     */
    private static boolean fromHome = true;
    private static boolean reVerify = false;
    /**
     * Kept so a new submit can cancel the request still in flight.
     */
    private RequestHandle requestHandle;

    /**
     * Launches from whatever activity EDJApp reports as top, passing both flags as extras that
     * initViews reads back.
     */
    public static void start(boolean fromHome, boolean reVerify) {
        Intent intent = new Intent(EDJApp.getInstance().getTopActivity(), FemaleIdentityVerifyActivity.class);
        intent.putExtra("fromHome", fromHome);
        intent.putExtra("reVerify", reVerify);
        EDJApp.getInstance().getTopActivity().startActivity(intent);
    }

    /**
     * Entry for a first verification, so reVerify is always false here.
     */
    public static void startFromHome(boolean fromHome) {
        start(fromHome, false);
    }

    public void initViews() {
        nameEdit.setIconResource(R.drawable.nsj_icon_name);
        nameEdit.setClearEnabled(true);
        idCardEdit.setIconResource(R.drawable.icon_idcard);
        startVerifyButton.setOnClickListener(this);

        // An absent extra reads as false, so an intent built without start gets the non-home,
        // first-time variant; with no intent the static values left by an earlier instance remain.
        if (getIntent() != null) {
            fromHome = getIntent().getBooleanExtra("fromHome", false);
            reVerify = getIntent().getBooleanExtra("reVerify", false);
        }
        if (reVerify) {
            descText.setText("请重新输入你的身份证信息进行认证");
        } else {
            descText.setText("该信息仅用于证明您的真实身份\n保障您的合法权益,请放心填写");
        }
    }



    @Override
    public void onClick(View v) {
        // Both fields must be non-empty; each failure shows its own toast and nothing is sent, and
        // the number's format is not checked here.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            ToastUtil.showMessage(getString(R.string.input_correct_name));
            return;
        }

        if (TextUtils.isEmpty(idCardEdit.getText())) {
            ToastUtil.showMessage(getString(R.string.input_correct_number));
            return;
        }

        // The input goes into the session's cached UserInfo itself, so later reads of the cache,
        // such as cache.name on the success path, see the typed values before the server answers.
        UserInfo userInfo = UserSession.getUserInfo();
        userInfo.idCardNumber = idCardEdit.getText();
        userInfo.name = nameEdit.getText();
        userInfo.authType = 1;
        // Source 1 marks a request started from home, 2 any other entry.
        if (fromHome) {
            userInfo.source = 1;
        } else {
            userInfo.source = 2;
        }
        submitUserInfo(userInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();
        setLeftButtonBackground(R.drawable.btn_title_back);

        AppGlobals.adEventBus.register(this);

        // Must run before the title branch below, because initViews is what loads fromHome from
        // the intent.
        initViews();

        if (fromHome) {
            setTitleText(getString(R.string.female_identity_verify));
            bgImage.setVisibility(View.VISIBLE);
        } else {
            setTitleText(getString(R.string.verify_name));
            bgImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppGlobals.adEventBus.unregister(this);
    }

    private void submitUserInfo(final UserInfo userInfo) {
        // Cancelling the earlier request leaves only the newest response to act on when the button
        // is tapped repeatedly.
        if (requestHandle != null) {
            requestHandle.cancel();
        }

        showWaitingWithMessage(getString(R.string.pleasewait_waiting));
        requestHandle = ApiRequests.saveProfile(userInfo, new ResponseListener<UserInfo>() {
            @Override
            public void onSuccess(RequestHandle request, UserInfo response) {
                hideWaiting();
                UserInfo cache = UserSession.getUserInfo();
                // Marks the cache as submitted and copies the server's result, then refreshes the
                // session in the background with no callback.
                cache.verifyStatus = 1;
                cache.verifyResult = response.verifyResult;
                UserSession.refreshUserInfo((ResultCallback2<Boolean, VolleyError>) null);

                if (fromHome) {
                    // A verifyResult of 1 counts as failure: the fail event is recorded, the
                    // server message is toasted and the form stays open for another try.
                    if (cache.verifyResult == 1) {
                        StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.verify.fail", "verify_fail");
                        ToastUtil.showMessage(response.message);
                    } else {
                        StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.verify.success", "verify_success");
                        // 回主页
                        EDJApp.startHomeActivity((Context) EDJApp.getInstance().getTopActivity());

                        // An empty message is not posted, so the home screen only gets a
                        // MessageEvent when the server sent text.
                        if (!TextUtils.isEmpty(response.message)) {
                            AppGlobals.adEventBus.post(new MessageEvent(response.message));
                        }

                        finish();
                    }
                } else {
                    if (cache.verifyResult == 1) {
                        StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.verify.fail", "verify_fail");
                        ToastUtil.showMessage(response.message);
                        return;
                    }
                    StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.verify.success", "verify_success");
                    // The 800 ms wait under a progress indicator comes before the result page
                    // opens; the cache is read again inside the runnable so it reflects any
                    // refresh done meanwhile.
                    showWaiting2();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideWaiting();
                            UserInfo cache = UserSession.getUserInfo();
                            Intent i = new Intent(FemaleIdentityVerifyActivity.this, FemaleVerifiedActivity.class);
                            i.putExtra("name", cache.name);
                            // The number shown comes from verifiedIdCardNumber, not from the typed
                            // idCardNumber field.
                            i.putExtra("id_card_number", cache.verifiedIdCardNumber);
                            startActivity(i);
                            finish();
                        }
                    }, 800);
                }

            }

            @Override
            public void onError(RequestHandle request, VolleyError error) {
                hideWaiting();
                // The session is refreshed on error too, and the error's localized message is
                // shown as a long toast.
                UserSession.refreshUserInfo((ResultCallback2<Boolean, VolleyError>) null);
                ToastUtil.showLongMessage(error.getLocalizedMessage());
            }
        });

    }
}
