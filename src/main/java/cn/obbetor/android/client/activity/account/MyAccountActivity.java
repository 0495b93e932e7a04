/*
 * Shows an account screen as a ViewPager of up to three pages (recharge, coupon list, e-coin list)
 * with a tab row and a scrolling indicator, or as a single coupon page with no tabs when
 * isVipWithCouponsOnly() holds. onCreate builds the pages through initViews, then picks the
 * starting page and pageType from the "type" intent extra. The page-change listener keeps the
 * selected tab, pageType and the title bar's right button in step, and onClick reads pageType to
 * choose what that button opens. Handler messages and activity results are forwarded to the
 * recharge page, and a user-info broadcast receiver lives from onCreate to onDestroy.
 */
package cn.obbetor.android.client.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.EDJWebViewActivity;
import cn.obbetor.android.client.activity.TransactionDetailActivity;
import cn.obbetor.android.client.activity.award.BindCouponActivity;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.view.CouponsListView;
import cn.obbetor.android.client.view.ECoinsList;
import cn.obbetor.android.client.view.RechargeView;
import cn.obbetor.android.client.view.ScrollerTabView;
import cn.obbetor.android.client.view.TabButton;

import java.util.ArrayList;

public class MyAccountActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Values of the "type" intent extra that onCreate maps to pager positions 0, 1 and 2; the
	 * match is exact and case-sensitive, so any other value leaves the first page showing.
	 */
	public static final String TAB_BALANCE = "balance";

	public static final String TAB_COUPONS = "CONPONS";
	
	public static final String TAB_ECOINS = "ECONIS";
	
	private TabButton leftTab;

	private TabButton middleTab;

	private TabButton rightTab;

    private CouponsListView couponsListView;

    private RechargeView rechargeView;

    private ECoinsList eCoinsList;

	/**
	 * Which page the title bar's right button acts for; set in onCreate and on each page
	 * selection, and read by onResume and onClick.
	 */
	private AccountPageType pageType;
	
	private ViewPager viewPager;
	
	private ScrollerTabView scrollerTabView;
	
	/**
	 * Pages in pager order, filled once by initViews: one entry for coupon-only VIP users, three
	 * otherwise. AccountPagerAdapter reads it by position.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setView(R.layout.activity_my_account);
		
		if(isVipWithCouponsOnly()) {
			setTopTopic(getString(R.string.coupons));
		} else {
			setTopTopic(getString(R.string.myaccount));
		}
		setLeftBtnBak(R.drawable.btn_title_back);
		String mywallet=this.getString(R.string.menu_recharge_detail);
		
		// The right button text is blank for a VIP not flagged as master card and the
		// transaction-detail label otherwise; onPageSelected applies the same test on returning to
		// page 0.
		setTitleButtonTexts("",(UserSession.getUserInfo().getIsVip()&&!UserSession.getUserInfo().getIsMasterCard())?"":mywallet);
		
		// initViews creates couponsListView, scrollerTabView and viewPager, so it must run before
		// the lines below that use them.
		initViews();

		// The starting pageType matches the first entry in pageViews: the coupon list when it is
		// the only page, the recharge page otherwise.
		if(isVipWithCouponsOnly()) {
			pageType = AccountPageType.COUPONLISTTYPE;
		} else {
			pageType = AccountPageType.TRADEHISTORYTYPE;
		}

        couponsListView.setCouponFilter("6");

        UserSession.refreshUserInfo();

		// Registered on the application instance, so onDestroy must unregister it through that
		// same EDJApp instance.
		registerUserInfoReceiver();

		// With no "type" extra the defaults above stand. For coupon-only VIP users any non-null
		// value sets up the right button as onPageSelected does for position 1, done here because
		// the pager holds only that one page.
		String type = getIntent().getStringExtra("type");
		if(type != null){
		  if(isVipWithCouponsOnly()) {
              couponsListView.setVisibility(View.VISIBLE);// 优惠券列表
			  btnRight.setVisibility(View.VISIBLE);
			  
			  btnRight.setText(getString(R.string.bind_coupon_title));
			  pageType = AccountPageType.COUPONLISTTYPE;
              btnRight.setBackgroundResource(R.color.transparent);
			  btnRight.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			  EventTracker.track("couponlist");
		  } else {
		    // For other users the extra picks the page; e.g. "CONPONS" moves the indicator and the
		    // pager to position 1, and that page change fires onPageSelected, which updates the
		    // tab and the button.
		    if (type.equals(TAB_BALANCE)) {
		        scrollerTabView.setPosition(0);
		        viewPager.setCurrentItem(0);
		    } else if (type.equals(TAB_COUPONS)) {
		        scrollerTabView.setPosition(1);
		    	viewPager.setCurrentItem(1);
		    } else if (type.equals(TAB_ECOINS)) {
		    	scrollerTabView.setPosition(2);
		    	viewPager.setCurrentItem(2);
		    }
		  }
		}
	}

	@Override
	protected void onDestroy() {
        // The receiver is removed before super.onDestroy, and rechargeView is released after it.
        EDJApp.getInstance().unregisterReceiver(userInfoReceiver);
		super.onDestroy();
        rechargeView.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The empty placeholder shows only on the coupon page and only when its adapter is missing
		// or has no rows; any other page hides it.
		if(pageType == AccountPageType.COUPONLISTTYPE){
			if( couponsListView!= null && couponsListView.getAdapter()!=null &&  couponsListView.getAdapter().getCount()>0){
				couponsListView.showEmptyView(false);// 不显示"无优惠券"的图片
			}else{
				couponsListView.showEmptyView(true);
			}
		}else{
			couponsListView.showEmptyView(false);
		}
	}
	
	/**
	 * True only when user info exists, the user is VIP and the VIP type string equals "0". It is
	 * re-read on each call rather than cached, and it decides between the one-page and three-page
	 * layouts.
	 */
	private boolean isVipWithCouponsOnly() {
		return UserSession.getUserInfo()!=null && UserSession.getUserInfo().getIsVip()&&UserSession.getUserInfo().getviptype().equals("0"); 
	}
	private void initViews() {
		// The activity itself handles right-button clicks; see onClick.
		btnRight.setOnClickListener(this);
        couponsListView = new CouponsListView(this, null);
        rechargeView = new RechargeView(this, null);
        rechargeView.setHandler(mHandler);
        eCoinsList = new ECoinsList(this, null);
        
        // The coupon list sits inside a FrameLayout, and that wrapper, not the list, is the pager
        // page.
        FrameLayout view3 = new FrameLayout(this, null);
        view3.addView(couponsListView);
		// This order fixes the positions used everywhere else: recharge 0, coupons 1, e-coins 2.
		if(isVipWithCouponsOnly()) {
			pageViews.add(view3);
		} else {
			pageViews.add(rechargeView);
			pageViews.add(view3);
	        pageViews.add(eCoinsList);
		}
        
        scrollerTabView = (ScrollerTabView)this.findViewById(R.id.scroll_view);
        scrollerTabView.setIndicatorColors(this.getResources().getColor(R.color.color_09a6ed), this.getResources().getColor(R.color.color_09a6ed));
        if(isVipWithCouponsOnly()) {
        	scrollerTabView.setVisibility(View.GONE);
        } else {
        	 // Three indicator segments, matching the three pages; no count is set when the bar is
        	 // hidden.
        	 scrollerTabView.setTabCount(3);
        }
        scrollerTabView.setInset(DensityUtil.dp2px(getApplicationContext(), 30.0F));
        viewPager = (ViewPager)this.findViewById(R.id.container);
        // The adapter reads pageViews, so the list must be filled before this call.
        viewPager.setAdapter(new AccountPagerAdapter());
        
        // coupon-only VIP accounts get no tab header
        if(!isVipWithCouponsOnly()) {
	        LinearLayout tabContainer = (LinearLayout) findViewById(R.id.ll_item_container);
	        // The left tab starts selected to match page 0, the pager's starting position.
	        leftTab = new TabButton(this, TabButton.TabAlignment.LEFT, null, "充值");
	        leftTab.setSelected(true);
	        leftTab.setOnClickListener(tabClickListener);
	        middleTab = new TabButton(this, TabButton.TabAlignment.MIDLE, null, "代驾券");
	        middleTab.setOnClickListener(tabClickListener);
	        rightTab = new TabButton(this, TabButton.TabAlignment.RIGHT, null, "e币");
	        rightTab.setOnClickListener(tabClickListener);
	
	        // Tabs are added in the same left-to-right order as the pages, so tabClickListener can
	        // map each one to its position.
	        tabContainer.addView(leftTab.getView(), TabButton.createLayoutParams());
	        tabContainer.addView(middleTab.getView(), TabButton.createLayoutParams());
	        tabContainer.addView(rightTab.getView(), TabButton.createLayoutParams());
        } else {
        	 ((LinearLayout) findViewById(R.id.ll_item_container)).setVisibility(View.GONE);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int i) {
                mLogger.debug("onPageSelected, i ="
						+ i);
                // Clears all three tabs, then selects the one for position i and resets pageType
                // and the right button for that page. For example, moving to position 2 refreshes
                // the e-coin list, sets pageType to ECOIN and labels the button with the e-coin
                // mall title.
                leftTab.setSelected(false);
                middleTab.setSelected(false);
                 rightTab.setSelected(false);

				if (i == 0) {
                     rechargeView.playEntryAnimation();
					  leftTab.setSelected(true);
					  rechargeView.setVisibility(View.VISIBLE);
					  if(UserSession.getUserInfo().getIsVip()&&!UserSession.getUserInfo().getIsMasterCard()) {
						  btnRight.setVisibility(View.GONE);
					  }
					  pageType = AccountPageType.TRADEHISTORYTYPE;
					  // Same VIP test as onCreate: the button is hidden for a VIP not flagged as
					  // master card and shown otherwise.
					  btnRight.setVisibility((UserSession.getUserInfo().getIsVip()&&!UserSession.getUserInfo().getIsMasterCard())?View.GONE:View.VISIBLE);
					  btnRight.setText(getString(R.string.menu_recharge_detail));
					  btnRight.setBackgroundResource(R.color.transparent);
					  btnRight.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

				} else if (i == 1) {
					  middleTab.setSelected(true);
                      couponsListView.setVisibility(View.VISIBLE);// 优惠券列表

					btnRight.setVisibility(View.VISIBLE);
					btnRight.setText(getString(R.string.bind_coupon_title));
					  pageType = AccountPageType.COUPONLISTTYPE;
					  btnRight.setBackgroundResource(R.color.transparent);
					  btnRight.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
					  // Reflects the adapter at selection time: the placeholder shows when there
					  // is no adapter or it has zero rows.
					  couponsListView.showEmptyView(couponsListView.getAdapter()==null || couponsListView.getAdapter().getCount()<=0);
					  EventTracker.track("couponlist");
					  AppUtil.hideSoftInput(MyAccountActivity.this);
				} else if (i == 2) {
					// The adapter and data are refreshed on each visit to this page, not only the
					// first.
					eCoinsList.refreshAdapter();
				    rightTab.setSelected(true);
				    eCoinsList.refresh();
					eCoinsList.setVisibility(View.VISIBLE);
					btnRight.setVisibility(View.VISIBLE);
					
					pageType = AccountPageType.ECOIN;
					btnRight.setText("");
					btnRight.setText(getString(R.string.ecoin_mall));
					  AppUtil.hideSoftInput(MyAccountActivity.this);
				}
				
			}
			@Override
			public void onPageScrolled(int i, float positionOffset,
					int positionOffsetPixels) {
				// Passes the current page index and the fractional offset between pages so the
				// indicator follows the drag.
				scrollerTabView.setScroll(i, positionOffset);
			}
	
			@Override
			public void onPageScrollStateChanged(int i) {
		          mLogger.debug("onPageScrollStateChanged, i =" + i);
		          // Both lists are told of every scroll-state change, whichever page is showing.
		          couponsListView.onPagerScrollStateChanged();
                eCoinsList.loadMore();
			}
        });
       
	}
	/**
	 * Compares the clicked view with each TabButton's view and moves the pager; the resulting page
	 * change does the tab and button updates.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View tabButton) {
			if (tabButton.equals(leftTab.getView())) {
		        viewPager.setCurrentItem(0);
			} else if (tabButton.equals(middleTab.getView())) {
		        viewPager.setCurrentItem(1);
			} else if (tabButton.equals(rightTab.getView())) {
			    viewPager.setCurrentItem(2);
			}
		}
	};
	
	/**
	 * Pages live in pageViews for the activity's lifetime: instantiateItem attaches the stored
	 * view and returns it as the key, isViewFromObject matches that key by identity, and
	 * destroyItem only detaches it.
	 */
	class AccountPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
		
	}
	
	/**
	 * Chooses the right button's action in onClick; ECOIN opens the e-coin mall web page.
	 */
	private enum AccountPageType {
		/**
		 * 交易记录生意
		 */
		TRADEHISTORYTYPE,
		/**
		 * 优惠券列表页面
		 */
		COUPONLISTTYPE,

        ECOIN;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the activity and, when the "type" extra is "account", swaps in the exit
		// animation; the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			 
			String type = getIntent().getStringExtra("type");
			if(!TextUtils.isEmpty(type)){
				if(type.equals("account")){
					overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
	    // Hides the keyboard before dispatching the click.
	    AppUtil.hideSoftInput(this);
		switch (v.getId()) {
		case R.id.btnRight://交易记录
			// One button, three actions: pageType from the latest page selection picks transaction
			// details, coupon binding or the e-coin mall web view.
			if(pageType == AccountPageType.TRADEHISTORYTYPE){
				Intent intent = new Intent(MyAccountActivity.this, TransactionDetailActivity.class);
				startActivity(intent);
			}else if(pageType==AccountPageType.COUPONLISTTYPE){//绑定优惠券
				//跳到绑定优惠券的界面
				EventTracker.track("coupon.new");
				Intent intent = new Intent(MyAccountActivity.this, BindCouponActivity.class);
	        	startActivity(intent);
			     
			}else if(pageType==AccountPageType.ECOIN){
				EDJWebViewActivity.launch(this, getString(R.string.ecoin_mall), "", UrlConfig.getMallInfoUrl(), true,Boolean.valueOf(true),false);
			}
			break;
		
		default:
			break;
		}
	}

	/**
	 * 注册用户信息更新成功广播
	 */
	private void registerUserInfoReceiver() {
		// Listens for one action string, which must match the check inside userInfoReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("MSG_ACTION_ONUSERINFOUPDATED");
		EDJApp.getInstance().registerReceiver(userInfoReceiver, filter);
	}

	private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("MSG_ACTION_ONUSERINFOUPDATED".equals(action)) {
			}
		}
	};

	@Override
	protected void handlerEDMessage(Message msg) {
		// The message goes to the base handling and then to rechargeView, which was given mHandler
		// in initViews.
		super.handleMessage(msg);
        rechargeView.handleMessage(msg);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to rechargeView after the base handling, with its request code
        // unchanged.
        rechargeView.onActivityResult(requestCode, resultCode, data);
    }
}
