/*
 * Lists the coupons that apply to an order, lets the user pick one or tick a "no coupon" box, and
 * on confirm posts a ProcessPaymentEvent with that choice. show stores the order and its current
 * coupon summary, seeds the selected id and SN, and starts loadCoupons. The response fills coupons
 * and creates or refreshes a CouponAdapter, whose click listener writes back couponId and
 * couponSN. onCheckedChanged and the click listener keep the checkbox and the adapter selection
 * from being set together. The dialog stays registered on the app event bus from construction
 * until onBeforeDismiss, where any pending request is also cancelled and the loading indicator
 * hidden.
 */
package cn.obbetor.android.client.module.coupon.ui;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;
import cn.obbetor.android.client.api.CouponRequests;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.core.event.ProcessPaymentEvent;
import cn.obbetor.android.client.constants.UpdateAction;
import cn.obbetor.android.client.daijia.DaijiaOrderFeeInfo;
import cn.obbetor.android.client.order.coupon.event.CouponRefreshEvent;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.booking.event.LoadingEvent;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.model.net.CouponListResponse;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.ui.driver.BaseOrderFlowDialog;
import cn.obbetor.android.client.ui.view.EDJEmptyView;

import java.util.ArrayList;
import java.util.List;

public class CouponDialog extends BaseOrderFlowDialog implements EDJEmptyView.OnRetryListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Guards initListeners so the content layout is inflated only once.
     */
    private boolean inflated = false;
    private View rootView;
    private RecyclerView couponList;

    private EDJEmptyView emptyView;
    private CheckBox noUseCheckBox;
    private TextView titleView;
    private LinearLayout noUseContainer;

    private CouponAdapter adapter;

    /**
     * Id of the selected coupon; it and couponSN are sent in onSureClick unless the no-coupon box
     * is ticked.
     */
    private String couponId;
    /**
     * 代驾券SN
     */
    private String couponSN;
    private DaijiaOrderFeeInfo couponSummary;

    private OrderDetailResponse order;
    private String orderTotal;
    /**
     * Page size sent with every request; show and refresh events only ever request page 0.
     */
    private final int pageSize = 1000;
    /**
     * Null until the first response; rebuilt on page 0 and appended to for later pages.
     */
    private List<CouponResponse> coupons;
    /**
     * 服务类型代码，随订单类型更新
     */
    private static String serviceCode = "0";

    /**
     * Latest request in flight; a new load cancels the previous one so an older answer cannot
     * overwrite newer data.
     */
    private GsonRequest<CouponListResponse> pendingRequest;

    /**
     * 用户是否主动选择了不使用优惠券
     * 初始为false
     */
    public static boolean noCouponChecked = false;

    public CouponDialog(@NonNull Context context) {
        super(context);
        setTitle("请选择代驾券");
        setCancelVisibility(View.GONE);
        setSureText("确认");
        // Undone in onBeforeDismiss; onRefreshEvent receives events only in between.
        AppGlobals.adEventBus.register(this);
        initListeners();
    }

    private void initListeners() {
        if (inflated) {
            return;
        }

        // show, loadCoupons and onCheckedChanged rely on the views bound here from the inflated
        // layout.
        if (contentContainer != null) {
            contentContainer.setLayoutResource(R.layout.dialog_coupon_list);
            rootView = contentContainer.inflate();
            inflated = true;
        }

        if (rootView != null) {
            bindViews(rootView);
        }

    }

    private void refreshAdapter() {
        if (adapter == null) {
            // The couponId at first creation becomes the adapter's initial selection, so the
            // order's current coupon shows as checked.
            adapter = new CouponAdapter(getContext(), couponId);
            adapter.setData(coupons);
            adapter.setOnCouponClickListener(position -> {
                //刷新ADAPTER
                adapter.selectCouponId(position, coupons.get(position).couponId);

                // 选择优惠券后, 让checkbox选中状态取消
                if (noUseCheckBox.isChecked()) {
                    noUseCheckBox.setChecked(false);
                }
                // Read from coupons by position; this is the list the adapter copied on its last
                // setData.
                couponId = coupons.get(position).couponId;
                couponSN = coupons.get(position).couponSN;
            });
            couponList.setAdapter(adapter);
        } else {
            adapter.setData(coupons);
        }
    }

    public Dialog show(OrderDetailResponse orderDetail, DaijiaOrderFeeInfo couponSummary) {
        this.order = orderDetail;
        this.couponSummary = couponSummary;
        // getCouponSubtitle supplies the SN and getCouponTitle the id; a null summary means no
        // coupon is preselected and the total is "0".
        couponSN = couponSummary == null ? "" : couponSummary.getCouponSubtitle();
        couponId = couponSummary == null ? "" : couponSummary.getCouponTitle();
        orderTotal = couponSummary == null ? "0" : couponSummary.getFeeAmount("total") + "";
        // The request is asynchronous, so the checkbox below is set before its response arrives.
        loadCoupons(0);
        //券状态既不是0也不是1时，默认状态为不使用优惠券
        noCouponChecked = couponSummary != null
                && couponSummary.getCouponDiscount() != 0
                && couponSummary.getCouponDiscount() != 1;
        // Fires onCheckedChanged only when the state changes; if the adapter exists, that then
        // clears the selection or picks one.
        noUseCheckBox.setChecked(noCouponChecked);
        return this;
    }

    public void bindViews(View rootView) {
        couponList = rootView.findViewById(R.id.id_mflv_coupon_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        couponList.setLayoutManager(linearLayoutManager);
        couponList.setHasFixedSize(true);
        couponList.setNestedScrollingEnabled(false);
        couponList.setItemAnimator(new DefaultItemAnimator());
        emptyView = rootView.findViewById(R.id.id_ejdev_empty);
        emptyView.setOnRetryListener(this);
        noUseCheckBox = rootView.findViewById(R.id.id_cb_no_use);
        noUseCheckBox.setOnCheckedChangeListener(this);
        noUseContainer = rootView.findViewById(R.id.id_ll_no_use_coupon_container);
    }

    @Override
    public void onRetry() {

    }

    public void loadCoupons(final int pageNum) {

        // Needs show to have set order first; an order without a sid loads nothing and shows no
        // loading indicator.
        if (TextUtils.isEmpty(order.getDaijiaOrderSid())) {
            return;
        }

        AppGlobals.adEventBus.post(new LoadingEvent(true));

        updateServiceCode(order);

        // Example: "60" gives 60, while an empty or non-digit value gives 0.
        Integer mapUrlInt = TextUtils.isEmpty(order.getOrderMapUrl())
                ? 0 : TextUtils.isDigitsOnly(order.getOrderMapUrl())
                ? Integer.valueOf(order.getOrderMapUrl())
                : 0;

        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        pendingRequest = CouponRequests.queryCouponListForApplyByOrder("2", order.getDaijiaOrderSid(), pageNum, pageSize, mapUrlInt, "", serviceCode, orderTotal,
                response -> {
                    AppGlobals.adEventBus.post(new LoadingEvent(false));

                    // Only the first page decides visibility: a null response shows just the empty
                    // view and stops, and an empty list shows the empty view in place of the list.
                    if (pageNum == 0) {
                        if (response == null) {
                            emptyView.setVisibility(View.VISIBLE);
                            noUseContainer.setVisibility(View.GONE);
                            couponList.setVisibility(View.GONE);
                            return;
                        } else {
                            emptyView.setVisibility(View.GONE);

                            // 券状态不为3时显示不使用优惠券的CheckBox
                            if (couponSummary == null || couponSummary.getCouponDiscount() != 3) {
                                noUseContainer.setVisibility(View.VISIBLE);
                            } else {
                                noUseContainer.setVisibility(View.GONE);
                            }

                            List<CouponResponse> list = response.couponList;
                            if (list == null || list.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                couponList.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                couponList.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    // Page 0 starts a new list; a later page's coupons are appended to it. The
                    // adapter then copies the whole list.
                    if (coupons == null || pageNum == 0) {
                        coupons = new ArrayList<>();
                    }

                    if (response.couponList != null) {
                        coupons.addAll(response.couponList);
                    }

                    refreshAdapter();

                },
                error -> {

                    AppGlobals.adEventBus.post(new LoadingEvent(false));

                    // Cancelling marks the request, so onBeforeDismiss will not post a second
                    // loading-off event for it.
                    if (pendingRequest != null) {
                        pendingRequest.cancel();
                    }
                    if (pageNum == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        noUseContainer.setVisibility(View.GONE);
                        couponList.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onSureClick() {
        super.onSureClick();

        ProcessPaymentEvent processPaymentEvent = new ProcessPaymentEvent(this.order.getDaijiaOrderSid());
        // With no coupon chosen, the SN sent is "1" and no id is set.
        if (noCouponChecked) {
            processPaymentEvent.setAction(UpdateAction.UpdateNoCoupon);
            processPaymentEvent.setCouponSn("1");
        } else {
            processPaymentEvent.setAction(UpdateAction.UpdateCoupon);
            processPaymentEvent.setCouponSn(couponSN);
            processPaymentEvent.setCouponId(couponId);
        }

        AppGlobals.adEventBus.post(processPaymentEvent);
    }

    interface OnCouponClickListener {
        void onCouponClick(int position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // CompoundButton does not notify again when the state is unchanged, so this call does not
        // recurse.
        noUseCheckBox.setChecked(isChecked);
        noCouponChecked = isChecked;

        if (adapter != null) {
            if (isChecked) {
                // clearSelection sets an empty id, so every row unchecks, while couponId and
                // couponSN keep their last values.
                adapter.clearSelection();
            } else {
                // 无可用优惠券时，点击不选优惠券按钮从无优惠券状态恢复，默认选中第一个
                if (!adapter.hasCouponSelected()) {
                    // On an empty list selectPosition does nothing, and the size check below
                    // leaves couponId and couponSN unchanged.
                    adapter.selectPosition(0);
                    if (coupons.size() > 0) {
                        couponId = coupons.get(0).couponId;
                        couponSN = coupons.get(0).couponSN;
                    }
                }
            }
        }
    }

    public void updateServiceCode(OrderDetailResponse orderDetailResponse) {
        // Example: an appointment order with orderMapUrl "60" sets "2"; a one-key order with "170"
        // sets "3", and with any other value "0". An appointment with an unlisted value, or any
        // other channel, keeps the previous code.
        if (orderDetailResponse.getPaymentChannel().equals(OrderType.Appointment.getCode())) {
            switch (String.valueOf(orderDetailResponse.getOrderMapUrl())) {
                case "0":
                    serviceCode = "1";
                    break;
                case "60":
                    serviceCode = "2";
                    break;
                case "170":
                    serviceCode = "3";
                    break;
            }
        } else if (OrderType.OneKey.getCode().equals(orderDetailResponse.getPaymentChannel())) {
            if ("170".equals(orderDetailResponse.getOrderMapUrl())) {
                serviceCode = "3";
            } else {
                serviceCode = "0";
            }
        }
    }


    @Override
    public void onBeforeDismiss() {
        if (pendingRequest != null) {
            // A request still waiting for its answer hides the loading it showed.
            if (!pendingRequest.isCanceled() && !pendingRequest.hasHadResponseDelivered()) {
                AppGlobals.adEventBus.post(new LoadingEvent(false));
            }
            // Cancelled only after the check above, so that check reads the request's real
            // delivery state.
            pendingRequest.cancel();
        }
        if (couponList != null) {
            couponList = null;
        }

        // Pairs with the constructor's register; after this no CouponRefreshEvent reloads this
        // dialog.
        AppGlobals.adEventBus.unregister(this);

        super.onBeforeDismiss();
    }

    public void openCouponRule() {
        // Reads only the cached config; with no cached ServiceConfig or an empty URL, a toast is
        // shown instead.
        ServiceConfig serviceConfig = (ServiceConfig) ConfigManager.getInstance()
                .getCached(ServiceConfig.class);
        if (serviceConfig != null && !TextUtils.isEmpty(serviceConfig.couponRuleUrl)) {
            AppGlobals.orderApi.openUrl(getContext(), serviceConfig.couponRuleUrl);
        } else {
            ToastUtil.showMessage("系统错误");
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEvent(CouponRefreshEvent couponRefreshEvent) {
        loadCoupons(0);
    }
}
