/*
 * Shows the coupons that can apply to an existing order or to a pre-order estimate, lets the user
 * pick among them, and hands the pick back. Static starters put the inputs into the intent and
 * into static fields. onCreate reads them, fetches the list over Volley, and setupList binds the
 * result to the adapter. Item clicks go to the adapter and, for pre-orders, also update
 * selectedCouponKeys. The confirm button and the back key both go through finishWithResult, which
 * sets the result, posts an event-bus event and calls any static callback; onDestroy reports
 * analytics and clears shared state.
 */
package cn.obbetor.android.client.module.coupon.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.biz.coupon.event.CouponsChangedEvent;
import cn.obbetor.android.client.biz.coupon.event.CouponsClearedEvent;
import cn.obbetor.android.client.biz.coupon.event.CouponsSelectedEvent;
import cn.obbetor.android.client.biz.estimate.event.ChoiceResetEvent;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.CouponKey;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.model.beans.BonusInfo;
import cn.obbetor.android.client.model.net.CouponListResponse;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.api.CouponRequests;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.order.response.OrderItem;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.MoreFooterListView;
import cn.obbetor.android.client.util.ListenerUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_coupon_choice)
public class CouponChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener, MoreFooterListView.OnLoadMoreListener {

    public static final String EXTRA_RESULT_DATA = "result_data";
    /**
     * Selection size at the moment the last instance was destroyed; -1 until any instance has been
     * destroyed.
     */
    public static int lastResultCount = -1;

    /**
     * Static, so it outlives the instance: startFromOrder sets it, finishWithResult invokes it and
     * onDestroy drops it.
     */
    private static ListenerUtil.ResultCallback<List<CouponResponse>> resultCallback;

    /**
     * Static channel code sent with each list request; start and resolveChannel overwrite it, and
     * otherwise it keeps whatever an earlier launch left.
     */
    private static String couponChannel = "0";
    /**
     * Comma-joined serials of the coupons in use at launch, reported next to the final pick in
     * onDestroy.
     */
    private static String couponSNs;
    @ViewMapping(R.id.lv_coupon_choice)
    private MoreFooterListView listView;

    @ViewMapping(R.id.emptyView)
    private EDJEmptyView emptyView;

    private CouponChoiceAdapter adapter;

    /**
     * Set by start only when a non-null item is given and never cleared, so later launches can
     * reuse it for reporting.
     */
    private static SubmitOrderConfig.SubmitOrderConfigItem submitOrderConfigItem;
    private static String fromSource;

    private OrderItem orderDetail;
    private CouponResponse attachCoupon;
    private CouponResponse currentCoupon;
    /**
     * onItemClick removes newly picked entries from this list, so it shrinks during the session.
     */
    private List<CouponResponse> currentCoupons;//首次设置的代驾券
    /**
     * When present, setupList preselects the loaded coupon whose id and serial both match it.
     */
    private BonusInfo selectedBonus;
    private boolean single;

    private GsonRequest<CouponListResponse> couponRequest;
    private CouponResponse previousCoupon;
    private boolean femalePrepay;
    /**
     * Becomes true on any item click or when the daijia radio is checked; it decides which event
     * finishWithResult posts and whether onDestroy reports.
     */
    private boolean couponChanged;

    @ViewMapping(R.id.top_view)
    private View topView;
    @ViewMapping(R.id.close)
    private ImageView closeButton;
    @ViewMapping(R.id.tv_sure)
    private TextView sureButton;
    @ViewMapping(R.id.radio_daijia)
    private RadioButton daijiaRadio;


    /**
     * Page size of the single list request made in onCreate.
     */
    private final int pageSize = 100;

    /**
     * Read from the mMaxChoice extra and passed to the adapter on each click.
     */
    private int maxChoice = 1;

    /**
     * allCoupons and selectedCoupons are the same lists handed to the adapter, so they are cleared
     * and refilled in place rather than replaced.
     */
    private ArrayList<CouponResponse> allCoupons = new ArrayList<>();
    private ArrayList<CouponResponse> selectedCoupons = new ArrayList<>();
    /**
     * Keys of launch coupons that are no longer in the pick; built only for pre-orders in
     * onItemClick and stored in CouponManager on finish.
     */
    private List<CouponKey> selectedCouponKeys = new ArrayList<>();

    private void initMaxChoice(int maxChoice) {

    }

    /**
     * Two result paths: for an order or a female prepay, the pick goes straight into the intent
     * and a CouponsChangedEvent. For a pre-order, the pick and its keys are first stored in
     * CouponManager, then read back for the intent and a CouponsSelectedEvent. When nothing
     * changed, both paths post CouponsClearedEvent with null.
     */
    private void finishWithResult() {
        if (orderDetail != null || femalePrepay) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT_DATA, selectedCoupons);
            setResult(Activity.RESULT_OK, intent);
            if (couponChanged) {
                AppGlobals.adEventBus.post(new CouponsChangedEvent(selectedCoupons));
            } else {
                AppGlobals.adEventBus.post(new CouponsClearedEvent(null));
            }
        } else {
            //预下单选择期望
            CouponManager.getInstance().setSelectedCoupons(selectedCoupons);
            CouponManager.getInstance().setSelectedCouponKeys(selectedCouponKeys);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT_DATA, CouponManager.getInstance().getSelectedCoupons());
            setResult(Activity.RESULT_OK, intent);
            if(couponChanged){
                AppGlobals.adEventBus.post(new CouponsSelectedEvent(CouponManager.getInstance().getSelectedCoupons()));
            }else{
                AppGlobals.adEventBus.post(new CouponsClearedEvent(null));
            }
        }

        // The first picked coupon carries the changed flag to whoever receives the list, including
        // the callback below.
        if(!selectedCoupons.isEmpty()){
            selectedCoupons.get(0).isCouponChanged = this.couponChanged;
        }

        if (resultCallback != null) {
            resultCallback.onResult(selectedCoupons);
        }
        finish();
    }

    private void setupList() {

        // Preselects at most one coupon, the first whose couponId and couponSN equal the bonus id
        // and serial. Callers clear selectedCoupons first, so a reload does not add it twice.
        if (allCoupons != null && selectedBonus != null) {
            for (int i = 0; i < allCoupons.size(); i++) {
                if (allCoupons.get(i).couponId.equals(selectedBonus.bonus_id)) {
                    if (allCoupons.get(i).couponSN.equals(selectedBonus.bonus_sn)) {
                        selectedCoupons.add(allCoupons.get(i));
                        break;
                    }
                }
            }
        }

        // A new adapter is built on every load, over the same two lists.
        adapter = new CouponChoiceAdapter(this, allCoupons, selectedCoupons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadMoreListener(this);

        // Zero coupons, as after a failed request, shows the empty view instead of the list.
        updateEmptyState(allCoupons.size());
    }


    /**
     * Back reports which context the screen was in, then returns the current pick the same way the
     * confirm button does.
     */
    @Override
    public void onBackPressed() {
        if (orderDetail != null) {
            EventReporter.report(orderDetail.source, orderDetail.channel,  EventPage.CouponChoiceBack.getValue(), EventAction.Click.getValue());
        }else if(submitOrderConfigItem != null) {
            EventReporter.reportSelectValue(submitOrderConfigItem.source, submitOrderConfigItem.bookingType,  EventPage.CouponChoiceBack.getValue(), EventAction.Click.getValue(), fromSource);
        }
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered so that onChoiceReset receives ChoiceResetEvent; onDestroy unregisters it.
        AppGlobals.adEventBus.register(this);
        addContentView(ViewMapUtil.map(this));


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        hideNavBarView();

        // Extras come from start or startFromOrder; any extra the chosen starter did not put reads
        // as null, false or the default given here.
        single = getIntent().getBooleanExtra("isSingle", true);
        maxChoice = getIntent().getIntExtra("mMaxChoice", 1);
        orderDetail = (OrderItem) getIntent().getSerializableExtra("orderDetailInfo");
        attachCoupon = (CouponResponse) getIntent().getSerializableExtra("attachCoupon");
        currentCoupon = (CouponResponse) getIntent().getSerializableExtra("currentCoupon");
        currentCoupons = (ArrayList<CouponResponse>) getIntent().getSerializableExtra("currentCoupons");
        selectedBonus = (BonusInfo) getIntent().getSerializableExtra("selectBonus");
        // Only startFromOrder puts income and only start puts price, each for its own request
        // below.
        final String income = getIntent().getStringExtra("income");
        final String price = getIntent().getStringExtra("price");//预下单取价需要传下去
        femalePrepay = getIntent().getBooleanExtra("isFemalePrepay", false);
        couponChanged = false;

        initMaxChoice(maxChoice);

        //默认选中代驾
        if(SpecialEstimateView.isRouteWithFlag){
            // The radio is checked before its listener is attached, so restoring the flag neither
            // clears the selection nor marks a change.
            daijiaRadio.setChecked(true);
        }
        daijiaRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking acts: the adapter can still be null before the list loads, and
                // unchecking through onChoiceReset leaves the selection as it is.
                if(isChecked){
                    if(adapter != null) {
                        adapter.clearSelection();
                    }
                    couponChanged = true;
                }
            }
        });


        // Closing here, or by tapping the top view, calls finish without setting a result, posting
        // an event or calling the callback.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDetail != null) {
                    EventReporter.reportSelectValue(orderDetail.source, orderDetail.channel,  EventPage.CouponChoiceFinish.getValue(), EventAction.Click.getValue(), fromSource);
                } else if (submitOrderConfigItem != null) {
                    EventReporter.reportSelectValue(submitOrderConfigItem.source, submitOrderConfigItem.bookingType, EventPage.CouponChoiceFinish.getValue(), EventAction.Click.getValue(), fromSource);
                }
                // The first picked coupon's serial and id go to SpecialEstimateView; an empty pick
                // sets isRouteWithFlag, so the radio starts checked on the next launch.
                if (!selectedCoupons.isEmpty()) {
                    SpecialEstimateView.promoCode = selectedCoupons.get(0).couponSN;
                    SpecialEstimateView.promoSource = selectedCoupons.get(0).couponId;

                    SpecialEstimateView.isRouteWithFlag = false;
                } else {
                    SpecialEstimateView.isRouteWithFlag = true;
                }
                finishWithResult();
            }
        });

        if (orderDetail != null) {
            // Sets the static couponChannel before the request below reads it.
            resolveChannel(orderDetail);

            // Source is the order's source when that is digits only, else 0: "170" gives 170,
            // while "" or "17a" give 0.
            Integer source = 0;
            if (!TextUtils.isEmpty(orderDetail.source)&&TextUtils.isDigitsOnly(orderDetail.source)){
                source = Integer.valueOf(orderDetail.source);
            }
            // Any earlier request still running is cancelled, so only one response refills the
            // lists.
            if (couponRequest != null) {
                couponRequest.cancel();
            }
            couponRequest = CouponRequests.queryCouponListForApplyByOrder("1", orderDetail.orderId, 0, pageSize,
                    source, "", couponChannel, income,
                    new Response.Listener<CouponListResponse>() {
                        @Override
                        public void onResponse(CouponListResponse response) {
                            // Both lists are cleared before the refill, so the bonus preselect in
                            // setupList starts from nothing.
                            selectedCoupons.clear();
                            allCoupons.clear();
                            ArrayList<CouponResponse> coupons = (ArrayList) response.couponList;
                            allCoupons.addAll(coupons);
                            setupList();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (couponRequest != null) {
                                couponRequest.cancel();
                            }
                            // On error both lists end up empty, so setupList shows the empty view.
                            selectedCoupons.clear();
                            allCoupons.clear();

                            setupList();
                        }
                    });
        } else {
            //从预下单页面进入
            Integer source = 0;
            // Mirrors resolveChannel, where source 170 maps to channel 3: channel "3" sends source
            // 170 and any other channel sends 0.
            if (couponChannel.equals("3")) {
                source = Integer.valueOf("170");
            }else{
                source = Integer.valueOf("0");
            }

            // Uses the same handlers as the order branch, but sends price instead of an order id
            // and income.
            couponRequest = CouponRequests.queryCouponListForApply("1", 0, pageSize,
                    source, "", couponChannel, price,
                    new Response.Listener<CouponListResponse>() {
                        @Override
                        public void onResponse(CouponListResponse response) {
                            selectedCoupons.clear();
                            allCoupons.clear();
                            ArrayList<CouponResponse> coupons = (ArrayList) response.couponList;
                            allCoupons.addAll(coupons);
                            setupList();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (couponRequest != null) {
                                couponRequest.cancel();
                            }
                            selectedCoupons.clear();
                            allCoupons.clear();

                            setupList();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        AppGlobals.adEventBus.unregister(this);
        if (couponRequest != null) {
            couponRequest.cancel();
        }
        // The static callback is dropped so it does not outlive this screen or fire for a later
        // launch.
        if (resultCallback != null) {
            resultCallback = null;
        }
        selectedCouponKeys.clear();
        // Keeps the final pick size for code that reads the static field after the screen closes.
        lastResultCount = selectedCoupons.size();
        // Joins the picked serials with commas and drops the trailing comma: serials A and B give
        // "A,B", and no picks give "".
        StringBuilder sb = new StringBuilder();
        for (CouponResponse couponSn : selectedCoupons) {
            sb.append(couponSn.couponSN);
            sb.append(",");
        }
        if(sb.length() > 0){
            sb.deleteCharAt(sb.length() - 1);
        }

        String currentCouponSns = sb.toString();
        // Reports only when the pick changed, sending the final serials next to the serials
        // captured at launch.
        if(selectedCoupons != null && couponChanged) {
            if(selectedCoupons.isEmpty()) {
                if (orderDetail != null) {
                    EventReporter.reportEventIdDefaultValueAndConfirm(orderDetail.source, orderDetail.channel, EventPage.CouponChoice.getValue(), EventAction.Open.getValue(), currentCouponSns, couponSNs, fromSource);
                } else if (submitOrderConfigItem != null) {
                    EventReporter.reportEventIdDefaultValueAndConfirm(submitOrderConfigItem.source, submitOrderConfigItem.bookingType, EventPage.CouponChoice.getValue(), EventAction.Open.getValue(), currentCouponSns, couponSNs, fromSource);
                }
            }else{
                if (orderDetail != null) {
                    EventReporter.reportEventIdDefaultValueAndConfirm(orderDetail.source, orderDetail.channel, EventPage.CouponChoice.getValue(), EventAction.Open.getValue(), currentCouponSns, couponSNs, fromSource);
                } else if (submitOrderConfigItem != null) {
                    EventReporter.reportEventIdDefaultValueAndConfirm(submitOrderConfigItem.source, submitOrderConfigItem.bookingType, EventPage.CouponChoice.getValue(), EventAction.Open.getValue(), currentCouponSns, couponSNs, fromSource);
                }
            }
        }

        // CouponManager's full coupon list is emptied on the way out, when it exists.
        if(CouponManager.getInstance().getAllCoupons() != null) {
            CouponManager.getInstance().getAllCoupons().clear();
        }

        if(listView != null) {
            listView.release();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Remembers the single selection before the adapter toggles it, so a deselect can still
        // name that coupon below.
        if (selectedCoupons.size() == 1) {
            previousCoupon = selectedCoupons.get(0);
        }

        adapter.setItemSelected(view, position, true, maxChoice);
        couponChanged = true;

        // Pre-order only: when launch coupons exist and the pick now holds fewer than they do,
        // keys are recorded for the launch coupons outside the pick.
        if(orderDetail == null) {
            // 如果有旧设置，默认选了代驾券
            if (currentCoupons != null && currentCoupons.size() > 0 && selectedCoupons.size() < currentCoupons.size()) {
                CouponKey couponKey;
                if (selectedCoupons.size() > 0) {
                    // removeAll shrinks currentCoupons for the rest of the session. Example: with
                    // launch coupons A and B and the pick now A, A is removed and only B gets a
                    // key.
                    currentCoupons.removeAll(selectedCoupons);
                } else {
                    //取消了
                    couponKey = new CouponKey(previousCoupon.couponSN);
                    // When the pick has been emptied, the coupon just deselected gets a key as
                    // well.
                    selectedCouponKeys.add(couponKey);
                }

                for (CouponResponse coupon : currentCoupons) {
                    couponKey = new CouponKey(coupon.couponSN);
                    // contains uses CouponKey equality to keep the same key from being added twice
                    // across clicks.
                    if(!selectedCouponKeys.contains(couponKey)) {
                        selectedCouponKeys.add(couponKey);
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of the empty view and the list, depending on whether any coupons loaded.
     */
    private void updateEmptyState(Integer couponSize) {

        if (couponSize > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore(int start) {

    }

    /**
     * Shows the error, then resets the footer's loading state.
     */
    @Override
    public void onLoadError(String error) {
        ToastUtil.showMessage(error);
        listView.loadComplete();
    }

    public void onRetry(int retryType) {

    }

    /**
     * Does nothing without a source activity; the order is attached only when one is given.
     */
    public static void startForResult(Activity fromActivity, int requestCode, OrderItem orderItem) {
        if (fromActivity == null) {
            return;
        }
        Intent intent = new Intent(fromActivity, CouponChoiceActivity.class);
        intent.putExtra("isSingle", true);
        intent.putExtra("maxChoice", 1);
        if (orderItem != null) {
            intent.putExtra("orderDetailInfo", orderItem);
        }
        fromActivity.startActivityForResult(intent, requestCode);
    }

    public static void start(BonusInfo selectedBonus, String fromSource, SubmitOrderConfig.SubmitOrderConfigItem submitOrderConfigItem,
                             int maxChoice, String price, ArrayList<CouponResponse> coupons, String channel, boolean isFemalePrepay) {
        // couponSNs is reset before the null-activity return, so it is empty even when nothing
        // launches.
        couponSNs = "";
        Activity context = EDJApp.getInstance().getTopActivity();
        if (context == null) {
            return;
        }

        // The static config and fromSource are replaced only when a non-null item is given.
        if(submitOrderConfigItem != null) {
            CouponChoiceActivity.submitOrderConfigItem = submitOrderConfigItem;
            CouponChoiceActivity.fromSource = fromSource;
        }
        Intent intent = new Intent(context, CouponChoiceActivity.class);
        intent.putExtra("isSingle", true);
        // Negative limits are clamped: -2 becomes 0 and 3 stays 3.
        intent.putExtra("mMaxChoice", maxChoice < 0 ? 0 : maxChoice);
        intent.putExtra("isFemalePrepay", isFemalePrepay);
        intent.putExtra("currentCoupons", coupons);
        intent.putExtra("selectBonus", selectedBonus);
        // coupons must be non-null here. Its serials are joined the same way as in onDestroy, so X
        // and Y give "X,Y".
        if(!coupons.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for(CouponResponse couponSn : coupons){
                sb.append(couponSn.couponSN);
                sb.append(",");
            }
            if(sb.length() > 0){
                sb.deleteCharAt(sb.length() - 1);
            }
            couponSNs = sb.toString();
        }
        // An empty channel keeps the previous static value.
        if(!TextUtils.isEmpty(channel)) {
            couponChannel = channel;
        }
        if (!TextUtils.isEmpty(price)) {
            intent.putExtra("price", price);
        }

        context.startActivity(intent);

        // Reported after the launch, from the static config, which may be left over from an
        // earlier start.
        if (CouponChoiceActivity.submitOrderConfigItem != null) {
            EventReporter.report(CouponChoiceActivity.submitOrderConfigItem.source, CouponChoiceActivity.submitOrderConfigItem.bookingType, EventPage.CouponChoicePV.getValue(), EventAction.Visit.getValue());
        }
    }


    public static void startFromOrder(int maxChoice, OrderItem orderItem, CouponResponse attachCoupon,
                                      CouponResponse currentCoupon, String income, ListenerUtil.ResultCallback<List<CouponResponse>> resultCallback) {
        // Reset before the null-activity return, as in start.
        couponSNs = "";
        Activity context = EDJApp.getInstance().getTopActivity();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CouponChoiceActivity.class);

        // Single mode is set only when exactly one coupon may be chosen.
        if (maxChoice == 1) {
            intent.putExtra("isSingle", true);
        } else {
            intent.putExtra("isSingle", false);
        }
        intent.putExtra("mMaxChoice", maxChoice < 0 ? 0 : maxChoice);
        if (orderItem != null) {
            intent.putExtra("orderDetailInfo", orderItem);
        }

        if (attachCoupon != null) {
            intent.putExtra("attachCoupon", attachCoupon);
        }
        if (currentCoupon != null) {
            intent.putExtra("currentCoupon", currentCoupon);
        }
        if (!TextUtils.isEmpty(income)) {
            intent.putExtra("income", income);
        }
        context.startActivity(intent);
        // Launch serial for reporting: the attached coupon wins over the current one, and with
        // neither it stays empty.
        if(attachCoupon != null){
            couponSNs = attachCoupon.couponSN;
        }else if(currentCoupon != null){
            couponSNs = currentCoupon.couponSN;
        }
        // Stored statically for finishWithResult; onDestroy clears it.
        CouponChoiceActivity.resultCallback = resultCallback;

        // The page-view report names the order when there is one, and otherwise falls back to the
        // static pre-order config.
        if (orderItem != null) {
            EventReporter.reportEventId(orderItem.source, orderItem.channel,  EventPage.CouponChoicePV.getValue(), EventAction.Visit.getValue(), orderItem.orderId);
        } else if (CouponChoiceActivity.submitOrderConfigItem != null) {
            EventReporter.report(CouponChoiceActivity.submitOrderConfigItem.source, CouponChoiceActivity.submitOrderConfigItem.bookingType, EventPage.CouponChoicePV.getValue(), EventAction.Visit.getValue());
        }
    }

    /**
     * Maps an order to the static couponChannel. Appointment orders: source 0 gives "1", 60 gives
     * "2", 170 gives "3", and other sources leave it unchanged. One-key orders: 170 gives "3" and
     * anything else gives "0". Other channels leave it unchanged.
     */
    public void resolveChannel(OrderItem order) {
        if (OrderType.Appointment.getCode().equals(order.channel)) {
            //预约单
            switch (order.source){
                case "0":
                    couponChannel = "1";
                    break;
                case "60":
                    couponChannel = "2";
                    break;
                case "170":
                    couponChannel = "3";
                    break;
            }
        } else if (OrderType.OneKey.getCode().equals(order.channel)) {
            if("170".equals(order.source)){
                couponChannel = "3";
            }else {
                couponChannel = "0";
            }
        }
    }

    /**
     * Runs on the main thread because it touches the radio; unchecking does not clear the
     * selection, since the listener acts only on checks.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onChoiceReset(ChoiceResetEvent event) {
        daijiaRadio.setChecked(false);
    }
}
