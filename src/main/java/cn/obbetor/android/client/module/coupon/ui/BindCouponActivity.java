/*
 * Lets the user bind a coupon code to a phone number. onCreate binds the annotated views, prefills
 * the phone from the session and routes clicks to onClick. onClick validates both fields and then
 * hands off to bindCoupon, which sends the request through CouponRequests only when a session
 * token exists. Each response opens a single-button dialog. The address-book link starts a contact
 * picker, and its result comes back through onActivityResult into the phone field.
 */
package cn.obbetor.android.client.module.coupon.ui;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.api.CouponRequests;
import cn.obbetor.android.client.core.event.AccountEvent;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.order.ui.submit.CallDriverForOtherActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.view.EDJButtonWithIcon;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ContactPicker;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.VolleyError;

@ViewMapping(R.layout.activity_bind_coupon)
public class BindCouponActivity extends cn.obbetor.android.client.ui.BaseActivity implements View.OnClickListener {

    @ViewMapping(R.id.edt_coupons)
    private CanClearEditText couponInput;

    @ViewMapping(R.id.edt_mobile)
    private CanClearEditText phoneInput;

    @ViewMapping(R.id.tv_selectphone_addressbook)
    private TextView addressBookView;

    @ViewMapping(R.id.btn_bind_coupon)
    private EDJButtonWithIcon bindButton;

    /**
     * couponCode and phone are captured, trimmed, on each bind click; bindCoupon reads these
     * fields, not the inputs' live text.
     */
    private String couponCode;

    private String phone;

    private int requestType;

    /**
     * Non-null only while a bind is outstanding: a new bind cancels any earlier one, and both
     * callbacks cancel and null it.
     */
    private GsonRequest<BaseActivityInfo> bindRequest;

    private String emptyText = "";

    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // map(this) inflates the annotated layout and fills the @ViewMapping fields, so it must
        // run before any of them are touched below.
        addContentView(ViewMapUtil.map(this));
        setTitleText(getString(R.string.bind_coupon_title));
        setLeftButtonBackground(R.drawable.btn_title_back);

        couponInput.setClearEnabled(true);
        couponInput.updateClearButton();

        phoneInput.setClearEnabled(true);
        phoneInput.updateClearButton();

        addressBookView.setOnClickListener(this);

        bindButton.setOnClickListener(this);
        bindButton.setText(getString(R.string.bind));
        prefillPhone();
        // Paired with the unregister in onDestroy, so the bus stops delivering to this activity
        // once it is gone.
        AppGlobals.eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppGlobals.eventBus.unregister(this);
    }

    /**
     * With a saved phone, the phone field is filled and focus and the soft keyboard go straight to
     * the coupon field; with none, nothing changes.
     */
    private void prefillPhone() {
        {
            String savedPhone = UserSession.getUserPhone();
            if (!TextUtils.isEmpty(savedPhone)) {
                phoneInput.setText(savedPhone);
                couponInput.getEditText().requestFocus();
                AppUtil.showSoftInput(this, couponInput.getEditText());
            }
        }
    }

    @Override
    protected void handleMessage2(Message msg) {
        // Waiting views are released for every message, but only what == 1 acts: it toasts
        // message, resets personCountDefault to 0, tells CouponManager that coupons changed, and
        // closes the screen.
        releaseBaseViews();
        switch (msg.what) {
            case 1:
                ToastUtil.showMessage(message);
                CallDriverForOtherActivity.personCountDefault = 0;
                CouponManager.getInstance().notifyCouponChanged(true);

                finish();

                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        AppUtil.hideSoftInput(BindCouponActivity.this);
        switch (view.getId()) {
            case R.id.tv_selectphone_addressbook:   //选择联系人
                // Request code 0; onActivityResult ignores the code and checks only RESULT_OK.
                ContactPicker.pickContact(this, 0);
                break;
            case R.id.btn_bind_coupon:
                couponCode = couponInput.getText().trim();
                phone = phoneInput.getText().trim();
                // Checks stop at the first failure: empty coupon, then empty phone, then a number
                // AppUtil.isMobileNumber rejects. For example, a filled coupon with an empty phone
                // shows only the input_phone toast.
                if (TextUtils.isEmpty(couponCode)) {
                    Toast.makeText(this, R.string.input_coupons, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
                } else if (!AppUtil.isMobileNumber(phone)) {
                    Toast.makeText(this, R.string.data_phone_error, Toast.LENGTH_SHORT).show();
                } else {
                    // bindCoupon receives the session token, not the typed phone; the typed phone
                    // reaches the request through the phone field.
                    String user = UserSession.getToken();
                    bindCoupon(user);
                }
                break;
            case R.id.btnLeft:
                finish();//返回键
                break;
        }

    }

    // 绑定优惠券
    private void bindCoupon(String phoneNumber) {
        // The waiting view is shown before the token check, so the empty-token branch must release
        // it again.
        showWaitingWithMessage(getString(R.string.coupon_binging));
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showMessage("请登录");
            releaseBaseViews();
        } else {
            // Volley delivers nothing for a cancelled request, so after a repeat tap only the
            // latest bind reports back.
            if (bindRequest != null) {
                bindRequest.cancel();
            }
            bindRequest = CouponRequests.bindCoupon(couponCode, this.phone, new com.android.volley.Response.Listener<BaseActivityInfo>() {

                @Override
                public void onResponse(BaseActivityInfo response) {

                    showBindSuccessDialog();
                    bindRequest.cancel();
                    bindRequest = null;
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showErrorDialog(error.getLocalizedMessage());
                    bindRequest.cancel();
                    bindRequest = null;
                }
            });
        }
    }

    /**
     * Both dialogs end the same way on OK: dismiss, release the waiting view, and clear only the
     * coupon field, leaving the phone for another try.
     */
    private void showBindSuccessDialog() {
        DialogUtils.showSingleButtonDialog(this, getString(R.string.coupons), getString(R.string.bind_success), getString(R.string.ok),
                new DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, DialogButton button) {
                        dialog.dismiss();
                        releaseBaseViews();
                        couponInput.setText(emptyText);
                    }
                });
    }

    private void showErrorDialog(String errorMessage) {
        DialogUtils.showSingleButtonDialog(this, getString(R.string.coupons), errorMessage, getString(R.string.ok), new DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, DialogButton button) {
                dialog.dismiss();
                releaseBaseViews();
                couponInput.setText(emptyText);
            }
        });
    }

    @Event(runOn = ThreadType.MAIN)
    public void onBusEvent(AccountEvent event){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is read as a picked contact; a cancelled pick or an empty number leaves
        // the phone field unchanged.
        if (Activity.RESULT_OK == resultCode) {
            String phoneNum = ContactPicker.getPhoneFromIntent(this,data);
            if(!TextUtils.isEmpty(phoneNum)){
                phoneInput.setText(phoneNum);
            }
        }
    }

}
