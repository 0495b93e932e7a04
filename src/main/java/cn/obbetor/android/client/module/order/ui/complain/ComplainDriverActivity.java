/*
 * Lets the user type a complaint about a driver and submit it. onCreate reads the order_id,
 * booking_id and is_appointment_order extras. The right title button checks for non-empty text and
 * a network, then picks one of two ServiceApi calls by that flag. Both calls share
 * onComplaintSubmitted on success and showRetryDialog on failure, which resends the same text
 * through the same branch. Each pending request is kept in a field and cancelled before a resend
 * and in onDestroy.
 */
package cn.obbetor.android.client.module.order.ui.complain;

import cn.obbetor.android.client.util.AppUtil;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ServiceApi;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 司机投诉界面
 *
 */
public class ComplainDriverActivity extends BaseActivity implements View.OnClickListener {
    private JsonRequest appointmentRequest;
    private JsonRequest orderRequest;
    private EditText suggestionEdit;
    private String bookingId;
    private boolean isAppointment;
    private String orderId;
    private String suggestionText = "";

    /**
     * Shows the waiting indicator, cancels any earlier booking request so only one is pending,
     * then submits by booking id.
     */
    private void submitComplaint(String bookingId, final String suggestion) {
        showWaitingWithMessage(getString(R.string.pleasewait_waiting));
        if (null != orderRequest) {
            orderRequest.cancel();
        }

        orderRequest = ServiceApi.submitBookingComplaint(bookingId, suggestion, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                onComplaintSubmitted();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showRetryDialog(error.getLocalizedMessage(), suggestion);
            }
        });
    }

    /**
     * Hides the waiting indicator before the dialog. The right button resends through the same
     * isAppointment branch as onClick; the other button only closes the dialog and leaves the
     * typed text in place.
     */
    private void showRetryDialog(String message, final String suggestion) {
        hideWaiting();
        DialogUtils.showTwoButtonDialog(this, null, message, "取消", "重试", new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(Dialog dlg, ConfirmDialog.DialogButton which) {
                dlg.dismiss();
                if (which == ConfirmDialog.DialogButton.RIGHT) {
                    if (isAppointment) {
                        submitComplaint(bookingId, suggestion);
                    } else {
                        submitAppointmentComplaint(orderId, suggestion);
                    }
                }
            }
        });
    }

    /**
     * Clears the input, shows a long toast and closes the screen, so a success cannot be submitted
     * twice from this instance.
     */
    private void onComplaintSubmitted() {
        hideWaiting();
        suggestionEdit.setText("");
        Toast.makeText(this, "您的投诉已提交至客服，我们会尽快处理", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Submits by order id through submitOrderComplaint with "0" as the third argument;
     * ComplainFeeActivity passes "1" to the same call.
     */
    private void submitAppointmentComplaint(String orderId, final String suggestion) {
        showWaitingWithMessage(getString(R.string.pleasewait_waiting));

        if (null != appointmentRequest) {
            appointmentRequest.cancel();
        }

        appointmentRequest = ServiceApi.submitOrderComplaint(orderId, suggestion, "0", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onComplaintSubmitted();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                showRetryDialog(error.getLocalizedMessage(), suggestion);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight:
                // The text is trimmed, so whitespace-only input counts as empty and is rejected
                // with a toast.
                suggestionText = suggestionEdit.getText().toString().trim();
                if (TextUtils.isEmpty(suggestionText)) {
                    Toast.makeText(this, "投诉内容不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
                        ToastUtil.showMessage(EDJApp.getInstance().getString(R.string.check_network));
                        return;
                    }
                    if (isAppointment) {
                        submitComplaint(bookingId, suggestionText);
                    } else {
                        submitAppointmentComplaint(orderId, suggestionText);
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_complain);
        setTitleText(getString(R.string.complain));
        setLeftAndRightText("", getString(R.string.complain));
        // The extras bundle is read without a null check; a missing string extra gives a null id,
        // and a missing boolean gives false, which selects the order-id path.
        orderId = getIntent().getExtras().getString("order_id");
        bookingId = getIntent().getExtras().getString("booking_id");
        isAppointment = getIntent().getExtras().getBoolean("is_appointment_order");
        rightButton.setOnClickListener(this);
        setLeftButtonBackground(R.drawable.btn_title_back);
        suggestionEdit = (EditText) this.findViewById(R.id.edt_suggestion);
    }

    @Override
    protected void onDestroy() {
        // Cancelling a Volley request stops its listeners from being delivered, so no callback
        // touches this activity after it is destroyed.
        if (null != orderRequest) {
            orderRequest.cancel();
        }
        if (null != appointmentRequest) {
            appointmentRequest.cancel();
        }
        super.onDestroy();
    }
}
