/*
 * Shows and drives one parking order on a map screen. start() puts the order id in the intent and
 * sets a static resume flag; onCreate registers on the event bus and calls initPage, which
 * attaches the location service's park listener and loads the server point, the driver and, when
 * resuming, the current order. Every order update, polled or loaded, goes through onOrderUpdated,
 * which stores orderData, sets the title bar via updateStatus and refreshes the map, bottom view
 * and find-driver view. Fees open a PaymentDialog whose chosen channel goes to payOrder, and the
 * results come back as messages to payHandler. onDestroy undoes the registrations made in onCreate
 * and initPage.
 */
package cn.obbetor.android.client.module.park.ui.activity;

import cn.obbetor.android.client.module.payment.PaymentManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.data.event.WxPayEvent;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.order.events.park.DriverAcceptedEvent;
import cn.obbetor.android.client.event.order.OrderCancelEvent;
import cn.obbetor.android.client.order.events.park.OrderStatusEvent;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.park.data.ParkOrderStatusCode;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.DriverInfo;
import cn.obbetor.android.client.module.park.data.response.FeeInfo;
import cn.obbetor.android.client.module.park.data.response.GoBackResponse;
import cn.obbetor.android.client.module.park.data.response.MsgResponse;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.park.data.response.ParkTrace;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.module.park.data.response.ServerPoint;
import cn.obbetor.android.client.module.park.ui.view.ParkBottomView;
import cn.obbetor.android.client.module.park.ui.view.ParkMapView;
import cn.obbetor.android.client.module.park.ui.view.PaymentDialog;
import cn.obbetor.android.client.module.park.ui.view.PaymentDialog.PaymentScene;
import cn.obbetor.android.client.module.shouqi.ui.current.SQFindDriverView;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil;
import cn.obbetor.android.client.util.TimeUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ViewMapping(R.layout.activity_car_pool_order)
public class ParkOrderActivity extends BaseActivity {


    public final static String SERVICE_PHONE_URI = "tel:4000000000";
    @ViewMapping(R.id.mapView)
    private ParkMapView mapView;

    @ViewMapping(R.id.iv_map_service)
    private ImageView mapServiceButton;

    @ViewMapping(R.id.view_find_driver)
    private SQFindDriverView findDriverView;

    @ViewMapping(R.id.view_bottom)
    private ParkBottomView bottomView;


    /**
     * Static so start() can set it before the activity exists; each new instance reads whatever
     * the most recent start() call stored, and initPage loads the current order only when it is
     * true.
     */
    private static boolean resumeCurrentOrder;

    /**
     * Last driver passed to showDriver; payOrder sends its workNo, or an empty string while it is
     * still null.
     */
    private DriverInfo driverInfo;
    /**
     * Set from the server point by loadServerPoint; onPayRequired opens the payment dialog only
     * once this is non-null, and it is also passed to PaymentDialog.
     */
    private Point startPoint;
    /**
     * At most one payment dialog is shown at a time, because showOverTimeDialog returns early
     * while this one is showing.
     */
    private PaymentDialog payDialog;
    private FeeInfo feeInfo;
    private int stage = Stage.IDLE;
    /**
     * Set after a take-car request gets a response; while true, the park-driving status shows no
     * take-car button. onOrderUpdated resets it when a type 3 order arrives and the previous order
     * was a one-key or scan client.
     */
    private boolean takenCar;
    /**
     * Null until the first order update arrives; showCancelDialog, onPaySuccess, updateStatus and
     * updateFindDriverView dereference it, so they rely on an update having been received first.
     */
    private OrderInfo.OrderData orderData;
    /**
     * Read from the intent in initPage, then replaced by the bottom view's onReparked and
     * onTakeCar callbacks, so later cancel, pay and take-car requests target the new id.
     */
    private String orderId;
    /**
     * While true, onBackPressed ignores the back key; payOrder sets it and the payHandler result
     * messages clear it.
     */
    private boolean paying;
    /**
     * Registered with the location service in initPage and removed in onDestroy and onServiceEnd;
     * it forwards polled order data, driver info and park traces into this screen.
     */
    BookOrderManager.ParkDataListener orderListener = new BookOrderManager.ParkDataListener() {

        @Override
        public void onOrderData(final OrderInfo.OrderData order) {
            Logger.create("ParkOrderListener").info("currentStatus" + order.status);
            // Passes the order's own createTime so the find-driver timer counts from when the
            // order was created.
            onOrderUpdated(order, order.createTime);
        }

        @Override
        public void onDriverInfo(final DriverInfo driver) {
            showDriver(driver);
        }

        @Override
        public void onParkTraces(List<ParkTrace> traces) {
            mapView.showTrace(traces);
        }
    };

    /**
     * Source-only int constants for stage: IDLE makes the right title button cancel the order,
     * ACTIVE makes it offer to take the car back.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Stage {
        int IDLE = 0;
        int ACTIVE = 1;
    }

    /**
     * Receives the payment results that PaymentManager.pay posts to it, plus the WeChat result
     * that onEvent(WxPayEvent) forwards.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 2000 only shows a non-cancelable waiting view and returns before
            // releaseBaseViews; every other what first hides the waiting views.
            if (msg.what == 2000) {
                showWaitingNotCancelable2(null);
                return;
            }
            releaseBaseViews();
            switch (msg.what) {
                case PaymentManager.MSG_PAY_ALIPAY:
                    paying = false;
                    try {
                        AlipayResult result = new AlipayResult((String) msg.obj);
                        // Only result status "9000" counts as success; any other status shows the
                        // memo when it is non-empty. A parse exception is printed and swallowed,
                        // with paying already cleared.
                        if (result.getResultStatus().equals("9000")) {
                            onPaySuccess();
                        } else if (!TextUtils.isEmpty(result.getMemo())) {
                            ToastUtil.showMessage(result.getMemo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PaymentManager.MSG_PAY_UP_SUCCESS:
                    paying = false;
                    onPaySuccess();
                    break;
                case PaymentManager.MSG_PAY_FAILED:
                    paying = false;
                    ToastUtil.showMessage(getString(R.string.payment_failed));
                    break;
                // 2031 is the what that onEvent(WxPayEvent) posts, with the WeChat errCode in
                // arg1: ERR_OK counts as success, a user cancel stays silent and any other code
                // shows the failure toast.
                case 2031:
                    paying = false;
                    if (msg.arg1 == BaseResp.ErrCode.ERR_OK) {
                        onPaySuccess();
                    } else if (msg.arg1 != BaseResp.ErrCode.ERR_USER_CANCEL) {
                        ToastUtil.showMessage(getString(R.string.payment_failed));
                    }
                    break;
                // Only shows a toast and leaves paying unchanged.
                case 2021:
                    ToastUtil.showMessage(getString(R.string.open_wx_pay));
                    break;
            }
        }
    };


    /**
     * stage is set by updateStatus, so the right button cancels while IDLE and offers take-car
     * while ACTIVE.
     */
    @Override
    public void onRightButtonClick() {
        if (stage == Stage.IDLE) {
            showCancelDialog();
        } else {
            showGoBackDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_map_service) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(SERVICE_PHONE_URI)));
        }
    }


    /**
     * Asks the server for the fee due on the current orderId; on success it stores feeInfo, shows
     * the go-back pay button with the total and opens the overtime payment dialog. Errors only
     * hide the waiting view.
     */
    public void checkPayBeforeTakeCar() {
        showWaiting2();
        ParkRequestFactory.checkNeedPayBeforeTakeCar(orderId, new ResponseListener<FeeInfo>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, FeeInfo feeInfo) {
                releaseBaseViews();
                ParkOrderActivity.this.feeInfo = feeInfo;
                bottomView.showGoBackPay(feeInfo.totalFee);
                showOverTimeDialog(feeInfo.totalFee, PaymentScene.OVER_TIME_FEE);
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                releaseBaseViews();
            }
        });
    }

    /**
     * Sends the same fee request keyed by orderData.id, but hands the result to
     * showCancelFeeDialog, which picks its wording from waitFee. showCancelDialog calls this for
     * driver-ready and receive-user orders.
     */
    public void confirmCancelFee() {
        showWaiting2();
        ParkRequestFactory.checkNeedPayBeforeTakeCar(orderData.id, new ResponseListener<FeeInfo>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, FeeInfo feeInfo) {
                releaseBaseViews();
                showCancelFeeDialog(feeInfo);
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                releaseBaseViews();
            }
        });

    }


    /**
     * Any successful response marks the car as taken and clears the title buttons; only response
     * code 100 then goes on to checkPayBeforeTakeCar for the fee.
     */
    public void goBackTakeCar() {
        showWaiting2();
        ParkRequestFactory.goBackTakeCar(orderId, new Response.Listener<GoBackResponse>() {
            @Override
            public void onResponse(GoBackResponse goBackResponse) {
                releaseBaseViews();
                takenCar = true;
                ToastUtil.showMessage("取车成功");
                setLeftAndRightText("", "");
                if (goBackResponse.code == 100) {//取车成功,需要付费
                    checkPayBeforeTakeCar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                releaseBaseViews();
            }
        });
    }

    /**
     * Response code 0 clears the location service's current order, shows the server message and
     * finishes; any other code shows a failure toast. Both branches then start the home activity
     * from the top activity.
     */
    public void cancelOrder() {
        showWaitingNotCancelable2(getString(R.string.cancel_please_waitting));
        ParkRequestFactory.cancelOrder(orderId, new Response.Listener<MsgResponse>() {
            @Override
            public void onResponse(MsgResponse msgResponse) {
                releaseBaseViews();
                if (msgResponse.code == 0) {
                    EDJApp.getInstance().getLocationService().clearCurrentOrder();
                    ToastUtil.showMessage(msgResponse.msg);
                    finish();
                } else {
                    ToastUtil.showMessage("取消订单失败");
                }
                EDJApp.startHomeActivity((Context) EDJApp.getInstance().getTopActivity());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                releaseBaseViews();
                if (volleyError != null) {
                    ToastUtil.showMessage(volleyError.getMessage());
                }
            }
        });
    }

    /**
     * Chooses the prompt by status, checked in this order: park accepted, take-car accepted, then
     * driver ready or receiving user, which skip this dialog and go through the fee check instead.
     * Any other status keeps the searching text and relabels the keep button.
     */
    public void showCancelDialog() {
        String content = getString(R.string.searching_driver);
        String cancel = "继续服务";
        if (this.orderData.isParkAccept()) {
            content = getString(R.string.driver_accept);
        } else if (this.orderData.isTakeCarAccept()) {
            content = "司机已接单，正在前往停车场\n是否确定取消订单?";
        } else if (this.orderData.isDriverReady() || this.orderData.isReceiveUser()) {
            confirmCancelFee();
            return;
        } else {
            cancel = "再等等";
        }
        DialogUtils.showTwoButtonDialog(this, "", content, "确认取消", cancel, new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                // LEFT confirms. Once a driver has accepted, cancellation goes through
                // ParkCancelOrderActivity with the order's id; before that, cancelOrder cancels
                // directly.
                if (button == ConfirmDialog.DialogButton.LEFT) {
                    if (ParkOrderActivity.this.orderData.isDriverAccept()) {
                        ParkCancelOrderActivity.start(ParkOrderActivity.this.orderData.id);
                    } else {
                        cancelOrder();
                    }
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * Uses the top activity as the dialog host; confirming dismisses it and finishes this screen.
     */
    public void showNoDriverDialog() {
        DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(), "暂无空闲司机", getResources().getString(R.string.txt_call_remote_failed), getString(R.string.common_ok), new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                dialog.dismiss();
                finish();
            }
        });
    }


    /**
     * Errors are ignored; driver info can also arrive through orderListener.onDriverInfo, and both
     * paths go through showDriver.
     */
    public void loadDriverInfo() {
        ParkRequestFactory.getDriverInfoByOrderId(this.orderId, new ResponseListener<DriverInfo>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, DriverInfo response) {
                showDriver(response);
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
            }
        });
    }

    /**
     * Only the RIGHT button starts the take-car request; either button dismisses the dialog.
     */
    public void showGoBackDialog() {
        DialogUtils.showTwoButtonDialog(this, "", getString(R.string.goback_info), "取消", "现在取车", new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                if (button == ConfirmDialog.DialogButton.RIGHT) {
                    goBackTakeCar();
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * Also stops the search timer, so onDestroy calls it to end the searching animation.
     */
    public void hideFindDriver() {
        this.findDriverView.setVisibility(View.GONE);
        this.findDriverView.stopSearching();
    }

    /**
     * Must run after the views are mapped. orderId is read from the intent before loadServerPoint,
     * loadCurrentOrder and loadDriverInfo, because all three send it.
     */
    public void initPage() {
        mapServiceButton.setOnClickListener(this);
        EDJApp.getInstance().getLocationService().addParkDataListener(this.orderListener);
        if (getIntent() != null) {
            this.orderId = getIntent().getStringExtra("orderId");
        }
        loadServerPoint(this.orderId);
        if (resumeCurrentOrder) {
            loadCurrentOrder();
        }
        loadDriverInfo();
        // The bottom view reports loading state, order id changes and fees through these
        // callbacks; each fee callback stores feeInfo before opening a dialog.
        bottomView.setCallback(new ParkBottomView.Callback() {
            @Override
            public void dismissLoading() {
                releaseBaseViews();
            }

            @Override
            public void showLoading() {
                showWaiting2();

            }

            @Override
            public void onReparked(String newOrderId) {
                ParkOrderActivity.this.orderId = newOrderId;
            }

            @Override
            public void onPayRequired(FeeInfo feeInfo) {
                ParkOrderActivity.this.feeInfo = feeInfo;
                // Needs both a known server point and a positive fee; for example, a totalFee of 0
                // or a startPoint not yet loaded shows nothing.
                if (startPoint != null && feeInfo.totalFee > 0) {
                    showOverTimeDialog(feeInfo.totalFee, PaymentScene.PARK);
                }
            }

            @Override
            public void onOvertimeFeeFetched(FeeInfo feeInfo) {
                ParkOrderActivity.this.feeInfo = feeInfo;
                double totalFee = feeInfo.totalFee;
                // A zero overtime fee still replaces feeInfo but opens no dialog.
                if (totalFee == 0) {
                    return;
                }
                showOverTimeDialog(totalFee, PaymentScene.OVER_TIME_FEE);
            }

            @Override
            public void onTakeCar(String newOrderId) {
                ParkOrderActivity.this.orderId = newOrderId;
            }

            @Override
            public void onGoBackPay(double overtimeFee) {
                showOverTimeDialog(overtimeFee, PaymentScene.OVER_TIME_FEE);
            }
        });
    }

    /**
     * Dismisses any open payment dialog, then hides the bottom buttons for park-accepted and
     * go-back confirm or pay orders; clientType 2 also clears the title buttons, as updateStatus
     * does.
     */
    public void onPaySuccess() {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        if (orderData.isParkAccept()) {
            if (orderData.clientType == 2) {
                setLeftAndRightText("", "");
            }
            bottomView.hideButtonsForState(ParkBottomView.STATE_NONE);
        }
        if (orderData.isGoBackConfirm() || orderData.isGoBackPay()) {
            bottomView.hideButtonsForState(ParkBottomView.STATE_NONE);
        }
        ToastUtil.showMessage("您的订单支付成功");
    }


    /**
     * Sends the driver work number, orderId and channel. On code 0 it copies eight fields from
     * data into a new JSON string for PaymentManager; any other code only hides the waiting view.
     */
    public void payOrder(final int payChannel) {
        showWaiting2();
        String workNo = driverInfo == null ? "" : driverInfo.workNo;
        ParkRequestFactory.AppPay(workNo, this.orderId, payChannel, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                releaseBaseViews();
                if (response.optInt("code") == 0) {
                    JSONObject dataObj = response.optJSONObject("data");
                    JSONObject payParams = new JSONObject();
                    try {
                        payParams.put("paySerialNumber", dataObj.optString("paySerialNumber"));
                        payParams.put("appid", dataObj.optString("appid"));
                        payParams.put("noncestr", dataObj.optString("noncestr"));
                        payParams.put("package", dataObj.optString("package"));
                        payParams.put("sign", dataObj.optString("sign"));
                        payParams.put("prepayid", dataObj.optString("prepayid"));
                        payParams.put("partnerid", dataObj.optString("partnerid"));
                        payParams.put("timestamp", dataObj.optString("timestamp"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // maps the server pay channel to the payment manager's pay type
                    int payType = 0;
                    // Example: channel 27 becomes CHANNEL_ALIPAY. A channel not listed keeps
                    // payType 0.
                    switch (payChannel) {
                        case 66:
                            payType = PaymentManager.CHANNEL_WECHAT;
                            break;
                        case 1:
                            payType = PaymentManager.CHANNEL_UNIONPAY;
                            break;
                        case 27:
                            payType = PaymentManager.CHANNEL_ALIPAY;
                            break;
                        case 44:
                            payType = 6;
                            break;
                    }
                    // UnionPay answers through onActivityResult, which this screen does not
                    // handle, so back stays enabled for it.
                    paying = payType != PaymentManager.CHANNEL_UNIONPAY;
                    PaymentManager.getInstance().pay(ParkOrderActivity.this, payHandler, payType, payParams.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                releaseBaseViews();
            }
        });
    }

    /**
     * Shown on the top activity; OK dismisses it and finishes this screen.
     */
    public void showOrderCancelledDialog() {
        DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(), "温馨提示", "订单已取消，请返回首页重新下单", getString(R.string.common_ok), new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Swallows back while a payment result is still pending, so the screen stays alive for
        // payHandler.
        if (this.paying) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event bus is registered before initPage starts requests, so order events raised
        // while loading reach this screen.
        super.onCreate(savedInstanceState);
        applyMapView();
        AppGlobals.eventBus.register(this);
        setLeftButtonBackground(R.drawable.btn_title_back);
        initPage();
    }

    @Override
    protected void onDestroy() {
        // Releases the map, the bottom view's event registration, the event bus, any payment
        // dialog, the search timer, the order loaders and the park listener.
        super.onDestroy();
        mapView.destroyMap();
        bottomView.unregisterEvents();
        AppGlobals.eventBus.unregister(this);
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        hideFindDriver();
        EDJApp.getInstance().getLocationService().stopOrderLoaders();
        EDJApp.getInstance().getLocationService().removeParkDataListener(orderListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view's lifecycle follows the activity's pause and resume.
        mapView.pauseMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.resumeMap();
    }

    /**
     * On success the point becomes both the map destination and the bottom view's park point.
     * Errors are ignored, which leaves startPoint null, so onPayRequired opens no dialog.
     */
    public void loadServerPoint(String orderId) {
        ParkRequestFactory.getServerPoint(orderId, new ResponseListener<ServerPoint>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, ServerPoint response) {
                ParkOrderActivity.this.setStartPoint(response.serverPoint);
                ParkOrderActivity.this.bottomView.setParkPoint(response.serverPoint);
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
            }
        });
    }

    /**
     * Only a response with non-null data updates the screen and starts the location service's
     * order loading for this orderId, which then feeds orderListener.
     */
    public void loadCurrentOrder() {
        ParkRequestFactory.getCurrentOrder(orderId, new Response.Listener<OrderInfo>() {
            @Override
            public void onResponse(OrderInfo order) {
                if (order.data != null) {
                    onOrderUpdated(order.data, order.data.createTime);
                    EDJApp.getInstance().getLocationService().startDriverOrder(orderId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * While finding a driver, the search timer counts from createTime, parsed with the full
     * date-time format, and the bottom view is hidden; otherwise the search view is stopped and
     * the bottom view shown.
     */
    public void updateFindDriverView(String createTime) {
        if (this.orderData.isFindingDriver()) {
            long time = TimeUtils.parseTime(TimeUtils.fullDateTimeFormat, createTime);
            findDriverView.setVisibility(View.VISIBLE);
            findDriverView.setInfoText("正在为您联系司机...");
            findDriverView.startSearching(time);
            bottomView.setVisibility(View.GONE);
        } else {
            hideFindDriver();
            bottomView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing when there is no top activity. The static flag is set before the intent is
     * sent, so the new instance's initPage reads this call's value.
     */
    public static void start(String orderId, boolean resumeOrder) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        resumeCurrentOrder = resumeOrder;
        Intent intent = new Intent(activity, ParkOrderActivity.class);
        intent.putExtra("orderId", orderId);
        activity.startActivity(intent);
    }

    /**
     * Keeps the point for later fee checks and payment dialogs, and also sets it as the map's
     * destination.
     */
    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
        mapView.setDestination(startPoint);
    }


    public void onOrderUpdated(OrderInfo.OrderData order, String createTime) {
        // A null order is ignored.
        if (order == null) {
            return;
        }
        // Reads the previous orderData before it is replaced, so the reset depends on the old
        // order's client type and the new order's type.
        if (this.orderData != null && orderData.isOneKeyOrScanClient()) {
            if (order.type == 3) {
                takenCar = false;
            }
        }

        if (this.startPoint != null) {
            bottomView.setParkPoint(this.startPoint);
        }
        // Assigned before updateStatus, which reads orderData instead of only the passed status.
        this.orderData = order;
        updateStatus(order.status);
        mapView.setOrder(order);
        // Posted so the bottom view's height is read after layout, letting the map keep the
        // located content clear of the bottom view and navigation bar.
        bottomView.post(new Runnable() {
            @Override
            public void run() {
                mapView.postLocate(getNavigationBarHeight(), bottomView.getHeight());
            }
        });
        bottomView.updateOrder(order);
        updateFindDriverView(createTime);
    }

    public void showDriver(DriverInfo driver) {
        // A null driver is ignored and the previous driverInfo stays.
        if (driver == null) {
            return;
        }
        this.driverInfo = driver;
        mapView.updateDriver(driver);
        bottomView.showDriver(driver);
    }

    /**
     * A null fee is ignored. The text depends on whether the driver has received the user, and any
     * positive waitFee replaces it with the overtime-charge text; confirming opens
     * ParkCancelOrderActivity with orderId.
     */
    public void showCancelFeeDialog(FeeInfo feeInfo) {
        if (feeInfo == null) return;
        String content = this.orderData.isReceiveUser() ? "司机已接到乘客\n是否确定取消订单?" : "司机已到达\n是否确定取消订单?";
        if (feeInfo.waitFee > 0) {
            content = "您已超时，现在取消订单系统将自动扣除\n已经产生的超时等候费用，请确认是否取消?";
        }
        DialogUtils.showTwoButtonDialog(this, "", content, "确认取消", "再等等", new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                if (button == ConfirmDialog.DialogButton.LEFT) {
                    ParkCancelOrderActivity.start(orderId);
                }
                dialog.dismiss();
            }
        });
    }


    @Event(runOn = ThreadType.MAIN)
    public void onServiceEnd(OrderCancelEvent event) {
        EDJApp.getInstance().getLocationService().clearCurrentOrder();
        EDJApp.getInstance().getLocationService().removeParkDataListener(orderListener);
        finish();
    }


    @Event(runOn = ThreadType.MAIN)
    public void onDriverAccepted(DriverAcceptedEvent event) {
        DialogUtils.showTwoButtonDialog(this, "温馨提示", "司机已接单，是否需要取消订单", "确认取消", "继续服务", new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                if (button == ConfirmDialog.DialogButton.LEFT) {
                    cancelOrder();
                }
                dialog.dismiss();
            }
        });
    }


    public void showOverTimeDialog(double fee, PaymentScene scene) {
        // Does nothing while a dialog is already showing or the activity is finishing or
        // destroyed; the channel the user picks goes to payOrder.
        if (payDialog != null && payDialog.isShowing()) {
            return;
        }
        if (isFinishing()) return;
        if (isDestroyed()) return;
        payDialog = PaymentDialog.show(this, orderData, startPoint, feeInfo, fee, scene, new ListenerUtil.ResultCallback<Integer>() {
            @Override
            public void onResult(Integer payChannel) {
                payOrder(payChannel);
            }
        });
    }


    @Event(runOn = ThreadType.MAIN)
    public void onEvent(WxPayEvent event) {
        // Forwards the WeChat result to payHandler as what 2031, with errStr as obj and errCode as
        // arg1; a null event or response is ignored.
        BaseResp resp = event == null ? null : event.getData();
        if (resp != null) {
            Message message = handler.obtainMessage();
            message.what = 2031;
            message.obj = resp.errStr;
            message.arg1 = resp.errCode;
            payHandler.sendMessage(message);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderStatus(OrderStatusEvent event) {
        OrderInfo.OrderData order = event.getData();
        if (order.isFindingDriver()) {
            showNoDriverDialog();
            hideFindDriver();
            EDJApp.getInstance().getLocationService().clearCurrentOrder();
        } else if (order.isParkNeedPay()) {
            EDJApp.getInstance().getLocationService().clearCurrentOrder();
            ToastUtil.showMessage("订单支付超时，即将返回首页");
            if (payDialog != null && payDialog.isShowing()) {
                payDialog.dismiss();
            }
            Globals.UI_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
        } else if (order.isDriverReady()) {
            bottomView.stopWaitTimer();
            showOrderCancelledDialog();
        } else {
            bottomView.showServiceFinished();
            finish();
        }
    }


    /**
     * The predicates are tried in order and the first match wins, so a status matching two
     * predicates gets the earlier branch. Only some branches set stage; the rest keep the previous
     * value. For example, park driving with takenCar false shows the take-car button and sets
     * ACTIVE, so onRightButtonClick opens showGoBackDialog.
     */
    public void updateStatus(int status) {
        if (this.orderData.isFindingDriver()) {
            setTitleText("正在派单");
            setLeftAndRightText("", "取消订单");
            setRightButtonTextColor(R.color.text_color_969799);
            this.stage = Stage.IDLE;

        } else if (this.orderData.isParkAccept()) {
            setTitleText("司机已接单");
            // clientType 2 gets no cancel button once the driver has accepted, matching
            // onPaySuccess.
            if (orderData.clientType == 2) {
                setLeftAndRightText("", "");
            } else {
                setLeftAndRightText("", "取消订单");
            }
            setRightButtonTextColor(R.color.text_color_969799);
            this.stage = Stage.IDLE;

        } else if (this.orderData.isOneKeyPay()) {
            setLeftAndRightText("", "取消订单");
        } else if (this.orderData.isDriverReady()) {
            setTitleText("司机已到达");
            setLeftAndRightText("", "取消订单");
            this.stage = Stage.IDLE;

        } else if (this.orderData.isReceiveUser()) {
            setTitleText("准备开始泊车");
            setLeftAndRightText("", "取消订单");
            setRightButtonTextColor(R.color.text_color_969799);
            this.stage = Stage.IDLE;

        } else if (status == ParkOrderStatusCode.RECEIVE_USER.getValue()) {
            setTitleText("交车中");

        } else if (this.orderData.isParkDriving()) {
            setRightButtonTextColor(R.color.color_4aa8ec);
            setTitleText("正在前往停车场");
            // Once the car is taken, the button is cleared and stage keeps its previous value.
            if (this.takenCar) {
                setLeftAndRightText("", "");
            } else {
                setLeftAndRightText("", "现在取车");
                this.stage = Stage.ACTIVE;
            }
        } else if (this.orderData.isEnterPark()) {
            setTitleText("进入停车场");
            setLeftAndRightText("", "");

        } else if (this.orderData.isParkFinish()) {
            setTitleText("泊车完成");
            setLeftAndRightText("", "");
            setRightButtonTextColor(R.color.text_color_969799);

        } else if (status == ParkOrderStatusCode.TAKE_CAR_ACCEPTE.getValue()) {
            setTitleText("司机已接单");
            setLeftAndRightText("", "取消订单");
            this.stage = Stage.IDLE;

        } else if (this.orderData.isTakeCarDriving()) {
            setTitleText("正在前往见面地点");
            setLeftAndRightText("", "");

        } else if (status == ParkOrderStatusCode.REBACK_TAKE_CAR_PAY_OVER_FEE1.getValue() || status == ParkOrderStatusCode.ARRIVAL_CUSTOMER.getValue() || status == ParkOrderStatusCode.REBACK_TAKE_CAR_PAY_OVER_FEE.getValue() || this.orderData.isTakenPayOverTimeFee() || this.orderData.isPayGoBackFee()) {
            setTitleText("到达见面地点");

        } else if (this.orderData.isServiceFinish()) {
            setTitleText("服务已完成");
            ToastUtil.showMessage("服务完成");
            bottomView.showServiceFinished();
            finish();
        }
    }

}
