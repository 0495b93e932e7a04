/*
 * Builds and runs the app's left slide menu: it fills the account header, unread-message marquee
 * and navigation rows, and sends taps to other screens. The header is always drawn from the user
 * cached in UserStatusManager, and network refreshes of the user and coupons redraw it when they
 * finish. onCreateView registers listeners with UserStatusManager, SlideMenuUtils and the coupon
 * manager, and onDestroy removes them; the NetActivity listener is set on create and resume and
 * cleared on pause. The marquee runs only while a message title exists and the menu is open. Taps
 * on rows that need an account go through LoginActivity first.
 */
package cn.obbetor.android.client.fragment;

import cn.obbetor.android.client.ToastUtil2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.Account;
import cn.obbetor.android.client.activity.ApplyInvoiceActivity;
import cn.obbetor.android.client.activity.FeedbackList;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.activity.MessageList;
import cn.obbetor.android.client.activity.MyAccount;
import cn.obbetor.android.client.activity.OrderHistory;
import cn.obbetor.android.client.activity.Prices;
import cn.obbetor.android.client.activity.RechargeDetail;
import cn.obbetor.android.client.activity.SettingActivity;
import cn.obbetor.android.client.beans.ActivityInfo;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.data.CouponDataListenerInterface;
import cn.obbetor.android.client.data.UserStatusListener;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetActivity;
import cn.obbetor.android.client.data.network.NetUser;
import cn.obbetor.android.client.location.LocationListener;
import cn.obbetor.android.client.location.LocationManager;
import cn.obbetor.android.client.util.MarqueeUtil;
import cn.obbetor.android.client.util.SlideMenuUtils;
import cn.obbetor.android.client.util.Utils;
import cn.obbetor.android.client.util.actions.Action;
import cn.obbetor.android.client.util.actions.Action3;

import com.baidu.location.BDLocation;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/***
 * 左侧菜单视图
 *
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener,
								LocationListener,SlideMenuUtils.SlideMenuListener,CouponDataListenerInterface{

	private ImageView accountAvart;
	private ImageView accountVipImage;
	private TextView accoutTelephone;
	private TextView accountName;
	private TextView accountBalance;
	private TextView accountEcoins;
	private TextView accoutCoupon;
	private LinearLayout menuHead;
	private LinearLayout balanceandecoins;
	private LinearLayout feedback; // 我要反馈
	private LinearLayout currentOrderView; // 发票申请
	private LinearLayout historyOrderView; // 历史订单
	private LinearLayout rechargeView; // 充值中心
	private LinearLayout priceView; // 价格预览
	private LinearLayout settingView; // 设置视图
	private ImageView telephoneLogo;
	private TextView telephonetext;
	private LinearLayout activityView; // 活动
	private ImageView messagePointView;
	private TextView messageText;
	private View viewMask;
	private FrameLayout viewMarqueeContainer;

	/**
	 * One instance is reused, so setting it in onCreateView and onResume and clearing it in
	 * onPause all refer to the same object; its callback re-reads the last unread message.
	 */
	private NetActivityListenerImpl activityListener = new NetActivityListenerImpl();
	/**
	 * Created lazily by startActivityMarquee the first time a title exists and the menu is open,
	 * so every stop call checks it for null first.
	 */
	private MarqueeUtil marquee = null;
	/**
	 * Holds the content of the last unread message, written by updateMessageInfo; an empty value
	 * keeps startActivityMarquee from running.
	 */
	private String activityTitle = null; // 走马灯的title

	/**
	 * Assigned in onCreateView, so getInstance returns null until a view has been created and
	 * afterwards the fragment whose view was created most recently.
	 */
	private static MenuFragment instance = null;

	/**
	 * Inflates an item_activity view for each marquee item; when activityTitle is empty the text
	 * is left as the layout defines it.
	 */
	MarqueeUtil.MarqueeItemGenerator activityItemGenerator = new MarqueeUtil.MarqueeItemGenerator() {
		@Override
		public TextView createView() {
			TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_activity,null);
			if (!TextUtils.isEmpty(activityTitle)) {
				tv.setText(activityTitle);
			}
			return tv;
		}
	};

	/**
	 * Built on the first invoice tap that had to pass through login; it acts once and removes
	 * itself after the next user-info update.
	 */
	private UserStatusListener invoiceUserStatusListener;
	/**
	 * Keeps the header and message indicator in step with UserStatusManager for the fragment's
	 * whole life, from onCreateView to onDestroy.
	 */
	private UserStatusListener userStatusListener = new UserStatusListener() {
        @Override
        public void onLastUnReadMessageChanged(MessageListInfo messageInfo) {
            updateMessageInfo();
        }

        @Override
        public void onUserInfoUpdated(UserInfo userInfo) {
            hideWaiting();
            // Redraws from the cache rather than from the userInfo argument, so the header shows
            // whatever UserStatusManager now holds.
            initLeftMenuHeadByCache();
        }

        @Override
        public void onTokenChanged(String newToken) {
            // A new token while logged in triggers a fresh fetch; losing the login returns to
            // HomeActivity and resets the header to its logged-out form.
            if (UserStatusManager.isLogin()) {
                requestUserInfo();
            } else {
                goHome();
                initLeftMenuHeadByCache();
            }
        }
    };

	public static MenuFragment getInstance() {

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Published before any view lookups, so getInstance works as soon as this method starts.
		instance = this;
		View view = inflater.inflate(R.layout.menu_main_layout, null);
		menuHead = (LinearLayout) view.findViewById(R.id.menu_head);
		menuHead.setOnClickListener(this);
		accountAvart = (ImageView) view.findViewById(R.id.menu_account_image);
		accountVipImage = (ImageView) view
				.findViewById(R.id.menu_account_img_vip);
		accountName = (TextView) view.findViewById(R.id.menu_account_name);
		accoutTelephone = (TextView) view
				.findViewById(R.id.menu_account_telephone);
		accountBalance = (TextView) view.findViewById(R.id.menu_account_balance);
		accoutCoupon = (TextView) view.findViewById(R.id.menu_coupon);
		accoutCoupon.setOnClickListener(this);
		accountBalance.setOnClickListener(this);
		accountEcoins = (TextView) view.findViewById(R.id.menu_account_ecoins);
		accountEcoins.setOnClickListener(this);
		balanceandecoins = (LinearLayout) view
				.findViewById(R.id.menu_account_balanceandecoins);

		feedback = (LinearLayout) view.findViewById(R.id.menu_feedback);
		feedback.setOnClickListener(this);

		currentOrderView = (LinearLayout) view.findViewById(R.id.menu_invoice_apply);
		currentOrderView.setOnClickListener(this);

		historyOrderView = (LinearLayout) view.findViewById(R.id.menu_historyorder);
		historyOrderView.setOnClickListener(this);

		rechargeView = (LinearLayout) view.findViewById(R.id.menu_recharge);
		rechargeView.setOnClickListener(this);

		priceView = (LinearLayout) view.findViewById(R.id.menu_price);
		priceView.setOnClickListener(this);

		settingView = (LinearLayout) view.findViewById(R.id.menu_setting);
		settingView.setOnClickListener(this);

		viewMask = view.findViewById(R.id.view_mask);

		viewMarqueeContainer = (FrameLayout) view.findViewById(R.id.view_marquee_container);

		activityView = (LinearLayout) view.findViewById(R.id.layout_menu_activity);
		activityView.setOnClickListener(this);

		telephonetext = (TextView) view.findViewById(R.id.telephonetext);
		telephonetext.setOnClickListener(this);
		telephoneLogo = (ImageView) view.findViewById(R.id.telephoneLogo);
		telephoneLogo.setOnClickListener(this);

		messagePointView = (ImageView) view.findViewById(R.id.menu_message_point);
		messageText = (TextView) view.findViewById(R.id.menu_message_text);

		// The cached header is drawn first so the menu shows something before the network reply,
		// then the listener is added and the fetch is started.
		initLeftMenuHeadByCache();
		UserStatusManager.addListener(userStatusListener);

		requestUserInfo();

		updateMessageInfo();

		// Registered here and again in onResume, because onPause clears it.
		NetActivity.getInstance().setListener(activityListener);

		// Both this and the coupon listener below are removed in onDestroy.
		SlideMenuUtils.addListener(this);
		registerCouponListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// User info is fetched again on every resume; the book-order refresh runs only when logged
		// in, and any exception it throws is printed and dropped so the rest of resume still runs.
		requestUserInfo();
		if(UserStatusManager.isLogin()){
			//获取订单状态
			try {
				EDJApp.getInstance().getBookOrderManager().refreshData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		NetActivity.getInstance().setListener(activityListener);
		// onClick shows the mask while it navigates away; coming back hides it again.
		viewMask.setVisibility(View.GONE);
		startActivityMarquee();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the listener stops activity updates from touching the views while paused; the
		// marquee is stopped too and restarts in onResume.
		NetActivity.getInstance().setListener(null);
		if (marquee != null) {
			marquee.stop();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in onCreateView.
		UserStatusManager.removeListener(userStatusListener);
		LocationManager.removeLocationListener(this);
		SlideMenuUtils.removeListener(this);
		EDJApp.getInstance().getCouponDataManager().removeListenner(this);
	}

	@Override
	public void onClick(final View view) {
		super.onClick(view);
		// The mask goes up on every tap and is lowered by onResume, onSlideMenuOpened or the
		// refused-invoice branch.
		viewMask.setVisibility(View.VISIBLE);
		// checkLogin marks targets that need an account; an intent left null means nothing is
		// launched below (phone dial, refused invoice, unknown id).
		boolean checkLogin = false;
		Intent intent = null;
		switch (view.getId()) {
		case R.id.menu_head:
			TCAgent.onEvent(getActivity(), "menuitemclick", "menuhead");
			checkLogin = true;
			intent = new Intent(getActivity(), Account.class);
			break;
		case R.id.menu_account_balance:
			TCAgent.onEvent(getActivity(), "menuitemclick", "myaccount_balance");
			intent = new Intent(getActivity(), MyAccount.class);
			// The "type" extra picks which part MyAccount opens: "balance" here, and "CONPONS" and
			// "ECONIS" in the next two cases, spelled exactly as MyAccount expects.
			intent.putExtra("type", "balance");
			checkLogin = true;
			break;
		case R.id.menu_coupon:
			TCAgent.onEvent(getActivity(), "menuitemclick", "myaccount");
			intent = new Intent(getActivity(), MyAccount.class);
			intent.putExtra("type", "CONPONS");
			checkLogin = true;
			break;

		case R.id.menu_account_ecoins:
			TCAgent.onEvent(getActivity(), "menuitemclick", "ecoin");
			intent = new Intent(getActivity(), MyAccount.class);
			intent.putExtra("type", "ECONIS");
			checkLogin = true;
			break;

		case R.id.menu_historyorder:
			TCAgent.onEvent(getActivity(), "menuitemclick", "historyorder");
			intent = new Intent(getActivity(), OrderHistory.class);
			intent.putExtra("type", "righttoleft");
			checkLogin = true;
			break;

		case R.id.menu_recharge:
			TCAgent.onEvent(getActivity(), "menuitemclick", "recharge");
			intent = new Intent(getActivity(), RechargeDetail.class);
			checkLogin = true;
			break;

		case R.id.menu_invoice_apply:
			checkLogin = true;
			// A logged-in VIP without a master card gets a toast and no intent; when logged out
			// the first test is false, so the intent is built and the login path below follows.
			if (UserStatusManager.isLogin() && UserStatusManager.getUserInfo().getIsVip()
					&& !UserStatusManager.getUserInfo().getIsMasterCard()) {
				Toast.makeText(getActivity(), R.string.non_vip_master_card, Toast.LENGTH_LONG).show();
				viewMask.setVisibility(View.GONE);
			} else {
				TCAgent.onEvent(getActivity(), "menuitemclick", "invoice_apply");
				intent = new Intent(getActivity(), ApplyInvoiceActivity.class);
			}
			break;
		case R.id.menu_feedback:
			TCAgent.onEvent(getActivity(), "menuitemclick", "feedback");
			intent = new Intent(getActivity(), FeedbackList.class);
			checkLogin = true;
			break;

		case R.id.menu_price:
			TCAgent.onEvent(getActivity(), "menuitemclick", "price");
			intent = new Intent(getActivity(), Prices.class);
			break;

		case R.id.menu_setting:
			TCAgent.onEvent(getActivity(),"menuitemclick", "setting");
			intent = new Intent(getActivity(), SettingActivity.class);
			break;

		case R.id.telephonetext:
		case R.id.telephoneLogo:
			TCAgent.onEvent(getActivity(), "menuitemclick", "telephone");
			// The number is the trimmed text of telephonetext; ACTION_DIAL opens the dialer
			// without placing the call, and no login check or intent is involved.
			Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
							+ telephonetext.getText().toString().trim()));
			startActivity(phoneIntent);
			break;

		case R.id.layout_menu_activity:
			TCAgent.onEvent(getActivity(), "menuitemclick", "activity");
			intent = new Intent(getActivity(), MessageList.class);
			checkLogin = true;
			break;
		default:
			break;
		}
		if (intent != null) {
			// The Runnable handed to LoginActivity.start does nothing for the header, sends
			// invoice taps through onInvoiceMenuItemClick to check VIP status again, and opens the
			// stored intent for the rest.
			if (checkLogin && !UserStatusManager.isLogin()) {
				// intent is reassigned above, so it is not effectively final; this copy lets the
				// anonymous Runnable capture it.
				Intent finalIntent = intent;
				LoginActivity.start(getActivity(), new Runnable() {
					@Override
					public void run() {
						if (view.getId() != R.id.menu_head) {
							if (view.getId() == R.id.menu_invoice_apply) {
								onInvoiceMenuItemClick(finalIntent);
							} else {
								startActivity(finalIntent);
								// The new screen slides in from right to left while the current
								// one stays put, matching the direct launch below.
								getActivity().overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);
							}
						}
					}
				});

			} else {
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);
			}
		}
	}

	/**
	 * After login the cached user may be stale, so this registers a one-shot listener, asks
	 * UserStatusManager to reload, and makes the VIP and master-card decision on the fresh data.
	 */
	private void onInvoiceMenuItemClick(final Intent intent) {
		if (invoiceUserStatusListener == null) {
			invoiceUserStatusListener = new UserStatusListener() {
				@Override
				public void onTokenChanged(String newToken) {
				}

				@Override
				public void onUserInfoUpdated(UserInfo userInfo) {
					if (userInfo.getIsVip() && !userInfo.getIsMasterCard()) {
						Toast.makeText(getActivity(), R.string.non_vip_master_card, Toast.LENGTH_LONG).show();
						viewMask.setVisibility(View.GONE);
					} else {
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);
					}
					// Removing itself keeps later user-info updates from launching the invoice
					// screen again.
					UserStatusManager.removeListener(invoiceUserStatusListener);
				}

				@Override
				public void onLastUnReadMessageChanged(MessageListInfo messageInfo) {
				}
			};
		}
		// Removing before adding means repeated taps never leave the listener registered twice.
		UserStatusManager.removeListener(invoiceUserStatusListener);
		UserStatusManager.addListener(invoiceUserStatusListener);
		UserStatusManager.reloadUserInfo();
	}

	/**
	 * When logged out only the cache is redrawn; when logged in, NetUser fetches the user with the
	 * current token.
	 */
	private void requestUserInfo() {
		//刷新用户信息和优惠券
        if (!UserStatusManager.isLogin()) {
            initLeftMenuHeadByCache();
        } else {
			NetUser.getUserInfo(UserStatusManager.getToken(), new Action3<Integer, UserInfo, String>() {
				@Override
				public void run(Integer netState, UserInfo userInfo, String errorMsg) {

					// A netState of 0 counts as success: the user is stored and the header drawn,
					// then coupons are refreshed and the header is drawn again so the coupon count
					// is current.
					if (netState.intValue() == 0) {
						UserStatusManager.setUserInfo(userInfo);
						initLeftMenuHeadByCache();
						///刷新优惠券状态
						EDJApp.getInstance().getCouponDataManager().refreshCoupons(new Action() {
							@Override
							public void run() {
								initLeftMenuHeadByCache();
							}
						});



					} else {
						// Any other state shows errorMsg as a toast; an exception from the toast
						// is printed and dropped.
						try {
							ToastUtil2.show(getActivity(),errorMsg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});
        }
    }

	/**
	 * With no unread message the dot and marquee are hidden and the plain label is shown; with
	 * one, the dot, the pre label and the marquee appear and the marquee is restarted with the new
	 * title.
	 */
	private void updateMessageInfo() {
        if (UserStatusManager.isLogin()) {
            MessageListInfo messageInfo = UserStatusManager.getLastUnReadMessageInfo();
            if (messageInfo == null) {
                messagePointView.setVisibility(View.GONE);
                messageText.setText(getString(R.string.message));

                viewMarqueeContainer.setVisibility(View.GONE);
            } else {
                messagePointView.setVisibility(View.VISIBLE);
                messageText.setText(getString(R.string.message_pre));

                viewMarqueeContainer.setVisibility(View.VISIBLE);
                activityTitle = messageInfo.message_content;
				if (marquee != null) {
					// A marquee that already exists gets the new title before the restart below.
					marquee.updatePlayViewTitle(activityTitle);
				}
				startActivityMarquee();
            }
        } else {
            messagePointView.setVisibility(View.GONE);
            messageText.setText(getString(R.string.message));
            viewMarqueeContainer.setVisibility(View.GONE);
        }
    }

	/****
	 * 初始化WIDGET HEAD视图
	 */
	private void initLeftMenuHeadByCache() {
		// getString and getResources need an attached fragment, and network or listener callbacks
		// can arrive after it has been detached.
		if(!isAdded()){
			return;
		}

        // Logged-out form: no name, a login prompt in dimmed white where the phone goes, no
        // balance row and the plain avatar.
        if (!UserStatusManager.isLogin()) {
            accountName.setVisibility(View.GONE);
            accoutTelephone.setText(getString(R.string.phone_login));
            accoutTelephone.setTextColor(getResources().getColor(R.color.white_0_3));
            balanceandecoins.setVisibility(View.GONE);
            accountVipImage.setVisibility(View.GONE);
            accountAvart.setImageResource(R.drawable.menu_account_image);
        } else {

            accoutTelephone.setTextColor(getResources().getColor(R.color.white));

            UserInfo user = UserStatusManager.getUserInfo();

            String phone = user.getPhone();
            // A sex value of 1 picks the male suffix; any other value picks the female one.
            String sex = getString(user.getSex() == 1 ? R.string.sex_male : R.string.sex_female);
            String name = user.getName();
            // The suffix is appended straight after the name with no separator.
            accountName.setText(name + sex);
            accountName.setVisibility(View.VISIBLE);
            accoutTelephone.setText(phone);

            // VIP users get the badge and VIP avatar, but the balance row only with a master card;
            // non-VIP users get the row only when a phone number is set.
            if (user.getIsVip()) {
                accountVipImage.setVisibility(View.VISIBLE);
                accountAvart.setImageResource(R.drawable.menu_account_vip_image);
                if (!user.getIsMasterCard()) {
                    balanceandecoins.setVisibility(View.GONE);
                } else {
                    balanceandecoins.setVisibility(View.VISIBLE);
                    // An empty balance shows as "0", otherwise Utils.getNumberByplicy formats it,
                    // and "￥" is joined in front of the result.
                    accountBalance.setText("余额 " + Utils.linkString("￥",
                                    TextUtils.isEmpty(user.getBalance()) ? "0"
                                            : Utils.getNumberByplicy(user.getBalance())));
                    accountEcoins
							.setText("e币 "
									+ Utils.linkString((TextUtils.isEmpty(user.getEcoins()) ? "0"
											: Utils.getNumberByplicy(user.getEcoins()))));
					//优惠券
					accoutCoupon.setText("优惠券 " + EDJApp.getInstance().getCouponDataManager().getUnusedcoupons().size() + "张");
                }
            } else {
                accountVipImage.setVisibility(View.GONE);
                accountAvart.setImageResource(R.drawable.menu_account_image);
                // 是否显示余额
                // 如果不是VIP用户，并且有手机号码，则显示e币和余额
                if (TextUtils.isEmpty(phone)) {
                    balanceandecoins.setVisibility(View.GONE);
                } else {
                    balanceandecoins.setVisibility(View.VISIBLE);
                    accountBalance.setText("余额 " + Utils.linkString("￥",
                            TextUtils.isEmpty(user.getBalance()) ? "0"
                                    : Utils.getNumberByplicy(user.getBalance())));

                    accountEcoins
                            .setText("e币 "
                                    + Utils.linkString((TextUtils.isEmpty(user.getEcoins()) ? "0"
                                    : Utils.getNumberByplicy(user.getEcoins()))));
					//优惠券
					accoutCoupon.setText("优惠券 " + EDJApp.getInstance().getCouponDataManager().getUnusedcoupons().size() + "张");
				}
            }
        }
    }

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing HomeActivity in
	 * the task instead of adding another copy.
	 */
	private void goHome() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Ignores the ActivityInfo it receives and re-reads the last unread message from
     * UserStatusManager.
     */
    private class NetActivityListenerImpl implements NetActivity.NetActivityListener {
        @Override
        public void onActivityUpdate(ActivityInfo info) {
            updateMessageInfo();
        }
    }

    /**
     * This callback and onGetLocation and onGetCityName below do nothing here.
     */
    @Override
    public void onFailed() {

    }

    @Override
    public void onGetLocation(BDLocation location) {

    }

	/**
	 * 注册优惠券监听
     */
    private void registerCouponListener(){
        //注册优惠券监听;
        EDJApp.getInstance().getCouponDataManager().addListener(this);
    }

    /**
     * Returns false whatever state the fragment is in.
     */
    public boolean isReceivedLocation() {
        return false;
    }

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onGetCityName() {

	}

	private void startActivityMarquee() {
		// Nothing starts without a title or while the menu is closed; onSlideMenuOpened tries
		// again when the menu opens.
		if (TextUtils.isEmpty(activityTitle) || SlideMenuUtils.isClosed()) {
			return;
		}
		// A running marquee is stopped before it restarts, so starts never stack; the first call
		// creates it over the container with the item generator.
		if (marquee != null) {
			marquee.stop();
		} else {
			marquee = new MarqueeUtil(viewMarqueeContainer, activityItemGenerator);
		}
		marquee.start();
	}

	/***
	 * 左侧菜单关闭动画
	 */
    @Override
	public void onSlideMenuClosed() {
		// Stopping on close saves work while hidden; the marquee restarts on reopen if a title
		// exists.
		if (marquee != null) {
			marquee.stop();
		}
	}

	/***
	 * 左侧菜单出现动画开始播放
	 */
	@Override
	public void onSlideMenuOpened() {
		viewMask.setVisibility(View.GONE);
		startActivityMarquee();
	}

	@Override
	public void couponRefreshFinished(List<CouponInfo> couponlist) {
		// Uses the size of the list passed in, so after a refresh the label matches the coupon
		// manager's latest result.
		accoutCoupon.setText("优惠券 " + couponlist.size() + "张");

	}

	@Override
	public void couponRefreshFailed(Integer netRetCode, String desc) {

	}
}
