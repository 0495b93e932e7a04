/*
 * Payment screen for car-care orders, built on BasePaymentActivity. parseIntent reads the customer
 * name, order id, completion URL, source and a payInfo JSON that PollOrderParser parses. That
 * parsed bean supplies the total, fee lists, pay amount and the merchant name and logo. Only the
 * WeChat button is shown. startPay sends a prepay of the amount in cents with PayType.CARCARE.
 * When the payment finishes, OrderCompleteEvent is posted with the completion URL and the screen
 * closes.
 */
package cn.obbetor.android.client.module.payment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.data.event.OrderCompleteEvent;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.module.order.ui.current.IncomeDetailAdapter;
import cn.obbetor.android.client.order.response.PollOrderParser;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.CircleTransformation;
import cn.obbetor.android.client.util.TimeUtils;

import com.bumptech.glide.Glide;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 汽车保养 +  维修
 */
public class ShopPaymentActivity extends BasePaymentActivity {
    /**
     * showFeeDetails cuts longer names to 7 characters plus "...".
     */
    public static final int MAX_CUSTOMER_NAME_LENGTH = 7;
    private String payInfoToken;
    private String customerName;
    private String driverName;
    private String driverIconUrl;
    private String completeUrl;
    private ParamKeys.Platform paymentSource;
    private PollOrderParser payInfoBean;

    @Override
    protected void parseIntent() {
        // Each extra overwrites its field only when non-empty, so after onNewIntent an absent
        // extra keeps the earlier value.
        String temp = getIntent().getStringExtra("customerName");
        if (!TextUtils.isEmpty(temp)) {
            customerName = temp;
        }

        temp = getIntent().getStringExtra("order_id");
        if (!TextUtils.isEmpty(temp)) {
            orderId = temp;
        }

        temp = getIntent().getStringExtra("complete_url");
        if (!TextUtils.isEmpty(temp)) {
            completeUrl = temp;
        }

        temp = getIntent().getStringExtra("source");
        if (!TextUtils.isEmpty(temp)) {
            paymentSource = ParamKeys.Platform.fromCode(AppUtil.parseInt(temp));
        }

        temp = getIntent().getStringExtra("payInfo");
        if (!TextUtils.isEmpty(temp)) {
            PollOrderParser bean = new PollOrderParser();
            // A parse result of 0 is taken as success. On any other result payInfoBean keeps its
            // previous value, which is null on first parse. The customer's businessShortName and
            // logo fill driverName and driverIconUrl.
            if (bean.parseOrder(temp) == 0) {
                payInfoBean = bean;
                payInfoToken = payInfoBean.callbackUrl;
                if (payInfoBean.customer != null) {
                    driverName = payInfoBean.customer.businessShortName;
                    driverIconUrl = payInfoBean.customer.logo;
                }
            }
        } else {
            showErrorState();
        }
    }

    @Override
    protected double getPayAmount() {
        if (payInfoBean != null) {
            // cast is parsed as a float, multiplied by 100 and rounded. For example, "12.34"
            // becomes 1234.
            return Math.round(AppUtil.parseFloat(payInfoBean.cast) * 100);
        }
        return 0;
    }

   private void showWxPayOnly() {
        aliPayButton.setVisibility(View.GONE);
        ViewHelper.setAlpha(wxPayButton, 1);
        wxPayButton.setVisibility(View.VISIBLE);
        unionPayButton.setVisibility(View.GONE);
    }

    @Override
    protected void startPay(Integer companyCode) {
        double amount = getPayAmount();
        // "%.0f" gives an integer string, so 1234.0 becomes "1234". That string is both the total
        // and the single entry of the orderId-to-amount map.
        String strAmount = String.format(Locale.getDefault(), "%.0f", amount);
        HashMap<String, String> orders = new HashMap<>();
        orders.put(orderId, strAmount);
        PaymentManager.getInstance().prePay(handler, strAmount, companyCode, ParamKeys.PayType.CARCARE, orders);
    }

    @Override
    protected void onPaymentFinished() {
        // The event is posted only when a completion URL was given; finish() always runs.
        if (!TextUtils.isEmpty(completeUrl)) {
            AppGlobals.adEventBus.post(new OrderCompleteEvent(completeUrl));
        }
        finish();
    }

    @Override
    protected void initViews() {
        // Hidden before the base initViews runs; the rest of view setup is unchanged.
        rightButton.setVisibility(View.GONE);
        super.initViews();
    }

    @Override
    protected void showContent() {
        if (PaymentState.STATE_LOADED !=viewState) {
            hideEmptyView();
            scrollView.setVisibility(View.VISIBLE);
            viewState =PaymentState.STATE_LOADED;
        }
    }

    @Override
    protected void showFeeDetails(){
        if(payInfoBean!=null){
            // Scrolls back to the top on each redraw, since 1500 is queued again on every resume.
            scrollView.smoothScrollTo(0,0);
            totalView.setText(payInfoBean.cast + "");

            List<OrderDetailBean.FeeItem> collectionFeeItems = new ArrayList<OrderDetailBean.FeeItem>();
            if (payInfoBean.collectionFees != null && payInfoBean.collectionFees.size() > 0) {
                collectionFeeItems.addAll(payInfoBean.collectionFees);
            }
            // An empty list hides its ListView. The last adapter argument is false for collection
            // fees and true for settle fees.
            if (collectionFeeItems.size() > 0) {
                collectionFeeList.setAdapter(new IncomeDetailAdapter(this, collectionFeeItems, false));
            } else {
                collectionFeeList.setVisibility(View.GONE);
            }
            List<OrderDetailBean.FeeItem>  settleFeeItems = new ArrayList<OrderDetailBean.FeeItem>();
            if (payInfoBean.settleFees != null && payInfoBean.settleFees.size() > 0) {
                settleFeeItems.addAll(payInfoBean.settleFees);
            }
            if (settleFeeItems.size() > 0) {
                settleFeeList.setAdapter(new IncomeDetailAdapter(this, settleFeeItems, true));
            } else {
                settleFeeList.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(customerName)) {
                // Changes the field itself. "ABCDEFGHIJ" becomes "ABCDEFG..." (10 characters), and
                // later redraws cut it again to the same string.
                if(customerName.length() > MAX_CUSTOMER_NAME_LENGTH){
                    customerName = customerName.substring(0, MAX_CUSTOMER_NAME_LENGTH) + "...";
                }
                driverNameView.setText(customerName);
            }
            // The end time shown is the current time at each redraw.
            endTimeView.setText(TimeUtils.formatSlashDateTime(System.currentTimeMillis() + ""));
            showWxPayOnly();
            showContent();
        } else {
            // Without a parsed payInfo bean only the error state is shown.
            showErrorState();
        }
    }

    @Override
    protected void showDriverInfo(){
        // driverName holds the merchant short name. Because 1500 is queued after 2050,
        // showFeeDetails may then overwrite tv_driver_name with customerName.
        if (!TextUtils.isEmpty(driverName)) {
            ((TextView) findViewById(R.id.tv_driver_name)).setText(driverName);
        }
        if (!TextUtils.isEmpty(driverIconUrl)) {
            ImageView imageView = findViewById(R.id.iv_driver_icon);
            // Loaded with the application instance as the Glide context and cropped to a circle.
            Glide.with(EDJApp.getInstance()).load(driverIconUrl).transform(new CircleTransformation()).into(imageView);
        }
    }
}
