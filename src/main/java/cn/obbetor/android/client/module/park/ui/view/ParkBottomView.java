/*
 * Drives the bottom panel of a parking order screen: updateOrder takes each new order snapshot
 * and, through a chain of status checks, switches the panel between waiting, driving, parked,
 * take-car and payment layouts. One main button is reused for several jobs. buttonAction records
 * which job it currently does, and onClick dispatches on it; leftButtonType and rightButtonType do
 * the same for the two bottom icon buttons. Two java.util.Timer loops tick each second on a
 * background thread and post to the top activity's UI thread to refresh the wait and
 * parking-duration readouts. Fee checks, take-car and repark requests go through
 * ParkRequestFactory, bracketed by the host Callback's loading calls.
 */
package cn.obbetor.android.client.module.park.ui.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.event.order.OrderCancelEvent;
import cn.obbetor.android.client.module.park.data.ParkOrderStatusCode;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.DriverInfo;
import cn.obbetor.android.client.module.park.data.response.FeeInfo;
import cn.obbetor.android.client.module.park.data.response.H5FeeInfo;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.module.park.data.response.TakenResponse;
import cn.obbetor.android.client.module.park.ui.activity.ParkCarInfoActivity;
import cn.obbetor.android.client.module.park.ui.activity.ParkHistoryDetailActivity;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.CircleTransformation;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.TimeUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subscribes itself to AppGlobals.adEventBus from construction until unregisterEvents is called.
 * Each instance keeps its own order, timers and flags, so none of this state carries over between
 * instances.
 */
public class ParkBottomView extends FrameLayout implements View.OnClickListener {

    /**
     * The only value hideButtonsForState acts on; any other state leaves the buttons as they are.
     */
    public static final int STATE_NONE = 0;
    private View rootView;
    private TextView tipView;
    private View orderInfoView;
    private ImageView driverImageView;
    private TextView driverNameView;
    private TextView orderStatusView;
    private TextView overtimeLabel;
    private TextView overtimeValueView;
    private View callPhoneButton;
    private View serviceRoleButton;
    private TextView payOvertimeFeeButton;
    private TextView continueParkButton;
    private View buttonLayout;
    private View parkInfoLayout;
    private TextView poolTimeView;
    private TextView poolDescView;
    /**
     * Set only by showDriver. onClick dialling and rePark read it, and rePark reads workNo without
     * a null check, so showDriver must run before a repark.
     */
    private DriverInfo driverInfo;
    /**
     * Latest snapshot from updateOrder. Timer ticks, button handlers and most show methods
     * dereference it, so updateOrder must have run before they are used.
     */
    private OrderInfo.OrderData order;
    /**
     * Used without null checks by every network method and by showGoBackPay, so setCallback must
     * be called before any of them.
     */
    private ParkBottomView.Callback callback;
    private Timer waitTimer;
    /**
     * Order that the overtime-fee and go-back-pay checks query. It is set by each updateOrder and
     * replaced by the new order id after a successful takeCar, so it can differ from order.id
     * until the next update.
     */
    private String currentOrderId;
    private Timer durationTimer;
    /**
     * Wall-clock millis of the last repark seen by this instance. It stays 0 until then, and the
     * park-finish branch of updateOrder treats 0 as not recorded.
     */
    private long reparkTime;
    /**
     * Set true by the first tick of the duration loop and cleared only by stopDurationTimer; while
     * it is true, startDurationTimer returns without scheduling another task.
     */
    private boolean durationTimerDone;
    /**
     * Set true by the first tick of the wait loop and cleared only by stopWaitTimer; while it is
     * true, startWaitTimer returns without scheduling another task.
     */
    private boolean waitTimerDone;
    /**
     * Current meaning of payOvertimeFeeButton. It is null until a show or update method sets it,
     * and in that case a click does nothing.
     */
    private ButtonAction buttonAction;
    /**
     * Keeps checkNeedPayAndShow to one request at a time; it is cleared on both success and error.
     */
    private boolean payCheckRunning;
    /**
     * Becomes true after the first onPayRequired call and is never reset here, so the host is
     * prompted at most once per view instance.
     */
    private boolean payPromptShown;
    /**
     * Set by showGoBackPay when a positive fee is due. showDrivingState then keeps the button row
     * visible instead of hiding it.
     */
    private boolean goBackPayPending;
    /**
     * Supplies the free wait time, total free wait time and included length. When it is null,
     * isOvertime returns false and the tips that need it are hidden or left unchanged.
     */
    private Point parkPoint;
    private Context context;
    /**
     * Decide what the two bottom buttons do in onClick; setButtonTypes always sets both together.
     */
    private ParkBottomView.ButtonType leftButtonType;
    private ParkBottomView.ButtonType rightButtonType;
    private TextView leftBottomButton;
    private TextView rightBottomButton;

    /**
     * Payload reused for the fee and order detail pages; only its point is filled here, right
     * before it is serialised to JSON.
     */
    H5FeeInfo  feeInfo = new H5FeeInfo();

    /**
     * Passes null attributes so instances created in code and inflated from XML share one setup
     * path.
     */
    public ParkBottomView(@NonNull Context context) {
        this(context, (AttributeSet)null);
    }

    /**
     * Registers with the event bus, then inflates and binds the views. Nothing here unregisters,
     * so the owner must call unregisterEvents when it is done with the view.
     */
    public ParkBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        AppGlobals.adEventBus.register(this);
        this.context = context;
        this.initViews(context);
        this.bindClickListeners();
    }

    /**
     * Wait readout loop: one tick at once and then every 1000 ms on the Timer's own thread. Each
     * tick hops to the top activity's UI thread because views may only be changed there. If the
     * top activity is missing, finishing or destroyed, that tick is skipped but the Timer keeps
     * running.
     */
    private void startWaitTimer() {
        if (this.waitTimerDone) {
            return;
        }
        // stopWaitTimer nulls this field after cancelling, and a cancelled Timer cannot take new
        // tasks, so a fresh Timer is created here.
        if (this.waitTimer == null) {
            this.waitTimer = new Timer();
        }

        this.waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = EDJApp.getInstance().getTopActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ParkBottomView.this.waitTimerDone = true;
                            // Measures from arrivedTime by default and from perchTime once the
                            // driver is ready, the same timestamp that showOvertimeTime displays.
                            boolean timeout = ParkBottomView.this.isOvertime(ParkBottomView.this.order.arrivedTime);
                            if (ParkBottomView.this.order.isDriverReady()) {
                                timeout = ParkBottomView.this.isOvertime(ParkBottomView.this.order.perchTime);
                            }

                            // The readout and the status line are both driven by the same timeout
                            // flag, so they agree on every tick.
                            ParkBottomView.this.showOvertimeTime(timeout);
                            ParkBottomView.this.updateOvertimeState(timeout);
                        }
                    });
                }
            }
        }, 0L, 1000L);
    }

    /**
     * Only the right-hand confirm button starts takeCar; the dialog is dismissed whichever button
     * is pressed.
     */
    public void showTakeCarDialog() {
        DialogUtils.showTwoButtonDialog(context, "",
                getResources().getString(R.string.take_car_message),
                "取消",
                "确定取车", new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        if (button == ConfirmDialog.DialogButton.RIGHT) {
                            ParkBottomView.this.takeCar();
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Counterpart of the registration in the constructor. After this call, onOrderEvent no longer
     * stops the wait timer when an order is cancelled.
     */
    public void unregisterEvents() {
        AppGlobals.adEventBus.unregister(this);
    }

    /**
     * With these types, onClick opens the service-rule dialog from the left button and the car
     * info page from the right, through the fallback branch for Show_Car.
     */
    public void showServiceButtons() {
        setButtonTypes(ParkBottomView.ButtonType.Service_Role, ParkBottomView.ButtonType.Show_Car);
        setDrawableButton(this.leftBottomButton, "服务规则", R.drawable.bar_icon_info);
        setDrawableButton(this.rightBottomButton, "查看车辆",R.drawable.bar_icon_car);
    }

    /**
     * The left button dials the driver once showDriver has supplied a number; the right button
     * opens the service-rule dialog.
     */
    public void showCallPhoneButtons() {
        setButtonTypes(ParkBottomView.ButtonType.Call_Phone, ParkBottomView.ButtonType.Service_Role);
        setDrawableButton(this.leftBottomButton, "打电话",R.drawable.bar_icon_phone);
        setDrawableButton(this.rightBottomButton, "服务规则",R.drawable.bar_icon_info);

    }

    /**
     * A reparked order hides the whole button row, so repark is offered only once. Otherwise the
     * main button becomes the repark entry, and the separate continue button is hidden so there is
     * only one entry.
     */
    public void updateParkAgainButton() {
        if (this.order.isAlreayRePark()) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            this.payOvertimeFeeButton.setText("续存停车");
            this.buttonAction = ParkBottomView.ButtonAction.Park_Again;
            this.continueParkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the main button to Go_Pay, so a click runs checkNeedPayAndShow again.
     */
    public void showGoPayButton() {
        buttonLayout.setVisibility(View.VISIBLE);
        payOvertimeFeeButton.setText("去支付");
        buttonAction = ParkBottomView.ButtonAction.Go_Pay;
    }

    public void openCarInfo() {
        // Passes the current snapshot, so updateOrder must have run first.
        ParkCarInfoActivity.start(this.order);
    }

    /**
     * A reparked order gets an inline message built from getFreeWaitTime; other orders use the
     * resource template filled with getTotalFreeWaitTime. Without a park point the tip is hidden.
     */
    public void showOvertimeWaitTip() {
        if (this.parkPoint != null) {
            tipView.setVisibility(VISIBLE);
            String format;
            if (this.order.isAlreayRePark()) {
                format = "等待超时大于" + this.parkPoint.getFreeWaitTime() + "分钟,将收取超时等候费";
                tipView.setText(format);
                return;
            }

            format = getResources().getString(R.string.overtime_wait_tip);
            tipView.setText(String.format(Locale.getDefault(), format, this.parkPoint.getTotalFreeWaitTime()));
        } else {
            tipView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches first on the view id and then on the current button type or action, so the
        // same view can trigger different work as the order moves through its states.
        switch (v.getId()) {
            case R.id.fl_call_phone:
                if (this.leftButtonType == ParkBottomView.ButtonType.Call_Phone) {
                    if (this.driverInfo != null) {
                        // ACTION_DIAL only opens the dialer with the number filled in and needs no
                        // call permission. Without driver info the click does nothing.
                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + this.driverInfo.phone));
                        this.context.startActivity(intent);
                    }
                } else {
                    this.showServiceRoleDialog();
                }
                break;
            case R.id.fl_service_role:
                if (rightButtonType == ButtonType.Service_Role) {
                    showServiceRoleDialog();
                } else if (rightButtonType == ButtonType.Customer_Service) {
                    Activity activity = EDJApp.getInstance().getTopActivity();
                    if (activity != null) {
                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + "4000000000"));
                        activity.startActivity(intent);
                    }
                } else {
                    // Show_Car, and any right type other than the two above, lands here and opens
                    // the car info page.
                    openCarInfo();
                }
                break;
            case R.id.tv_continue_park:
                confirmRePark();
                break;
            case R.id.tv_pay_overtime_fee:
                if (ParkBottomView.ButtonAction.Take_Car == this.buttonAction) {
                    showTakeCarDialog();
                } else if (ParkBottomView.ButtonAction.Park_Again == this.buttonAction) {
                    this.confirmRePark();
                } else if (ParkBottomView.ButtonAction.Go_Pay == this.buttonAction) {
                    // Go_Pay checks against order.id, while the overtime and go-back checks below
                    // use currentOrderId, which a take-car response may have replaced.
                    this.checkNeedPayAndShow(this.order.id);
                } else if (ParkBottomView.ButtonAction.Pay_Overtime_Fee == this.buttonAction) {
                    this.checkOvertimeFee(this.currentOrderId);
                } else if (ParkBottomView.ButtonAction.Go_Back_Pay == this.buttonAction) {
                    this.checkGoBackPay(this.currentOrderId);
                }
                break;
            case R.id.tv_fee_detail:
                // The park point is copied into the payload on each click, so the page always
                // receives the current one.
                feeInfo.point = parkPoint;
                String feeInfoJson = AppGlobals.gson.toJson(feeInfo);
                PriceDetailWebViewActivity.startPriceDetail(EDJApp.getInstance().getTopActivity(), "费用详情",
                        "", UrlConfig.getParkFeeDetailUrl(), feeInfoJson, 7);
                break;
            case R.id.tv_order_detail:
                feeInfo.point = parkPoint;
                String orderFeeInfoJson = AppGlobals.gson.toJson(feeInfo);
                PriceDetailWebViewActivity.startPriceDetail(EDJApp.getInstance().getTopActivity(), "订单详情",
                        "", UrlConfig.getParkOrderDetailUrl(), orderFeeInfoJson, 6);
                break;
        }

    }

    /**
     * With no park point, the tip is made visible but keeps whatever text it last held.
     */
    public void showMeetingWaitTip() {
        tipView.setVisibility(VISIBLE);
        String format = getResources().getString(R.string.going_meet);
        if (this.parkPoint != null) {
            tipView.setText(String.format(Locale.getDefault(), format, this.parkPoint.getFreeWaitTime()));
        }
    }

    public void showServiceRoleDialog() {
        // Either dialog button just closes the dialog.
        DialogUtils.showParkPointDialog(this.getContext(), this.parkPoint, new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void showTakeCarTip() {
        tipView.setVisibility(VISIBLE);
        String format = getResources().getString(R.string.take_car_tip);
        tipView.setText(String.format(Locale.getDefault(), format, 20));
    }

    public void showDrivingState() {
        // Stopping the wait timer also hides the overtime readout. A pending go-back payment keeps
        // the button row visible so that payment stays reachable.
        this.stopWaitTimer();
        orderStatusView.setText("正在为您进行泊车服务");
        continueParkButton.setVisibility(View.GONE);
        orderStatusView.setTextColor(getResources().getColor(R.color.color_7d7e80));
        orderInfoView.setVisibility(View.VISIBLE);
        if (goBackPayPending){
            buttonLayout.setVisibility(VISIBLE);
        }else{
            buttonLayout.setVisibility(View.GONE);
        }
        tipView.setVisibility(GONE);
    }

    public void showPayGoBackState() {
        // Updates the repark button first, then replaces the status line with the take code.
        this.updateParkAgainButton();
        this.stopWaitTimer();
        orderStatusView.setTextColor(getResources().getColor(R.color.color_7d7e80));
        this.showTakeCode(this.order.takeCarCode);
    }

    public void showTakeCarFeeWaitState() {
        // Same steps as showPayGoBackState, plus hiding the tip line.
        tipView.setVisibility(View.GONE);
        this.stopWaitTimer();
        this.updateParkAgainButton();
        this.orderStatusView.setTextColor(this.getResources().getColor(R.color.color_7d7e80));
        this.showTakeCode(this.order.takeCarCode);
    }

    public void showReceivedState() {
        this.stopWaitTimer();
        buttonLayout.setVisibility(View.GONE);
        overtimeValueView.setVisibility(View.GONE);
        overtimeLabel.setVisibility(View.GONE);
        orderStatusView.setText("司机已接到乘客");
        tipView.setVisibility(GONE);
    }

    public void showServiceFinished() {
        // The wait timer stops in every case. The toast and history page need an order, so both
        // are skipped when there is none.
        this.stopWaitTimer();
        if (this.order != null) {
            ToastUtil.showMessage("服务完成");
            ParkHistoryDetailActivity.start(this.order.serviceId);
        }
    }

    public void showTakeCarSuccess() {
        ToastUtil.showMessage("取车成功");
        buttonLayout.setVisibility(View.GONE);
        parkInfoLayout.setVisibility(View.GONE);
    }

    /**
     * One builder reused for each take-code render; its text and spans are emptied before every
     * rebuild.
     */
    SpannableStringBuilder takeCodeText = new SpannableStringBuilder();

    public void showTakeCode(String takeCode) {
        takeCodeText.clear();

        takeCodeText.clearSpans();
        String text = "取车码: " + takeCode;
        takeCodeText.append(text);
        // Offset 4 is the space after the five-character label, so both spans cover that space and
        // the code. For example, a 4-character code gives text of length 9, and the spans run from
        // 4 to 9.
        takeCodeText.setSpan(
                new ForegroundColorSpan(Color.parseColor("#19191A")),
                4, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        takeCodeText.setSpan(
                new StyleSpan(Typeface.BOLD),
                4, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        orderStatusView.setText(takeCodeText);
    }

    /**
     * Shows the elapsed parking time since order.createTime, refreshed each second through the
     * same UI-thread hop as the wait loop. An empty elapsed string leaves the view as it was.
     */
    public void startDurationTimer() {
        if (this.durationTimerDone) {
            return;
        }
        if (this.durationTimer == null) {
            this.durationTimer = new Timer();
        }

        this.durationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = EDJApp.getInstance().getTopActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ParkBottomView.this.durationTimerDone = true;
                            String elapsed = TimeUtils.formatElapsed(ParkBottomView.this.order.createTime, TimeUtils.formatNow(), false);
                            if (!TextUtils.isEmpty(elapsed)) {
                                ParkBottomView.this.poolTimeView.setVisibility(VISIBLE);
                                ParkBottomView.this.poolTimeView.setText("本次泊车服务时长: " + elapsed);
                            }
                        }
                    });
                }
            }
        }, 0L, 1000L);
    }

    public void confirmRePark() {
        // The message joins the repark tip resource, the order fee and a fixed fee note. Only the
        // right-hand confirm button calls rePark.
        String content = getResources().getString(R.string.repark_tip) + this.order.fee + "元泊车服务费（包含一小时停车费）";
        DialogUtils.showTwoButtonDialog(this.getContext(), "", content, "放弃", "确认", new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                if (button == ConfirmDialog.DialogButton.RIGHT) {
                    ParkBottomView.this.rePark();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks whether money is due before pick-up. A positive total rebinds the button through
     * showPayOvertimeFee; zero or less leaves the panel unchanged. Loading is dismissed on both
     * outcomes.
     */
    public void checkOvertimeFee(String orderId) {
        this.callback.showLoading();
        ParkRequestFactory.checkNeedPayBeforeTakeCar(orderId, new ResponseListener<FeeInfo>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, FeeInfo info) {
                ParkBottomView.this.callback.dismissLoading();
                if (info.totalFee > 0.0D) {
                    ParkBottomView.this.showPayOvertimeFee(info);
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                ParkBottomView.this.callback.dismissLoading();
            }
        });
    }

    /**
     * Single-flight fee check: a call made while one is already running returns at once.
     */
    public void checkNeedPayAndShow(String orderId) {
        if (this.payCheckRunning) {
            return;
        }
        this.payCheckRunning = true;
        this.callback.showLoading();
        ParkRequestFactory.checkNeedPayBeforeTakeCar(orderId, new ResponseListener<FeeInfo>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, FeeInfo info) {
                ParkBottomView.this.callback.dismissLoading();
                ParkBottomView.this.payCheckRunning = false;
                // Pay is offered only when the order is not one-key pay and the fee is nonzero;
                // otherwise the buttons and tip are hidden. In both cases the status line is then
                // reset to the accepted text.
                if (!ParkBottomView.this.order.isOneKeyPay() && info.totalFee != 0.0D) {
                    ParkBottomView.this.showGoPayButton();
                    if (!ParkBottomView.this.payPromptShown) {
                        ParkBottomView.this.callback.onPayRequired(info);
                        ParkBottomView.this.payPromptShown = true;
                    }
                } else {
                    buttonLayout.setVisibility(View.GONE);
                    tipView.setVisibility(View.GONE);
                }

                orderStatusView.setText("司机已接单，请耐心等待");
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                ParkBottomView.this.callback.dismissLoading();
                ParkBottomView.this.payCheckRunning = false;
            }
        });
    }

    /**
     * Parses the stored time and compares the elapsed millis with the free wait minutes. Example:
     * a free wait of 10 gives 600000 ms, so a time 11 minutes ago (660000 ms) is overtime and one
     * 9 minutes ago is not. Without a park point it is never overtime.
     */
    public boolean isOvertime(String recordedTime) {
        long arrived = TimeUtils.parseTime(TimeUtils.fullDateTimeFormat, recordedTime);
        if (this.parkPoint == null) {
            return false;
        } else {
            return System.currentTimeMillis() - arrived > this.parkPoint.getFreeWaitTime() * 60 * 1000;
        }
    }

    /**
     * Driver-ready orders only recolour the status line and always hide the buttons. Other states
     * offer overtime payment when timed out, plus continue-parking unless the order was already
     * reparked. When not timed out, they fall back to the take code and the repark button.
     */
    private void updateOvertimeState(boolean timedOut) {
        if (this.order.isDriverReady()) {
            buttonLayout.setVisibility(View.GONE);
            if (timedOut) {
                orderStatusView.setTextColor(getResources().getColor(R.color.red_FF4B14));
                orderStatusView.setText("将收取超时等候费");
            } else {
                orderStatusView.setText("司机已到达指定见面地点");
                orderStatusView.setTextColor(getResources().getColor(R.color.color_7d7e80));
            }
            return;
        }

        if (timedOut) {
            buttonLayout.setVisibility(View.VISIBLE);
            payOvertimeFeeButton.setText("支付超时等候费");
            if (this.order.isAlreayRePark()) {
                this.continueParkButton.setVisibility(View.GONE);
            } else {
                this.continueParkButton.setVisibility(View.VISIBLE);
            }
            buttonAction = ButtonAction.Pay_Overtime_Fee;
            orderStatusView.setTextColor(getResources().getColor(R.color.red_FF4B14));
            orderStatusView.setText("将收取超时等候费");
        } else {
            orderStatusView.setTextColor(getResources().getColor(R.color.color_7d7e80));
            showTakeCode(order.takeCarCode);
            updateParkAgainButton();
        }
    }

    public void setCallback(ParkBottomView.Callback callback) {
        this.callback = callback;
    }

    public void setParkPoint(Point point) {
        // Read by the overtime checks, wait tips, service-rule dialog and fee payload; set it
        // before updateOrder so the first render can use it.
        this.parkPoint = point;
    }

    /**
     * Requests a new parking order for the same driver. Only a response carrying a non-empty order
     * id records reparkTime, hides the buttons, stops the wait timer and points the location
     * service at the new order before notifying the host. The toast is shown for any successful
     * response.
     */
    public void rePark() {
        callback.showLoading();
        ParkRequestFactory.rePark(this.driverInfo.workNo, this.order.id, new Response.Listener<OrderInfo>() {
            @Override
            public void onResponse(OrderInfo response) {
                callback.dismissLoading();
                if (response.data != null && !TextUtils.isEmpty(response.data.id)) {
                    reparkTime = System.currentTimeMillis();
                    buttonLayout.setVisibility(View.GONE);
                    stopWaitTimer();
                    EDJApp.getInstance().getLocationService().startDriverOrder(response.data.id);
                    EDJApp.getInstance().getLocationService().setCurrentOrder(response.data);
                    callback.onReparked(response.data.id);
                }

                ToastUtil.showLongMessage(getResources().getString(R.string.repark_message));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.dismissLoading();
            }
        });
    }

    public void initViews(Context context) {
        // Inflates with this view as parent and attaches the layout, so it becomes this
        // FrameLayout's content; all later view access relies on these lookups.
        View root = LayoutInflater.from(context).inflate(R.layout.view_park_bottom, this);
        this.rootView = root.findViewById(R.id.ll_root_view);
        this.tipView = (TextView)root.findViewById(R.id.tv_tip);
        this.orderInfoView = root.findViewById(R.id.rl_order_info);
        this.driverImageView = (ImageView)root.findViewById(R.id.iv_driver_img);
        this.driverNameView = (TextView)root.findViewById(R.id.tv_driver_name);
        this.orderStatusView = (TextView)root.findViewById(R.id.tv_order_status);
        this.overtimeLabel = (TextView)root.findViewById(R.id.tv_overtime);
        this.overtimeValueView = (TextView)root.findViewById(R.id.tv_overtime_value);
        this.callPhoneButton = root.findViewById(R.id.fl_call_phone);
        this.serviceRoleButton = root.findViewById(R.id.fl_service_role);
        this.payOvertimeFeeButton = (TextView)root.findViewById(R.id.tv_pay_overtime_fee);
        this.continueParkButton = (TextView)root.findViewById(R.id.tv_continue_park);
        this.buttonLayout = root.findViewById(R.id.ll_button);
        this.parkInfoLayout = root.findViewById(R.id.rl_park_info);
        this.poolTimeView = (TextView)root.findViewById(R.id.tv_pool_time);
        this.poolDescView = (TextView)root.findViewById(R.id.tv_pool_desc);
        leftBottomButton = root.findViewById(R.id.tv_left_bottom);
        rightBottomButton = root.findViewById(R.id.tv_right_bottom);
    }

    public void stopWaitTimer() {
        // Clearing waitTimerDone lets startWaitTimer schedule again. The readouts are hidden even
        // when no timer is running.
        this.waitTimerDone = false;
        this.overtimeLabel.setVisibility(View.GONE);
        this.overtimeValueView.setVisibility(View.GONE);
        if (this.waitTimer != null) {
            this.waitTimer.cancel();
            this.waitTimer = null;
        }
    }

    /**
     * For a response with an order id, that order becomes currentOrderId and the location service
     * target, and the duration timer stops. A positive fee then starts a follow-up
     * checkOvertimeFee request with its own loading cycle.
     */
    public void takeCar() {
        this.callback.showLoading();
        ParkRequestFactory.takeCar(this.order.id, new ResponseListener<TakenResponse>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, TakenResponse response) {
                ParkBottomView.this.callback.dismissLoading();
                if (response.order != null && !TextUtils.isEmpty(response.order.id)) {
                    ParkBottomView.this.currentOrderId = response.order.id;
                    EDJApp.getInstance().getLocationService().startDriverOrder(response.order.id);
                    EDJApp.getInstance().getLocationService().setCurrentOrder(response.order);
                    ParkBottomView.this.callback.onTakeCar(response.order.id);
                    ParkBottomView.this.stopDurationTimer();
                    if (response.totalFee > 0.0D) {
                        ParkBottomView.this.checkOvertimeFee(response.order.id);
                    }
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                ParkBottomView.this.callback.dismissLoading();
            }
        });
    }

    public void stopDurationTimer() {
        // Clearing durationTimerDone lets startDurationTimer restart. The duration text is hidden
        // even when no timer exists.
        this.durationTimerDone = false;
        this.poolTimeView.setVisibility(View.GONE);
        if (this.durationTimer != null) {
            this.durationTimer.cancel();
            this.durationTimer = null;
        }
    }

    public void bindClickListeners() {
        // Every click on these four views is routed to onClick.
        this.callPhoneButton.setOnClickListener(this);
        this.serviceRoleButton.setOnClickListener(this);
        this.payOvertimeFeeButton.setOnClickListener(this);
        this.continueParkButton.setOnClickListener(this);
    }

    /**
     * A fee of zero or less changes nothing. A positive fee marks the payment pending, shows the
     * pay button bound to Go_Back_Pay and passes the fee to the host.
     */
    public void showGoBackPay(double goBackFee) {
        if (goBackFee > 0.0D) {
            this.goBackPayPending = true;
            buttonLayout.setVisibility(VISIBLE);
            payOvertimeFeeButton.setText("去支付");
            callback.onGoBackPay(goBackFee);
            buttonAction = ButtonAction.Go_Back_Pay;
        }
    }

    /**
     * Applies a new order snapshot. Status checks run as an else-if chain, so only the first
     * matching state renders and the order of the checks matters.
     */
    public void updateOrder(OrderInfo.OrderData order) {
        // Compares against the previous snapshot before it is replaced. A type-3 update arriving
        // for an order that was one-key or scan is handled as a repark: it records reparkTime and
        // switches to the driving layout.
        if (order.clientType == 3 && this.order != null && this.order.isOneKeyOrScanClient()) {
            ToastUtil.showMessage(getResources().getString(R.string.repark_message));
            reparkTime = System.currentTimeMillis();
            this.showDrivingState();
        }

        this.order = order;
        this.currentOrderId = order.id;
        // While a driver is still being sought, the whole panel is hidden; otherwise the bottom
        // buttons default to call and service rules.
        if (this.order.isFindingDriver()) {
            this.rootView.setVisibility(GONE);
        } else{
            this.rootView.setVisibility(VISIBLE);
            setButtonTypes(ParkBottomView.ButtonType.Call_Phone, ParkBottomView.ButtonType.Service_Role);
        }

        // Client types 1 and 2 that need payment stop here after starting the pay check, so none
        // of the status branches below run for them.
        if (this.order.isParkNeedPay()) {
            if (this.order.clientType == 1 || this.order.clientType == 2) {
                this.checkNeedPayAndShow(this.order.id);
                return;
            }
        }

        if (this.order.isParkAccept()) {
            orderStatusView.setText("司机已接单，请耐心等待");
        } else if (this.order.isDriverReady()) {
            this.startWaitTimer();
        } else if (order.isReceiveUser()) {
            this.showReceivedState();
        } else if (order.isParkDriving()) {
            this.showDrivingState();
        } else if (order.isEnterPark()) {
            this.stopWaitTimer();
            buttonLayout.setVisibility(View.GONE);
            orderStatusView.setText("正在为您进行泊车服务");
        } else if (order.isParkFinish()) {
            // Parked but not yet collected: the main button becomes take-car and the park info
            // block replaces the order info block.
            payOvertimeFeeButton.setText("我要取车");
            this.buttonAction = ButtonAction.Take_Car;
            continueParkButton.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            orderInfoView.setVisibility(View.GONE);
            parkInfoLayout.setVisibility(View.VISIBLE);
            this.showTakeCarTip();
            // The duration loop runs only while the car is parked and not yet taken; otherwise the
            // duration line is hidden.
            if (order.isParkFinishNoTake()) {
                this.startDurationTimer();
            } else {
                poolTimeView.setVisibility(View.GONE);
            }

            // A non-empty reportTime switches the bottom buttons to service rules and car view;
            // otherwise they stay call and service rules.
            if (!TextUtils.isEmpty(this.order.reportTime)) {
                this.showServiceButtons();
            } else {
                this.showCallPhoneButtons();
            }

            if (this.parkPoint != null && !TextUtils.isEmpty(this.order.payTime)) {
                Logger.create("isParkFinish").debug("payTime" + this.order.payTime);
                // Time since payment, or since reparkTime if the order was already reparked and
                // reparkTime was recorded.
                // reparkTime is set only by a successful rePark or by the client-type-3 path in
                // updateOrder on this instance; otherwise it is still 0.
                long endTime = TimeUtils.millisBetween(this.order.payTime, TimeUtils.formatNow());
                if (this.order.isAlreayRePark() && reparkTime > 0) {
                    endTime = TimeUtils.millisBetween(TimeUtils.fullDateTimeFormat.format(new Date(reparkTime)), TimeUtils.formatNow());
                }

                // Example: an included length of 60 gives 3600000 ms. Paying 75 minutes ago gives
                // 4500000 ms, which meets the limit and shows the overtime text.
                if (endTime >= this.parkPoint.getIncludeLength() * 60 * 1000) {
                    String overtime = getResources().getString(R.string.park_overtime);
                    poolDescView.setVisibility(VISIBLE);
                    poolDescView.setText(overtime);
                }
            }
        } else if (this.order.isTakenPay()) {
            this.showServiceButtons();
            this.showTakeCarSuccess();
        } else if (this.order.isTakeCarAccept()) {
            buttonLayout.setVisibility(View.GONE);
            orderInfoView.setVisibility(View.VISIBLE);
            parkInfoLayout.setVisibility(View.GONE);
            this.stopDurationTimer();
            this.showTakeCode(order.takeCarCode);
            this.showCallPhoneButtons();
        } else if (this.order.isTakenPayOverTimeFee()) {
            this.showCallPhoneButtons();
            this.showTakeCarFeeWaitState();
        } else if (ParkOrderStatusCode.TAKE_CAR_ACCEPTE.getValue() == order.status) {
            orderInfoView.setVisibility(View.VISIBLE);
            parkInfoLayout.setVisibility(View.GONE);
            payOvertimeFeeButton.setVisibility(View.VISIBLE);
            this.showTakeCarTip();
            this.showTakeCode(order.takeCarCode);
            this.showCallPhoneButtons();
        } else if (this.order.isTakeCarDriving()) {
            this.updateParkAgainButton();
            this.showCallPhoneButtons();
            this.showTakeCode(order.takeCarCode);
        } else if (ParkOrderStatusCode.ARRIVAL_CUSTOMER.getValue() == order.status) {
            orderInfoView.setVisibility(View.VISIBLE);
            parkInfoLayout.setVisibility(View.GONE);
            this.showCallPhoneButtons();
            this.startWaitTimer();
        } else if (ParkOrderStatusCode.TAKE_CAR_PAY_WAIT_FEE.getValue() == order.status) {
            this.showTakeCarFeeWaitState();
        } else if (ParkOrderStatusCode.REBACK_TAKE_CAR_PAY_OVER_FEE1.getValue() == order.status) {
            this.startWaitTimer();
        } else if (order.isPayGoBackFee()) {
            this.showPayGoBackState();
            this.showCallPhoneButtons();
        }

    }

    public void showDriver(DriverInfo driver) {
        // Loads the avatar through the application context, so the request is not tied to any
        // activity. The default photo shows while loading and on failure, and the image is cropped
        // to a circle.
        this.driverInfo = driver;
        RequestBuilder<Drawable> request = Glide.with(EDJApp.getInstance())
                .load(driver.avatar)
                .placeholder(R.drawable.driver_default_photo)
                .error(R.drawable.driver_default_photo)
                .transform(new CircleTransformation());

        request.into(this.driverImageView);
        this.driverNameView.setText("代泊司机: " + driver.name);
    }

    public void showOvertimeTime(boolean timedOut) {
        String lastTime;
        // Uses the same timestamp choice as the wait loop tick; an empty timestamp leaves the
        // readout untouched.
        if (this.order.isDriverReady()) {
            lastTime = this.order.perchTime;
        } else {
            lastTime = this.order.arrivedTime;
        }

        if (!TextUtils.isEmpty(lastTime)) {
            String elapsed = TimeUtils.formatElapsed(lastTime, TimeUtils.formatNow(), true);
            this.overtimeValueView.setText(elapsed);
            this.overtimeValueView.setVisibility(View.VISIBLE);
            this.overtimeLabel.setVisibility(View.VISIBLE);
            // Within free time, shows the meeting tip with dark labels; once overtime, shows the
            // overtime tip with red labels.
            if (!timedOut) {
                this.showMeetingWaitTip();
                this.overtimeLabel.setText("等候时间");
                this.overtimeLabel.setTextColor(getResources().getColor(R.color.color_19191A));
                this.overtimeValueView.setTextColor(getResources().getColor(R.color.color_19191A));
            } else {
                this.showOvertimeWaitTip();
                this.overtimeLabel.setText("等候超时");
                this.overtimeLabel.setTextColor(getResources().getColor(R.color.red_FF4B14));
                this.overtimeValueView.setTextColor(getResources().getColor(R.color.red_FF4B14));
            }
        }
    }

    /**
     * The event bus delivers this on the main thread, so the timer stop can change views directly.
     */
    @Event(
            runOn = ThreadType.MAIN
    )
    public void onOrderEvent(OrderCancelEvent event) {
        this.stopWaitTimer();
    }

    /**
     * What the main button does when clicked; the show and update methods set it as the order
     * state changes.
     */
    enum ButtonAction {
        Take_Car, Park_Again, Pay_Overtime_Fee, Go_Pay, Go_Back_Pay
    }

    public void setButtonTypes(ParkBottomView.ButtonType leftType, ParkBottomView.ButtonType rightType) {
        this.leftButtonType = leftType;
        this.rightButtonType = rightType;
    }

    public void setDrawableButton(TextView button, String text, int resourceId) {
        // setCompoundDrawables draws nothing unless bounds are set, so they are taken from the
        // drawable's intrinsic size; the icon goes to the left of the text.
        Drawable topDrawable = getResources().getDrawable(resourceId);
        topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
        button.setCompoundDrawables(topDrawable,null,null,null);
        button.setText(text);
    }

    /**
     * Roles of the two bottom buttons. onClick reads Call_Phone on the left, and Service_Role or
     * Customer_Service on the right; any other value falls through to the default.
     */
    enum ButtonType {
        Call_Phone, Service_Role, Show_Car, Customer_Service
    }

    public void hideButtonsForState(int state) {
        if (state == STATE_NONE){
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as checkOvertimeFee, but a positive fee goes to showGoBackPayFee.
     */
    public void checkGoBackPay(String orderId) {
        this.callback.showLoading();
        ParkRequestFactory.checkNeedPayBeforeTakeCar(orderId, new ResponseListener<FeeInfo>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, FeeInfo info) {
                ParkBottomView.this.callback.dismissLoading();
                if (info.totalFee > 0.0D) {
                    ParkBottomView.this.showGoBackPayFee(info.totalFee);
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                ParkBottomView.this.callback.dismissLoading();
            }
        });
    }

    public void showPayOvertimeFee(FeeInfo feeInfo) {
        // Only rebinds the button and hands the fee to the host; the button label and visibility
        // stay as they were.
        this.buttonAction = ParkBottomView.ButtonAction.Pay_Overtime_Fee;
        this.callback.onOvertimeFeeFetched(feeInfo);
    }

    public void showGoBackPayFee(double goBackFee) {
        // Unlike showGoBackPay, this sets neither goBackPayPending nor the row's visibility.
        this.payOvertimeFeeButton.setText("去支付");
        this.buttonAction = ParkBottomView.ButtonAction.Go_Back_Pay;
        this.callback.onGoBackPay(goBackFee);
    }

    /**
     * Host hooks. Each request here calls showLoading before sending and dismissLoading on both
     * success and error, so the host sees balanced calls for each request that is actually sent.
     */
    public interface Callback {
        void onGoBackPay(double fee);

        void onReparked(String orderId);

        void onTakeCar(String orderId);

        void showLoading();

        void dismissLoading();

        void onOvertimeFeeFetched(FeeInfo feeInfo);

        void onPayRequired(FeeInfo feeInfo);
    }
}
