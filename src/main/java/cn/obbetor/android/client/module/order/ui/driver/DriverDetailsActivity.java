/*
 * Shows one driver's profile, paged reviews and a call button, and creates an order for that
 * driver. onCreate reads the DriverInfo from the intent, fills the header and requests the first
 * page of comments; onResume refreshes the coupon row and reloads the driver's status from the
 * server. Comment pages come from DriverApi.getComments into evaluateList, which backs the
 * ReviewAdapter, and a sequence number drops responses to older requests. The order button passes
 * login, location, unpaid-order, GPS and confirm checks before placeOrder and dispatchOrder call
 * OrderApi.createOrder, whose return code picks the next step, in some cases a resend with confirm
 * set.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.DialogHelper;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.adapter.ReviewAdapter;
import cn.obbetor.android.client.analytics.tracker.EventTracker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.DriverApi;
import cn.obbetor.android.client.module.account.event.LoginEvent;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.net.OrderSource;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.EvaluateInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.model.net.OrderCustomerLevelBlack;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.account.MyAccountActivity;
import cn.obbetor.android.client.module.coupon.event.CouponEvent;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceActivity;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.ui.order.OrderSubmitLauncher;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.payment.MultiPaymentActivity;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.DragListView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ListenerUtil.SubmitResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverDetailsActivity extends BaseActivity implements OnClickListener {


    /**
     * Chosen from the intent extra "from": 0, or a missing extra, gives MAP and any other value
     * gives DriverList; it only selects the statistics label sent in placeOrder.
     */
    public enum EntrySource {
        MAP,
        DriverList
    }

    private DragListView listView;

    private ReviewAdapter commentAdapter;

    private View reviewView; // 该用户暂无评论的显示布局

    private LinearLayout progressLayout; // 下拉刷新的布局

    /**
     * Set from the "info" extra in onCreate and replaced by a fresh DriverInfo each time
     * loadDriverDetail gets a response, so later comment requests and orders use the driver id of
     * the latest copy.
     */
    private DriverInfo driverInfo;

    /**
     * Total from the latest comments response; it stays 0 until one arrives, which makes the "more
     * pages" test in loadComments false.
     */
    private int totalComments;

    /**
     * Pages are zero-based, so with 10 per page, page n starts at comment 10n.
     */
    private final int pageSize = 10;
    private int pageIndex = 0;
    private ArrayList<EvaluateInfo> evaluateList = new ArrayList<EvaluateInfo>();

    /**
     * Incremented for every comments request; each response compares its captured value with this
     * field, so only the newest request's result is applied.
     */
    private int requestSeq = 0;

    private LinearLayout couponsContainer;
    /**
     * Copy of the coupon selection taken on entry, put back into CouponManager when the title back
     * button is pressed.
     */
    private ArrayList<CouponResponse> savedCoupons;
    private TextView couponsText;

    private ImageView nearbyImage;

    private TextView nameText;

    private RatingBar starBar;

    private TextView yearText;

    private TextView domicileText;

    private Button availableButton;

    private TextView distanceText;

    private View picContainer;

    private ImageView crownImage;

    private View bigIconView;

    private ImageView loadingImage;

    private ProgressBar progressBar;

    /**
     * Default used when the activity has no intent; onCreate overwrites it otherwise.
     */
    private EntrySource entrySource = EntrySource.DriverList;

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target. On success the
     * header gets a rounded copy, and the large viewer gets the plain bitmap so it has a picture
     * before the large one loads.
     */
    private Target smallImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null) {
                nearbyImage.setImageBitmap(AppUtil.toRoundBitmap(bitmap));
                loadingImage.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * onPrepareLoad opens the overlay at once; success swaps in the large bitmap and hides the
     * spinner, while failure only hides the spinner, so the small picture stays shown.
     */
    private Target largeImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null) {
                bigIconView.setVisibility(View.VISIBLE);
                loadingImage.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            bigIconView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Order matters: initViews must run before showDriverInfo, which writes into those views and
     * creates bigIconView, loadingImage and progressBar used by the image targets and
     * onBackPressed. driverInfo must be non-null by the state check below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_driver_detail);
        setTitleText("司机详情");
        setLeftButtonBackground(R.drawable.btn_title_back);

        Intent intent = getIntent();
        if (intent != null) {
            driverInfo = (DriverInfo) intent.getSerializableExtra("info");
            if (intent.getIntExtra("from", 0) == 0) {
                entrySource = EntrySource.MAP;
            } else {
                entrySource = EntrySource.DriverList;
            }
        }
        initViews();
        showDriverInfo();
        initStatusBar();
        loadComments();

        // Any state other than "0" turns the button into the disabled busy label. onResume resets
        // the text afterwards, and loadDriverDetail sets the final state from the server.
        if (!"0".equals(driverInfo.getState())) {
            availableButton.setEnabled(false);
            availableButton.setBackgroundResource(R.drawable.driver_busy_bg);
            availableButton.setText("该司机工作中");
        }

        crownImage.setVisibility(driverInfo.getRecommand() != 0 ? View.VISIBLE : View.GONE);

        // A new list is built so the snapshot holds the entries selected at this moment, not the
        // list CouponManager keeps.
        savedCoupons = new ArrayList<CouponResponse>(CouponManager.getInstance().getSelectedCoupons());

        // The title back button puts the entry-time coupons back, undoing a choice made here when
        // the user leaves; the system back key goes through onBackPressed and does not do this.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponManager.getInstance().setSelectedCoupons(savedCoupons);
                finish();
            }
        });
        // Registers the @Event methods ensureAppReady and onCouponEvent; onDestroy unregisters
        // them.
        AppGlobals.eventBus.register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppGlobals.eventBus.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the list's load-more state when the screen is left; a comments response arriving
        // later still updates the list.
        listView.onLoadMoreComplete();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return, such as from the coupon chooser, the login
        // screen or payment. The button text is reset first, then the server status overwrites
        // enabled state, background and text when its response arrives.
        super.onResume();
        updateCouponView();
        availableButton.setText(getString(R.string.call_driver));
        loadDriverDetail(driverInfo.getDriverId());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        nearbyImage = (ImageView) findViewById(R.id.nearby_image);

        // Tapping the round photo opens the full-screen picture.
        nearbyImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLargeImage();
            }
        });
        couponsContainer = (LinearLayout) findViewById(R.id.view_coupons_container);
        couponsText = (TextView) findViewById(R.id.tv_coupons);

        nameText = (TextView) findViewById(R.id.nearby_name);
        starBar = (RatingBar) findViewById(R.id.nearby_star);
        yearText = (TextView) findViewById(R.id.nearby_year);
        domicileText = (TextView) findViewById(R.id.ny_domicile);
        availableButton = (Button) findViewById(R.id.image_available);
        distanceText = (TextView) findViewById(R.id.driverdetail_distance);// 距离
        picContainer = findViewById(R.id.view_pic_container);
        crownImage = (ImageView) findViewById(R.id.img_crown);

        availableButton.setOnClickListener(this);

        reviewView = findViewById(R.id.linear_review);

        progressLayout = (LinearLayout) findViewById(R.id.linear_progress);

        listView = (DragListView) findViewById(R.id.driver_listView);

        commentAdapter = new ReviewAdapter(this, evaluateList);
        listView.setAdapter(commentAdapter);

        // The list only signals that more is wanted; loadComments decides from the counts whether
        // another page exists.
        listView.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments();
            }
        });

        couponsContainer.setOnClickListener(this);
    }

    /**
     * Fills the header from driverInfo and builds the hidden full-screen picture overlay; a null
     * driverInfo leaves everything, including the overlay, uncreated.
     */
    private synchronized void showDriverInfo() {

        if (driverInfo != null) {
            distanceText.setText(driverInfo.getDistance());
            nameText.setText(driverInfo.getName());
            // The rating is the level string parsed as a float, e.g. "4.5" shows four and a half
            // stars.
            float level = Float.parseFloat(driverInfo.getLevel());
            starBar.setRating(level);
            yearText.setText(String.format(driverInfo.getYear()) + "年");// 驾龄
            domicileText.setText(String.format(driverInfo.getDomicile()));

            // large icon
            bigIconView = LayoutInflater.from(this).inflate(R.layout.layout_driver_detail_big_icon, null);
            ((ViewGroup) findViewById(R.id.main_view)).addView(bigIconView);
            bigIconView.setVisibility(View.GONE);
            bigIconView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.head_in));
            bigIconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bigIconView.setVisibility(View.GONE);
                }
            });

            loadingImage = (ImageView) bigIconView.findViewById(R.id.loadingImg);
            progressBar = (ProgressBar) bigIconView.findViewById(R.id.progressBar1);

            // With no small picture URL nothing is loaded and the header keeps the image from the
            // layout.
            if (!TextUtils.isEmpty(driverInfo.getPicture_small())) {
                Picasso.with(EDJApp.getGlobalContext())
                        .load(driverInfo.getPicture_small())
                        .placeholder(R.drawable.default_driver)
                        .error(R.drawable.default_driver)
                        .into(smallImageTarget);
            }
        }
    }

    /**
     * Shows the spinner and starts the load only when a large picture URL exists; with none, the
     * tap does nothing.
     */
    private void loadLargeImage() {
        if (!TextUtils.isEmpty(driverInfo.getPic_large())) {
            progressBar.setVisibility(View.VISIBLE);
            Picasso.with(EDJApp.getGlobalContext())
                    .load(driverInfo.getPic_large())
                    .into(largeImageTarget);
        }
    }

    private void loadComments() {
        int currentCount = evaluateList.size();
        // A request is sent for the first page when nothing is loaded, or when the loaded count is
        // below the total and a whole number of pages. Example with 35 total: 20 loaded gives page
        // 2; after it, 30 loaded gives page 3, which returns 5; then 35 is not below 35, so the
        // no-more footer is shown instead. A count such as 25 means a short page arrived and also
        // ends paging.
        if ((pageIndex == 0 && currentCount == 0)
                || (currentCount != 0
                && currentCount < totalComments
                && (currentCount % pageSize) == 0)) {
            // pageIndex is computed from the count, so with 20 comments loaded it is 2, also when
            // a request for that page failed or was repeated.
            if (currentCount != 0 && (currentCount % pageSize) == 0) {
                pageIndex = currentCount / pageSize;
            }
            // Captured per request so the callback can tell whether a newer request has started
            // since.
            final int seq = ++requestSeq;
            DriverApi.getComments(driverInfo.getDriverId()
                    , pageIndex
                    , pageSize
                    , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (seq != requestSeq || response == null) {
                                return;
                            }

                            try {
                                JSONObject commentJson = response.getJSONObject("commentList");
                                if (commentJson == null) {
                                    return;
                                }

                                List<EvaluateInfo> comments = new ArrayList<EvaluateInfo>();
                                // A missing "total" or "commentList" throws here. That is logged
                                // below, the loading state is ended, and the list is left as it was.
                                totalComments = commentJson.getInt("total");
                                // Comments are read under keys "0", "1", ... for as many indexes
                                // as the object has names; an index whose key is absent or not an
                                // object, such as the one counted for "total", yields null and is
                                // skipped.
                                JSONArray names = commentJson.names();
                                for (int i = 0; i < names.length(); i++) {
                                    JSONObject jsonComment = commentJson.optJSONObject("" + i);

                                    if (jsonComment != null) {
                                        EvaluateInfo evaluateInfo = new EvaluateInfo();

                                        evaluateInfo.setName(AppUtil.getJsonString(jsonComment, "name"));
                                        evaluateInfo.setLevel(AppUtil.getJsonString(jsonComment, "new_level"));
                                        evaluateInfo.setComments(AppUtil.getJsonString(jsonComment, "comments"));
                                        evaluateInfo.setInsert_time(jsonComment.optString("insert_time"));
                                        evaluateInfo.setEmployee_id(AppUtil.getJsonString(jsonComment, "employee_id"));
                                        evaluateInfo.setStatus(AppUtil.getJsonString(jsonComment, "status"));
                                        evaluateInfo.setUuid(AppUtil.getJsonString(jsonComment, "uuid"));

                                        comments.add(evaluateInfo);
                                    }
                                }

                                // An empty page shows the "no reviews" layout only when nothing
                                // has been loaded on page 0; otherwise it ends paging with the
                                // no-more footer.
                                if (comments.size() > 0) {
                                    addComments(comments);
                                } else {
                                    if (pageIndex == 0 && evaluateList.size() == 0) {
                                        showNoReviews();
                                    } else {
                                        showNoMoreComments();
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.logException(e);
                                listView.onLoadMoreComplete();
                                progressLayout.setVisibility(View.GONE);
                            }


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure ends loading and shows the error text; pageIndex
                            // and the list stay as they were, so the next load-more asks for the
                            // same page again.
                            showLoadError(error.getLocalizedMessage());
                        }
                    });
        } else {
            // no more comments
            showNoMoreComments();
        }
    }

    /**
     * Appends a page and sets the footer from the new count. Example with 35 total: 20 loaded
     * shows the footer and enables load-more, 35 loaded shows no-more. A count above the total,
     * possible if the total drops between pages, matches neither branch and leaves the footer
     * unchanged.
     */
    private void addComments(List<EvaluateInfo> newComments) {
        if (newComments != null) {
            if (newComments.size() > 0) {
                evaluateList.addAll(newComments);
            }
            int evaluateListSize = evaluateList.size();
            if (evaluateListSize != 0 && evaluateListSize < totalComments) {
                // have more comments
                listView.showFooter();
                listView.setLoadMoreEnabled(true);
            } else if (evaluateListSize == 0 || evaluateListSize == totalComments) {
                listView.showNoMore();
            }
        }
        // Runs even for a null list, so the loading state is always ended.
        commentAdapter.notifyDataSetChanged();
        listView.onLoadMoreComplete();
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Reveals the empty-review layout; the list footer is left untouched.
     */
    private void showNoReviews() {
        commentAdapter.notifyDataSetChanged();
        listView.onLoadMoreComplete();
        progressLayout.setVisibility(View.GONE);
        reviewView.setVisibility(View.VISIBLE);
    }

    private void showNoMoreComments() {
        traceLogger.debug("onNoMoreComments");
        commentAdapter.notifyDataSetChanged();
        listView.onLoadMoreComplete();
        progressLayout.setVisibility(View.GONE);
        listView.showNoMore();
    }

    /**
     * Ends both loading indicators before the toast.
     */
    private void showLoadError(String errorMessage) {
        listView.onLoadMoreComplete();
        progressLayout.setVisibility(View.GONE);
        ToastUtil.showMessage(errorMessage);
    }

    /**
     * Logs the entry source, shows the waiting indicator and picks a location: the map-chosen
     * address first, then the current location, else null. The waiting indicator is hidden by
     * dispatchOrder's callback or by the cancel button below.
     */
    private void placeOrder() {
        if (entrySource == EntrySource.MAP) {
            StatisticsHelper.onEvent(this, "makeOrder", "map");
        } else {
            StatisticsHelper.onEvent(this, "makeOrder", "list");
        }

        showWaitingWithMessage(getString(R.string.pleasewait_waiting));

        LatLng location = null;
        if (AppGlobals.priceApi.getMapAddress() != null
                && AppGlobals.priceApi.getMapAddress().toLatLng() != null) {
            location = AppGlobals.priceApi.getMapAddress().toLatLng();
        } else if (AppGlobals.priceApi.getLocationAddress() != null
                && AppGlobals.priceApi.getLocationAddress().toLatLng() != null) {
            location = AppGlobals.priceApi.getLocationAddress().toLatLng();
        }

        // With ongoing orders the user is warned with their count; LEFT cancels and hides the
        // waiting indicator, while RIGHT still sends the order with the same location.
        if (EDJApp.getInstance().getLocationService().countOngoingOrders() > 0) {
            final LatLng finalLocation = location;
            DialogUtils.showTwoButtonDialog(this, "温馨提示", "当前进行中的订单为" + EDJApp.getInstance().getLocationService().countOngoingOrders() + "个，请先结束订单！", "取消", "确定", new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, ConfirmDialog.DialogButton clicked) {
                    if (clicked == ConfirmDialog.DialogButton.LEFT) {
                        hideWaiting();
                        dialog.dismiss();
                    } else if (clicked == ConfirmDialog.DialogButton.RIGHT) {
                        dispatchOrder(finalLocation, false, null, OrderApi.confirmAction);
                        EventTracker.track("driverdetail.order");

                    }
                }
            });
        } else {
            dispatchOrder(location, false, null, OrderApi.confirmAction);
            EventTracker.track("driverdetail.order");
        }
    }

    /**
     * Sends the order and handles the return code. cityId is the empty string when the current
     * location or its city is unknown. Only the first selected coupon's serial number is sent, and
     * the has-coupon flag is true exactly when one was selected.
     */
    private void dispatchOrder(final LatLng location, boolean confirm, final OrderInfo info, String src) {
        String cityId = "";
        if (AppGlobals.priceApi.getLocationAddress() != null
                && AppGlobals.priceApi.getLocationAddress().cityId != null) {
            cityId = AppGlobals.priceApi.getLocationAddress().cityId;
        }
        CouponInfo coupon = null;
        if (!CouponManager.getInstance().getSelectedCoupons().isEmpty()) {
            coupon = new CouponInfo();
            coupon.setSn(CouponManager.getInstance().getSelectedCoupons().get(0).couponSN);
        }
        OrderApi.createOrder(
                this
                , UserSession.getToken()
                , cityId
                , driverInfo.getDriverId()
                , driverInfo.getName()
                , location
                , "baidu"
                , coupon != null
                , coupon
                , confirm
                , info
                , src
                , new SubmitResultCallback<Integer, String, OrderInfo, String>() {
            @Override
            public void onSubmitResult(Integer retCode
                    , final String orderId
                    , final OrderInfo info
                    , String errorMessage) {

                // Hidden first, so every return code leaves the waiting indicator closed before
                // any dialog or screen appears.
                hideWaiting();
                // 0 registers the order with the order manager and opens the orders screen with
                // the returned order id; with no order manager the app is relaunched instead.
                if (retCode == 0) {

                    if (EDJApp.getInstance().getOrderManager() == null) {
                        EDJApp.relaunch(DriverDetailsActivity.this);
                    } else {
                        EDJApp.getInstance().getOrderManager().addOrder(orderId, info);//下单成功
                        OrdersActivity.launch(DriverDetailsActivity.this, info.getOrderId(), false);
                    }
                } else if (retCode == 508) {
                    // The RIGHT button resends with confirm true, the OrderInfo returned by this
                    // response and OrderApi.doAction; the left button only closes the dialog.
                    DialogUtils.showTwoButtonDialog(DriverDetailsActivity.this, "提示", errorMessage, "取消", "继续", new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton clicked) {
                            dialog.dismiss();
                            if (clicked == ConfirmDialog.DialogButton.RIGHT) {
                                showWaiting2();
                                dispatchOrder(location, true, info, OrderApi.doAction);
                            }
                        }
                    });
                } else if (retCode == 3) {
                    // The only button opens MyAccountActivity.
                    DialogUtils.showSingleButtonDialog(
                            DriverDetailsActivity.this
                            , getString(R.string.tip_text)
                            , errorMessage
                            , getString(R.string.recharge_text)
                            , new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton clicked) {
                            dialog.dismiss();
                            Intent intent = new Intent(DriverDetailsActivity.this
                                    , MyAccountActivity.class);
                            startActivity(intent);
                        }
                    });

                } else if (retCode == 4) {
                    // Unlike 508, the only button always resends with confirm true and
                    // OrderApi.doAction.
                    DialogUtils.showSingleButtonDialog(
                            DriverDetailsActivity.this
                            , getString(R.string.tip_text)
                            , errorMessage
                            , getString(R.string.common_continue)
                            , new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton clicked) {
                            dialog.dismiss();
                            dispatchOrder(location, true, info, OrderApi.doAction);
                        }
                    });
                } else if (retCode == 10) {
                    ToastUtil.showMessage(errorMessage);

                    // Treats EDJApp.startTime as a System.nanoTime reading; dividing by 1,000,000
                    // gives milliseconds, e.g. 2,500,000,000 ns is sent as "2500ms".
                    long delta = System.nanoTime() - EDJApp.startTime;
                    Map<String, String> attr = new HashMap<String, String>();
                    attr.put("time", delta / 1000000 + "ms");
                    EventTracker.track("drivercard.booking", attr);
                } else if (retCode == 11) {
                    openPayment();
                } else {
                    ToastUtil.showMessage(errorMessage);
                }

            }
        });
    }

    /**
     * Delivered on the main thread after a login; relaunches the app when no order manager exists,
     * the same check the success path of dispatchOrder makes.
     */
    @Event(runOn = ThreadType.MAIN)
    void ensureAppReady(LoginEvent ev) {
        if (EDJApp.getInstance().getOrderManager() == null) {
            EDJApp.relaunch(this);
        }
    }

    /**
     * 开启多种支付方式界面
     */
    private void openPayment() {
        Intent intent = new Intent(DriverDetailsActivity.this, MultiPaymentActivity.class);
        startActivity(intent);
    }

    /**
     * 记录用户的下单行为
     */
    private void submitDriverOrder(String action, boolean hasOrder, ArrayList<CouponResponse> responses) {
        // The flag passed is true only when action equals OrderApi.doAction; equals is called on
        // the constant, so a null action gives false.
        OrderSubmitLauncher.launch(OrderSource.COMMON, 0, UserSession.getUserPhone(), OrderApi.doAction.equals(action), responses,
                false, hasOrder, OrderCustomerLevelBlack.CONFIRM);
    }

    private void initStatusBar() {
        AppUtil.setStatusBarTransparent(this);
    }

    /**
     * Replaces driverInfo with one built from the response's "driverInfo" object and sets the
     * button from its availability. On a network error nothing changes, so the button keeps the
     * state onResume left it in.
     */
    private void loadDriverDetail(String driverId) {
        DriverApi.getDriverInfo(driverId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    JSONObject driverJson = jsonObject.optJSONObject("driverInfo");
                    driverInfo = new DriverInfo(driverJson);
                    if (driverInfo.isAvaliable()) {
                        availableButton.setEnabled(true);
                        availableButton.setBackgroundResource(R.drawable.btn_button80);
                        availableButton.setText(getString(R.string.call_driver));

                    } else {
                        availableButton.setEnabled(false);
                        availableButton.setText("该司机工作中");
                        availableButton.setBackgroundResource(R.drawable.driver_busy_bg);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * The coupon row is hidden when the user is logged out or has no coupons; otherwise it shows
     * the first selected coupon, or the "not used" text when none is selected.
     */
    private void updateCouponView() {
        if (!UserSession.isLoggedIn()) {
            couponsContainer.setVisibility(View.GONE);
            return;
        }
        couponsContainer.setVisibility(View.VISIBLE);
        if (CouponManager.getInstance().getCouponCount() > 0) {
            if (!CouponManager.getInstance().getSelectedCoupons().isEmpty()) {
                CouponResponse coupon = CouponManager.getInstance().getSelectedCoupons().get(0);
                if (coupon != null) {
                    showCoupon(coupon);
                }
            } else {
                couponsText.setText(R.string.not_use_coupon);
            }
        } else {
            couponsContainer.setVisibility(View.GONE);
        }
    }

    private void showCoupon(CouponResponse coupon) {
        if (coupon != null) {
            // Type 2 formats discountRate into the coupon_discount_name string; any other type
            // shows couponName as it is.
            if (coupon.couponType == 2) { // 打折优惠劵
                couponsText.setText(String.format(getString(R.string.coupon_discount_name), coupon.discountRate));
            } else {
                couponsText.setText(coupon.couponName);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the login started from the order button. A successful login goes on through the
        // order button's location, unpaid-order and GPS checks in onClick.
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                onClick(availableButton);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen picture; it does not restore savedCoupons the way the
        // title back button does.
        if (bigIconView.getVisibility() == View.VISIBLE) {
            bigIconView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onCouponEvent(CouponEvent ev) {
        if (!UserSession.isLoggedIn()) {
        }
    }


    /**
     * Shared by the coupon row and the order button; onActivityResult also calls it with the order
     * button after a successful login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_coupons_container:
                // Request code 1 is not handled in onActivityResult; the coupon row is refreshed
                // by onResume when this screen comes back.
                CouponChoiceActivity.startForResult(this, 1, null);
                break;
            case R.id.image_available:
                try {
                    // When logged out, the login screen is started for a result and the order flow
                    // continues from onActivityResult.
                    if (!UserSession.isLoggedIn()) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivityForResult(intent, LoginActivity.REQUEST_CODE);
                    } else {
                        if (AppGlobals.priceApi.getLocationAddress() != null) {
                            // With an unpaid order the user is sent to the payment screen instead
                            // of ordering.
                            if (EDJApp.getInstance().getLocationService().getUnpaidOrder() == null) {
                                if (AppUtil.isGpsEnabled(this)) {
                                    // The order is placed only if RIGHT is pressed in the confirm
                                    // dialog; with GPS off the user is asked to turn it on.
                                    DialogHelper.showOrderConfirmDialog(this, new ConfirmDialog.DialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            if (button == ConfirmDialog.DialogButton.RIGHT) {
                                                placeOrder();
                                            }
                                        }
                                    });
                                } else {
                                    DialogUtils.showGpsDisabledDialog(this);
                                }
                            } else {
                                openPayment();
                            }
                        } else {
                            ToastUtil.showMessage("暂时无法获得您的位置");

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
