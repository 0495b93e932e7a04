/*
 * Shows an account screen with three tabs: balance, coupons and e-coins. One shared tab listener
 * shows the chosen tab's content view and hides the others. It also sets the highlighted tab, the
 * right title button's text and visibility, and accountType, which decides where that button
 * leads. The starting tab follows the "type" intent extra. Without a matching extra, the balance
 * tab is highlighted but this class loads nothing for it. A UserStatusManager listener is added in
 * onCreate and removed in onDestroy; it refreshes the balance when user info changes.
 */
package cn.obbetor.android.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.data.UserStatusListener;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.view.AccountItemView;
import cn.obbetor.android.client.view.CouponsListView;
import cn.obbetor.android.client.view.ECoinsView;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.view.TransactionList;

public class MyAccount extends BaseActivity implements View.OnClickListener {
    /**
     * TRADEHISTORYTYPE makes the right button open the invoice screen; any other value makes it
     * open the coupon-binding screen.
     */
    private enum MyAccountType {
        TRADEHISTORYTYPE, COUPONLISTTYPE, ECOIN
    };

    private MyAccountType accountType;
    /**
     * Values of the "type" intent extra that pick the starting tab; the message list passes
     * CONPONS for coupon messages.
     */
    public static final String BALANCE = "balance";
    public static final String CONPONS = "CONPONS";
    public static final String ECOINS = "ECONIS";
    private EDJEmptyView viewVipCoupon;
    private CouponsListView coupons;
    private Button btnSwitchToCoupons;
    private TransactionList transactionList;
    private AccountItemView mAccountDetail;
    private AccountItemView mEconins;
    private AccountItemView mCoupon;
    private ECoinsView mEcoinsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_account);
        setTopTopic(getString(R.string.myaccount));
        String rightBtnText = getString(R.string.invoice_title);
        // VIP users without a master card get no button text, matching the tab listener's rule for
        // hiding the button on the balance tab.
        if (UserStatusManager.getUserInfo().getIsVip() && !UserStatusManager.getUserInfo().getIsMasterCard()) {
            rightBtnText = "";
        }
        setBtnText("", rightBtnText);
        initView();
        accountType = MyAccountType.TRADEHISTORYTYPE;
        // The coupon view is initialized before any tab selection can call its loadData.
        coupons.initialize(this);
        UserStatusManager.reloadUserInfo();
        UserStatusManager.addListener(userStatusListener);

        String type = getIntent().getStringExtra("type");

        // Opens the requested tab by passing that tab's root view straight to the shared listener,
        // with click sounds turned off on the view for the call and back on after it.
        if (type != null) {
            if (type.equals(BALANCE)) {
                mAccountDetail.getRootView().setSoundEffectsEnabled(false);
                mItemClickListener.onClick(mAccountDetail.getRootView());
                mAccountDetail.getRootView().setSoundEffectsEnabled(true);
            } else if (type.equals(CONPONS)) {
                mCoupon.getRootView().setSoundEffectsEnabled(false);
                mItemClickListener.onClick(mCoupon.getRootView());
                mCoupon.getRootView().setSoundEffectsEnabled(true);
            } else if (type.equals(ECOINS)) {
                mEconins.getRootView().setSoundEffectsEnabled(false);
                mItemClickListener.onClick(mEconins.getRootView());
                mEconins.getRootView().setSoundEffectsEnabled(true);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // VIP users see viewVipCoupon instead of the coupon list, so only non-VIP users with the
        // list showing reload it, for example on return from the coupon-binding screen.
        if (!UserStatusManager.getUserInfo().getIsVip() && coupons.getVisibility() == View.VISIBLE) {
            coupons.loadData();
        }

    }

    private void initView() {
        btnRight.setOnClickListener(this);
        coupons = (CouponsListView) findViewById(R.id.view_coupons);
        viewVipCoupon = (EDJEmptyView) findViewById(R.id.view_vip_coupon);
        transactionList = (TransactionList) findViewById(R.id.view_transaction_list);
        mEcoinsView = new ECoinsView(this);
        // The e-coin view is not in the layout; its root is added to the transaction list's
        // parent, filling it, so the tab listener can switch between them by visibility.
        ViewGroup manager = (ViewGroup) transactionList.getParent();
        manager.addView(mEcoinsView.getmRootView(), new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mEcoinsView.setCoins(UserStatusManager.getUserInfo().getEcoins());
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.ll_item_container);
        int[] rs = new int[] { R.drawable.myaccout_trade_title, R.drawable.myaccout_trade_title_hl };
        mAccountDetail = new AccountItemView(this, AccountItemView.Location.LEFT, rs, "余额");
        // The balance tab starts highlighted, matching the initial accountType.
        mAccountDetail.setState(true);
        mAccountDetail.setOnClickListener(mItemClickListener);
        rs = new int[] { R.drawable.coupon_title_icon, R.drawable.coupon_title_icon_hl };
        mCoupon = new AccountItemView(this, AccountItemView.Location.MIDLE, rs, "优惠券");
        mCoupon.setOnClickListener(mItemClickListener);
        rs = new int[] { R.drawable.e_normal, R.drawable.e_focused };
        mEconins = new AccountItemView(this, AccountItemView.Location.RIGHT, rs, "e币");
        mEconins.setOnClickListener(mItemClickListener);
        viewGroup.addView(mAccountDetail.getRootView(), AccountItemView.getRootViewLayoutParams());
        viewGroup.addView(mCoupon.getRootView(), AccountItemView.getRootViewLayoutParams());
        viewGroup.addView(mEconins.getRootView(), AccountItemView.getRootViewLayoutParams());

    }

    /**
     * Clears all three tabs and hides all four content views first, so one tab stays highlighted
     * and at most one content view shows. Tabs are told apart by comparing v with each root view,
     * so callers must pass a root view.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mAccountDetail.setState(false);
            mCoupon.setState(false);
            mEconins.setState(false);
            viewVipCoupon.setVisibility(View.GONE);
            coupons.setVisibility(View.GONE);
            transactionList.setVisibility(View.GONE);
            mEcoinsView.setVisibilty(false);
            if (v.equals(mAccountDetail.getRootView())) {
                mAccountDetail.setState(true);
                transactionList.loadData();
                transactionList.setVisibility(View.VISIBLE);
                // Example: a VIP user without a master card sees no right button on this tab; any
                // other user sees the invoice button.
                if (UserStatusManager.getUserInfo().getIsVip() && !UserStatusManager.getUserInfo().getIsMasterCard()) {
                    btnRight.setVisibility(View.GONE);
                } else {
                    btnRight.setVisibility(View.VISIBLE);
                }
                accountType = MyAccountType.TRADEHISTORYTYPE;
                btnRight.setText(getString(R.string.invoice_title));
            } else if (v.equals(mCoupon.getRootView())) {
                mCoupon.setState(true);
                // VIP users get the static view and a gift-coupon label, others the loaded list
                // and a bind-coupon label; the button opens BindCouponActivity in both cases.
                if (UserStatusManager.getUserInfo().getIsVip()) {
                    viewVipCoupon.setVisibility(View.VISIBLE);
                } else {
                    coupons.setVisibility(View.VISIBLE);
                    coupons.loadData();
                }
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setText(getString(UserStatusManager.getUserInfo().getIsVip() ? R.string.gift_coupon_title
                        : R.string.bind_coupon_title));
                accountType = MyAccountType.COUPONLISTTYPE;
            } else if (v.equals(mEconins.getRootView())) {
                mEconins.setState(true);
                mEcoinsView.setVisibilty(true);
                // The e-coin tab hides the button and leaves accountType as it was.
                btnRight.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        AppUtil.hideSoftInput(this);
        switch (v.getId()) {
            case R.id.btnRight:
                // Any type other than TRADEHISTORYTYPE opens the coupon-binding screen.
                if (accountType == MyAccountType.TRADEHISTORYTYPE) {
                    Intent intent = new Intent(MyAccount.this, ApplyInvoiceActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MyAccount.this, BindCouponActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // The exit animation plays only when the activity was opened with type "account".
            if ("account".equals(getIntent().getStringExtra("type"))) {
                overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Sets the button and accountType as the balance and coupon branches of the tab listener do.
     * The one difference is that the balance case here only hides the button and never shows it
     * again.
     */
    private void setTopButtonState(boolean isTransInfo) {
        if (isTransInfo) {
            if (UserStatusManager.getUserInfo().getIsVip() && !UserStatusManager.getUserInfo().getIsMasterCard()) {
                btnRight.setVisibility(View.GONE);
            }
            accountType = MyAccountType.TRADEHISTORYTYPE;
            btnRight.setText(getString(R.string.invoice_title));
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(getString(UserStatusManager.getUserInfo().getIsVip() ? R.string.gift_coupon_title
                    : R.string.bind_coupon_title));
            accountType = MyAccountType.COUPONLISTTYPE;
        }
    }

    private UserStatusListener userStatusListener = new UserStatusListener() {
        @Override
        public void onUserInfoUpdated(UserInfo userInfo) {
            // A user info update refreshes only the balance shown by transactionList.
            transactionList.updateBalance();
        }

        @Override
        public void onTokenChanged(String newToken) {
        }

        @Override
        public void onLastUnReadMessageChanged(MessageListInfo messageInfo) {

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops UserStatusManager from calling into this finished activity.
        transactionList.onDestroy();
        UserStatusManager.removeListener(userStatusListener);
    }
}
