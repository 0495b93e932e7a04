/*
 * Takes the order items from EDJPayOrderList and lets the user type an integer amount, then pay it
 * through the AliPay SDK or the PP wallet SDK, or leave with the cash button. Both online paths
 * run the same chain: checkMoney validates the field, a NetPayment call fetches server-side
 * payment data, and the SDK runs on a new thread. The SDK's outcome comes back to mHandler as
 * message 102 (AliPay) or 1066 (PP wallet), and handlerEDMessage handles it. On success,
 * paysuccess sends the server a JSON list of order ids with cash-only flags and shows a dialog
 * that sets the PaySuccess result and closes the screen.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.PayListAdapter;
import cn.obbetor.android.client.beans.PPWalletInfo;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetPayment;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.actions.Action;
import cn.obbetor.android.client.util.actions.Action3;
import cn.paypalm.pppayment.PPInterface;
import cn.paypalm.pppayment.global.ResponseDataToMerchant;

import com.alipay.android.app.sdk.AliPay;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.Iterator;
import java.util.List;

public class EDJPayment extends BaseActivity implements View.OnClickListener, ResponseDataToMerchant {

    private LinearLayout btnAliPay;
    private LinearLayout btnPPPay;
    private Button btnCashPay;
    private EditText edtMoney;
    /**
     * Deserialized from the "payorderdetail" extra; each item's isSelected decides its cash-only
     * flag in paysuccess.
     */
    private List<PayListAdapter.PayListAdapterItem> orderList;

    /**
     * 1 means the user chose orders from a list and the cash button is hidden; 0 is the default.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so the activity expects to be started with the
        // "payorderdetail" extra.
        orderList = (List<PayListAdapter.PayListAdapterItem>) getIntent().getExtras()
                .getSerializable("payorderdetail");

        Iterator<PayListAdapter.PayListAdapterItem> iterable = orderList.iterator();
        while (iterable.hasNext()) {
            if (iterable.next().isSelected()) {
                ;
            }
        }

        fromType = getIntent().getIntExtra("paymentfrom", 0);
        setView(R.layout.activity_edj_payment);
        setTopTopic("订单支付");
        initView();
    }

    @Override
    protected void handlerEDMessage(Message msg) {
        super.handlerEDMessage(msg);
        switch (msg.what) {
            // Posted by the thread in payWithZhifubao, with the raw SDK result string in msg.obj.
            case 102:
                try {
                    AlipayResult aliPayResult = new AlipayResult((String) msg.obj);
                    Logger.d("PAY", "===AlipayResult" + aliPayResult.getResult());
                    String mResult = aliPayResult.getResultStatus();
                    // Only the result status "9000" counts as success; any other status shows the
                    // result text, if there is any.
                    if (mResult.equals("9000")) {
                        paysuccess();
                    } else {
                        if (!TextUtils.isEmpty(aliPayResult.getResult()))
                            ToastUtil2.show(EDJPayment.this,
                                    aliPayResult.getResult());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Posted by responseData with the PP wallet code in arg1 and its message in obj.
            case 1066:
                try {
                    switch (msg.arg1) {
                        // Code 1 is success, -5 is ignored without a message, and every other code
                        // shows msg.obj as a toast.
                        case 1:
                            paysuccess();
                            break;
                        case -5:
                            break;
                        default:
                            ToastUtil2.show(EDJPayment.this, (String) msg.obj);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Builds the JSON array by hand; for example, with items A (selected) and B (not selected) it
     * yields [{"order_id":"A","is_cash_only":"0"},{"order_id":"B","is_cash_only":"1"}]. Every item
     * is included, and only unselected ones are flagged cash-only.
     */
    private void paysuccess() {
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("[");

            for (PayListAdapter.PayListAdapterItem item : orderList) {
                buffer.append("{");
                buffer.append("\"order_id\":");
                buffer.append("\"" + item.getDriverInfo().getOrder_id() + "\"");
                Logger.d("PAY", "paysuccess +" + item.getDriverInfo().getOrder_id());
                buffer.append(",");
                buffer.append("\"is_cash_only\":");
                if (item.isSelected()) {
                    buffer.append("\"0\"");
                } else {
                    buffer.append("\"1\"");
                }
                buffer.append("}");
                buffer.append(",");
            }

            // Removes the comma after the last object before closing the array.
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.append("]");

            Logger.d("PAY", "=====" + buffer.toString());
            // After the server is notified, the user info is reloaded; the success dialog below is
            // shown no matter what happens in this block.
            NetPayment.notifyAfterPaySuccess(UserStatusManager.getToken(),
                    buffer.toString(), new Action() {

                        @Override
                        public void run() {
                            UserStatusManager.reloadUserInfo();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 支付成功，显示提示框，点击确认退回上一级VIEW
        showSuccessDialog();
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("您的订单支付成功");
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // EDJPayOrderList finishes when it gets this code, if it is still waiting
                        // for the result.
                        setResult(EDJPayOrderList.PaySuccess);
                        finish();
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        // Reads the amount field again at dialog time and reports it ×100; for example, "50" is
        // reported as 5000 with currency CNY.
        TalkingDataAppCpa.onPay(UserStatusManager.getUserInfo().getPhone(),
                TimeUtils.formatNow(),
                Integer.parseInt(getMoney()) * 100,
                "CNY");
    }

    private void initView() {
        btnAliPay = (LinearLayout) findViewById(R.id.btn_pay_ali);
        btnPPPay = (LinearLayout) findViewById(R.id.btn_pay_pp);
        btnCashPay = (Button) findViewById(R.id.btn_payorder_withcash);
        edtMoney = (EditText) findViewById(R.id.edt_money);
        btnAliPay.setOnClickListener(this);
        btnPPPay.setOnClickListener(this);
        btnCashPay.setOnClickListener(this);

        // Paying in cash is offered only when the user came in without choosing from a list.
        if (fromType == 1) {
            btnCashPay.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_ali:
                if (checkMoney()) {
                    requestAliPayString(getMoney());
                }
                break;
            case R.id.btn_pay_pp:
                if (checkMoney()) {
                    requestPPWallet(getMoney());
                }
                break;

            case R.id.btn_payorder_withcash:
                // Cash just closes the screen; nothing is sent to the server and no result code is
                // set.
                finish();
                break;
        }
    }

    private boolean checkMoney() {
        String money = edtMoney.getText().toString().trim();
        boolean result = false;
        // Digits only, so "12.5", "-3" or an empty field get the empty-amount hint.
        if (TextUtils.isEmpty(money) || !money.matches("^\\d+$")) {
            ToastUtil2.show(getApplicationContext(),
                    R.string.payment_empty_hint);
        } else {
            try {
                // A digit string too large for int, such as "99999999999", throws here and gets
                // the maximum-amount hint.
                int mMoney = Integer.parseInt(money);
                // Accepts 1 to 10000 inclusive.
                if (mMoney <= 0) {
                    ToastUtil2.show(getApplicationContext(),
                            R.string.payment_empty_hint);
                } else if (mMoney > 10000) {
                    ToastUtil2.show(getApplicationContext(),
                            R.string.payment_max_hint);
                } else {
                    result = true;
                }
            } catch (NumberFormatException e) {
                ToastUtil2.show(getApplicationContext(),
                        R.string.payment_max_hint);
            }
        }
        return result;
    }

    private String getMoney() {
        return edtMoney.getText().toString().trim();
    }

    private void requestAliPayString(String money) {
        showWaiting(getString(R.string.default_waiting));
        int monyValue;
        // In ONLINE mode the amount is sent ×100 (25 becomes "2500"); in other modes the typed
        // value is sent unchanged.
        if (AppInfo.currentContextMode == AppInfo.ContextMode.ONLINE) {
            monyValue = Integer.valueOf(money) * 100;
        } else {
            monyValue = Integer.valueOf(money);
        }
        NetPayment.getPayInfo(UserStatusManager.getToken(),
                String.valueOf(monyValue), NetPayment.ALIPAYTYPE.PAYTYPE, new Action3<Integer, String, String>() {

                    @Override
                    public void run(Integer state, String model, String msg) {
                        // The waiting dialog is hidden before either branch so it never stays up
                        // after a response.
                        hideWaiting();
                        if (state == 0) {
                            payWithZhifubao(model);
                        } else {
                            ToastUtil2.show(getApplicationContext(), msg);
                        }
                    }
                });

    }

    private void payWithZhifubao(final String aliPayInfo) {
        try {
            // pay() runs on a new thread, and its result is posted to mHandler as what 102 so
            // handlerEDMessage handles it.
            new Thread() {
                public void run() {
                    AliPay alipay = new AliPay(EDJPayment.this, mHandler);
                    String result = alipay.pay(aliPayInfo);
                    Logger.d("PAY", "alipay result:" + result);
                    Message msg = new Message();
                    msg.what = 102;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }

            }.start();

        } catch (Exception ex) {
            ex.printStackTrace();

            // Catches only failures in starting the thread; the SDK's own outcome arrives through
            // the 102 message.
            Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void requestPPWallet(String money) {
        showWaiting("加载中...");
        int moneyValue;
        // Same scaling as the AliPay path: ×100 in ONLINE mode, the typed value otherwise.
        if (AppInfo.currentContextMode == AppInfo.ContextMode.ONLINE) {
            moneyValue = Integer.valueOf(money) * 100;
        } else {
            moneyValue = Integer.valueOf(money);
        }
        NetPayment.getPPWalletPayInfo(UserStatusManager.getToken(),
                String.valueOf(moneyValue), 29, new NetPayment.PPWalletPayResult() {

                    @Override
                    public void onPaymentFinished(PPWalletInfo info) {
                        hideWaiting();
                        // A null info is treated as a network failure; a non-zero code shows the
                        // server's message.
                        if (info != null) {
                            if (info.getCode() == 0) {
                                payWithPPWallet(info);
                            } else {
                                ToastUtil2.show(getApplicationContext(), info.getMessage());
                            }
                        } else {
                            ToastUtil2.show(getApplicationContext(), R.string.network_connection_failure);
                        }
                    }
                });
    }


    private void payWithPPWallet(final PPWalletInfo info) {
        try {
            new Thread() {
                public void run() {
                    // Unpacks the server-issued payment fields and hands them to the SDK with this
                    // activity as the callback.
                    String strOrders = info.getOrderId();
                    String strPhone = info.getPhone();
                    String strMerId = info.getMerchantId();
                    String strUsername = info.getMerchantUserId();
                    String money = info.getPayAmt();
                    String strProductId = info.getProductId();
                    String strPayMethod = info.getPayMethod();
                    String strNotifyUrl = info.getNotifyUrl();
                    String strOrderDesc = info.getOrderDesc();
                    String strReserve = info.getReserve();
                    startPP(EDJPayment.this, strOrders, strPhone, strMerId, strUsername, money, strProductId, strPayMethod, strNotifyUrl, strOrderDesc, strReserve, EDJPayment.this);
                }

            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 无卡支付支付回调
     */
    @Override
    public void responseData(int code, String msg) {
        // Forwards the code and message to mHandler as what 1066 so handlerEDMessage handles them
        // like the AliPay result.
        Logger.d("PAY", "pp pay result:" + msg);
        Message message = new Message();
        message.what = 1066;
        message.arg1 = code;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * 调用PP钱包无卡支付
     *
     * @param orderId 订单号
     */
    private void startPP(Context context, String orderId, String phone,
                         String merchantId, String merchantUserId, String payAmt,
                         String productId, String payMethod, String notifyUrl,
                         String orderDesc, String reserve, ResponseDataToMerchant callBack) {
        // Passes the arguments to PPInterface in the same order they were received.
        PPInterface.startPPPayment(
                context,
                orderId,
                phone,
                merchantId,
                merchantUserId,
                payAmt,
                productId,
                payMethod,
                notifyUrl,
                orderDesc,
                reserve,
                callBack);
    }

}
