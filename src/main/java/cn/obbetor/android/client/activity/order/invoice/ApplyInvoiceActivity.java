/*
 * The invoice request screen hosts an InvoiceAmountFragment and fills it with the invoicing
 * amounts fetched from InvoiceApi. The fetch starts 100 ms after onCreate through mHandler and
 * shows the waiting indicator until the callback runs. On success, the result is stored in
 * UserSession and pushed to the fragment through setAmount and refreshView. Because the callback
 * can arrive after the screen has closed, isDestroy, set in onDestroy, keeps it from touching the
 * fragment or showing the failure toast. The right title button opens the request history.
 */
package cn.obbetor.android.client.activity.order.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.module.invoice.InvoiceInfo;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.api.InvoiceApi;
import cn.obbetor.android.client.module.invoice.InvoiceAmountFragment;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.callback.ConfigCallback;

/**
 * 发票申请 Activity
 */
public class ApplyInvoiceActivity extends BaseActivity implements OnClickListener {

    /**
     * Created and placed into the invoice_fragment container in onCreate; the info callback later
     * writes amounts into it.
     */
    InvoiceAmountFragment invoiceFragment;

    /**
     * Holds the client amount from the last successful fetch, and stays 0 until then.
     */
    private int clientAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.apply_invoice_activity);
        setTopTopic("发票申请");
        setBtnText("", "申请记录");
        btnLeft.setTextColor(getResources().getColor(R.color.btn_blue));
        btnLeft.setTextSize(20.f);
        btnLeft.setBackgroundColor(getResources().getColor(R.color.transparent));
        btnRight.setOnClickListener(this);
        setLeftBtnBak(R.drawable.btn_title_back);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        invoiceFragment = new InvoiceAmountFragment();
        ft.replace(R.id.invoice_fragment, invoiceFragment);
        ft.commit();
        // The fragment commit above is applied asynchronously, and the posted delay starts the
        // fetch only after onCreate has returned.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInvoiceInfo();
            }
        }, 100);
    }

    /**
     * Set in onDestroy and read by the fetch callback, which may still run after the screen is
     * gone.
     */
    private boolean isDestroy = false;

    @Override
    protected void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }

    /**
     * 获取发票信息
     */
    private void loadInvoiceInfo() {
        showWaiting();
        InvoiceApi.getInvoiceInfo(UserSession.getToken(), new ConfigCallback<Integer, InvoiceInfo, String>() {
            @Override
            public void onResult(Integer resultCode, InvoiceInfo invoiceInfo, String resultMessage) {
                try {
                    hideWaiting();
                    // A null resultCode would throw here, and the catch then shows the generic
                    // network message.
                    int state = resultCode.intValue();
                    if (state == 0) {
                        // The session copy is updated even when the screen was destroyed; only the
                        // UI update is skipped.
                        UserSession.setInvoice(invoiceInfo);
                        if (isDestroy) {
                            return;
                        }
                        clientAmount = invoiceInfo.getClientAmount();
                        int minAmount = invoiceInfo.getMinamount();
                        invoiceFragment.setAmount(clientAmount, minAmount);
                        invoiceFragment.refreshView();

                    } else {

                        // Falls back to a generic network message when the server sends no message
                        // text.
                        if (TextUtils.isEmpty(resultMessage)) {
                            resultMessage = "当前网络不通，请稍后再试";
                        }
                        ToastUtil2.show(ApplyInvoiceActivity.this, resultMessage);
                    }
                } catch (Exception e) {
                    // Any failure inside the callback, such as missing invoice data, shows the
                    // generic message unless the screen is already gone.
                    if (!isDestroy) {
                        ToastUtil2.show(ApplyInvoiceActivity.this, "当前网络不通，请稍后再试");
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        // Records the analytics event before opening the history screen.
        EventTracker.track("billlist");
        startActivity(new Intent(this, InvoiceHistoryActivity.class));
    }
}
