/*
 * Runs the app's home screen: a pager of order pages (daijia, car life, park) over one shared map,
 * with a title bar, a tab strip, a driver selector, pay tips and an ad icon. onCreate sends
 * intents that carry link data on to LoadingActivity and finishes. Otherwise it registers on two
 * event buses, maps the annotated views, wires every order view back to this activity, and builds
 * the dialog queue, the tip manager and the startup helper. Most pop-ups (GPS, guides, arrival and
 * ground pages, red packets, audio consent) are queued by priority in a DialogQueue, and the
 * lifecycle starts, stops and resumes that queue. Main-thread event handlers react to login,
 * config loading, ads, menu state and tab changes, and they pass state to one another through
 * flags such as needLoginFlow, fromExternalLink and the pending red-packet flags.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.HttpApi;
import cn.obbetor.android.client.api.ImApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.ad.JikeAdManager;
import cn.obbetor.android.client.biz.ad.event.HomeAdsEvent;
import cn.obbetor.android.client.ad.model.HomeAdGroup;
import cn.obbetor.android.client.ad.model.HomeAdItem;
import cn.obbetor.android.client.biz.home.event.AddressUpdateEvent;
import cn.obbetor.android.client.biz.home.event.HomeBottomEvent;
import cn.obbetor.android.client.biz.home.event.LocationPermissionEvent;
import cn.obbetor.android.client.biz.home.event.PayTipsEvent;
import cn.obbetor.android.client.biz.home.event.ScrollToTopEvent;
import cn.obbetor.android.client.biz.home.event.StatusBarChangedEvent;
import cn.obbetor.android.client.biz.home.event.StatusBarVisibilityEvent;
import cn.obbetor.android.client.biz.home.event.SuggestAddressEvent;
import cn.obbetor.android.client.biz.home.event.VoiceSecretEvent;

import cn.obbetor.android.client.biz.message.event.MessageEvent;
import cn.obbetor.android.client.biz.message.event.UnreadChangedEvent;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.order.booking.NoopOrderListener;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.biz.order.event.EmptyOrderEvent;
import cn.obbetor.android.client.business.home.event.TabSelectedEvent;
import cn.obbetor.android.client.core.event.OrderChangedEvent2;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.component.receiver.ScreenReceiver;
import cn.obbetor.android.client.component.service.EDJReportPoliceService;
import cn.obbetor.android.client.component.service.EDJService;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.AppStateEvent;
import cn.obbetor.android.client.core.event.CloseMenuEvent;
import cn.obbetor.android.client.core.event.ConfigLoadedEvent;
import cn.obbetor.android.client.core.event.GuideDialogEvent;
import cn.obbetor.android.client.core.event.HomeDialogEvent;
import cn.obbetor.android.client.core.event.ImLoginEvent;
import cn.obbetor.android.client.core.event.MapResumeEvent;
import cn.obbetor.android.client.core.event.OpenMenuEvent;
import cn.obbetor.android.client.core.event.PushReceivedEvent;
import cn.obbetor.android.client.core.event.RedPacketPushEvent;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.data.config.ImData;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.GetuiPushManager;
import cn.obbetor.android.client.config2.HomeAdManager;
import cn.obbetor.android.client.config2.HomeDialogManager;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.AddressCache;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.core.config2.model.CustomerConfig;
import cn.obbetor.android.client.core.config.model.SpecialOrderContents;
import cn.obbetor.android.client.daijia.PayTipsPosition;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.account.event.AccountChangedEvent;
import cn.obbetor.android.client.module.account.event.AccountTitleEvent;
import cn.obbetor.android.client.module.account.event.LoginStateEvent;
import cn.obbetor.android.client.module.account.event.MenuStateEvent;
import cn.obbetor.android.client.module.account.event.TokenChangedEvent;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.ad.ui.DaytimeTipActivity;
import cn.obbetor.android.client.module.ad.ui.EnjoyTouchUpActivity;
import cn.obbetor.android.client.module.ad.ui.InputGuideActivity;
import cn.obbetor.android.client.module.carlife.ui.CarlifeOrderView;
import cn.obbetor.android.client.module.launcher.LoadingActivity;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.submit.DaiJiaOrderView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderCore;
import cn.obbetor.android.client.module.order.ui.submit.SubmitTopNaviView;
import cn.obbetor.android.client.module.park.ui.view.ParkOrderView;
import cn.obbetor.android.client.module.park.ui.view.ParkView;
import cn.obbetor.android.client.module.safecenter.model.ReportPoliceSaveData;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.share.RightsWebViewActivity;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.ActionType;
import cn.obbetor.android.client.tracking.AdItem;
import cn.obbetor.android.client.tracking.AdPosition;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.im.ChatActivity;
import cn.obbetor.android.client.tim.ImManager;
import cn.obbetor.android.client.tim.ImUserInfo;
import cn.obbetor.android.client.tim.response.ListResponse;
import cn.obbetor.android.client.ui.dialog.DialogItem;
import cn.obbetor.android.client.ui.dialog.DialogPauseEvent;
import cn.obbetor.android.client.ui.dialog.DialogPriority;
import cn.obbetor.android.client.ui.dialog.DialogQueue;
import cn.obbetor.android.client.ui.dialog.DialogResumeEvent;
import cn.obbetor.android.client.ui.dialog.SchemeLoginEvent;
import cn.obbetor.android.client.ui.view.CarLifeView;
import cn.obbetor.android.client.ui.view.DaiJiaView;
import cn.obbetor.android.client.ui.view.GuideDialog;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.ui.view.SafeCenterGuideDialog;
import cn.obbetor.android.client.ui.widgets.PrivacyDialog;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.AppStateMonitor;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil;
import cn.obbetor.android.client.util.LoadingDialog;
import cn.obbetor.android.client.util.StatusBarUtils;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.UdidManager;
import cn.obbetor.android.client.util.UrlUtil;
import cn.obbetor.android.client.util.ViewAnimator;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jk.ad.manage.AdManage;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import java.util.List;

/**
 * 首页
 *
 */
@ViewMapping(R.layout.activity_home)
public class HomeActivity extends HomeBaseActivity implements
        View.OnClickListener,
		HomeTitleView.OnTitleActionListener,
        CarlifeOrderView.Listener,
        DriverSelector.SelectionListener,
		ParkOrderView.ParkOrderCallback,
		DaiJiaView.DriverInfoListener, DaiJiaOrderView.OrderViewListener , ConversationManagerKit.MessageUnreadWatcher {
    private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * onCreate points both at the new activity before its link-data check, so they refer to it
	 * even when it finishes at once to hand a link to LoadingActivity.
	 */
	public static Activity sInstance;
	public static Activity sLastInstance;

    public static int sCurrentTab = 0;
    /**
     * Set by onFirstPageEvent from the selected route: 0 for daijia, 1 for car life and 2 for
     * park.
     */
    public static int currentPageType = 0;

	/**
	 * Set to true in onCreate whether or not the activity then finishes for link data.
	 */
	public static boolean sCreated = false;
    /**
     * When onResume finds this true on a later resume, it clears it and delays the first-time
     * dialog by 1000 ms instead of showing it at once.
     */
    public static boolean sNeedRefresh = false;
	/**
	 * Holds the last estimate value from HomeBottomEvent, so the title bar animates only when that
	 * value actually changes.
	 */
	public static boolean sBottomShown = false;
	/**
	 * When true, the tokenless red-packet path skips handleWelcome but still registers the push
	 * listener.
	 */
	public static boolean sWelcomeSkipped = false;
	/**
	 * Built with the looper of the thread that loads the class; onVoiceSecretEvent posts the
	 * config callback here before it shows the consent dialog.
	 */
	private static final Handler sMainHandler = new Handler(Looper.myLooper());

	/********************************
	 * UI Components
	 ********************************/
	@ViewMapping(R.id.edj_mapview)
	public static HomeMapView mapView;
	/**
	 * Taken from viewPager in initHomeViews and may be null when the pager has no such page, which
	 * is why many callbacks check them before use.
	 */
	private DaiJiaView daiJiaView;
	private CarLifeView carLifeView;
	/**
	 * Holds the last recording-consent dialog: showAudioAuthDialog queues nothing while it is
	 * showing, and a successful grant request dismisses it.
	 */
	private Dialog audioAuthDialog;
	private ParkView parkView;

	/**
	 * Each order view is taken from its page view, given this activity as listener, and linked to
	 * the shared top navigation view (the park view gets the map instead).
	 */
	private CarlifeOrderView carlifeOrderView;
	private DaiJiaOrderView daiJiaOrderView;
	private ParkOrderView parkOrderView;

	/**
	 * Registered in onCreate only after the link-data early return, so in onDestroy a null value
	 * means the receiver and bus registrations never happened.
	 */
	private ScreenReceiver screenReceiver;

	/**
	 * Set by a logged-in LoginStateEvent and cleared by resetFlags; onNewIntent runs the link flow
	 * only while this is false or needLoginFlow is true.
	 */
	private boolean loggedIn;

	/**
	 * True while AppState.schemeUrl holds a link; it decides whether the touch-up and arrival
	 * flows open that link or start the red-packet flow.
	 */
	private boolean fromExternalLink;
	/**
	 * Set by onConfigLoaded; until then onResume skips the delayed red-packet flow and the order
	 * fetches, and refreshRedPacket does nothing.
	 */
	private boolean needLoginFlow;
	/**
	 * Time of the last back press that showed the exit toast; the next press exits only if it
	 * comes within 2000 ms of it.
	 */
	private long lastBackPressTime;

	/**
	 * Clears the per-link state so the next link can show its arrival or ground page again; it
	 * runs when an intent brings a new link and on logout.
	 */
	private void resetFlags() {
		groundShown = false;
		arrivalShown = false;
        loggedIn = false;
	}

	/********************************
	 * Fields
	 ********************************/
	public static ContactInfo contactInfo;
	/**
	 * handleOpenFromLink shows the arrival page only while both flags are false; login sets
	 * arrivalShown and a logged-in ground page without special content sets groundShown.
	 */
	private boolean arrivalShown;
	private boolean groundShown;
	/**
	 * These pending flags are set when a red-packet callback finds the side menu shown;
	 * onMenuStateEvent replays at most one of them each time the menu closes, in the order
	 * welcome, predict, manual, black-gold.
	 */
	private boolean welcomePending;
	private boolean dialogPending;
	private boolean manualPending;

	/********************************
	 * Views
	 ********************************/
	@ViewMapping(R.id.vp_home_pager)
	private HomeViewPager viewPager;

	/**
	 * Hidden when the car-life or park tab opens and when releaseResources runs.
	 */
	@ViewMapping(R.id.view_debug_info)
	private DebugInfoView debugInfoView;

	/**
	 * Shown or hidden with ViewAnimator according to the current order level of the daijia or
	 * car-life view.
	 */
	@ViewMapping(R.id.view_title)
	protected HomeTitleView titleView;

	/**
	 * Bound to viewPager in initHomeViews; isFirstTabSelected and isSecondTabSelected read their
	 * answer from it.
	 */
	@ViewMapping(R.id.view_tab)
	private FTabView tabView;

	/**
	 * titleLayer and titleLayout swap visibility around the slide animations in hideTitleBar and
	 * showTitleBar.
	 */
	@ViewMapping(R.id.title_layer)
	private RelativeLayout titleLayer;

	@ViewMapping(R.id.ll_title)
	private LinearLayout titleLayout;

	/**
	 * Clicking the arrow scrolls the daijia page back to its first page and list position and
	 * shows the ad icon again.
	 */
	@ViewMapping(R.id.home_layer_arrow)
	private ImageView arrowImage;

	/**
	 * Pending flag for the black-gold dialog, set and replayed like the other pending flags.
	 */
	private boolean redPacketPending;

	/**
	 * One top navigation view is shared by the daijia and car-life order views, and each side
	 * holds a reference to the other.
	 */
	@ViewMapping(R.id.view_top_navi)
	private SubmitTopNaviView topNaviView;

	/**
	 * The back key dismisses the selector while it is visible, before any exit handling.
	 */
	@ViewMapping(R.id.view_driver_selector)
	private DriverSelector driverSelector;

	@ViewMapping(R.id.home_bottom_view)
	private View bottomView;

	/**
	 * Visible only when homeAdGroup has at least one discovery; clicking it opens the first
	 * discovery's cleaned href.
	 */
	@ViewMapping(R.id.iv_enjoy_icon)
	private ImageView enjoyIcon;

	/**
	 * Placed by showPayTips when a PayTipsEvent arrives; clicking it hides it and stores false
	 * under show_choose_payment_tips.
	 */
	@ViewMapping(R.id.pay_tips)
	private TextView payTipsView;

	/**
	 * The view that StatusBarUtils offsets for the translucent status bar in onCreate and in
	 * updateStatusBar.
	 */
	@ViewMapping(R.id.id_home_offset_view)
	private RelativeLayout offsetView;

	/**
	 * dialogManager is the shared DialogQueue singleton; bannerManager and pushHandler are built
	 * on it in initDialogManager, so all three stay null until that step of onCreate.
	 */
	private DialogQueue dialogManager;
	private DriverOrderTipManager bannerManager;
	private HomeStartupHelper pushHandler;

	/**
	 * Created in initHomeViews; until then showWaitingDialog does nothing.
	 */
	private LoadingDialog waitingDialog;
	/**
	 * Set by releaseResources so that onDestroy does not unregister the receiver and the buses a
	 * second time.
	 */
	private boolean destroyed;
	/**
	 * Set by the submit-start, order-changed and panel-refresh callbacks. The next onPause then
	 * leaves foreground as it is, and the next onResume stops after the map, pager and suggestion
	 * steps, skipping the dialogs and refreshes and clearing the flag.
	 */
	private boolean skipNextResume;
	/**
	 * refreshCarlifeMap clears every callback on this handler, which also drops a pending
	 * refreshMapState post and the 2-second red-packet runnable from onResume.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * True from onResume to onPause, except when skipNextResume leaves it unchanged; isHomeShow
	 * depends on it.
	 */
	private boolean foreground = false;
	private Logger logger = Logger.create(HomeActivity.class.getSimpleName());
	/**
	 * Set in onCreate and cleared at the end of the first onResume, so the first-time dialog is
	 * requested only on later resumes.
	 */
	private boolean firstResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		sCreated = true;
		firstResume = true;
		sLastInstance = this;
		// A launch that carries link data saves the link as a pending scheme, starts
		// LoadingActivity and finishes; the return skips all registrations, and a later onCreate
		// picks the link up through getPendingScheme.
		if (getIntent().getData() != null) {
			AppHelper.saveScheme(getIntent().getData().toString());
			Intent intent = new Intent(this, LoadingActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		setCrashUserId();
		AdTracker.init(this, AppHelper.getChannel());
		EDJApp.getInstance().startDelayedCheck();
		//个推注册
		GetuiPushManager.init(getApplicationContext());

		// Registration happens before the views are mapped; every handler in this class is marked
		// to run on the main thread.
		AppGlobals.eventBus.register(this);
		AppGlobals.adEventBus.register(this);

		registerScreenReceiver();

		//获取注释的view
		View rootView = ViewMapUtil.map(this);
		// ViewMapUtil.map fills the annotated fields and returns the root view; initHomeViews
		// needs those fields, so it must run after this.
		addContentView(rootView);
		//初始化view
		initHomeViews();


		StatusBarUtils.setTranslucentForOffsetView(this, 0, offsetView);
        StatusBarUtils.setDarkMode(this);
        StatusBarUtils.setStatusBarColor(this, R.color.color_fbfbfb);//状态栏改为和背景一样

		// This must come before initPushManager: checkGpsEnabled queues into dialogManager, and
		// initPushManager calls pushHandler, both of which are created here.
		initDialogManager();
		if(UserSession.isLoggedIn()){
			// Despite its name, fetchDriverInfo asks the IM API for common phrases and stores them
			// in ImData.phrases.
			fetchDriverInfo();
		}

		initPushManager();
		AppGlobals.priceApi.start();

		Logger.d("trace", "onCreate, " + HomeActivity.class.getSimpleName());

		// Clears the pushed extras when no order is ongoing, before the pushed URL or chat info
		// below is read.
		initPushConfig();
		// A pushed H5 URL opens in a web view only if it starts with "http", but it is cleared in
		// every case so it is used only once; chat info is handled only when no URL is present.
		if(!TextUtils.isEmpty(AppState.pushH5Url)){
			Logger.i(TAG,"mPushH5Url:"+AppState.pushH5Url);
			if(AppState.pushH5Url.startsWith("http")){
				EDJBaseWebViewActivity.start(HomeActivity.this,
					AppState.pushH5Url,
					true, false);
			}
			AppState.pushH5Url = "";
		}else if(AppState.chatInfo != null){
			// The chat opens only after IM login succeeds; chat is enabled only when the location
			// service has a driver order for the chat's id.
			ImManager.getInstance().initAndLogin(ImUserInfo.getInstance().getToken(), () -> {
				Logger.i("IM_CHAT", " >>> 开关开启并且已登陆，这时候将对话入口展示");
				if (!TextUtils.isEmpty(AppState.chatInfo.getId())) {
					AppState.chatInfo.setEnableChat(EDJApp.getInstance().getLocationService().hasDriverOrder(AppState.chatInfo.getId()));
				}
				AppState.chatInfo.setType(1);
				ChatActivity.startChatActivity(this, AppState.chatInfo);
			});
		}

		requestLocationPermission();

		// Saved report-police data is loaded only for a logged-in user, and the service starts
		// only when that list is not empty.
		if (UserSession.isLoggedIn()) {
			List<ReportPoliceSaveData> dataList = AppHelper.loadReportPoliceData(this);
			AppState.reportPoliceDataList = dataList;
			// 有数据的情况下
			if (dataList != null && dataList.size() > 0) {
				// 启动服务
				Intent intent = new Intent(this, EDJReportPoliceService.class);
				startService(intent);
			}
		}

		// 有待处理的 scheme 链接时，清除保存的链接并处理
		if(!TextUtils.isEmpty(AppState.schemeUrl = AppHelper.getPendingScheme())){
			AppHelper.saveScheme("");
			handleOpenFromLink(false);
		}
	}

    /**
     * 初始化推送相关配置
     */
    private void initPushConfig() {
        // A missing location service counts as zero ongoing orders, and in that case the pushed
        // extras are cleared.
        int state = EDJApp.getInstance().getLocationService() == null ? 0
                : EDJApp.getInstance().getLocationService().countOngoingOrders();
        // 状态为 0 时清空推送数据
        if (state == 0) {
            AppState.clearExtras();
        }
    }


	private void showArrivalPage() {
		if (isSchemeUrl(AppState.schemeUrl) && RightsWebViewActivity.sDismissed) {
			showEnjoyTouchUp();
		} else {
            Logger.i("dialog_priority", "ARRIVAL_PAGE");
			dialogManager.add(new DialogItem(DialogPriority.ARRIVAL_PAGE, new Runnable() {
				@Override
				public void run() {
					// Checked again when the queued item runs, because the per-user arrival flag
					// may have been set while the item waited.
					if(isArrivalPageShown()){
						return;
					}

					showEnjoyTouchUp();
				}
			}));
		}
	}

	private void showGroundPage() {
        if (!AppState.pendingBackHome && (!isSchemeUrl(AppState.schemeUrl) || !RightsWebViewActivity.sDismissed)) {
            Logger.i("dialog_priority", "GROUND_PAGE");
            dialogManager.add(new DialogItem(DialogPriority.GROUND_PAGE, new Runnable() {
                @Override
                public void run() {
                    Logger.i("HomeDialogManager", "跳转落地页:对话框顺序管理 ");
                    AppGlobals.orderApi.openUrl(HomeActivity.this, AppState.schemeUrl);
                }
            }));
        } else {
            Logger.i("HomeDialogManager", "直接跳转落地页");
            AppGlobals.orderApi.openUrl(HomeActivity.this, AppState.schemeUrl);
        }
	}

	/**
	 * Slides titleLayout in; only when the animation ends do the layout become visible and the
	 * cover layer invisible, the reverse of hideTitleBar.
	 */
	private void showTitleBar(){
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_dialog_bottom_in);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				titleLayout.setVisibility(View.VISIBLE);
				titleLayer.setVisibility(View.INVISIBLE);
			}
		});
		titleLayout.startAnimation(animation);
	}

	private void showEnjoyTouchUp() {
        // When the touch-up page finishes, a link launch opens its link, and any other launch
        // starts the red-packet flow with the carousel enabled.
        EnjoyTouchUpActivity.launch(new EnjoyTouchUpActivity.TouchUpListener() {
            @Override
            public void onFinish() {
                if (fromExternalLink) {
                    AppGlobals.orderApi.openUrl(HomeActivity.this, AppState.schemeUrl);
                } else {
                    // 天降红包流程
                    startRedPacketFlow(true);
                }
            }
        });
    }

	private Handler adHandler = null;

	private void initMenuHandler() {
		// The caller has already checked that ads is non-empty; a single ad with a single content
		// item needs no rotation handler, so none is kept.
		if (homeAdGroup.ads.size() == 1 && homeAdGroup.ads.get(0).content.size() == 1) {
			adHandler = null;
			return;
		}

		if (adHandler == null) {
			adHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == 100 && !destroyed) {
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onLeftClick() {
		// Fast repeated taps are ignored, and the soft keyboard is hidden before the login check
		// or the drawer.
		if(AppUtil.isFastClick()){
			return;
		}

        AppUtil.hideSoftInput(this);

        // 未登录则跳转登录界面
        if (!UserSession.isLoggedIn()) {
            ActivityNavigator.startLogin(EDJApp.getInstance().getTopActivity());
            return;
        }


		EventReporter.report(EventPage.MenuView.getValue(), EventAction.Click.getValue());
		UserSession.refreshUserInfo(null);
		openDrawer();
	}

	public void onAdClick() {
		// The click is reported before the fast-click check, so taps that are ignored are still
		// counted.
		EventReporter.report(EventPage.ActivityCenter.getValue(), EventAction.Click
				.getValue());
		if (AppUtil.isFastClick()) {
			return;
		}
		openAdDetail(getCurrentHomeAd(), "home_ad_click_btn");
	}

	@Override
	public void onRightClick() {
		if (AppUtil.isFastClick()) {
			return;
		}
		// adType comes from the carousel callbacks: 1 shows the own daytime tips and 2 the Jike
		// tips; false marks a manual open, while handleWelcome passes true for the automatic one.
		// Any other value only reports the click.
		switch (adType){
			case 1:
				Logger.d("JIKEAD","手动点击edj轮播图");
				bannerManager.showEdjDaytimeTips(false, isHomeShow());
				break;
			case 2:
				Logger.d("JIKEAD","手动点击记刻轮播图");
				bannerManager.showJikeDaytimeTips(false, isHomeShow());
				break;
			default:
				break;
		}
		EventReporter.report(EventPage.GiftClick.getValue(), EventAction.Click.getValue());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back-click report is sent for every key, not just back, with empty source and type
		// when no order item is bound.
		SubmitOrderConfig.SubmitOrderConfigItem item = daiJiaOrderView.getCurrentItem();
		EventReporter.report(item == null ? "" : item.source,
                item != null ? item.bookingType : "",
                EventPage.Back.getValue(), EventAction.Click.getValue());
		// Back closes the first open layer in this order: drawer, driver selector, daijia overlay,
		// car-life order in progress; only when none is open does it move toward exit.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isDrawerOpen()) {
                closeDrawer();
            } else if (driverSelector.getVisibility() == View.VISIBLE) {
                driverSelector.dismiss();
            } else if (daiJiaOrderView != null && daiJiaOrderView.isOverlayShown()) {
                daiJiaOrderView.onBackPressed();
            } else if (carlifeOrderView != null && carlifeOrderView.hasOrderInProgress()) {
                carlifeOrderView.resetOrder();
            } else {
				if (AppState.exitImmediately) {
					releaseResources();
					EDJApp.getInstance().exitApp();
				} else {
					// Double-press exit: a first press at 10000 ms shows the toast and stores the
					// time; a press at 11500 ms exits (1500 ≤ 2000), while one at 12500 ms shows
					// the toast again.
					if (System.currentTimeMillis() - lastBackPressTime > 2000) {
						Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
						lastBackPressTime = System.currentTimeMillis();
					} else {
						// Resources are released before exitApp, so onDestroy later finds
						// destroyed set and does not unregister again.
						releaseResources();
						EDJApp.getInstance().exitApp();
					}
				}
			}

			// Back is always consumed here, so the default finish never runs.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passing false here, where initPushManager passes true for the launch intent, lets the
		// helper tell a new intent apart from a start.
		if (pushHandler != null) {
			pushHandler.handlePushIntent(intent, false);
		}
		handleIntent(intent);

		// 外链打开APP时，执行外链流程
		if ((!loggedIn || needLoginFlow) && fromExternalLink) {
			handleOpenFromLink(true);
		}
	}

	@Override
	protected void onPause() {
		// The map is paused and its refresh timer cancelled even when skipNextResume is set; only
		// the foreground change is skipped.
		mapView.pauseMap();
		mapView.cancelRefreshTimer();
		super.onPause();

		if (skipNextResume) {
			return;
		}
		foreground = false;
		logger.info("onPause, " + TimeUtils.formatNow());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result goes to the grant library first so its pending callbacks fire, then a denied
		// fine-location entry is recorded.
		com.anthonycr.grant.PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
		handlePermissionDenied(permissions, grantResults);

		// LocationPermissionEvent is posted only for a request for fine location alone with every
		// result granted.
		if (allPermissionsGranted(grantResults)) {
			if (permissions.length == 1 && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
				AppGlobals.eventBus.post(new LocationPermissionEvent(null));
			}
		}
	}

	@Override
	protected void onResume() {
		Logger.d("JIKEAD",">>> onResume");
		super.onResume();
		// These steps run even when skipNextResume is set: the dim flag is cleared, map and pager
		// resume, and suggested addresses load when an end address is forced.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		if (mapView != null) {
			mapView.resumeMap();
		}

		if (viewPager != null) {
			viewPager.resume();
		}

		if (SubmitOrderConfig.forceEndAddress()) {
			loadSuggestAddress();
		}

		if (skipNextResume) {
			skipNextResume = false;
			return;
		}

		foreground = true;
		// After config has loaded, each full resume starts the red-packet flow 2 s later without
		// the carousel, stops the trace loader, and refreshes the current order and the order
		// list.
		if (needLoginFlow) {
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Logger.d("JIKEAD"," >>> handleRedPacketAndPush false 1");
					startRedPacketFlow(false);
				}
			}, 2000);

			if (EDJApp.getInstance().getLocationService() != null) {
				EDJApp.getInstance().getLocationService().stopTraceLoader();
			}


            pushHandler.fetchCurrentOrder();

			pushHandler.fetchOrderList();
		}
		// The refresh event, the queue resume and the red-packet check run on every full resume,
		// whether or not config has loaded.
		pushHandler.postRefreshEvent();

		dialogManager.resume();

		// The second map resume is skipped while the side menu is open.
		if (!menuOpened) {
			mapView.resumeMap2();
		}
		refreshRedPacket(true);

        // Both guides are requested on every full resume; their own preference checks keep them
        // from showing after they have been seen.
        showGuideDialog();
        showSafeGuideDialog();

		// The first resume after onCreate never asks for the first-time dialog; later ones do,
		// after 1 s if sNeedRefresh was set.
		if (!firstResume) {
            if (sNeedRefresh) {
                sNeedRefresh = false;
				Globals.UI_HANDLER.postDelayed(new Runnable() {
					@Override
					public void run() {
						cn.obbetor.android.client.order.cache.HomeDialogManager.getInstance().showFirstTimeDialog(dialogManager);
					}
				}, 1000);

            } else {
				cn.obbetor.android.client.order.cache.HomeDialogManager.getInstance().showFirstTimeDialog(dialogManager);
			}
		}
		firstResume = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
        // Despite its name, this call only re-initializes the Jike ad SDK when the start config
        // allows it and the interval has passed.
        setupDrawerListener();
		AppStateMonitor.getInstance().onActivityStateChanged();

		// The foreground flag is set by a foreground AppStateEvent, so the enter-foreground visit
		// is reported only after a return from background.
		if (AppState.foregroundFlag) {
			EventReporter.report(EventPage.AppEnterForeGround.getValue(),
					EventAction.Visit.getValue());
		}

		if (dialogManager != null) {
			dialogManager.start();
		}

		// A pending back-home return resumes the dialog flow once and clears its flag, so later
		// starts do not post again.
		if (AppState.pendingBackHome) {
			AppGlobals.eventBus.post(new DialogResumeEvent(true));
			AppState.pendingBackHome = false;
		}
	}

	@Override
	protected void onStop() {
		Activity currentActivity = EDJApp.getInstance().getTopActivity();
		// The dialog flow pauses when another screen covers home, except for the input-guide,
		// daytime-tip and touch-up screens, and also when no top activity is known.
		if (currentActivity != null
				&& !(currentActivity instanceof InputGuideActivity)
				&& !(currentActivity instanceof DaytimeTipActivity)
				&& !(currentActivity instanceof EnjoyTouchUpActivity)) {

			AppGlobals.eventBus.post(new DialogPauseEvent(true));
		}
		// The queue is stopped and pending events are flushed before super.onStop.
		dialogManager.stop();

		EventReporter.flushPending();

		super.onStop();
		AppStateMonitor.getInstance().onActivityStateChanged();
	}

	@Override
	protected void onDestroy() {
		// The back-press exit has released these already; a home that finished for link data never took them.
		if (!destroyed && screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			AppGlobals.eventBus.unregister(this);
			AppGlobals.adEventBus.unregister(this);
		}
		super.onDestroy();
	}

	//判断是否为有效链接
	private boolean isSchemeUrl(String schemeUrl) {
		if (TextUtils.isEmpty(schemeUrl))
			return false;
		if (schemeUrl.startsWith("obbetor://"))
			return true;
		return false;
	}

	/**
	 * Used only for the delayed location-permission request and its follow-up.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	// 更新广告
	private void reloadHomeAd() {
		loadHomeAd();
	}


    /**
     * homeAdGroup holds the last group from HomeAdsEvent and is null until then; currentAdIndex is
     * -1 when that group has no ads, and getCurrentHomeAd returns null for a negative index.
     */
    private HomeAdGroup homeAdGroup;
    private int currentAdIndex;
	/**
	 * Which carousel source the last HomeAdManager callback reported: 1 for own tips, 2 for Jike;
	 * handleWelcome shows Jike tips only when this is also 2.
	 */
	public int adType = 1;
    /**
     * Added to the location service after login and in initDialogManager, and removed in
     * releaseResources; a selected order opens the remote-accept dialog.
     */
    private NoopOrderListener userListener = new NoopOrderListener() {

		@Override
		public void onOrderSelected(OrderListItem order) {
			bannerManager.showRemoteAcceptDialog(order);
		}
	};

    private void updateDaiJiaViews() {
        // The title, tabs and bottom area show only when no order item is bound, or the item is at
        // level 0 with no overlay; in every other case they and the ad icon are hidden.
        if (daiJiaOrderView.getCurrentItem() == null
                || (daiJiaOrderView.getCurrentItem().level == 0
                && !daiJiaOrderView.isOverlayShown())) {
            ViewAnimator.show(titleView);
            ViewAnimator.show(tabView);

            daiJiaView.setBottomVisible(true);
            if (homeAdGroup != null && homeAdGroup.discoveries != null && homeAdGroup.discoveries.size() > 0) {
                enjoyIcon.setVisibility(View.VISIBLE);
            } else {
                enjoyIcon.setVisibility(View.GONE);
            }
        } else {
            ViewAnimator.hide(titleView);
            ViewAnimator.hide(tabView);

            daiJiaView.setBottomVisible(false);
            enjoyIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from the back-key exit path; the order matters because destroyed must be set
     * before onDestroy, and the buses and receiver are released here instead of there.
     */
    private void releaseResources() {
        AppGlobals.priceApi.stop();

		mapView.destroyMap();
		destroyed = true;

		if (EDJApp.getInstance().getLocationService() != null) {
			EDJApp.getInstance().getLocationService().removeOrderListener(userListener);
		}
		unregisterReceiver(screenReceiver);

		AppGlobals.eventBus.unregister(this);
		AppGlobals.adEventBus.unregister(this);

		debugInfoView.hide();
		viewPager.stopOrderLoaders();
		HomeAdManager.getInstance().cancelRequest();
	}

    private void showCarouselAd() {
        Logger.d("JIKEAD", ">>> 开始请求轮播图数据，设置为不可自动弹");
        // show_day_time is set to false before the request starts.
        AppGlobals.appPrefs.edit().putBoolean("show_day_time", false).apply();
		// When an ad is shown or its spacing expires, the right action appears if home is visible;
		// otherwise the queue moves on to its next dialog.
		HomeAdManager.getInstance().loadHomeAds(true, true, new HomeAdManager.ShowListener() {
			@Override
			public void onHide() {
				titleView.hideActionButton();
			}

			@Override
			public void onSpacingExpired(int adType) {
				HomeActivity.this.adType = adType;
				if(isHomeShow()){
					titleView.showRightAction();
				}else{
					dialogManager.showNext();
				}
			}

			@Override
			public void onShow(int adType) {
				HomeActivity.this.adType = adType;
				Logger.d("JIKEAD"," >>> isHomeShow()："+isHomeShow());
				if (isHomeShow()) {
					titleView.showRightAction();
				} else {
					dialogManager.showNext();
				}
			}
        });
    }

    private void loadHomeAd() {
        Logger.d("home_ad", "/--------------------------------------HomeAd start-------------------------------------\\\n1)start checkServerDaytimeTipPics(): from HomeActivity.onEvent(TokenChangedEvent event)");

        // The carousel request follows the start-config fetch whatever result that fetch returns.
        StartConfigManager.getInstance().fetchStartConfig("", StartConfigManager.defaultKeysJson,
                (config, result) -> showCarouselAd());

	}

	private boolean isArrivalPageShown(){
        // With no logged-in user this counts as shown; otherwise it reads a per-user key, for
        // example userId 42 gives "42showArrivalPage".
        return UserSession.getUserInfo() == null || AppGlobals.appPrefs.getBoolean(UserSession.getUserInfo().userId + "showArrivalPage", false);
	}

	private void showGuideDialog() {
        boolean guideShown = AppGlobals.appPrefs.getBoolean("guide_current", false);
		BookOrderManager user = EDJApp.getInstance().getLocationService();
		// The guide is queued only if it has not been seen and the user has at least one ongoing
		// order.
		if (!guideShown && user.countOngoingOrders() > 0 ) {
			Logger.i("dialog_priority", "SHOW_GUIDE_DIALOG");
			dialogManager.add(new DialogItem(DialogPriority.SHOW_GUIDE_DIALOG, new Runnable() {

				@Override
				public void run() {
                    // When the item runs while home is hidden or the menu is open, it returns
                    // without showing anything.
                    if (!isHomeShow() || menuOpened) {
                        return;
                    }
                    GuideDialog.show(GuideDialog.GUIDE_CURRENT_ORDER, HomeActivity.this);
				}
			}));
		}
	}

	private void showSafeGuideDialog() {
		boolean safeGuideShown = AppGlobals.appPrefs.getBoolean("safe_center_guide", false);
		// A missing start config leaves the safety guide disabled.
		CityData  config=StartConfigManager.getInstance().getStartConfig();
		boolean safeGuideEnabled=false;
		if(config!=null){
			safeGuideEnabled=config.isSafeGuideEnabled();
		}
		if (!safeGuideShown&&safeGuideEnabled) {
			Logger.i("dialog_priority", "SAFE_GUIDE_DIALOG");
			dialogManager.add(new DialogItem(DialogPriority.SAFE_GUIDE, new Runnable() {

				@Override
				public void run() {
					Logger.i("dialog_priority", "SHOW_SAFE_GUIDE_DIALOG");
                    if (!isHomeShow() || menuOpened) {
                        return;
                    }
                    SafeCenterGuideDialog.showGuide(HomeActivity.this);
				}
			}));
		}
	}


	private void requestLocationPermission() {
		// Before Android M no runtime prompt is needed, so the location request goes straight to
		// priceApi.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppGlobals.priceApi.request(1);
		} else {
			// Without a top activity nothing is requested; hasPermission is captured now, before
			// any prompt, and decides the path in onGranted.
			final Activity activity = EDJApp.getInstance().getTopActivity();
			if (activity == null) {
				return;
			}

			boolean hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

			// With the rationale flag set, the prompt opens after 500 ms. On grant, an existing
			// permission requests at once; a new one starts priceApi first and requests 1000 ms
			// later.
			if (AppHelper.shouldShowPermissionRationale()) {

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						com.anthonycr.grant.PermissionHelper.request(activity, locationPermissions, 0, new com.anthonycr.grant.PermissionCallback() {
							@Override
							public void onGranted(int requestCode) {
								if (hasPermission) {
                                    AppGlobals.priceApi.request(Integer.valueOf(1));
								} else {
                                    AppGlobals.priceApi.start();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
                                            AppGlobals.priceApi.request(Integer.valueOf(1));
										}
									}, 1000);
								}
							}

							@Override
							public void onDenied(int requestCode, String deniedPermission) {
							}
						});
					}
				}, 500);
			} else if (hasPermission) {
                AppGlobals.priceApi.request(Integer.valueOf(1));
			}
		}
	}

	String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};

	private void handleIntent(Intent intent) {
        // The drawer closes unless the intent explicitly sets close_menu to false.
        boolean menuClosed = intent.getBooleanExtra("close_menu", true);
        if (menuClosed) {
            closeDrawer();
		}
		// 检查是否由外链打开
		if (!TextUtils.isEmpty(AppState.schemeUrl)) {
			fromExternalLink = true;
		} else if (intent.getData() != null) {
			AppState.schemeUrl = intent.getData().toString();
			fromExternalLink = !TextUtils.isEmpty(AppState.schemeUrl);
			if (fromExternalLink) {
				resetFlags();
			}
		}
	}

	public void showAudioAuthDialog(final String message) {
		// Nothing is queued while a previous consent dialog is still showing.
		if (audioAuthDialog != null && audioAuthDialog.isShowing()) {
			return;
		}

		Logger.i("dialog_priority", "AUDIO_AUTH_DIALOG");
		dialogManager.add(new DialogItem(DialogPriority.AUDIO_AUTH_DIALOG, new Runnable() {

			@Override
			public void run() {
				// When the queued item runs, it shows the dialog on whatever activity is on top,
				// and only if that activity is valid.
				if (!AppUtil.isActivityValid(EDJApp.getInstance().getTopActivity())) {
					return;
				}
                audioAuthDialog = DialogUtils.showRecordingProtocolDialog(EDJApp.getInstance().getTopActivity(),
                        message,
                        new PrivacyDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, PrivacyDialog.DialogButton button) {
                        // The left button only dismisses; the right button sends the grant
                        // request, and the dialog closes only if that request succeeds.
                        if (PrivacyDialog.DialogButton.LEFT == button) {
                            dialog.dismiss();
                        } else if (PrivacyDialog.DialogButton.RIGHT == button) {
                            requestAudioAuth();
                        }
                    }
                }, new DialogUtils.LinkClickListener() {
                    @Override
                    public void onLeftLinkClick(String url) {
                        if (AppUtil.isFastClick()) {
                            return;
                        }
                        // The left link opens from the application context, because the dialog may
                        // sit on another activity.
                        EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(), url, false, false);
                    }

                    @Override
                    public void onRightLinkClick(String url) {

                    }
                });
			}
		}));
	}

	public void showWaitingDialog(String message) {
		// Before initHomeViews creates the dialog this does nothing.
		if (waitingDialog != null) {
			waitingDialog.show2(message, false);
			logger.info("showWaitingNotCancelable(String message)");
		}
	}

	private void requestAudioAuth() {
		// A failed grant shows a toast and leaves the dialog open.
		HttpApi.grantAudio("1", new ResponseListener<Object>() {
			@Override
			public void onSuccess(RequestHandle handle, Object result) {
				if (audioAuthDialog != null) {
					audioAuthDialog.dismiss();
				}

			}

			@Override
			public void onError(RequestHandle handle, VolleyError error) {
				ToastUtil.showMessage("授权失败");

			}
		});
	}


	private void registerScreenReceiver() {
		// Listens for screen off and on; the receiver is kept in a field so it can be unregistered
		// later.
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, screenFilter);
	}

	public void setupDrawerListener() {
		// Runs only when the start config exists and enables Jike.
		if (StartConfigManager.getInstance().getStartConfig() != null && StartConfigManager.getInstance().getStartConfig().isJikeEnabled()) {
			// A last-show time of 0 means the SDK has never been initialized, so it initializes
			// now and stores the time.
			if (JikeAdManager.getInstance().getLastShowTime() == 0) {
			    //第一次初始化Jike
				try {
					Logger.d("JIKEAD",">>> jike首次初始化，jike InitAds");
					AdManage.getInstance().initAds();
					JikeAdManager.getInstance().setLastShowTime(System.currentTimeMillis());
				} catch (Exception e) {
					Logger.d("JIKEAD","jike InitAds发生异常"+e);
				}
			}else {
				// The config interval is in seconds: 600 gives 600000 ms, and re-initialization
				// waits until that much time has passed since the stored time.
				long interval = StartConfigManager.getInstance().getStartConfig().getJikeInitInterval() * 1000;
			    //达到间隔时间后重新初始化
				if (System.currentTimeMillis() - JikeAdManager.getInstance().getLastShowTime() >= interval) {
					// A failed init is only logged and the stored time stays the same, so the next
					// onStart tries again.
					try {
						Logger.d("JIKEAD",">>> jike达到init间隔时间，jike InitAds");
						AdManage.getInstance().initAds();
						JikeAdManager.getInstance().setLastShowTime(System.currentTimeMillis());
					} catch (Exception e) {
						Logger.d("JIKEAD","jike InitAds发生异常"+e);
					}

				}
			}
		}
	}

	public void updateSplash() {
		// Asks EDJService, as a foreground service start, to update the splash; login and logout
		// both call this.
		Intent intent = new Intent(this, EDJService.class);
		intent.setAction("cn.obbetor.android.ACTION_UPDATE_APP_SPLASH");
		ContextCompat.startForegroundService(this, intent);
	}

	public boolean isFirstTabSelected() {
		// The first tab is the car-life page.
		return tabView.isCarLifeSelected();
	}

    public boolean isSecondTabSelected() {
        // The second tab is the daijia page.
        return tabView.isDaijiaSelected();
    }

	public boolean isHomeShow() {
		// With no daijia order view, home counts as shown; otherwise home must be in the
		// foreground and the current submit view must not be valid.
		if (daiJiaOrderView == null) {
			return true;
		}
        SubmitOrderCore submitCore = daiJiaOrderView.getCurrentView();
        if (submitCore != null) {
            return foreground && !submitCore.isValid();
        }
        return foreground;
	}

    // 刷新车联网地图
    public void refreshCarlifeMap() {
        // Clearing every callback means only the latest refresh runs, but pending refreshMapState
        // posts and the red-packet delay on this handler are dropped too.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapView.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the map's queue: the map is redrawn unless a web-view item is
                        // bound, the tools sit 45 dp above the order content, touch is disabled
                        // while the web view shows, and smart dispatch and pickup are switched
                        // off.
                        int contentHeight = carlifeOrderView.getContentHeight();
                        boolean isPayingOrWebView = carlifeOrderView.getOrderItem() != null && carlifeOrderView.getOrderItem().isWebViewItem();
                        if(!isPayingOrWebView){
                            carLifeView.refreshMap();
                        }
                        // 底部的webview是否显示
                        boolean webViewShown = carlifeOrderView.getOrderItem() != null && carlifeOrderView.getOrderItem().isWebViewItem();
                        // webview 显示时禁用地图
                        mapView.setToolsBottomMargin(
                                contentHeight + DensityUtil.dp2px(BaseApplication.getGlobalContext(), 45));
                        mapView.setEnabled(!webViewShown);
                        mapView.setSmartDispatch(false);
                        mapView.setShowPickup(false);
                    }
                });
            }
        }, 1);
    }

    public void refreshCarlifeTitle() {
        // 没有订单或者提交状态
        if (carlifeOrderView.getOrderItem() == null
                || (carlifeOrderView.getOrderItem().level == 0
                && !carlifeOrderView.isSubmitViewActive())) {
            ViewAnimator.show(titleView);
            ViewAnimator.show(tabView);
            carLifeView.setAdVisible(true);
        } else {
            ViewAnimator.hide(titleView);
            ViewAnimator.hide(tabView);
            carLifeView.setAdVisible(false);
        }
    }

    public void initConversationMessages() {
		Logger.d("TUIKit"," >>> 处理消息入口开始");
        // After IM login succeeds, this activity watches for unread changes and conversations
        // load; updateUnread then receives the counts.
        ImManager.getInstance().initAndLogin(ImUserInfo.getInstance().getToken(), new cn.obbetor.android.client.util.ListenerUtil.DeferredRunnable() {
			@Override
			public void run() {
				Logger.d("TUIKit"," >>> 处理消息入口,im登陆成功");
				ConversationManagerKit.getInstance().addUnreadWatcher(HomeActivity.this);
				ConversationManagerKit.getInstance().loadConversation(null);
			}
		});

    }

	@Override
	public void updateUnread(int count) {
		Logger.d("TUIKit"," >>> updateUnread:"+count);
		// Unread counts go to the order-unread slot, and only when an unread manager exists.
		if(EDJApp.getInstance().getUnreadManager()!=null){
			EDJApp.getInstance().getUnreadManager().setOrderUnread(count);
		}
	}

	private void updateStatusBar(boolean darkMode) {
        // true gives a translucent, dark-mode bar offset by offsetView; false only sets the bar to
        // the background color.
        if (darkMode) {
            StatusBarUtils.setTranslucentForOffsetView(this, 0, offsetView);
            StatusBarUtils.setDarkMode(this);
        } else {
            StatusBarUtils.setStatusBarColor(this, R.color.color_fbfbfb);
        }
	}



	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_enjoy_icon) {
			if (AppUtil.isFastClick()) {
				return;
			}

			if (homeAdGroup != null && homeAdGroup.discoveries != null && homeAdGroup.discoveries.size() > 0) {

				// Only the first discovery is used, and a link that cleaning leaves empty opens
				// nothing.
				if (homeAdGroup.discoveries.get(0).href != null) {
					String href = homeAdGroup.discoveries.get(0).href;

					href = UrlUtil.clean(href);
					if (!TextUtils.isEmpty(href)) {
						EDJBaseWebViewActivity.start(HomeActivity.this, href,
								true, true);
					}
				}
			}
		} else if (id == R.id.pay_tips) {
			payTipsView.setVisibility(View.GONE);
			// Hiding the tip is stored, so the preference records it as dismissed.
			AppGlobals.appPrefs.edit().putBoolean("show_choose_payment_tips", false).apply();
		} else if (id == R.id.home_layer_arrow) {
			// The bottom event is posted before scrolling, so the title bar animates back in while
			// the pages return to the top.
			AppGlobals.eventBus.post(new HomeBottomEvent(false));
			daiJiaView.scrollView.scrollToPage(0);
			daiJiaView.drawerView.recyclerView.smoothScrollToPosition(0);
			enjoyIcon.setVisibility(View.VISIBLE);
		}
	}

	private void initDialogManager() {
        // The order listener is added only for a logged-in user with a location service; otherwise
        // the login event adds it.
        if (UserSession.isLoggedIn() && EDJApp.getInstance().getLocationService() != null) {
			EDJApp.getInstance().getLocationService().addOrderListener(userListener);
        }

		if(AppHelper.environment== AppHelper.Environment.TEST && !UserSession.isLoggedIn()){
			UserSession.saveToken("TEST_TOKEN_PLACEHOLDER");
		}
        // The queue is a shared singleton; the tip manager and the startup helper are both bound
        // to it.
        dialogManager = DialogQueue.getInstance();
        bannerManager = new DriverOrderTipManager(dialogManager);
        pushHandler = new HomeStartupHelper(this);

    }

    private void initHomeViews() {
		// This activity handles clicks on the pay tips, the ad icon and the arrow, and it listens
		// to the title bar.
		payTipsView.setOnClickListener(this);
		enjoyIcon.setOnClickListener(this);
        arrowImage.setOnClickListener(this);
        titleView.setListener(this);

		// The tab strip drives the pager, and the pager gets the map, title and tab views, so it
		// must be set up before its child views are read.
		tabView.setViewPager(viewPager);

		viewPager.setMapView(mapView);
		viewPager.setTitleView(titleView);
		viewPager.setTabView(tabView);

		// Each page's order view is wired only when both the page and its order view exist; the
		// others stay null and later callbacks check for that.
		daiJiaView = viewPager.getDaiJiaView();
		if (daiJiaView != null) {
			daiJiaView.setListener(this);

			daiJiaOrderView = daiJiaView.getOrderView();
			if (daiJiaOrderView != null) {
				daiJiaOrderView.setListener(this);
				daiJiaOrderView.setTopNaviView(topNaviView);
				topNaviView.setDaiJiaOrderView(daiJiaOrderView);
			}
		}

		carLifeView = viewPager.getCarLifeView();
		if (carLifeView != null) {
			carlifeOrderView = carLifeView.getOrderView();
			if (carlifeOrderView != null) {
				carlifeOrderView.setListener(this);
				carlifeOrderView.setNaviView(topNaviView);
				topNaviView.setCarlifeOrderView(carlifeOrderView);
			}
		}

		parkView = viewPager.getParkView();
		if (parkView != null) {
			parkOrderView = parkView.getOrderView();
			if (parkOrderView != null) {
				parkOrderView.setListener(this);
				parkOrderView.setMapView(mapView);
			}
		}

		driverSelector.setListener(this);

        waitingDialog = new LoadingDialog(this);
    }

	private void initPushManager() {
		// The GPS check queues its dialog before the helper starts and handles the launch intent
		// with true.
		checkGpsEnabled(this);
		pushHandler.initOnStart();
		pushHandler.handlePushIntent(getIntent(), true);
	}

    private void refreshRedPacket(boolean enabled) {
        // Runs only after config has loaded and while the menu is not shown; a null menuView
        // counts as not shown.
        if ((menuView == null || !menuView.menuShown) && needLoginFlow) {
            cn.obbetor.android.client.order.cache.HomeDialogManager.getInstance().handleDialogResult(dialogManager, enabled);
        }
    }

	private void handleOpenFromLink(boolean fromNewIntent) {
		// The assignment sets fromExternalLink from the current link. A new intent with a pending
		// deep link and no logged-in user stops here, and onSchemeLoginEvent starts login instead.
		if (fromExternalLink = !TextUtils.isEmpty(AppState.schemeUrl)) {
			boolean deepLinkPending = AppHelper.isDeepLinkPending();
			if (fromNewIntent && deepLinkPending && !UserSession.isLoggedIn()) {
				return;
			}
		}

		Activity activity = EDJApp.getInstance().getTopActivity();

		// 外链h5已打开时，直接在其中加载链接
		if (fromExternalLink && activity instanceof EDJBaseWebViewActivity) {
			EDJBaseWebViewActivity act = (EDJBaseWebViewActivity) activity;
			act.loadUrl(AppState.schemeUrl);
		} else {
            SpecialOrderContents contents = (SpecialOrderContents)
                    ConfigManager.getInstance().getCached(SpecialOrderContents.class);
            // With special content enabled: if the arrival page was seen, a link opens the ground
            // page and no link starts red packets; if not seen, the arrival page shows only while
            // both per-link flags are false.
            if (contents != null && !contents.isDisabled()) {
                if (isArrivalPageShown()) {
                    Logger.i("dialog_priority", "有黑金特权，展示过触达页: ");
                    if (fromExternalLink) {
                        Logger.i("dialog_priority", "showGroundPage1");
                        showGroundPage();
                    } else {
                        Logger.i("dialog_priority", "handleRedPacketAndPush1");
                        startRedPacketFlow(true);
                    }
                } else {
                    if (!groundShown && !arrivalShown) {
                        Logger.i("dialog_priority", "showArrivalPage1");
                        showArrivalPage();
                    }
                }
            } else {
                // Without special content, a link opens the ground page only for a logged-in user,
                // so a logged-out link launch does nothing here; no link starts the red-packet
                // flow.
                if (fromExternalLink) {
                    Logger.i("dialog_priority", "没有黑金特权，从外链进来: ");
                    if (UserSession.isLoggedIn()) {
                        groundShown = true;
                        Logger.i("dialog_priority", "showGroundPage2");
                        showGroundPage();
                    }
                } else {
                    Logger.d("dialog_priority", " >>> handleRedPacketAndPush2");
                    startRedPacketFlow(true);
                }
            }
        }
	}

	@Override
	public void onOrderCleared(CarlifeOrderView view) {
		// Car-life callbacks do nothing without a car-life view, and they refresh only while the
		// car-life tab is selected.
		if (carLifeView == null) {
			return;
		}

		if (isFirstTabSelected()) {
			// 更新title事件
			carLifeView.updatePager();
			refreshCarlifeTitle();
			refreshCarlifeMap();
		}
	}

	@Override
	public void onOrderBound(CarlifeOrderView view, SubmitOrderConfig.SubmitOrderConfigItem item, Object extra) {
		if (carLifeView == null) {
			return;
		}

		if (isFirstTabSelected()) {
			// 更新title事件
			carLifeView.updatePager();
			refreshCarlifeTitle();
			refreshCarlifeMap();
		}
	}

	@Override
	public void onVisibilityChanged(CarlifeOrderView view, boolean visible) {
		// The loading dialog follows the order view's visibility callback.
		if (visible) {
			showLoading();
		} else {
			dismissLoading();
		}
	}

	@Override
	public void onOrderChanged(CarlifeOrderView view) {
		// Marks the next pause and resume to be skipped so the dialogs and refreshes do not run.
		skipNextResume = true;
	}

	@Override
	public void onOrderInfoChanged(CarlifeOrderView view, final AddressInfo2 info) {
		// Posted through the map so the address is applied and the camera moves without animation
		// once the map can take it.
		mapView.postRunnable(new Runnable() {
			@Override
			public void run() {
				mapView.applyAddress(info, true, false);
				mapView.moveCamera(info.toLatLng(), false, true);
			}
		});
	}

	@Override
	public void onViewRefresh(CarlifeOrderView view) {
		// Unlike the cleared and bound callbacks, a view refresh updates the pager and title but
		// leaves the map as it is.
		if (carLifeView == null) {
			return;
		}

		if (isFirstTabSelected()) {
			// 更新title事件
			carLifeView.updatePager();
			refreshCarlifeTitle();
		}
	}

	@Override
	public void onSubmitStatusChanged2(ParkOrderView view, boolean isSubmiting) {
		if (isSubmiting) {
			showLoading();
		} else {
			dismissLoading();
		}
	}

	@Override
	public void onPanelRefresh(ParkOrderView view) {
		// Same skip as the car-life order change, for the park panel.
		skipNextResume = true;
	}

    @Override
    public void onOrderChanged(ParkOrderView view, final AddressInfo2 info) {
        // Same map update as the car-life address change, for the park order.
        mapView.postRunnable(() -> {
            mapView.applyAddress(info, true, false);
            mapView.moveCamera(info.toLatLng(), false, true);
        });
    }

    @Override
	public void onParkItemChanged(SubmitOrderConfig.SubmitOrderConfigItem item) {
		// Markers update only when a park view exists.
		if(parkView == null){
			return;
		}

		mapView.updateMarkers();
	}

	@Override
	public void onSubmitSuccess(DaiJiaOrderView view) {
		// Daijia callbacks do nothing without a daijia order view, and they refresh the map only
		// while the daijia tab is selected.
		if (daiJiaOrderView == null) {
			return;
		}

		if (isSecondTabSelected()) {
			refreshMapState();
		}
	}

	@Override
	public void onHideLoading(DaiJiaOrderView view) {
		if (daiJiaOrderView == null) {
			return;
		}

		if (isSecondTabSelected()) {
			updateDaiJiaViews();
			refreshMapState();
			// The home dialog manager is disabled while the daijia overlay shows.
			cn.obbetor.android.client.order.cache.HomeDialogManager.getInstance().setEnabled(!view.isOverlayShown());
		}
	}

	@Override
	public void onDriverPicked(DriverSelector view, DriverInfo driver) {
		// The driver chosen in the selector is passed to the daijia order view, which can later
		// bind it back as extra.
		if (daiJiaOrderView != null) {
			daiJiaOrderView.setDriverInfo(driver);
		}
	}

	@Override
	public void onSelectorShown(DriverSelector view, boolean isVisible) {
		refreshMapState();
	}

	@Override
	public void onItemBound(DaiJiaOrderView view, SubmitOrderConfig.SubmitOrderConfigItem item, Object extra) {
		if (daiJiaOrderView == null) {
			return;
		}

		// The map receives the item's config first, then a selected driver only for single booking
		// with a DriverInfo extra; any other case clears it.
		mapView.setOrderConfig(item);

		if (OrderType.Single.getCode().equals(item.bookingType)
				&& extra instanceof DriverInfo) {
			mapView.setSelectedDriver((DriverInfo) extra);
		} else {
			mapView.setSelectedDriver(null);
		}

        // Chrome, map state and home-dialog enabling are refreshed together every time an item is
        // bound.
        updateDaiJiaViews();
		refreshMapState();
		cn.obbetor.android.client.order.cache.HomeDialogManager.getInstance().setEnabled(!view.isOverlayShown());
	}

	@Override
	public void onLoadingChanged(DaiJiaOrderView view, boolean visible) {
		if (visible) {
			showLoading();
		} else {
			dismissLoading();
		}
	}

	@Override
	public void onSubmitStart(DaiJiaOrderView view) {
		// Starting a submit marks the next pause and resume to be skipped.
		skipNextResume = true;
	}

	@Override
	public void onPayTypeSelected(DaiJiaOrderView view, final AddressInfo2 info) {
		// Same address and camera update as the other order views, driven by the daijia view.
		mapView.postRunnable(new Runnable() {
			@Override
			public void run() {
				mapView.applyAddress(info, true, false);
				mapView.moveCamera(info.toLatLng(), false, true);
			}
		});
	}

	/**
	 * 刷新主界面地图
	 */
	public void refreshMapState() {
		// Waits 1 ms, then runs on the map's queue; unlike refreshCarlifeMap it cancels nothing,
		// so each call runs. The tools sit 45 dp above the order height, and the map is disabled
		// for single-driver booking.
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mapView.postRunnable(new Runnable() {

					@Override
					public void run() {
                        int orderHeight = daiJiaOrderView.getStatus();
                        daiJiaView.updateMapPadding();
                        mapView.setToolsBottomMargin(
                                orderHeight + DensityUtil.dp2px(BaseApplication.getGlobalContext(), 45));

						// 指定司机下单时禁用地图
						boolean bookingMode = daiJiaOrderView.getCurrentItem() != null
								&& OrderType.Single.getCode().equals(daiJiaOrderView.getCurrentItem().bookingType);
                        mapView.setEnabled(!bookingMode);

						mapView.setSmartDispatch(daiJiaOrderView.isSmartDispatch());
						mapView.setShowPickup(daiJiaOrderView.isFilterRemote());
					}
				});
			}
		}, 1);
	}

	@Event(runOn = ThreadType.MAIN)
	public void onStatusBarChanged(StatusBarChangedEvent event) {
		// Both status-bar events send their boolean to updateStatusBar.
		boolean darkMode = event.getData();
		updateStatusBar(darkMode);
	}

	@Event(runOn = ThreadType.MAIN)
	public void onStatusBarVisibility(StatusBarVisibilityEvent event) {
		boolean visibility = event.getData();
		updateStatusBar(visibility);
	}

    @Event(runOn = ThreadType.MAIN)
    public void onScrollToTop(ScrollToTopEvent event) {
        // Same reset as the arrow click, without showing the ad icon.
        AppGlobals.eventBus.post(new HomeBottomEvent(false));
        daiJiaView.scrollView.scrollToPage(0);
        daiJiaView.drawerView.recyclerView.smoothScrollToPosition(0);
    }

	@Event(runOn = ThreadType.MAIN)
	public void onHomeBottomEvent(HomeBottomEvent event) {

		// Ignored in sure-submit mode, so neither the icon nor the title bar changes there.
		if(SubmitNeedEndAddressView.isSureSubmitMode){
			return;
		}
		boolean estimate = event.getData();

		if (estimate) {
			enjoyIcon.setVisibility(View.GONE);
		} else {
			if(homeAdGroup != null && homeAdGroup.discoveries != null && homeAdGroup.discoveries.size() > 0) {
				enjoyIcon.setVisibility(View.VISIBLE);
			}else {
				enjoyIcon.setVisibility(View.GONE);
			}
		}

		// The title bar animates only when the value changes: false→true hides it, true→false
		// shows it, and a repeated true does nothing.
		boolean repaint = sBottomShown != estimate;
		sBottomShown = estimate;
		if (repaint) {

            if (estimate) {
                hideTitleBar();
            } else {
                showTitleBar();
            }
		}
	}
	private void hideTitleBar() {
		// The cover layer shows first, and titleLayout becomes invisible only after its slide-out
		// animation ends.
		titleLayer.setVisibility(View.VISIBLE);
		Animation animation=AnimationUtils.loadAnimation(this, R.anim.push_dialog_bottom_out);
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				titleLayout.setVisibility(View.INVISIBLE);
			}
		});
		titleLayout.startAnimation(animation);
	}

	private boolean allPermissionsGranted(int[] grantResults) {
		// An empty result array yields true, since the loop has nothing to clear the result.
		boolean result = true;

		for (int i : grantResults) {
			result &= i == PackageManager.PERMISSION_GRANTED;
		}
		return result;
	}

	private void handlePermissionDenied(String[] permissions, int[] grantResults) {
		// Only the first permission and result are checked; a denied fine-location there is
		// recorded through AppHelper.
		if (permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
			if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				AppHelper.markLocationDenied();
			}
		}
	}

	/**
	 * 设置崩溃上报的用户标识
	 */
	private void setCrashUserId() {
		// The crash-report user id comes from the user's phone and id, or from empty values when
		// nobody is logged in.
		UserInfo userInfo = UserSession.getUserInfo();
		if (userInfo != null) {
			CrashReport.setUserId(this, UdidManager.getInstance().buildDeviceId(userInfo.phone, userInfo.userId));
		} else {
			CrashReport.setUserId(this, UdidManager.getInstance().buildDeviceId("", ""));
		}
	}

	@Event(runOn = ThreadType.MAIN)
    public void onAddressUpdated(AddressUpdateEvent event) {
        int type = event.getData();
        // Only types 0 and 1 count, and ads reload only when the current ad URL is non-empty and
        // differs from the last one; the same URL twice reloads once.
        if (type == 0 || 1 == type) {
            String currentAdUrl = AppState.homeAdUrl;
            if (!TextUtils.isEmpty(currentAdUrl) && !currentAdUrl.equals(lastAdUrl)) {
                lastAdUrl = currentAdUrl;
                loadHomeAd();
            }
        }
    }

	@Event(runOn = ThreadType.MAIN)
	public void onAccountTitleRefresh(AccountTitleEvent event) {
		if (titleView != null) {
			titleView.refreshAccount();
		}
	}

    @Event(runOn = ThreadType.MAIN)
    public void onTokenChanged(TokenChangedEvent event) {
        // A token change always reloads ads, without the URL check used for address updates.
        loadHomeAd();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLoginEvent(AccountChangedEvent event) {

    }

    @Event(runOn = ThreadType.MAIN)
    public void onImLoginEvent(ImLoginEvent event) {
        // An IM login refreshes the common phrases.
        fetchDriverInfo();
    }

    private String lastAdUrl = null;

    @Event(runOn = ThreadType.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Toast toast = Toast.makeText(this, event.getData(), Toast.LENGTH_LONG);
        // The toast is built here and shown through AppUtil for 4000 ms.
        AppUtil.showToast(toast, 4000);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onUnreadChanged(UnreadChangedEvent event) {
        // A null event resets the count to 0.
        int total = event == null ? 0 : event.getData();
        titleView.setUnreadCount(total);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onRedPacketEvent(RedPacketPushEvent event) {
        Logger.d("dialog_priority", " >>> handleRedPacketAndPush true 5");
        startRedPacketFlow(true);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPushReceived(PushReceivedEvent event) {
        // Pushes and order changes both clear extras when no order is ongoing and then request the
        // first-time dialog.
        initPushConfig();
        cn.obbetor.android.client.order.cache.HomeDialogManager.getInstance().showFirstTimeDialog(dialogManager);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onSpecialOrderEvent(AppStateEvent event) {
        // Going to background marks the dialog shown and runs the red-packet check with false; the
        // foreground flag clears only if home is on top, and it is set again on return.
        if (event.isBackground()) {
            cn.obbetor.android.client.order.cache.HomeDialogManager.getInstance().markDialogShown();
            refreshRedPacket(false);
            if (EDJApp.getInstance().getTopActivity() instanceof HomeActivity) {
                AppState.foregroundFlag = false;
            }
        } else {
            AppState.foregroundFlag = true;
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLoginEvent(LoginStateEvent event) {
        // On login the location service is reset, watched, polled again and the config reloaded
        // before ads and the ground page; logout clears link state and orders and then reloads
        // ads.
        if (UserSession.isLoggedIn()) {
            loggedIn = true;

            EDJApp.getInstance().getLocationService().clearOnLogout();
            EDJApp.getInstance().getLocationService().addOrderListener(userListener);
            EDJApp.getInstance().getLocationService().restartOrderPolling();
            ConfigManager.getInstance().reload();
            ConfigManager.getInstance().fetchParkConfig();   // the park config (its pay channels) needs the login

            reloadHomeAd();
            showGroundPageAfterLogin();
        } else {
            fromExternalLink = false;
            resetFlags();

            if (EDJApp.getInstance().getLocationService() != null) {
                EDJApp.getInstance().getLocationService().clearOrders();
            }
            loadHomeAd();
        }

        // 登录退出时，重置相关变量
        AppGlobals.appPrefs.edit().putLong("daytime_tip_last_show_time", 0L).apply();
		OrderSubmitManager.getInstance().setLastSubmitTime(0L);
        cn.obbetor.android.client.order.cache.HomeDialogManager.getInstance().reset();

        updateSplash();

        if (menuView.menuShown) {
            AppGlobals.eventBus.post(new CloseMenuEvent(true));
        }

        if (UserSession.isLoggedIn()) {
            if (EDJApp.getInstance().getUnreadManager() != null) {
                EDJApp.getInstance().getUnreadManager().refresh(null);
            }
        } else {
            if (EDJApp.getInstance().getUnreadManager() != null) {
                EDJApp.getInstance().getUnreadManager().clear();
            }
        }
    }

    /***
     * 登陆成功后展示落地页
     *
     */
    private void showGroundPageAfterLogin() {
        // arrivalShown is set first, so a later link flow does not show the arrival page again for
        // this link.
        if (!TextUtils.isEmpty(AppState.schemeUrl)) {
            Logger.i("HomeDialogManager", "登陆成功，直接展示落地页");
            arrivalShown = true;
            showGroundPage();
        }

    }

    public void checkGpsEnabled(final Context context){
        // The GPS dialog goes into the queue instead of showing directly, and it uses the given
        // context.
        if(!AppUtil.isGpsEnabled(context)){//未开启GPS时提示
            Logger.i("dialog_priority", "OPEN_GPS_DIALOG");
            dialogManager.add(new DialogItem(DialogPriority.OPEN_GPS_DIALOG,new Runnable(){

                @Override
                public void run() {
                    DialogUtils.showGpsDisabledDialog(context);
                }}));
        }
    }

	@Override
	public void onDriverInfo(DriverInfo driverInfo) {

	}

	private void fetchDriverInfo() {
		// A null response leaves the old phrases in place, and errors are ignored.
		com.android.volley.Response.Listener<ListResponse> listener = new com.android.volley.Response.Listener<ListResponse>() {
		    @Override
		    public void onResponse(ListResponse response) {
				if (response != null)
					ImData.phrases = response.data;
		    }
		};


		com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {}
		};
		ImApi.listCommonWords(listener, errorListener);
	}


    @Event(runOn = ThreadType.MAIN)
    public void onHomeAdsEvent(HomeAdsEvent event) {
        // After logging, the group is passed on; a null group hides the ad icon.
        HomeAdGroup body = event.getData();
        Logger.d("home_ad", String.format(
                "receive the HomeAdsEvent(%1$s) :" +
                " from HomeActivity.onEvent(HomeAdsEvent event)\n" +
                "local homeAd clicked = %2$s\n" +
                "%3$s",
				body == null ? "Null" : body.describeAds(),
                AppGlobals.gson.toJson(AppGlobals.homeAdClickPrefs.getAll()),
                "\\--------------------------------------HomeAd end-------------------------------------/"));
        showPromotionImage(body);
	}

    /**
     * 转去首页广告详情
     * @param source 点击来源
     */
    private void openAdDetail(HomeAdItem homeAd, String source) {
        Logger.d("home_ad", String.format(
                "|-------->>> click the %1$s homeAd: from HomeActivity.pretoAdDetail()",
                source));
        // A null ad falls back to the current carousel ad; if that is also null, nothing is
        // recorded, opened or tracked.
        HomeAdItem currentHomeAd = homeAd;
        if (currentHomeAd == null) {
            Logger.d("home_ad", "    ----->>> click the homeAd, param (homeAd) is null, so getCurrentHomeAd()");
            currentHomeAd = getCurrentHomeAd();
        }
        if (currentHomeAd == null) {
            Logger.d("home_ad", "    ----->>> click the homeAd, getCurrentHomeAd() is null , so return ");
            return;
        }

        Logger.d("home_ad", String.format(
                "    ----->>> click the %4$s homeAd(%1$s, %2$s, %3$s): from HomeActivity.pretoAdDetail()",
                currentHomeAd.id, currentHomeAd.href, currentHomeAd.eventType, source));

        // The ad is recorded, opened and then tracked as a click at the bottom home-nav position.
        HomeAdItem.recordShown(currentHomeAd.id, source);

        Logger.d("home_ad", String.format(
                "|-------->>> data collection, 【click】homeAd(%1$s, %2$s, %3$s): from %4$s",
                currentHomeAd.id, currentHomeAd.href, currentHomeAd.eventType, source));

        navigateAd(currentHomeAd);

        AdItem item = AdItem.create();
        item.position = AdPosition.C_HOMENAV_BOTTOM.getCode();
        // homeAd不为空
        if (currentHomeAd != null) {
            item.imageUrl = currentHomeAd.secondImg;
            item.link = currentHomeAd.title;
            item.title = TextUtils.isEmpty(currentHomeAd.eventType) ? currentHomeAd.href : currentHomeAd.eventType;
            item.startTime = currentHomeAd.startTimestamp;
            item.endTime = currentHomeAd.endTimestamp;
            item.days = currentHomeAd.days;
            item.adId = currentHomeAd.id;
        }

        AdTracker.track(item, AdPosition.C_HOMENAV_BOTTOM, ActionType.Click);

    }

    private void showPromotionImage(HomeAdGroup body) {
        // The group is stored even when it is null. No ads sets the index to -1; otherwise the
        // rotation handler is prepared.
        homeAdGroup = body;
        if (body == null || body.ads == null || body.ads.size() == 0) {
            currentAdIndex = -1;
        }else {
            initMenuHandler();
        }
        // Without discoveries the icon is hidden and nothing loads; an empty image URL gets the
        // default drawable.
        if (body != null && body.discoveries!= null && body.discoveries.size() > 0) {
            enjoyIcon.setVisibility(View.VISIBLE);
        } else {
            Logger.i("HomeActivity", "promotion img GONE");
            enjoyIcon.setVisibility(View.GONE);
            return;
        }
        if (TextUtils.isEmpty(body.discoveries.get(0).img)) {
            Logger.i("HomeActivity", "promotion img is null");
            enjoyIcon.setImageResource(R.drawable.zxqy_default);
            return;
        }
        Logger.i("HomeActivity", "promotion img :" + body.discoveries.get(0).img);
        // The first discovery image loads into the icon at 42 dp square, with the decoded resource
        // cached on disk.
        int size = DensityUtil.dp2px(this, 42);
        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(this)
                .load(body.discoveries.get(0).img)
                .override(size, size))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE))
                .into(enjoyIcon);
    }

    private void navigateAd(HomeAdItem homeAd) {
        // eventType wins over href when it is not empty, and the chosen value opens through the
        // order API.
        String action = homeAd.eventType;
        if (TextUtils.isEmpty(action)) {//取出来的event_type是空
            action = homeAd.href;
        }
        AppGlobals.orderApi.openUrl(this, action);
        EventReporter.report(EventPage.ActivityCenter.getValue(), EventAction.Visit.getValue());
    }

    /**
     * 恢复地图
     */
    @Event(runOn = ThreadType.MAIN)
    public void onRefreshMapEvent(MapResumeEvent event) {
        // Resumes the map when another component asks for it.
        mapView.resumeMap();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOpenMenuEvent(OpenMenuEvent event) {
        openDrawer();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onMenuCloseEvent(CloseMenuEvent event) {
        closeDrawer();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onGuideDialogEvent(GuideDialogEvent event) {
        showGuideDialog();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onRefreshMapEvent(HomeDialogEvent event) {
        // Only active events mark the dialog shown and run the red-packet check with false.
        if (event.isActive()) {
            cn.obbetor.android.client.order.cache.HomeDialogManager.getInstance().markDialogShown();
            refreshRedPacket(false);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onSchemeLoginEvent(SchemeLoginEvent event) {
        // Pairs with the early return in handleOpenFromLink: a link launch with a pending deep
        // link and no logged-in user starts login from the top activity.
        boolean deepLinkPending = AppHelper.isDeepLinkPending();
        if (fromExternalLink && deepLinkPending && !UserSession.isLoggedIn()) {
            Activity activity = EDJApp.getInstance().getTopActivity();
            if (activity != null) {
                ActivityNavigator.startLogin(activity);
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPayTipsEvent(PayTipsEvent event){
        // A null position hides the tip; any other position shows it and places it.
        PayTipsPosition tips = event.getData();
        if (tips == null) {
            payTipsView.setVisibility(View.GONE);
        } else {
            payTipsView.setVisibility(View.VISIBLE);
            showPayTips(tips);
        }
    }


    private void showPayTips(final PayTipsPosition position) {

        // The listener removes itself on the first pre-draw so it runs once, after the view has
        // its width.
        payTipsView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // 获取宽度后要立即移除Listener,防止不断回调
                        payTipsView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // 测量之后可以拿到宽度
                        int tv_item_w = payTipsView.getWidth();
                        Logger.i("paymentview", "tvPayTips w:" + tv_item_w);
                        // 根据实际宽度与默认宽度的差值偏移
                        if (tv_item_w > position.width) {
                            position.left -= (tv_item_w - position.width)/2;
                        } else {
                            position.left += (position.width - tv_item_w)/2;
                        }
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(payTipsView.getLayoutParams());
                        // The top margin is the position's top minus 18 dp.
                        layoutParams.setMargins(position.left, position.top
                                - DensityUtil.dp2px(HomeActivity.this, 18), 0, 0);
                        payTipsView.setLayoutParams(layoutParams);
                        return true;
                    }
                });
    }

	public void startRedPacketFlow(boolean hideFull) {
		// Each popup callback sets its pending flag, shows and clears it only if the menu is
		// hidden, and otherwise leaves it for onMenuStateEvent.
		RedPacketManager.RedPacketCallback callback = new RedPacketManager.RedPacketCallback() {
			@Override
			public void onInsidePush() {
				welcomePending = true;
                if (!menuView.menuShown) {
                    RedPacketManager.getInstance().showInsidePush("openIndex");

					// hideFull controls whether the welcome carousel may follow the inside push;
					// onEmpty and the tokenless path check it the same way.
					if (hideFull) {
                        Logger.d("JIKEAD"," >>> handleWelcome 1");
                        handleWelcome();
					}
                    welcomePending = false;
				}
			}

			@Override
			public void onDirectPopup() {
                dialogPending = true;
                if (!menuView.menuShown) {
                    RedPacketManager.getInstance().showPredictRedPacket("openIndex");
                    dialogPending = false;
                }
			}

			@Override
			public void onBlackGold() {
                redPacketPending = true;
                if (!menuView.menuShown) {
                    RedPacketManager.getInstance().showBlackGoldDialog("openIndex");
                    redPacketPending = false;
                }
			}

			@Override
			public void onManualPopup() {
                manualPending = true;
                if (!menuView.menuShown) {
                    RedPacketManager.getInstance().showManualRedPacket("openIndex");
                    manualPending = false;
				}
			}

			@Override
			public void onComplete() {
                Logger.d("tianjiang", ">>> 天降红包和Push处理完成，处理当前订单");
				// The push listener is registered when the flow completes, and only for hideFull
				// runs.
				if (hideFull) {
					registerPushListener();
				}
			}

			@Override
			public void onEmpty() {
                dialogPending = false;
                welcomePending = false;
                if (hideFull) {
                    Logger.d("JIKEAD"," >>> handleWelcome 2");
					handleWelcome();
				}
			}
		};

        // With a token the red-packet request goes through the queue with these callbacks; without
        // one the flags clear and the carousel and push listener are handled directly.
        if (!TextUtils.isEmpty(UserSession.getToken())) {
            Logger.d("JIKEAD"," >>> token不为空，走天降红包，并且处理轮播图");
            RedPacketManager.getInstance().requestRedPacket(false, "openIndex", dialogManager, callback);
        } else {
            Logger.d("JIKEAD"," >>> token为空，不走天降红包并且处理轮播图");
            dialogPending = false;
            welcomePending = false;
            //不走天降红包流程，直接展示轮播图
            if (hideFull) {
                if (!sWelcomeSkipped) {
                    Logger.d("JIKEAD"," >>> handleWelcome 3");
                    handleWelcome();
                }
                registerPushListener();
            }
        }
	}

    private void registerPushListener() {
        // Hands pushHandler to the HomeDialogManager in this package as the handler for dialog
        // dismissal.
        HomeDialogManager.getInstance().onDialogDismissed(pushHandler);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onConfigLoaded(ConfigLoadedEvent event) {

        // Config loading enables the login flow gates. For a logged-in user the queue is reset and
        // moves to its next item, and IM conversations start.
        needLoginFlow = true;
        if (UserSession.isLoggedIn()) {
            if (dialogManager != null) {
                dialogManager.reset();
                dialogManager.showNext();
            }

            initConversationMessages();
        }
        // The dialog setup runs only while AppState.dialogShown is false; its show callback runs
        // the link flow, and the flag is then reset so the next load sets up again.
        if (!AppState.dialogShown) {
            Logger.i("HomeDialogManager", "配置成功，开始处理弹框: ");
            HomeDialogManager.getInstance().setup(this, dialogManager, new HomeDialogManager.DialogListener() {
                @Override
                public void show(Context context) {
                    handleOpenFromLink(false);
                }

                @Override
                public void hide(Context context) {

                }
            });
        }
        AppState.dialogShown = false;

    }

    private void handleWelcome() {
        HomeDialogManager.getInstance().showAdPics(new HomeDialogManager.DisplayCallback() {
            @Override
            public void onDisplay(int adType) {
                //菜单打开时不自动弹
                Logger.d("JIKEAD",">>> handleWelCome isMenuViewOpened:"+menuOpened);
                // With the menu open the carousel is skipped entirely and not deferred.
                if(menuOpened){
                    return;
                }
                Logger.d("JIKEAD",">>> 自动弹"+(adType == 1?"自有":"记刻")+"轮播图");
                // Type 1 shows own tips automatically; type 2 shows Jike tips only when the stored
                // adType agrees; any other case posts DialogResumeEvent so the queue goes on.
                if (adType == 1) {
                    bannerManager.showEdjDaytimeTips(true, isHomeShow());
                } else if (adType == 2 && HomeActivity.this.adType == 2) {
                    bannerManager.showJikeDaytimeTips(true, isHomeShow());
                } else {
                    AppGlobals.eventBus.post(new DialogResumeEvent(true));
                }
            }
        });
    }

	private void loadSuggestAddress(){
		ApiRequests.getAddressPrompts(new ResponseListener<List<AddressInfo2>>(){
			@Override
			public void onSuccess(RequestHandle handle, List<AddressInfo2> suggestAddressList) {
				Logger.i("suggest","getSuggestAdrr:"+(suggestAddressList == null ? 0 : suggestAddressList.size()));
				// A null or empty result and an error both clear the cache, and
				// SuggestAddressEvent is posted in every case.
				if(suggestAddressList!=null&&suggestAddressList.size()>0){
					AddressCache.setCurrentAddresses(suggestAddressList);
				}else{
					AddressCache.setCurrentAddresses(null);
				}
                AppGlobals.eventBus.post(new SuggestAddressEvent(0));
			}

			@Override
			public void onError(RequestHandle handle, VolleyError error) {
				Logger.i("suggest","getSuggestAdrr onError");
				AddressCache.setCurrentAddresses(null);
                AppGlobals.eventBus.post(new SuggestAddressEvent(0));
			}
		},4);
	}

    private HomeAdItem getCurrentHomeAd() {
		// An index of -1 or no ads returns null.
		if (homeAdGroup != null && homeAdGroup.ads != null && homeAdGroup.ads.size() != 0 && currentAdIndex >= 0 ) {
            return homeAdGroup.ads.get(currentAdIndex);
		}
		return null;
	}

	@Event(runOn = ThreadType.MAIN)
	public void onFirstPageEvent(TabSelectedEvent event) {
		// The tab comes from the page id in the route URL; visits are reported for every page
		// except car life.
		String data = event.getData();
		int targetPage = PageRoute.parseIdFromUrl(data);

		if (PageRoute.CarLife != PageRoute.fromCode(targetPage)) {
			EventReporter.reportDetail(EventPage.FirstPage.getValue(), EventAction.Visit.getValue(), data);
		}

		switch (PageRoute.fromCode(targetPage)) {
			case Daijia:
                currentPageType = 0;
                if (homeAdGroup != null && homeAdGroup.discoveries != null && homeAdGroup.discoveries.size() > 0) {
                    enjoyIcon.setVisibility(View.VISIBLE);
                } else {
                    enjoyIcon.setVisibility(View.GONE);
                }
				// After 150 ms the daijia page refreshes its order and the map switches back to
				// daijia.
				new Handler().postDelayed(() -> {
					if (daiJiaView != null) daiJiaView.refreshOrder();
					mapView.switchToDaijia(false, false);
				}, 150);
				break;

			case CarLife:
                currentPageType = 1;
                if (homeAdGroup != null && homeAdGroup.discoveries != null && homeAdGroup.discoveries.size() > 0) {
                    // Car life and park hide the ad icon and the debug view before they enter
                    // their map mode.
                    enjoyIcon.setVisibility(View.GONE);
                }
                debugInfoView.setVisibility(View.GONE);
				if (carLifeView != null) {
					carLifeView.onShow();
					mapView.enterCarLife(true);
				}
				break;
            case Park:
                currentPageType = 2;
				if (homeAdGroup != null && homeAdGroup.discoveries != null && homeAdGroup.discoveries.size() > 0) {
					enjoyIcon.setVisibility(View.GONE);
				}
				debugInfoView.setVisibility(View.GONE);
				if (parkView != null) {
					// Park enables the map because single-driver booking on daijia may have
					// disabled it.
					parkView.setParkItem(parkOrderView.getParkItem2());
					mapView.setEnabled(true);
					mapView.enterPark(true);
				}
				break;
			default:
				break;
		}

	}


	@Event(runOn = ThreadType.MAIN)
	public void onAdsRefreshEvent(OrderChangedEvent2 event) {
        // Same handling as onPushReceived.
        initPushConfig();
        cn.obbetor.android.client.order.cache.HomeDialogManager.getInstance().showFirstTimeDialog(dialogManager);
	}

	@Event(runOn = ThreadType.MAIN)
	public void onEmptyOrderEvent(EmptyOrderEvent event) {
	}

	@Event(runOn = ThreadType.MAIN)
	public void onVoiceSecretEvent(VoiceSecretEvent event) {
		// Loads only the voice-secret subkey of the customer config; the consent dialog is queued
		// only when that text is not empty.
		ConfigManager.getInstance().loadWithKey(CustomerConfig.class,
				"[{\"key\":\"customer_dynamic_config\", \"subkey\":\"user_voice_secret\"}]",
				new ListenerUtil.ResultCallback2<CustomerConfig, ConfigManager.LoadResult>() {
					@Override
					public void onResult(final CustomerConfig customerConfig, ConfigManager.LoadResult loadResult) {// 加载自定义配置
						sMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (customerConfig != null) {
									// 录音授权提示
									if (!TextUtils.isEmpty(customerConfig.voiceSecret)) {
										showAudioAuthDialog(customerConfig.voiceSecret);
									}
								}
							}
						});
					}
				});
	}

	/**
	 * Follows MenuStateEvent and gates the guides, the automatic carousel and the second map
	 * resume; the red-packet flow checks menuView.menuShown instead.
	 */
	private boolean menuOpened = false;

	@Event(runOn = ThreadType.MAIN)
	public void onMenuStateEvent(MenuStateEvent event) {
		// When the menu closes, only the first pending item runs in the order welcome, predict,
		// manual, black-gold; the others wait for a later close.
		menuOpened = event.getData();
		if(!event.getData()){
			if (welcomePending) {
				RedPacketManager.getInstance().showInsidePush("openIndex");
				handleWelcome();
				welcomePending = false;
			} else if (dialogPending) {
				RedPacketManager.getInstance().showPredictRedPacket("openIndex");
				dialogPending = false;
			} else if (manualPending) {
				RedPacketManager.getInstance().showManualRedPacket("openIndex");
				manualPending = false;
			} else if (redPacketPending) {
				RedPacketManager.getInstance().showBlackGoldDialog("openIndex");
				redPacketPending = false;
            }
		}
	}

}
