/*
 * Shows the user's available coupons and returns the chosen ones to the caller as a RESULT_DATA
 * list. It runs either in single-pick mode or in multiple mode with a cap. The first load comes
 * from the app's coupon data manager, which this activity listens to from initData until
 * onDestroy. Further pages are fetched from NetCoupon and appended. After each load, coupons whose
 * sn matches one the caller passed in are marked selected, and leaving by back returns every
 * selected item with RESULT_OK.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.CouponAvailableAdapter;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.data.CouponDataListenerInterface;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetCoupon;
import cn.obbetor.android.client.util.Utils;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.widgets.MoreFooterListView;

import java.util.ArrayList;
import java.util.List;

public class CouponChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener, MoreFooterListView.LoadCallback,
        CouponDataListenerInterface {

    /**
     * Intent extra key under which the selected coupons come back.
     */
    public static final String RESULT_DATA = "result_data";

    private MoreFooterListView listView;

    private TextView maxChoiceView;

    private CouponAvailableAdapter adapter;

    private LinearLayout layoutNoData;

    private List<CouponInfo> couponInfoList;

    /**
     * Stays 1 in single mode; only the multiple launcher supplies another value.
     */
    private int maxChoice = 1;

    private boolean isSingle;

    private List<CouponInfo> defaultCoupons;

    private final int pageSize = 10;

    /**
     * Both launchers pass the caller's current picks as "selectCoupons". The cast needs the list
     * to actually be an ArrayList, because a Serializable extra is required.
     */
    public static void launchActivitySingle(final Activity activity, final int requestCode, final List<CouponInfo> list) {
        if (activity != null) {
            Intent intent = new Intent(activity, CouponChoiceActivity.class);
            intent.putExtra("isSingle", true);
            intent.putExtra("selectCoupons", (ArrayList<CouponInfo>) list);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A negative cap is stored as 0.
     */
    public static void launchActivityMultiple(final Activity activity, final int requestCode, final int maxChoice,
            final List<CouponInfo> list) {
        if (activity != null) {
            Intent intent = new Intent(activity, CouponChoiceActivity.class);
            intent.putExtra("isSingle", false);
            intent.putExtra("maxChoice", maxChoice < 0 ? 0 : maxChoice);
            intent.putExtra("selectCoupons", (ArrayList<CouponInfo>) list);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_coupon_choice_old);
        setTopTopic(getString(R.string.choose_coupon));
        initialize();
        initData();
    }

    private void initialize() {
        maxChoiceView = (TextView) findViewById(R.id.text_max_choice); // 最多可选Text控件
        listView = (MoreFooterListView) findViewById(R.id.lv_coupon_choice);
        layoutNoData = (LinearLayout) findViewById(R.id.layout_no_data);
    }

    /**
     * The adapter wraps couponInfoList itself, so later clear and addAll calls on that list are
     * what the rows show. A missing "selectCoupons" extra becomes an empty list, so the
     * preselection loop in loadSuccess can always iterate it.
     */
    private void initData() {
        couponInfoList = new ArrayList<CouponInfo>();

        isSingle = getIntent().getBooleanExtra("isSingle", true);
        if (!isSingle) {
            maxChoice = getIntent().getIntExtra("maxChoice", 1);
        }
        defaultCoupons = (List<CouponInfo>) getIntent().getSerializableExtra("selectCoupons");
        if (defaultCoupons == null) {
            defaultCoupons = new ArrayList<CouponInfo>();
        }

        adapter = new CouponAvailableAdapter(this, couponInfoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setLoadCallback(this);
        EDJApp.getInstance().getCouponDataManager().addListener(this);

        showWaiting(getString(R.string.default_waiting));
        EDJApp.getInstance().getCouponDataManager().refreshCoupons();
    }

    /**
     * The hint shows the smaller of the loaded count and the cap. Examples: 3 coupons with a cap
     * of 2 show 2, and 1 coupon with a cap of 5 shows 1.
     */
    private void setMaxChoice() {

        int size = couponInfoList.size();
        if (size > maxChoice) {
            size = maxChoice;
        }
        setMultipleHintStyle(size);
    }

    private void setMultipleHintStyle(int max) {
        String spanStr = getString(R.string.text_max_coupon_use, max);
        maxChoiceView.setText(spanStr);
    }

    /**
     * Selection rules, including the single-pick and cap limits, are applied inside the adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onTapCellAction(view, position, isSingle, maxChoice);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Builds the result from the isSelected flags on the loaded items, so closing this way always
     * reports RESULT_OK, even when nothing is chosen.
     */
    private void finishActivity() {
        Intent data = new Intent();
        List<CouponInfo> selected = new ArrayList<CouponInfo>();
        for (CouponInfo item : couponInfoList) {
            if (item.getIsSelected()) {
                selected.add(item);
            }
        }
        data.putExtra(RESULT_DATA, (ArrayList<CouponInfo>) selected);
        setResult(RESULT_OK, data);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        EDJApp.getInstance().getCouponDataManager().removeListenner(this);
        super.onDestroy();
    }

    /**
     * The page number comes from how many coupons are already held, rounding up. Examples: 20
     * items with pageSize 10 give 2, and 25 items give 2 + 1 = 3. New pages are appended, never
     * replacing existing items.
     */
    private void requestCouponsFromServer() {
        showWaiting(getString(R.string.default_waiting));

        int pageNo = (couponInfoList.size() / pageSize) + (couponInfoList.size() % pageSize > 0 ? 1 : 0);

        NetCoupon.getCouponList(UserStatusManager.getToken(), pageNo, pageSize, "1", "2", new Action3<Integer, String, List<CouponInfo>>() {

            @Override
            public void run(Integer state, String obj, List<CouponInfo> couponList) {
                if (state == 0) {
                    couponInfoList.addAll(couponList);
                    listView.loadSuccess(couponList.size());
                } else {
                    listView.loadFailure(Utils.convertErrorMsg(getApplicationContext(), state, obj));
                }
            }
        });
    }

    /**
     * loadRequest, loadFailure and loadSuccess are this activity's side of the
     * MoreFooterListView.LoadCallback registered in initData.
     */
    @Override
    public void loadRequest(int pageNo) {
        requestCouponsFromServer();
    }

    @Override
    public void loadFailure(String message) {
        hideWaiting();
        ToastUtil2.show(this, message);
        listView.removeFooterView();
    }

    /**
     * The empty-state switch between the list and layoutNoData applies only in multiple mode.
     * Preselection compares each loaded coupon's sn with each caller-supplied coupon. It only ever
     * sets flags and never clears them, and it repeats after every load.
     */
    @Override
    public void loadSuccess(int total) {
        hideWaiting();

        setMaxChoice();

        if (!isSingle) {
            int count = couponInfoList.size();
            if (count > 0) {
                maxChoiceView.setVisibility(View.VISIBLE);
                layoutNoData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                maxChoiceView.setVisibility(View.GONE);
                layoutNoData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        for (CouponInfo info : couponInfoList) {
            for (CouponInfo defaultInfo : defaultCoupons) {
                if (defaultInfo.getSn().equals(info.getSn())) {
                    info.setIsSelected(true);
                }
            }
        }
    }

    /**
     * A manager refresh replaces the whole list rather than appending to it, then reports the new
     * count to the list view.
     */
    @Override
    public void couponRefreshFinished(List<CouponInfo> availableCoupons) {
        couponInfoList.clear();
        couponInfoList.addAll(availableCoupons);
        listView.loadSuccess(availableCoupons.size());
    }

    @Override
    public void couponRefreshFailed(Integer state, String message) {
        listView.loadFailure(Utils.convertErrorMsg(getApplicationContext(), state, message));
    }

}
