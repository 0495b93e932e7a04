/*
 * Lets the user pick coupons for an order and returns the choice to the caller as an activity
 * result. The static launchers put the mode (single, multiple or appointment) into intent extras
 * and store the order level in a static field that later requests read. initData then loads the
 * list in one of three ways: an appointment query by time, a query for order levels 1 or 31, or a
 * refresh by the coupon manager, whose outcome arrives through the observer callbacks. Loaded
 * coupons fill a shared list that backs the adapter, and the incoming selection is marked again
 * after each load. Taps toggle flags, and finishWithResult collects them when the user leaves by
 * either back control.
 */
package cn.obbetor.android.client.activity.award;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.adapter.CouponChoiceAdapter;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.manager.api.CouponApi;
import cn.obbetor.android.client.manager.CouponObserver;
import cn.obbetor.android.client.manager.CouponSwitch;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.Utils;
import cn.obbetor.android.client.util.callback.Callback3;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.MoreFooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as item click handler, coupon-manager observer and load-more listener for its own list,
 * and all three paths read or write the same coupons list.
 */
public class CouponChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener, CouponObserver,
        MoreFooterListView.OnLoadMoreListener {

    /**
     * 优惠券选择结果数据
     */
    public static final String EXTRA_RESULT_DATA = "result_data";

    /**
     * 指示 用户是否自行选择了优惠券
     */
    public static final String EXTRA_IS_USER_SELECT_COUPON = "is_user_select_coupon"; // 是否用户选择了优惠券，如果选择为true,没有为false

    /**
     * 每次拉去的优惠券列表....
     */
    private final int pageSize;

    // 订单等级
    private static String orderLevel = "";

    // 待选优惠券
    private List<CouponInfo> coupons;
    // 传入的选中的优惠券
    private List<CouponInfo> selectedCoupons;
    // 是否单选
    private boolean isSingle;
    /**
     * Replaced from the intent only in multiple mode, so in single mode it stays 1 and the limit
     * text never shows more than 1.
     */
    private int maxChoice = 1; // 默认选择一张优惠券...
    private TextView maxChoiceText;
    private View maxChoiceLine;
    private MoreFooterListView couponListView;
    private CouponChoiceAdapter couponAdapter;
    private EDJEmptyView emptyView;
    private boolean is400Order; // 预约单来自400，orderlevel == 1 || orderLevel == 31
    private boolean forAppointment; // 预约单
    /**
     * Overwritten in initData by getStringExtra, so it becomes null when the launcher left the
     * time out; launchForAppointment skips an empty time.
     */
    private String orderTime = ""; // 预约单时间

    /**
     * Stays false until the first item tap. While false, the incoming selection is marked again on
     * each load and is returned unchanged on exit.
     */
    private boolean isUserChanged = false;// 当前是否做了修改

    /**
     * Sets pageSize to 10, which loadMoreCoupons uses both as the request size and to work out the
     * next page index.
     */
    public CouponChoiceActivity() {
        pageSize = 10;
        maxChoice = 1; // 默认选择一张优惠券...
        orderTime = "";
        isUserChanged = false;// 当前是否做了修改
    }

    /**
     * 使用优惠券（单选，如果isSingle为false那么就为多选） ,适用于非预约单
     *
     * @param selectCouponsList 已使用或已选中的优惠卷，如果没有需要传入new ArrayList
     * @param orderInfo         订单信息，可以为null
     */
    public static void launchSingle(Activity activity, int requestCode, List<CouponInfo> selectCouponsList,
            OrderInfo orderInfo) {
        // orderLevel is static, so each launcher resets it first; otherwise a level from an
        // earlier launch would carry into this screen's requests. Only the launchSingle variants
        // set it again, from the order.
        orderLevel = "";
        if (activity != null) {
            Intent intent = new Intent(activity, CouponChoiceActivity.class);
            intent.putExtra("isSingle", true);
            // 已选中的优惠卷
            intent.putExtra("selectCoupons", (ArrayList<CouponInfo>) selectCouponsList);
            // Orders of level 1 or 31 are flagged so that initData queries with the order level
            // instead of asking the manager to refresh. getOrderLevel must not return null when
            // the order is non-null.
            if (orderInfo != null
                    && (orderInfo.getOrderLevel().equals("1") || orderInfo.getOrderLevel().equals("31"))) {
                intent.putExtra("is400Order", true);
            }
            if (null != orderInfo) orderLevel = orderInfo.getOrderLevel();
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Fragment 使用优惠券（单选，如果isSingle为false那么就为多选） ,适用于非预约单
     *
     * @param selectCouponsList 已使用或已选中的优惠卷，如果没有需要传入new ArrayList
     * @param orderInfo         订单信息，可以为null
     */
    public static void launchSingle(Fragment fragment, int requestCode, List<CouponInfo> selectCouponsList,
            OrderInfo orderInfo) {
        // Same as the Activity version, but starting through the fragment sends the result to the
        // fragment's onActivityResult.
        orderLevel = "";

        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), CouponChoiceActivity.class);
            intent.putExtra("isSingle", true);
            // 已选中的优惠卷
            intent.putExtra("selectCoupons", (ArrayList<CouponInfo>) selectCouponsList);
            if (orderInfo != null
                    && (orderInfo.getOrderLevel().equals("1") || orderInfo.getOrderLevel().equals("31"))) {
                intent.putExtra("is400Order", true);
            }
            if (null != orderInfo) orderLevel = orderInfo.getOrderLevel();
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 使用优惠券（多选，最大张数为maxChoice张）
     *
     * @param selectCouponsList 已使用或已选中的优惠卷，如果没有需要传入new ArrayList
     */
    public static void launchMultiple(Activity activity, int requestCode, int maxChoice,
            ArrayList<CouponInfo> selectCouponsList) {
        orderLevel = "";

        if (activity != null) {
            Intent intent = new Intent(activity, CouponChoiceActivity.class);
            intent.putExtra("isSingle", false);
            // Negative limits are clamped to 0, so -2 becomes 0.
            intent.putExtra("maxChoice", (maxChoice < 0 ? 0 : maxChoice));
            // 已选中的优惠卷
            intent.putExtra("selectCoupons", selectCouponsList);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /***
     * 使用优惠券（单选，如果isSingle为false那么就为多选） ,适用于预约单
     * 
     * @param selectCouponsList 已使用或已选中的优惠卷，如果没有需要传入new ArrayList
     */
    public static void launchForAppointment(Activity activity, int requestCode, int maxChoice, String orderTime,
            ArrayList<CouponInfo> selectCouponsList) {
        orderLevel = "";

        if (activity != null) {
            Intent intent = new Intent(activity, CouponChoiceActivity.class);
            intent.putExtra("isSingle", true);// 只能是单选的
            intent.putExtra("maxChoice", (maxChoice < 0 ? 0 : maxChoice));
            if (!TextUtils.isEmpty(orderTime)) {
                intent.putExtra("orderTime", orderTime);// 预约单时间
            }
            // 已选中的优惠卷
            intent.putExtra("selectCoupons", selectCouponsList);
            // initData checks this flag before anything else, so the appointment query is used
            // even when the time extra was left out.
            intent.putExtra("forAppointment", true);// 预约，这里和时间两个字段一起用
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_coupon_choice);

        setPageTitle(getString(R.string.choose_coupon));
        setLeftBtnBak(R.drawable.btn_title_back);
        // The title back button ends the screen the same way as the system back key, so a result
        // is returned either way.
        leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult();
                }
            });

        // Views must be bound before initData, which sets the adapter and listeners on
        // couponListView.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addObserver call in initData.
        EDJApp.getInstance().getCouponManager().removeObserver(this);
        super.onDestroy();
    }

    private void initViews() {
        maxChoiceText = (TextView) findViewById(R.id.text_max_choice);
        maxChoiceLine = findViewById(R.id.view_max_choice_line);
        couponListView = (MoreFooterListView) findViewById(R.id.lv_coupon_choice);
        emptyView = (EDJEmptyView) findViewById(R.id.emptyView);
    }

    private void initData() {
        coupons = new ArrayList<CouponInfo>();

        // A missing flag defaults to single selection.
        isSingle = getIntent().getBooleanExtra("isSingle", true);
        if (!isSingle) {
            maxChoice = getIntent().getIntExtra("maxChoice", 1);
        }
        // A null extra becomes an empty list, so later loops and size checks need no null test.
        selectedCoupons = (List<CouponInfo>) getIntent()
                .getSerializableExtra("selectCoupons");
        if (selectedCoupons == null) selectedCoupons = new ArrayList<CouponInfo>();

        forAppointment = getIntent().getBooleanExtra("forAppointment", false);// 是否预约单优惠卷
        orderTime = getIntent().getStringExtra("orderTime");// 预约时间
        // An absent extra reads as false, so only an explicit true takes the loadCoupons("") path
        // below.
        is400Order = getIntent().getBooleanExtra("is400Order", false);
        // The adapter holds the same coupons list object, so later clear and addAll calls on
        // coupons change what it shows.
        couponAdapter = new CouponChoiceAdapter(this, coupons);
        couponListView.setAdapter(couponAdapter);
        couponListView.setOnItemClickListener(this);
        couponListView.setOnLoadMoreListener(this);
        // Registered before any load starts, so the manager refresh below can report back through
        // onCouponsLoaded.
        EDJApp.getInstance().getCouponManager().addObserver(this);
        // This waiting indicator is hidden in onLoadComplete or onLoadError.
        showWaiting(getString(R.string.default_waiting));
        if (forAppointment) {
            loadCoupons(orderTime);
        } else {
            if (is400Order) {
                loadCoupons("");
            } else {
                // No callback is passed here, so any list update from this refresh arrives through
                // the observer methods registered above.
                EDJApp.getInstance().getCouponManager().refreshCoupons();
            }

        }
    }

    /**
     * 获取优惠券列表
     */
    private void loadCoupons(String orderTime) {
        // Fetches page 0 with up to 100 coupons, using the static orderLevel and the given time. A
        // success with a null map is dropped, and any nonzero code goes to onCouponsLoadFailed,
        // the same handler the manager path uses.
        CouponApi.getCouponList(UserSession.getToken(), 0, // 页码从0开始
                100, // 默认拉100条
                "1",
                "2",
                orderLevel, orderTime,
                new Callback3<Integer, String, HashMap<String, List<CouponInfo>>>() {
                    @Override
                    public void onComplete(Integer errorCode, String message,
                            HashMap<String, List<CouponInfo>> coupons) {
                        if (errorCode == 0) {
                            if (coupons != null) {
                                CouponChoiceActivity.this.onCouponsLoaded(coupons);
                            }
                        } else {
                            CouponChoiceActivity.this.onCouponsLoadFailed(errorCode, message);
                        }
                    }
                });
    }

    private void updateMaxChoice() {
        // The local maxChoice shadows the field, and this.maxChoice is the limit. The text shows
        // the smaller of the two: 4 coupons with a limit of 2 shows 2, and 1 coupon with a limit
        // of 3 shows 1.
        int maxChoice = coupons.size();
        showMaxChoice((maxChoice > this.maxChoice ? this.maxChoice : maxChoice));
    }

    /**
     * 设置可选择优惠卷数量
     *
     * @param chioce
     */
    private void showMaxChoice(int chioce) {
        String choiceStr = getString(R.string.text_max_coupon_use, chioce);
        maxChoiceText.setText(choiceStr);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter applies the single or multiple mode and the limit. The change flag is set on
        // every tap, whatever the adapter did.
        couponAdapter.toggleSelection(view, position, isSingle, maxChoice);
        // 当前已经编辑过
        isUserChanged = true;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        List<CouponInfo> selectedCoupons = new ArrayList<CouponInfo>();
        // Without a tap, the caller's own list comes back as given. After a tap, the result is
        // rebuilt from the flags in list order, so flags on the 1st and 3rd of three coupons
        // return those two.
        if (!isUserChanged) {
            selectedCoupons = this.selectedCoupons;
        } else {
            for (CouponInfo couponInfo : coupons) {
                if (couponInfo.getIsSelected()) {
                    selectedCoupons.add(couponInfo);
                }
            }
        }

        intent.putExtra(EXTRA_RESULT_DATA, (ArrayList<CouponInfo>) selectedCoupons);
        // 是否用户动过选择
        intent.putExtra(EXTRA_IS_USER_SELECT_COUPON, isUserChanged);
        // The result is always RESULT_OK, even after a plain back; callers tell a real choice
        // apart by EXTRA_IS_USER_SELECT_COUPON.
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    private void loadMoreCoupons() {
        showWaiting(getString(R.string.default_waiting));
        // The next page index is the number of pages already held, rounded up: 20 coupons give
        // 20/10 + 0 = 2, and 21 coupons give 2 + 1 = 3.
        int pager = coupons.size() / pageSize + (coupons.size() % pageSize > 0 ? 1 : 0);
        String flag = "";
        // The order level is sent only for level 1 or 31 orders. Otherwise an empty string is
        // sent, and the time is always sent empty.
        if (is400Order) {
            flag = orderLevel;
        }
        CouponApi.getCouponList(UserSession.getToken(), pager, pageSize, "1", "2", flag, "",
                new Callback3<Integer, String, HashMap<String, List<CouponInfo>>>() {
                    @Override
                    public void onComplete(Integer errorCode, String message,
                            HashMap<String, List<CouponInfo>> result) {
                        if (errorCode == 0) {
                            List<CouponInfo> listCoupons = null;
                            // The switch picks which map entry holds the list, key "1" when
                            // enabled and "0" otherwise, the same choice onCouponsLoaded makes.
                            if (CouponSwitch.isEnabled()) {
                                listCoupons = result.get("1");
                            } else {
                                listCoupons = result.get("0");
                            }
                            // Pages are appended without clearing, so they build up. loadFinished
                            // gets only this page's count.
                            coupons.addAll(listCoupons);
                            couponListView.loadFinished(listCoupons.size());
                        } else {
                            couponListView.loadFailed(
                                    Utils.convertErrorMsg(getApplicationContext(), errorCode, message));
                        }
                    }
                });
    }

    @Override
    public void onLoadMore(int page) {
        // The page argument is not used; the next page comes from the number of coupons already
        // held.
        loadMoreCoupons();
    }

    @Override
    public void onLoadComplete(int pager) {
        // Refreshes the limit text and the empty state, then, until the user changes the selection,
        // marks coupons whose id matches the incoming selection. It only ever sets flags to true
        // and never clears them.
        hideWaiting();
        updateMaxChoice();

        if (coupons.size() > 0) {
            maxChoiceText.setVisibility(View.VISIBLE);
            maxChoiceLine.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            couponListView.setVisibility(View.VISIBLE);
        } else {
            maxChoiceText.setVisibility(View.GONE);
            maxChoiceLine.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            couponListView.setVisibility(View.GONE);
        }

        for (CouponInfo c : coupons) {
            for (CouponInfo selectedCoupon : selectedCoupons) {
                if (!isUserChanged && selectedCoupon.getId().equals(c.getId())) {
                    c.setIsSelected(true);
                }
            }
        }
    }

    @Override
    public void onLoadError(String message) {
        // Hides the waiting indicator shown by initData or loadMoreCoupons before the message is
        // shown.
        hideWaiting();
        ToastUtil2.show(this, message);
        couponListView.loadComplete();
    }

    @Override
    public void onCouponsLoaded(HashMap<String, List<CouponInfo>> result) {
        // Replaces rather than appends, so each full refresh resets the list to the new result.
        coupons.clear();
        List<CouponInfo> listCoupons = null;
        if (CouponSwitch.isEnabled()) {
            listCoupons = result.get("1");
        } else {
            listCoupons = result.get("0");
        }

        mLogger.debug("couponRefreshFinished");
        coupons.addAll(listCoupons);
        // In single mode only the first incoming coupon is checked. If no loaded coupon has its
        // id, it is put at index 0, so a selected id A with loaded B, C gives A, B, C and the
        // current choice stays visible.
        if (isSingle && selectedCoupons != null && selectedCoupons.size() > 0) {
            // 单选时若选中的优惠券不在列表中，添加到列表开头
            CouponInfo couponInfo = selectedCoupons.get(0);

            boolean isExist = false;
            for (CouponInfo info : coupons) {
                // Entries with a null id are skipped when looking for the match.
                if (info != null && info.getId() != null) {
                    if (info.getId().equals(couponInfo.getId())) {
                        isExist = true;
                    }
                }
            }
            if (!isExist) {
                coupons.add(0, couponInfo);
            }
            mLogger.debug("couponInfo = " + couponInfo);
        }
        // The count passed is the size of the server's list and does not include a coupon added at
        // the front above.
        couponListView.loadFinished(listCoupons.size());

    }

    @Override
    public void onCouponsLoadFailed(Integer errorCode, String message) {
        // Utils.convertErrorMsg turns the code and message into display text, which is shown
        // through the list view's failure state.
        couponListView.loadFailed(Utils.convertErrorMsg(getApplicationContext(), errorCode, message));
    }

}
