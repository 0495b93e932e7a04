/*
 * Shows the invoice application screen. onCreate places an InvoiceAmountFragment in its container
 * and posts loadInvoiceInfo to run 100 ms later. On success, that method reads the order count and
 * amount from UserSession and pushes them into the fragment, unless the activity has been
 * destroyed by then. The title bar's right button opens InvoiceHistoryActivity.
 */
package cn.obbetor.android.client.module.invoice;

import cn.obbetor.android.client.analytics.tracker.EventTracker;

import cn.obbetor.android.client.activity.order.invoice.InvoiceHistoryActivity;
import android.content.Intent;
import android.os.Bundle;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.InvoiceApi;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.ui.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ApplyInvoiceActivity extends BaseActivity implements View.OnClickListener {

    private int orderCount = 0;
    InvoiceAmountFragment invoiceFragment;

    /**
     * Holds the latest request; loadInvoiceInfo cancels any earlier one before issuing a new one.
     */
    private JsonRequest pendingRequest;

    /**
     * Set in onDestroy before super, so a success response that arrives afterwards skips writing
     * to the fragment.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.apply_invoice_activity);
        setTitleText("发票申请");
        setLeftAndRightText("", "申请记录");
        rightButton.setTextColor(getResources().getColor(R.color.btn_blue));
        rightButton.setTextSize(20);
        rightButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        rightButton.setOnClickListener(this);
        setLeftButtonBackground(R.drawable.btn_title_back);

        FragmentManager fragMgr = this.getFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();


        invoiceFragment = new InvoiceAmountFragment();
        fragTrans.replace(R.id.invoice_fragment, invoiceFragment);
        fragTrans.commit();

        // commit() only schedules the replace, so the load is posted on handler to run 100 ms
        // later rather than inline.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadInvoiceInfo();
            }
        }, 100);

    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void loadInvoiceInfo() {
        // releaseBaseViews in either callback undoes this waiting view.
        showWaiting2();
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = InvoiceApi.fetchInvoiceInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                releaseBaseViews();
                // The response body is unused. The figures are read from
                // UserSession.getInvoice() instead.
                InvoiceInfo invoiceInfo = UserSession.getInvoice();
                if (!destroyed) {
                    orderCount = invoiceInfo.getOrderCount();
                    int amount = invoiceInfo.getAmount();
                    invoiceFragment.setInvoiceData(orderCount, amount);
                    invoiceFragment.refreshView();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                releaseBaseViews();
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // rightButton is the only view given this listener, so each click logs the billlist event
        // and opens the history list.
        EventTracker.track("billlist");
        Intent intent = new Intent(this, InvoiceHistoryActivity.class);
        startActivity(intent);

    }

}
