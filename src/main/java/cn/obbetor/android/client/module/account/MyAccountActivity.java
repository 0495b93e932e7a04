/*
 * Shows the user's account as pages in a ViewPager. A regular user gets three pages: recharge,
 * coupons and e-coins. A corporate user gets only the coupon page, with no tab strip. onCreate
 * builds the pages through initViews, picks the starting currentTab, then may jump to a page named
 * by the "type" intent extra. The page-change listener keeps the tab highlights, the right title
 * button and currentTab in step. onClick reads currentTab to choose what the right button opens.
 * Handler messages and activity results are passed on to the recharge page.
 */
package cn.obbetor.android.client.module.account;

import cn.obbetor.android.client.analytics.tracker.EventTracker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.coupon.ui.BindCouponActivity;
import cn.obbetor.android.client.module.ecoins.ECoinsListView;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CouponsListView;
import cn.obbetor.android.client.view.ScrollerTabView;
import cn.obbetor.android.client.ui.view.TabItemView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;

import java.util.ArrayList;

public class MyAccountActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * These three values are matched exactly against the "type" intent extra in onCreate, so
     * callers must pass the strings as written here.
     */
    public static final String TYPE_BALANCE = "balance";
    public static final String TYPE_COUPONS = "CONPONS";
    public static final String TYPE_ECOINS = "ECONIS";

    private ScrollerTabView scrollerTab;
    private ViewPager viewPager;
    /**
     * The order in which views are added sets the page indices: 0 recharge, 1 coupons, 2 e-coins
     * for regular users, or a single coupon page at 0 for corporate users. The tab listener and
     * onPageSelected both rely on this order.
     */
    private ArrayList<View> pages = new ArrayList<View>();
    private CouponsListView couponsListView;
    private RechargeView rechargeView;
    private ECoinsListView ecoinsListView;

    /**
     * Read by onClick to choose the right button's action and by onResume to decide whether the
     * coupon list refreshes; onPageSelected updates it.
     */
    private MyAccountTab currentTab;

    private TabItemView rechargeTab;
    private TabItemView couponTab;
    private TabItemView ecoinTab;

    /**
     * Maps a tapped tab view to its pager index. Switching the page fires onPageSelected, which
     * updates the tab highlights, so this listener does not touch them itself.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(rechargeTab.getView())) {
                viewPager.setCurrentItem(0);
            } else if (v.equals(couponTab.getView())) {
                viewPager.setCurrentItem(1);
            } else if (v.equals(ecoinTab.getView())) {
                viewPager.setCurrentItem(2);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_account);
        // The title, the right-button text and the starting tab all branch on the same session
        // check; corporate users get no recharge-detail button text.
        if (isCorporateUser()) {
            setTitleText(getString(R.string.coupons));
        } else {
            setTitleText(getString(R.string.myaccount));
        }
        setLeftButtonBackground(R.drawable.btn_title_back);

        String strBtnRight = getString(R.string.menu_recharge_detail);
        setLeftAndRightText("", isCorporateUser() ? "" : strBtnRight);
        initViews();

        if (isCorporateUser()) {
            currentTab = MyAccountTab.COUPONLISTTYPE;
        } else {
            currentTab = MyAccountTab.TRADEHISTORYTYPE;
        }

        // The coupon list is set up and loaded here whatever page is shown first.
        couponsListView.init(1);
        couponsListView.refresh();

        final String type = getIntent().getStringExtra("type");

        if (type != null) {

            // For a corporate user, any non-null type gives the coupon-page setup that
            // onPageSelected applies to page 1, because the coupon page is the only one. The right
            // button becomes the bind-coupon action.
            if (isCorporateUser()) {
                couponsListView.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(getString(R.string.bind_coupon_title));
                currentTab = MyAccountTab.COUPONLISTTYPE;
                rightButton.setBackgroundResource(R.color.transparent);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                EventTracker.track("couponlist");
            } else {
                // Regular users are sent to the matching page and tab indicator. A type matching
                // none of the three constants leaves page 0 showing.
                if (type.equals(TYPE_BALANCE)) {
                    scrollerTab.setPosition(0);
                    viewPager.setCurrentItem(0);
                } else if (type.equals(TYPE_COUPONS)) {
                    scrollerTab.setPosition(1);
                    viewPager.setCurrentItem(1);


                } else if (type.equals(TYPE_ECOINS)) {
                    scrollerTab.setPosition(2);
                    viewPager.setCurrentItem(2);
                }
            }
        }
    }

    /**
     * Serves the ready-made views in pages. Each view is itself the page key object, so
     * isViewFromObject compares identity.
     */
    class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));

            return pages.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recharge page is given a chance to free its own resources when the activity goes
        // away.
        rechargeView.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the coupon tab the list refreshes only if it has no adapter or no items. For example,
        // 3 loaded coupons means no refresh, 0 means refresh. Any other tab turns the refresh flag
        // off.
        if (currentTab == MyAccountTab.COUPONLISTTYPE) {
            if (couponsListView != null
                    && couponsListView.getAdapter() != null
                    && couponsListView.getAdapter().getItemCount() > 0) {
                couponsListView.setNeedRefresh(false);
            } else {
                couponsListView.setNeedRefresh(true);
            }
        } else {
            couponsListView.setNeedRefresh(false);
        }
    }

    private boolean isCorporateUser() {
        // Reads the session on every call, so it returns false while no user info is stored.
        return UserSession.getUserInfo() != null && UserSession.getUserInfo().isCompanyUser();
    }

    /**
     * Builds the pages in code and fills pages before setAdapter, because the adapter's count
     * comes straight from pages.size().
     */
    private void initViews() {
        rightButton.setOnClickListener(this);
        couponsListView = new CouponsListView(this, null);
        rechargeView = new RechargeView(this, null);
        // The recharge view gets the activity's handler; its messages come back through
        // handleMessage2.
        rechargeView.setHandler(handler);

        ecoinsListView = new ECoinsListView(this, null);

        FrameLayout layout_coupon = new FrameLayout(this, null);
        layout_coupon.addView(couponsListView);

        if (isCorporateUser()) {

            pages.add(layout_coupon);
        } else {
            pages.add(rechargeView);
            pages.add(layout_coupon);
            pages.add(ecoinsListView);
        }

        scrollerTab = (ScrollerTabView) findViewById(R.id.scroll_view);
        scrollerTab.setIndicatorColors(getResources().getColor(R.color.color_09a6ed),
                getResources().getColor(R.color.color_09a6ed));
        if (isCorporateUser()) {
            scrollerTab.setVisibility(View.GONE);
        } else {
            // Three tabs, matching the three pages a regular user gets.
            scrollerTab.setTabCount(3);
        }
        // The indicator width is 30dp converted to pixels for the current screen density.
        scrollerTab.setIndicatorWidth(DensityUtil.dp2px(getApplicationContext(), 30.0F));

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new TabPagerAdapter());

        if (!isCorporateUser()) {
            LinearLayout ll_containter = (LinearLayout) findViewById(R.id.ll_item_container);
            rechargeTab = new TabItemView(this, TabItemView.TabPosition.LEFT, null, "充值");
            // The recharge tab starts highlighted because the pager starts on page 0.
            rechargeTab.setChecked(true);
            rechargeTab.setOnClickListener(tabClickListener);
            couponTab = new TabItemView(this, TabItemView.TabPosition.MIDLE, null, "代驾券");
            couponTab.setOnClickListener(tabClickListener);
            ecoinTab = new TabItemView(this, TabItemView.TabPosition.RIGHT, null, "e币");
            ecoinTab.setOnClickListener(tabClickListener);
            ll_containter.addView(rechargeTab.getView(), TabItemView.createLayoutParams());
            ll_containter.addView(couponTab.getView(), TabItemView.createLayoutParams());
            ll_containter.addView(ecoinTab.getView(), TabItemView.createLayoutParams());
        } else {
            LinearLayout ll_container = (LinearLayout) findViewById(R.id.ll_item_container);
            ll_container.setVisibility(View.GONE);
        }

        // onPageSelected clears all three highlights, then sets the one for the new page. It also
        // sets currentTab and the right button so onClick does the right thing for that page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                traceLogger.debug("onPageSelected, i =" + position, new Object[0]);
                rechargeTab.setChecked(false);
                couponTab.setChecked(false);
                ecoinTab.setChecked(false);
                if (position == 0) {
                    // The balance is reloaded each time the recharge page is selected.
                    rechargeView.refreshBalance();
                    rechargeTab.setChecked(true);
                    rechargeView.setVisibility(View.VISIBLE);

                    if (isCorporateUser()) {
                        rightButton.setVisibility(View.GONE);
                    }

                    currentTab = MyAccountTab.TRADEHISTORYTYPE;
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(getString(R.string.menu_recharge_detail));
                    rightButton.setBackgroundResource(R.color.transparent);
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                } else if (position == 1) {
                    couponTab.setChecked(true);

                    couponsListView.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(getString(R.string.bind_coupon_title));
                    currentTab = MyAccountTab.COUPONLISTTYPE;
                    rightButton.setBackgroundResource(R.color.transparent);
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // Selecting the coupon page always marks the list for refresh, unlike
                    // onResume, which checks whether it has items.
                    couponsListView.setNeedRefresh(true);
                    EventTracker.track("couponlist");

                    AppUtil.hideSoftInput(MyAccountActivity.this);
                } else if (position == 2) {
                    // The e-coin list is reset and then loaded again each time its page is
                    // selected.
                    ecoinsListView.reset();
                    ecoinTab.setChecked(true);
                    ecoinsListView.loadData();
                    ecoinsListView.setVisibility(View.VISIBLE);

                    rightButton.setVisibility(View.VISIBLE);
                    currentTab = MyAccountTab.ECOIN;
                    rightButton.setText("");
                    rightButton.setText(getString(R.string.ecoin_mall));

                    AppUtil.hideSoftInput(MyAccountActivity.this);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the tab indicator with the drag. For example, halfway between pages 0 and
                // 1 arrives as position 0 with offset 0.5.
                scrollerTab.setScroll(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                traceLogger.debug("onPageScrollStateChanged, i =" + i, new Object[0]);
                // Both lists are told about every scroll-state change, whichever page is showing.
                couponsListView.onPagerScrollStateChanged();
                ecoinsListView.onPagerScrollStateChanged();
            }

        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key finishes the activity. When opened with type "account", a custom exit
        // animation replaces the default; it must be set after finish to apply to this exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            String type = getIntent().getStringExtra("type");
            if (!TextUtils.isEmpty(type) && type.equals("account")) {
                overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden for any click before the action is chosen.
        AppUtil.hideSoftInput(MyAccountActivity.this);

        switch (v.getId()) {
            case R.id.btnRight:
                // The action depends on currentTab. On recharge it opens transaction details. On
                // coupons it tracks the event and opens coupon binding. On e-coins it checks
                // notification permission and opens the mall page in a web view.
                if (currentTab == MyAccountTab.TRADEHISTORYTYPE) {
                    startActivity(new Intent(this, TransactionDetailActivity.class));
                } else if (currentTab == MyAccountTab.COUPONLISTTYPE) {
                    EventTracker.track("coupon.new");
                    startActivity(new Intent(this, BindCouponActivity.class));
                } else if (currentTab == MyAccountTab.ECOIN) {
                    NotificationUtils.checkAndShowOpenNotificationDialog();
                    EDJBaseWebViewActivity.start(this, UrlConfig.getMallInfoUrl(), true, true);
                }

                break;
        }
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        // Every message that reaches this hook is also passed to the recharge view.
        rechargeView.handleMessage(msg);
    }

    /**
     * Names the page whose action the right title button currently performs.
     */
    private enum MyAccountTab {
        TRADEHISTORYTYPE, COUPONLISTTYPE, ECOIN
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started by the recharge view are passed back to it here.
        rechargeView.onActivityResult(requestCode, resultCode, data);
    }
}
