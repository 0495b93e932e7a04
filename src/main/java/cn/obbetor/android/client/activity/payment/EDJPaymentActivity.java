/*
 * Concrete payment screen that gathers the driver's id, name and picture and a time, preferring
 * the order cached in the BookingManager and falling back to intent extras. It fetches the fee
 * detail from FeeDetailService, fills the total and two fee lists, and sets the pay buttons from
 * pay_channel. The title's right button becomes either a complaint entry or a refresh. A pay tap
 * sends the amount for the current orderId to PaymentManager.requestPayment. After a confirmed
 * payment, message 2002 makes the base handler open the order detail and close this screen.
 */
package cn.obbetor.android.client.activity.payment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.CommentActivity;
import cn.obbetor.android.client.activity.order.ComplainFeeActivity;
import cn.obbetor.android.client.activity.order.HistoryOrderDetailActivity;
import cn.obbetor.android.client.adapter.FeeItemAdapter;
import cn.obbetor.android.client.beans.OrderDetailBean;
import cn.obbetor.android.client.beans.OrderFeeDetail;
import cn.obbetor.android.client.data.ApiUrls;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.FeeDetailService;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.image.ImageLoaderHolder;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.model.order.OrderProgress;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.callback.ConfigCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EDJPaymentActivity extends BasePaymentActivity {
    protected String driverId;
    protected String driverName;
    protected String driverPicture;
    /**
     * Holds the last successfully loaded fee detail; a failed reload leaves it unchanged.
     */
    protected OrderFeeDetail feeDetail;
    /**
     * Either formatted from the order's progress list or taken unchanged from the "start_time"
     * extra.
     */
    protected String endTime;

    @Override
    protected void initViews() {
        // btnRight belongs to the base title bar, so it can be shown before super binds the
        // payment views.
        btnRight.setVisibility(View.VISIBLE);
        super.initViews();
    }

    @Override
    protected void loadOrderData() {
        // 获取数据
        String orderIdString = getIntent().getStringExtra("order_id");
        //启动的时候优先设置orderId
        if (!TextUtils.isEmpty(orderIdString)) {
            orderId = orderIdString;
        }
        Order order = null;
        // 尝试获取order的信息
        if (!TextUtils.isEmpty(orderId) && EDJApp.getInstance().getBookingManager() != null) {
            order = EDJApp.getInstance().getBookingManager().getOrder(orderId);
        }
        if (order != null) {
            driverId = order.getDriverId();
            driverName = order.getDriverName();
            driverPicture = order.getDriverPicture();

            // Keeps the latest time among Accepted and Waiting entries, includes the first Driving
            // entry and stops there; for example Accepted 100, Waiting 160, Driving 220 gives 220,
            // and with no Driving entry the largest Accepted or Waiting time is kept.
            ArrayList<OrderProgress> orderProgresses = order.getProgressList();
            if (orderProgresses != null) {
                long tempTime = 0;
                for (OrderProgress progress : orderProgresses) {
                    if (OrderState.Accepted == progress.getStatus() || OrderState.Waiting == progress.getStatus()) {
                        if (tempTime < progress.getTime()) {
                            tempTime = progress.getTime();
                        }
                    } else if (OrderState.Driving == progress.getStatus()) {
                        if (tempTime < progress.getTime()) {
                            tempTime = progress.getTime();

                        }
                        break;
                    }
                }
                if (tempTime > 0) {
                    // Appending "000" scales the value by 1000 as text before formatting; for
                    // example 1500000000 becomes "1500000000000".
                    endTime = TimeUtils.formatMinuteDateTime(tempTime + "000");
                }
            }
        }

        // 从页面传值
        if (TextUtils.isEmpty(driverId)) {
            String driverIdString = getIntent().getStringExtra("driver_id");
            if (!TextUtils.isEmpty(driverIdString)) {
                driverId = driverIdString;
            }
        }

        // 从页面传值
        if (TextUtils.isEmpty(driverName)) {
            String driverNameString = getIntent().getStringExtra("driver_name");
            if (!TextUtils.isEmpty(driverNameString)) {
                driverName = driverNameString;
            }
        }

        // 从页面传值
        if (TextUtils.isEmpty(driverPicture)) {
            String driverPictureString = getIntent().getStringExtra("picture_small");
            if (!TextUtils.isEmpty(driverPictureString)) {
                driverPicture = driverPictureString;
            }
        }

        if (TextUtils.isEmpty(endTime)) {
            String endTimeString = getIntent().getStringExtra("start_time");
            if (!TextUtils.isEmpty(endTimeString)) {
                endTime = endTimeString;
            }
        }
    }

    @Override
    protected void onPayFinished() {
        // 跳转回原始详情页
        mHandler.sendEmptyMessage(2002);
    }

    @Override
    protected void refreshDriverView() {
        // Each piece is updated only when its value is non-empty, so missing data leaves the
        // layout's default.
        if (!TextUtils.isEmpty(driverName)) {
            TextView nameText = (TextView) findViewById(R.id.tv_driver_name);
            nameText.setText(driverName);
        }

        if (!TextUtils.isEmpty(driverPicture)) {
            // 加载司机图像
            ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
            // Cached on disk and in memory with no scaling; the loaded bitmap is rounded with
            // AppUtil.toRoundBitmap in the callback.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE).build();
            imageLoader.loadImage(driverPicture, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ImageView pictureView = (ImageView) findViewById(R.id.iv_driver_icon);
                    pictureView.setImageBitmap(AppUtil.toRoundBitmap(loadedImage));
                }
            });
        }

        if (!TextUtils.isEmpty(endTime)) {
            TextView endTimeText = (TextView) findViewById(R.id.tv_end_time);
            endTimeText.setText(endTime);
        }
    }

    @Override
    protected void loadFeeDetail() {
        showWaiting();
        // Offline, no request is made and the loading panel is shown instead.
        if (!AppUtil.isNetworkAvailable(this)) {
            hideWaiting();//关闭loading
            switchToLoading();
        } else {
            FeeDetailService.getFeeDetail(orderId, new ConfigCallback<Integer, OrderFeeDetail, String>() {
                @Override
                public void onResult(Integer result, OrderFeeDetail data, String bundle) {
                    hideWaiting();//关闭loading
                    // Only result 0 replaces feeDetail; showFeeDetail still checks the result
                    // itself, so a failure shows the error panel.
                    if (result == 0) {
                        feeDetail = data;
                    }
                    if (!destroyed) {

                        showFeeDetail(result, feeDetail);
                    }

                }
            });
        }

    }

    @Override
    protected void openComment() {
        // Both orderId and driverId are needed; otherwise the tap does nothing.
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(driverId)) {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("order_id", orderId);

            intent.putExtra("driver_id", driverId);

            intent.putExtra("from", "CurrentOrders");
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActionClick() {
        // The button's text, set by updateActionButton, decides the action: the refresh label
        // reloads fees, and any other label opens the fee complaint.
        if (getString(R.string.pay_refresh).equals(btnRight.getText())) {
            mHandler.sendEmptyMessage(1500);
        } else
        {
            openComplainFee();
        }
    }

    /**
     * Opens the complaint screen on top without finishing this one.
     */
    private void openComplainFee() {
        Intent intent = new Intent();
        intent.setClass(this, ComplainFeeActivity.class);
        intent.putExtra("order_id", orderId);
        startActivity(intent);
    }
    private void openOrderDetail() {
        // Does nothing for an empty orderId; otherwise it clears the stack above the detail screen
        // and finishes.
        if (!TextUtils.isEmpty(orderId)) {
            Intent intent = new Intent(this, HistoryOrderDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("order_id", orderId);
            intent.putExtra("from", "CurrentOrders");
            startActivity(intent);
            finish();
        }
    }

    private void showFeeDetail(int resultCode, OrderFeeDetail feeDetail) {
        logger.debug("orderFeeDetail:" + feeDetail);
        // A nonzero result or missing data shows the error panel; any exception while filling the
        // views also does.
        if (resultCode != 0 || feeDetail == null) {
            logger.debug("orderFeeDetail=null");
            switchToError();
        } else {
            // Scrolls back to the top so a refreshed bill is shown from its start.
            scrollView.smoothScrollTo(0, 0);
            try {
                logger.debug(feeDetail.toString());
                totalText.setText(feeDetail.cast + "");

                List<OrderDetailBean.FeeItem> collectionFeeList = new ArrayList<OrderDetailBean.FeeItem>();
                // A null or empty collection list hides its ListView rather than showing an empty
                // one.
                if (feeDetail.collection_fee != null && feeDetail.collection_fee.size() > 0) {
                    collectionFeeList.addAll(feeDetail.collection_fee);
                }
                if (collectionFeeList.size() > 0) {
                    mCollectionFeeListView.setAdapter(new FeeItemAdapter(this, collectionFeeList, false));
                    mCollectionFeeListView.setVisibility(View.VISIBLE);
                } else {
                    mCollectionFeeListView.setVisibility(View.GONE);
                }

                List<OrderDetailBean.FeeItem> settleFeeList = new ArrayList<OrderDetailBean.FeeItem>();
                // A null or empty settle list is handled in the same way.
                if (feeDetail.settle_fee != null && feeDetail.settle_fee.size() > 0) {
                    settleFeeList.addAll(feeDetail.settle_fee);
                }
                if (settleFeeList.size() > 0) {
                    mSettleFeeListView.setAdapter(new FeeItemAdapter(this, settleFeeList, true));
                    mSettleFeeListView.setVisibility(View.VISIBLE);
                } else {
                    mSettleFeeListView.setVisibility(View.GONE);
                }

                // Pay state is set before the action button and content switch; if the order is
                // already paid, 2002 is posted and the screen moves to the order detail.
                updatePayState(feeDetail);
                updateActionButton();
                switchToContent();

            } catch (Exception e) {
                e.printStackTrace();
                switchToError();
            }
        }
    }

    private void updatePayState(OrderFeeDetail feeDetail) {
        if (feeDetail != null) {
            Boolean isCompleted = feeDetail.is_completed;
            Boolean isPayed = feeDetail.onlinePayStatus == 0;
            // Completed together with onlinePayStatus 0 posts 2002 and returns before any button
            // is changed.
            if (isCompleted && isPayed) {
                mHandler.sendEmptyMessage(2002);
                return;
            }
            // 如果订单未完成或未支付
            if (-1 == feeDetail.pay_channel) {
                payEnabled = false;
                setPayButtonsAlpha(false);
                setPayButtonsVisible(true);
            } else if (3 == feeDetail.pay_channel) {
                payEnabled = true;
                setPayButtonsAlpha(true);
                setPayButtonsVisible(true);
            } else {
                payEnabled = true;
                setPayButtonsAlpha(false);
                setPayButtonsVisible(false);
            }
            setPrePayMessage(feeDetail.pre_pay_message);
        }
    }

    @Override
    protected void updateActionButton() {
        // pay_channel 3 (pay buttons active) makes the button a complaint entry; every other value
        // makes it a refresh.
        if (3 == feeDetail.pay_channel) {
            btnRight.setText(R.string.pay_complain);
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnRight.setText(R.string.pay_refresh);
            btnRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getPayAmount() {
        // cast is parsed as an int and multiplied by 100; for example "58" gives 5800, and no fee
        // detail gives 0.
        return feeDetail != null ? AppUtil.parseInt(feeDetail.cast) * 100 : 0;
    }

    @Override
    protected void startPay(ApiUrls.PayChannel payChannel) {
        // The same amount string is sent as the total and as the only entry of the per-order map,
        // for example {orderId: "5800"}.
        String amount = "" + getPayAmount();
        HashMap<String, String> orderAmountMap = new HashMap<String, String>();
        orderAmountMap.put(orderId, amount);
        // The outcome returns through mHandler as one of the messages dispatched in
        // handlerEDMessage.
        PaymentManager.getInstance().requestPayment(mHandler, UserSession.getToken(), amount, payChannel, ApiUrls.PayBizType.PAY, orderAmountMap);
    }
}
