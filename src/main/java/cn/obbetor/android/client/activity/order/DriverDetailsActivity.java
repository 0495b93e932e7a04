/*
 * Shows one driver's profile (name, rating, years, domicile, distance, photo), a paged list of
 * that driver's reviews and the coupon to apply, and lets the user book that driver. onCreate
 * reads the driver, a preselected coupon and the useBonus flag from the intent, binds and fills
 * the views, registers for coupon updates and requests the first review page. Each onResume
 * re-evaluates the coupon row and refetches the driver so the call button reflects whether the
 * driver is free. The call button runs login, location, pending-payment and readiness checks and a
 * confirm dialog, then submitOrder and placeOrder create the order and route each result status to
 * a screen, dialog or toast. The coupon and useBonus fields are written by the intent, the coupon
 * manager callback and the coupon chooser result, and are read when the order is created.
 */
package cn.obbetor.android.client.activity.order;

import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.config2.AppState;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.util.EDJToast;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.ReviewAdapter;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.activity.account.MyAccountActivity;
import cn.obbetor.android.client.activity.award.CouponChoiceActivity;
import cn.obbetor.android.client.activity.payment.MultiPaymentActivity;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.EvaluateInfo;
import cn.obbetor.android.client.controller.event.AppEvent;
import cn.obbetor.android.client.api.DriverApi;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.data.CouponCallback;
import cn.obbetor.android.client.data.DaytimeTipManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.listener.OrderStateListener;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.model.net.OrderSource;
import cn.obbetor.android.client.model.net.OrderCustomerLevelBlack;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.image.ImageLoader;
import cn.obbetor.android.client.image.ImageLoadListener;
import cn.obbetor.android.client.util.ListenerUtil.SubmitResultCallback;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogHelper;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.ui.order.OrderSubmitLauncher;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.ui.widgets.DragListView;

import trace.annotation.Traced;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the coupon row and the call button, as the coupon manager's
 * listener once registered in showDriverInfo, and as an order-state listener whose callback does
 * nothing.
 */
public class DriverDetailsActivity extends BaseActivity implements View.OnClickListener, CouponCallback,
        OrderStateListener {
    /**
     * Records which screen opened this one; it is only used to tag the "makeOrder" statistics
     * event in submitOrder.
     */
    public enum EntrySource {
        MAP, DriverList
    }

    private TextView nameText, yearText, domicileText, distanceText, couponsText;

    private RatingBar starBar;

    private ImageView crownImage;

    private Button availableButton;

    private LinearLayout couponsContainer;


    private View picContainer;

    /**
     * Uses the default driver drawable as stub, empty-URI and failure image, with memory and disk
     * caching; only the small picture is loaded with these options.
     */
    private DisplayImageOptions imageOptions;

    // 可用代金券
    private CouponInfo coupon;


    /**
     * Starts as the "info" intent extra and is replaced whenever loadDriver succeeds; its driver
     * id keys both the review requests and the order.
     */
    private DriverInfo driverInfo;

    /**
     * 评论数
     */
    private int totalCount;

    private ReviewAdapter adapter;

    private DragListView listView;

    private View reviewView;

    private LinearLayout progressLayout;

    private View bigIconView;

    private ImageView loadingImage;

    private ProgressBar progressBar;

    private ImageView nearbyImage;


    /**
     * Reviews requested per page; loadComments also tests the list size against a literal 10, so
     * both values must stay equal.
     */
    private final int pageSize = 10;

    /**
     * Zero-based page to request next; loadComments derives it from the number of reviews already
     * held, e.g. 20 held gives page 2.
     */
    private int pageIndex = 0;

    private ArrayList<EvaluateInfo> evaluateList = new ArrayList<EvaluateInfo>();

    /**
     * Bumped for every review request; each callback compares its captured copy with this field,
     * so a response to an older request is dropped.
     */
    private int requestSeq = 0;

    /**
     * Whether the order uses a coupon; it comes from the "is_use_bonus" extra (default true),
     * becomes false when the chooser returns no coupon, and is passed to createOrder.
     */
    private boolean useBonus = true;
    private boolean userSelectedCoupon = false;
    private EntrySource source = DriverDetailsActivity.EntrySource.DriverList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_driver_detail);
        setTopTopic("司机详情");
        setLeftBtnBak(R.drawable.btn_title_back);
        Intent intent = this.getIntent();
        if (intent != null) {
            driverInfo = (DriverInfo) intent.getSerializableExtra("info");
            // A missing "from" extra reads as 0, so the default entry source is MAP; any other
            // value means DriverList.
            if (intent.getIntExtra("from", 0) == 0) {
                source = DriverDetailsActivity.EntrySource.MAP;
            } else {
                source = DriverDetailsActivity.EntrySource.DriverList;
            }
        }
        // A coupon handed in by the caller becomes the preselection, so refreshCoupons shows it
        // instead of picking the first available one.
        coupon = (CouponInfo) intent.getSerializableExtra("couponInfo");
        useBonus = intent.getBooleanExtra("is_use_bonus", true);

        imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_driver)
                .showImageForEmptyUri(R.drawable.default_driver)
                .showImageOnFail(R.drawable.default_driver).cacheInMemory()
                .cacheOnDisc()
                .build();
        // Views must be bound before showDriverInfo writes into them and before loadComments
        // touches the list and progress layout.
        bindViews();

        showDriverInfo();

        setupStatusBar();
        // On this first call pageIndex is 0 and the list is empty, so page 0 is requested.
        loadComments();
        // Any state other than "0" disables the button, switches to the busy background and shows
        // the working label.
        if (!"0".equals(driverInfo.getState())) {
            availableButton.setEnabled(false);
            availableButton.setBackgroundResource(R.drawable.driver_busy_bg);
            availableButton.setText("该司机工作中");
        }

        // A nonzero recommand value shows the crown icon; zero hides it.
        boolean recommand = (driverInfo.getRecommand() == 0) ? false :
                true;
        crownImage.setVisibility(recommand ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in showDriverInfo so coupon results stop reaching this
        // activity after it is destroyed.
        EDJApp.getInstance().getCouponManager().removeCouponListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the list's load-more state, the same call made after every page result.
        listView.onLoadMoreComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the coupon row reflects a coupon picked in the
        // chooser or a login that just happened.
        refreshCoupons();

        availableButton.setText(getString(R.string.call_driver));
        // The label is reset first; loadDriver then sets enabled state, background and text from
        // the freshly fetched driver state.
        loadDriver(driverInfo.getDriver_id());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void bindViews() {

        nearbyImage = (ImageView) findViewById(R.id.nearby_image);
        nearbyImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the small photo opens the large-picture overlay built in showDriverInfo.
                showLargePicture();
            }
        });
        couponsContainer = (LinearLayout) findViewById(R.id.view_coupons_container);
        couponsText = (TextView) findViewById(R.id.tv_coupons);
        nameText = (TextView) findViewById(R.id.nearby_name);
        starBar = (RatingBar) findViewById(R.id.nearby_star);
        yearText = (TextView) findViewById(R.id.nearby_year);
        domicileText = (TextView) findViewById(R.id.ny_domicile);
        availableButton = (Button) findViewById(R.id.image_available);
        distanceText = (TextView) findViewById(R.id.driverdetail_distance);
        picContainer = findViewById(R.id.view_pic_container);
        crownImage = (ImageView) findViewById(R.id.img_crown);

        availableButton.setOnClickListener(this);
        // 评论
        reviewView = findViewById(R.id.linear_review);
        progressLayout = (LinearLayout) findViewById(R.id.linear_progress);
        listView = (DragListView) findViewById(R.id.driver_listView);
        adapter = new ReviewAdapter(this, evaluateList);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // loadComments itself decides whether another page exists, so repeated load-more
                // events past the end only show the no-more footer.
                loadComments();
            }
        });
        couponsContainer.setOnClickListener(this);
    }

    /**
     * Fills the header from driverInfo, builds the hidden picture overlay, starts the small photo
     * load and registers for coupons; with a null driverInfo nothing happens, including no coupon
     * registration.
     */
    private synchronized void showDriverInfo() {
        if (driverInfo != null) {
            distanceText.setText(driverInfo.getDistance());
            nameText.setText(driverInfo.getName());
            // The level string is parsed as a float, so a non-numeric level throws
            // NumberFormatException here.
            float shownStar = Float.parseFloat(driverInfo.getLevel());
            AppUtil.setRating(starBar, shownStar);
            yearText.setText(String.format(driverInfo.getYear()) + "年");
            domicileText.setText(String.format(driverInfo.getDomicile()));
            // The overlay is inflated without a parent, appended to rootView and kept hidden until
            // showLargePicture; tapping it or pressing back hides it again.
            bigIconView = LayoutInflater.from(this).inflate(R.layout.layout_driver_detail_big_icon, null);
            rootView.addView(bigIconView);
            bigIconView.setVisibility(View.GONE);
            bigIconView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.head_in));
            bigIconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    bigIconView.setVisibility(View.GONE);
                }
            });
            loadingImage = (ImageView) bigIconView.findViewById(R.id.loadingImg);
            progressBar = (ProgressBar) bigIconView.findViewById(R.id.progressBar1);

            // When the small photo arrives a rounded copy goes into the header and the unrounded
            // bitmap into the overlay, where it stays as placeholder until a large picture loads.
            if (driverInfo.getPicture_small() != null) {
                ImageLoader.getInstance()
                        .displayImage(driverInfo.getPicture_small(), imageOptions, new ImageLoadListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                if (null != loadedImage) {
                                    nearbyImage.setImageBitmap(AppUtil.toRoundBitmap(loadedImage));
                                    loadingImage.setImageBitmap(loadedImage);
                                }
                            }
                        });
            }
            // The coupon result arrives later through onCouponsLoaded, which may preselect a
            // coupon and then refreshes the coupon row.
            EDJApp.getInstance()
                    .getCouponManager()
                    .addCouponListener(this);
            EDJApp.getInstance().getCouponManager().requestCoupons();
        }
    }

    /**
     * Does nothing when the driver has no large picture URL; otherwise shows the overlay at once,
     * with the spinner and the small photo, while the large image loads.
     */
    private void showLargePicture() {
        String picUrl = driverInfo.getPic_large();

        if (!TextUtils.isEmpty(picUrl)) {
            if (!TextUtils.isEmpty(picUrl)) {
                progressBar.setVisibility(View.VISIBLE);
                // The spinner is hidden on failure, on cancellation, or when a non-null bitmap
                // arrives, which then replaces the small photo in the overlay.
                ImageLoader.getInstance().loadImage(picUrl, new ImageLoadListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (null != loadedImage) {
                            loadingImage.setImageBitmap(loadedImage);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressBar.setVisibility(View.GONE);
                        super.onLoadingCancelled(imageUri, view);
                    }
                });
            }
            bigIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order state changes are ignored on this screen.
     */
    @Override
    public void onStatusChanged(int status) {
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        // A request is sent only for the first page (page 0, nothing held) or when the last page
        // was full and more remain. Example with totalCount 23: 10 held gives 10 < 23 and 10 % 10
        // == 0, so page 1; 20 held gives page 2; 23 held fails the modulo test and shows the end
        // footer without a request.
        int currentSize = evaluateList.size();
        if ((pageIndex == 0 && currentSize == 0) ||
                (currentSize != 0 && currentSize < totalCount && currentSize % pageSize == 0)) {
            // Recomputes the page from the count held, e.g. 20 / 10 = 2, so a failed request is
            // retried for the same page on the next load-more.
            if (currentSize != 0 && currentSize % 10 == 0) {
                pageIndex = currentSize / pageSize;
            }
            requestSeq++;
            final int thisRequestSeq = requestSeq;
            DriverApi.getComments(driverInfo.getDriver_id(), pageIndex, pageSize,
                    new SubmitResultCallback<Integer, Integer, List<EvaluateInfo>, String>() {

                        @Override
                        public void onSubmitResult(Integer status, Integer count, List<EvaluateInfo> commentList,
                                      String msg) {
                            // 只处理最近一次请求的结果
                            if (thisRequestSeq == requestSeq) {
                                // Status 0 stores the server's total first, which appendComments
                                // then uses to choose between the footer and the no-more marker.
                                if (status == 0) {
                                    totalCount = count;
                                    if (commentList.size() > 0) {
                                        appendComments(commentList);
                                    } else if (pageIndex == 0 && evaluateList.size() == 0) {
                                        showNoComments();
                                    } else {
                                        showEndOfComments();
                                    }
                                } else {
                                    // A non-zero status leaves the list untouched and toasts the
                                    // server message.
                                    showLoadError(msg);
                                }
                            }
                        }
                    });
        } else {
            showEndOfComments();
        }
    }

    /**
     * Appends the page and picks the footer: with totalCount 23, 20 held shows the load-more
     * footer, 23 held shows no more; a count above the total leaves the footer as it was.
     */
    private void appendComments(List<EvaluateInfo> commentList) {
        if (commentList != null) {
            if (commentList.size() > 0) {
                evaluateList.addAll(commentList);
            }
            int currentCount = evaluateList.size();
            if (currentCount != 0 && currentCount < totalCount) {
                listView.showFooter();
                listView.showFooter();
            } else if (currentCount == 0 || currentCount == totalCount) {
                listView.showNoMore();
            }
        }
        adapter.notifyDataSetChanged();
        listView.onLoadMoreComplete();
        // Hides the initial progress layout, which stays up until the first result of any kind.
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * 没有任何评论
     */
    private void showNoComments() {
        // Same cleanup as the other result paths, then makes reviewView visible.
        adapter.notifyDataSetChanged();
        listView.onLoadMoreComplete();
        progressLayout.setVisibility(View.GONE);
        reviewView.setVisibility(View.VISIBLE);
    }

    /**
     * Reached both when a request returns an empty later page and when loadComments decides no
     * request is needed.
     */
    private void showEndOfComments() {
        mLogger.debug("onNoMoreComments");
        adapter.notifyDataSetChanged();
        listView.onLoadMoreComplete();
        progressLayout.setVisibility(View.GONE);

        listView.showNoMore();
    }

    /**
     * The list and pageIndex are unchanged, so the next load-more repeats the same request.
     */
    private void showLoadError(String msg) {
        listView.onLoadMoreComplete();
        progressLayout.setVisibility(View.GONE);

        EDJToast.showToast(this, msg);
    }

    /**
     * Tags the statistics event with the entry source, shows the waiting dialog and places a first
     * attempt with no prior order info and the normal source.
     */
    private void submitOrder() {
        if (source == EntrySource.MAP) {
            StatisticsHelper.onEvent(this, "makeOrder", "map");
        } else {
            StatisticsHelper.onEvent(this, "makeOrder", "list");
        }
        showWaiting(getString(R.string.pleasewait_waiting));
        // Prefers the last known location and falls back to the current address point; onClick has
        // already checked that the current address is not null.
        LatLng ll = AppState.lastLocation != null ? AppState.lastLocation : ApplicationStatusManager.getCurrentAddress().getPoint();
        EventTracker.track("driverdetail.order");
        placeOrder(ll, false, null, OrderApi.SOURCE_NORMAL);
    }

    /**
     * Creates the order for this driver with the current coupon settings; the result callback
     * always hides the waiting dialog before branching on the status.
     */
    @Traced
    private void placeOrder(final LatLng latLng, boolean isUserIgnored, final OrderInfo orderInfo,
                            final String submitOrderSource) {
        // The city id stays empty when there is no current address or it has no city.
        String cityId = "";
        if (ApplicationStatusManager.getCurrentAddress() != null && ApplicationStatusManager.getCurrentAddress().getCityId() != null) {
            cityId = ApplicationStatusManager.getCurrentAddress().getCityId();
        }

        OrderApi.createOrder(this, UserSession.getToken(), cityId, driverInfo.getDriver_id(), driverInfo.getName(),
                latLng, "baidu", useBonus, coupon, isUserIgnored, orderInfo, submitOrderSource,
                new SubmitResultCallback<Integer, String, OrderInfo, String>() {

                    @Override
                    @Traced
                    public void onSubmitResult(Integer status, String orderNo, OrderInfo orderInfo, String msg) {
                        hideWaiting();
                        // On success the app relaunches if the user manager is gone; otherwise the
                        // order is recorded as pending and the order screen opens.
                        if (status == 0) {
                            if (EDJApp.getInstance().getUserManager() == null) {
                                EDJApp.relaunch((Context) DriverDetailsActivity.this);
                            } else {
                                EDJApp.getInstance().getUserManager().addPendingOrder(orderNo, orderInfo);
                                OrdersActivity.start(DriverDetailsActivity.this, orderNo, null);
                            }
                        } else if (status == 508) {
                            DialogUtils.showConfirmDialog(DriverDetailsActivity.this, "提示", msg, "取消", "继续",
                                    new ConfirmDialog.DialogClickListener() {

                                        @Override
                                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                            dialog.dismiss();
                                            if (button == ConfirmDialog.DialogButton.RIGHT) {
                                                showDefaultLoading();
                                                placeOrder(latLng, true, orderInfo, OrderApi.SOURCE_RETRY);
                                            }
                                        }
                                    });
                        } else if (status == 3) {
                            // For 3 the single button dismisses and opens the account screen.
                            DialogUtils.showSingleButtonDialog(DriverDetailsActivity.this,
                                    getString(R.string.tip_text), msg, getString(R.string.recharge_text),
                                    new ConfirmDialog.DialogClickListener() {

                                        @Override
                                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(DriverDetailsActivity.this,
                                                    MyAccountActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } else if (status == 4) {
                            // For 4 the single button dismisses and retries at once, with the same
                            // retry arguments as the 508 case.
                            DialogUtils.showSingleButtonDialog(DriverDetailsActivity.this, getString(R.string.tip_text), msg,
                                    getString(R.string.common_continue),
                                    new ConfirmDialog.DialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                            dialog.dismiss();
                                            placeOrder(latLng, true, orderInfo, OrderApi.SOURCE_RETRY);
                                        }
                                    });
                        } else if (status == 10) {
                            // Status 10 toasts the message and tracks the time since
                            // EDJApp.startTime in milliseconds, e.g. 2,500,000,000 ns / 1,000,000
                            // gives "2500ms".
                            EDJToast.showToast(getApplicationContext(), msg);
                            long time = System.nanoTime() - EDJApp.startTime;
                            HashMap mapPrams = new HashMap<>();
                            mapPrams.put("time", (time / 1000000) + "ms");
                            EventTracker.track("drivercard.booking", mapPrams);
                        } else if (11 == status) {
                            // 打开支付界面
                            openMultiPayment();
                        } else {
                            EDJToast.showToast(getApplicationContext(), msg);
                        }

                    }

                });
    }

    /**
     * Any AppEvent, delivered on the main thread, relaunches the app when the user manager is
     * gone.
     */
    @Event(runOn = ThreadType.MAIN)
    void onAppEvent(AppEvent event) {
        if (EDJApp.getInstance().getUserManager() == null) {
            EDJApp.relaunch((Context) this);
        }
    }

    private void openMultiPayment() {
        Intent intent = new Intent(this, MultiPaymentActivity.class);
        startActivity(intent);
    }

    private void openOrderConfirm(String submitOderSource, boolean isUserIgnored,
                                  ArrayList<CouponInfo> now_choose_coupons) {
        // Forwards to OrderSubmitLauncher with the driver-detail order source and the CONFIRM
        // customer level.
        OrderSubmitLauncher.launch(OrderSource.ORDER_SUBMIT_DRIVER_DETAIL, submitOderSource,
                isUserIgnored, now_choose_coupons, false, OrderCustomerLevelBlack.CONFIRM);
    }

    private void setupStatusBar() {
        AppUtil.applyStatusBar(this);
    }

    private void loadDriver(final String driverCode) {

        // On status 0 the fetched driver replaces the field (the callback parameter shadows it,
        // hence the qualified this) and the button is set busy or free; any other status leaves
        // the button as it is.
        DriverApi.getDriverInfo(driverCode, new ConfigCallback<Integer, DriverInfo, String>() {
            @Override
            public void onResult(Integer integer, DriverInfo driverInfo, String s) {
                if (integer == 0) {
                    DriverDetailsActivity.this.driverInfo = driverInfo;
                    if (!"0".equals(DriverDetailsActivity.this.driverInfo.getState())) {
                        availableButton.setEnabled(false);
                        availableButton.setText("该司机工作中");
                        availableButton.setBackgroundResource(R.drawable.driver_busy_bg);
                    } else {
                        availableButton.setEnabled(true);
                        availableButton.setBackgroundResource(R.drawable.btn_button80);
                        availableButton.setText(getString(R.string.call_driver));
                    }
                }
            }
        });
    }

    /**
     * Hides the coupon row when logged out or when the coupon manager holds none; otherwise shows
     * the chosen coupon, picks the manager's first coupon if none is chosen, or shows the not-used
     * text when useBonus is false.
     */
    private void refreshCoupons() {
        if (!UserSession.isLoggedIn()) {
            couponsContainer.setVisibility(View.GONE);
        } else {

            if (EDJApp.getInstance().getCouponManager().getCoupons().size() > 0) {
                couponsContainer.setVisibility(View.VISIBLE);

                if (useBonus) {
                    if (coupon != null) {
                        showCouponText(coupon);
                    } else {
                        // 默认使用代金券
                        List<CouponInfo> couponInfos = EDJApp.getInstance().getCouponManager().getCoupons();
                        if (couponInfos.size() > 0) {
                            coupon = couponInfos.get(0);
                            showCouponText(coupon);
                        }
                    }
                } else {// 如果不选择代金券
                    couponsText.setText(R.string.not_use_coupon);
                }
            } else {
                couponsContainer.setVisibility(View.GONE);
            }
        }
    }

    private void showCouponText(CouponInfo couponInfo) {
        if (couponInfo != null) {
            // Bonus type "2" shows the discount through the coupon_discount_name format; any other
            // type shows the coupon name.
            if ("2".equals(couponInfo.getBonusType())) {
                // 折扣券
                couponsText.setText(String.format(getString(R.string.coupon_discount_name),
                        couponInfo.getDiscount()));
            } else {
                couponsText.setText(couponInfo.getName());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the coupon chooser started from the coupon row; a cancelled result
        // keeps the current coupon and flag.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                userSelectedCoupon = data.getBooleanExtra("is_user_select_coupon",
                        false);
                List<CouponInfo> couponInfos = (List<CouponInfo>) data
                        .getSerializableExtra("result_data");
                // A non-empty result selects its first coupon and enables useBonus; an empty one
                // clears both, which refreshCoupons shows as not using a coupon when onResume runs
                // next.
                if (couponInfos.size() > 0) {
                    coupon = couponInfos.get(0);
                    useBonus = true;
                } else {
                    coupon = null;
                    useBonus = false;
                }
            }
        } else {
            // Request code 1001 is the login screen started from the call button.
            super.onActivityResult(requestCode, resultCode, data);
            // 登录成功后下单
            if (requestCode == 1001 && resultCode == RESULT_OK) {
                // Ordering resumes through the call button's checks once login returns RESULT_OK,
                // so the user does not have to press the button again.
                onClick(availableButton);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the picture overlay instead of leaving the screen.
        if (bigIconView.getVisibility() == View.VISIBLE) {
            bigIconView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCouponsLoaded(HashMap<String, List<CouponInfo>> coupons) {
        List<CouponInfo> response;
        // Daytime reads the coupon list under key "1", otherwise key "0".
        if (DaytimeTipManager.isDaytime()) {
            response = coupons.get("1");
        } else {
            response = coupons.get("0");
        }
        // A non-empty list preselects its first coupon only while useBonus is set and nothing is
        // chosen, so an intent or chooser coupon is kept; an empty list clears the coupon even if
        // one came with the intent.
        if (response.size() > 0) {
            //如果没有设置过不用代金券，则选择第一个
            if (useBonus && coupon == null) {
                coupon = response.get(0);
            }
        } else {
            //如果没有代金券
            coupon = null;
        }
        refreshCoupons();
    }

    /**
     * A failed coupon load leaves the current coupon and useBonus as they were.
     */
    @Override
    public void onFailed(Integer code, String message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the single-choice coupon chooser with request code 1, preselecting the current
            // coupon if any.
            case R.id.view_coupons_container:
                List<CouponInfo> currentCouponList = new ArrayList<>();
                if (coupon != null) {
                    currentCouponList.add(coupon);
                }
                CouponChoiceActivity.startSingleChoice(this, 1, currentCouponList, null);
                break;
            // Checks run in order: login (else login screen, code 1001), known location, pending
            // payment (opens payment instead), readiness (else a hint dialog), then a confirm
            // dialog whose right button submits.
            case R.id.image_available:
                try {
                    if (!UserSession.isLoggedIn()) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivityForResult(intent, 1001);
                    } else {
                        if (ApplicationStatusManager.getCurrentAddress() == null) {
                            EDJToast.showToast(this, "暂时无法获得你的位置");
                        } else {
                            boolean isFinishCheck = EDJApp.getInstance().getUserManager().hasPendingPayment();
                            if (!isFinishCheck) {
                                if (AppUtil.isReadyToOrder(this)) {

                                    DialogHelper.showOrderConfirmDialog(this, new ConfirmDialog.DialogClickListener() {

                                        @Override
                                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {

                                            if (null != dialog) {
                                                dialog.dismiss();
                                            }
                                            if (button == ConfirmDialog.DialogButton.RIGHT) {
                                                submitOrder();
                                            }
                                        }
                                    });
                                } else {
                                    DialogUtils.showHintDialog(this);
                                }

                            } else {
                                openMultiPayment();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                break;
        }
    }

}
