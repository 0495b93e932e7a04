package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.RequiresApi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbetor.android.base.StorageNew;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.AppRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.core.event.EvaluateSuccessEvent;
import cn.obbetor.android.client.core.event.OrderChangedEvent2;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.MenuManager;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config2.model.CityConfig;
import cn.obbetor.android.client.core.config2.model.OrderConfig;
import cn.obbetor.android.client.beans.CommentState;
import cn.obbetor.android.client.model.beans.MenuItem;
import cn.obbetor.android.client.module.account.AccountActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.account.MyAccountListActivity;
import cn.obbetor.android.client.module.account.event.AccountChangedEvent;
import cn.obbetor.android.client.module.account.event.LoginEvent2;
import cn.obbetor.android.client.module.account.event.LogoutEvent;
import cn.obbetor.android.client.module.account.event.MenuVisibilityEvent;
import cn.obbetor.android.client.module.account.model.AccountEntry;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.activity.feedback.FeedbackListActivity;
import cn.obbetor.android.client.module.message.ui.MessageListActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.module.setting.SettingActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.shouqi.api.response.OrderListResponse;
import cn.obbetor.android.client.module.shouqi.data.TextHolder;
import cn.obbetor.android.client.ad.model.AdPicItem;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.biz.message.event.UnreadChangedEvent;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.tracking.ActionType;
import cn.obbetor.android.client.tracking.AdItem;
import cn.obbetor.android.client.tracking.AdPosition;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ImageLoader2;
import cn.obbetor.android.client.util.ListenerUtil;

import com.android.volley.VolleyError;
import com.bumptech.glide.RequestBuilder;
import com.jk.ad.manage.AdManage;
import com.jk.ad.view.ad.AdView;
import com.jk.ad.view.widget.PixelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuView extends LinearLayout implements View.OnClickListener {

    private Context context;
    public boolean menuShown;

    // 侧边栏用户信息相关
    private ImageView accountImage;
    private TextView accountName;
    private ImageView enterpriseLevelImage; // 代驾企业等级
    private TextView ecologyLevelText; // 代驾生态等级
    private TextView svipLevelText; // 代驾SVIP或临时身份
    private View recommendContainer; // 推荐内容容器
    private TextView recommendName; // 推荐名字
    private TextView recommendTip; // 推荐内容

    private LinearLayout menuContainer;
    // Banner
    private View bannerLayout;
    private TextView bannerText;
    private ImageView bannerIcon;
    private ImageView bannerImage;
    private AdView adBannerView;
    private AdPicItem bannerInfo;
    
    private TextView messageBadge;
    private ScrollView scrollContainer;

    // 底部内容        
    private MenuBottomView menuBottomView;
    final String menuBottomIndexKey = "jike_menu_bottom_index";

    private View placeholderView;
    private View bannerReadTag;
    private View orderReadTag;
    private TextView orderStatusText;
    private View feedbackReadTag;
    private ScrollChangedLinearLayout slidingLayout;
    private CommentState commentState;
    private RequestHandle commentRequest;

    /**
     * Every view field is looked up before the refresh calls below, because those calls
     * dereference the fields directly.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.menu_main_layout, this);
        slidingLayout = (ScrollChangedLinearLayout) findViewById(R.id.layout_sliding);
        findViewById(R.id.menu_head);
        accountImage = (ImageView) findViewById(R.id.menu_account_image);
        accountName = (TextView) findViewById(R.id.menu_account_name);
        enterpriseLevelImage = (ImageView) findViewById(R.id.menu_level_enterprise);
        ecologyLevelText = (TextView) findViewById(R.id.menu_level_ecology);
        svipLevelText = (TextView) findViewById(R.id.menu_level_svip_or_temporary);
        recommendContainer = findViewById(R.id.ll_recommend_container);
        recommendName = (TextView) findViewById(R.id.tv_recommend_name);
        recommendTip = (TextView) findViewById(R.id.tv_recommend_tip);
        scrollContainer = (ScrollView) findViewById(R.id.sc_container);
        menuContainer = (LinearLayout) findViewById(R.id.menu_container);
        bannerLayout = findViewById(R.id.layout_banner);
        placeholderView = findViewById(R.id.id_v_placeholder);
        bannerText = (TextView) findViewById(R.id.tv_banner);
        bannerIcon = (ImageView) findViewById(R.id.iv_banner_icon);
        bannerReadTag = findViewById(R.id.iv_banner_read_tag);
        bannerImage = (ImageView) findViewById(R.id.iv_banner);
        adBannerView = findViewById(R.id.id_jike_menu_banner);
        menuBottomView = findViewById(R.id.layout_menu_bottom);
        // The menu stays invisible until show() is called, even though its content is filled in
        // here.
        setVisibility(INVISIBLE);
        //重新创建的时候，刷新处理
        refreshMenuItems();
        refreshMenuBanner();
        accountImage.setOnClickListener(this);
        slidingLayout.setOnClickListener(this);
        refreshAccountInfo();
        // The driver manager can be null at this point, so it is only refreshed when present.
        if (EDJApp.getInstance().getUnreadManager() != null) {
            EDJApp.getInstance().getUnreadManager().refresh(null);
        }
        requestCommentState();
    }

    public MenuView(Context context) {
        super(context);
        this.initView(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so the @Event handlers only fire
        // while the view is attached.
        AppGlobals.adEventBus.register(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-click window are dropped.
        if (AppUtil.isFastClick()) {
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.menu_account_image:
                StatisticsHelper.onEvent(context, "menuitemclick", "menuhead");
                intent = new Intent(context, AccountActivity.class);
                EventTracker.track("file");
                break;
            // This id only logs a statistic and creates no intent, so nothing is started for it.
            case R.id.view_bg:
                StatisticsHelper.onEvent(context, "slidetoleftmenu");
        }
        if (intent != null) {
            // Logged-out users are sent to login instead of the account screen.
            if (!UserSession.isLoggedIn()) {
                LoginActivity.start(context);
            } else {
                context.startActivity(intent);
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        AppGlobals.adEventBus.unregister(this);
        super.onDetachedFromWindow();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 特定华为机型上固定滚动区域高度
    private void adjustScrollHeight() {
        if (Build.MODEL.equals("HUAWEI GRA-CL00") || Build.MODEL.equals("HUAWEI NXT-AL10")) {
            ViewGroup.LayoutParams scrollLayoutParams = scrollContainer.getLayoutParams();
            if (bannerLayout.getVisibility() == VISIBLE
                    && bannerImage.getVisibility() == VISIBLE) {
                scrollLayoutParams.height = DensityUtil.dp2px(context, 280f);
            }
            scrollContainer.setLayoutParams(scrollLayoutParams);
        }
    }

    /**
     * 刷新菜单显示
     */
    private synchronized void refreshMenuItems() {
        List<MenuItem> items = null;
        final CityConfig cityConfig = (CityConfig) ConfigManager.getInstance().getCached(CityConfig.class);
        if (cityConfig == null) {
            items = MenuManager.getInstance().buildMenuItems();
        } else {
            items = filterMenuItems(cityConfig);
        }

        if (items.size() > 0) {
            menuContainer.removeAllViews();
            for (MenuItem menuItem : items) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                View v = inflater.inflate(R.layout.item_left_menu, null);
                ImageView imgView = (ImageView) v.findViewById(R.id.iv_icon);
                TextView txtView = (TextView) v.findViewById(R.id.tv_name);
                ViewStub viewStubTip = (ViewStub) v.findViewById(R.id.viewstub_tip);

                txtView.setText(Html.fromHtml(menuItem.name));
                txtView.setTag(menuItem.url);
                // 设置图片
                int res = MenuManager.getInstance().getMenuIcon(menuItem.type);
                if (!TextUtils.isEmpty(menuItem.icon)) {
                    ImageLoader2.loadImage(imgView, res, menuItem.icon, null);
                } else if (res > 0) {
                    imgView.setImageResource(res);
                } else {
                    imgView.setImageDrawable(null);
                }

                TextView viewTip = null;
                // The tip stub is also inflated for MESSAGE and ORDER rows without a tip, because
                // those rows need tv_tip as the unread badge and the order status text.
                if (!TextUtils.isEmpty(menuItem.tip) || menuItem.type.equals(MenuManager.MESSAGE) || menuItem.type.equals(MenuManager.ORDER)) {
                    viewStubTip.inflate();
                    viewTip = (TextView) v.findViewById(R.id.tv_tip);
                    viewTip.setText(Html.fromHtml(menuItem.tip));
                }
                // 设置下标
                v.setTag(R.id.key_index, String.valueOf(menuItem.index));
                v.setTag(R.id.key_type, menuItem.type);
                v.setTag(R.id.key_url, menuItem.url);
                v.setOnClickListener(itemClickListener);
                if (menuItem.type.equals(MenuManager.MESSAGE)) {
                    // The badge is rebound to the new row's tip view on each rebuild, then given
                    // the current unread count.
                    messageBadge = viewTip;
                    if (EDJApp.getInstance().getUnreadManager() != null) {
                        //刷新最新消息未读数
                        updateMessageBadge(EDJApp.getInstance().getUnreadManager().getTotalUnread());
                    }
                } else if (menuItem.type.equals(MenuManager.ORDER)) {
                    orderReadTag = v.findViewById(R.id.iv_read_tag);
                    orderStatusText = viewTip;
                    refreshOrderStatus();
                } else if (menuItem.type.equals(MenuManager.ADVISE)) {
                    feedbackReadTag = v.findViewById(R.id.iv_read_tag);
                    refreshFeedbackTag();
                }
                menuContainer.addView(v);
            }
            // When logged out, the order banner is hidden and the placeholder is shown, and the
            // rest of the banner setup is skipped.
            if (!UserSession.isLoggedIn()) {
                bannerLayout.setVisibility(GONE);
                placeholderView.setVisibility(VISIBLE);
                return;
            }
            final OrderConfig orderConfig = (OrderConfig) ConfigManager.getInstance().getCached(OrderConfig.class);
            if (orderConfig != null && !TextUtils.isEmpty(orderConfig.htmlText)) {
                bannerLayout.setVisibility(VISIBLE);
                placeholderView.setVisibility(GONE);
                Spanned spanned = Html.fromHtml(orderConfig.htmlText);
                bannerText.setText(spanned);
                int dp24 = DensityUtil.dp2px(getContext(), 24);
                ((RequestBuilder) com.bumptech.glide.Glide.with(getContext()).load(orderConfig.picUrl).override(dp24, dp24)).into(bannerIcon);
                // The red dot is hidden once a click time has been stored under "menu_banner_ad_"
                // plus the id; for example, id 12 gives "menu_banner_ad_12".
                if (AppGlobals.clickTimePrefs.contains("menu_banner_ad_" + orderConfig.id)) {
                    bannerReadTag.setVisibility(GONE);
                } else {
                    bannerReadTag.setVisibility(VISIBLE);
                }

                final AdItem adItem = AdItem.create();
                adItem.position = AdPosition.C_MENULEFT_BOTTOM.getCode();
                adItem.tag = orderConfig.tag;
                adItem.imageUrl = orderConfig.imageUrl;
                // An empty url falls back to defaultUrl. The click handler below applies the same
                // rule.
                adItem.link = TextUtils.isEmpty(orderConfig.link) ? orderConfig.defaultUrl : orderConfig.link;
                adItem.adId = String.valueOf(orderConfig.id);
                AdTracker.track(adItem, AdPosition.C_MENULEFT_BOTTOM, ActionType.Show);
                bannerLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bannerReadTag.setVisibility(GONE);
                        String url = TextUtils.isEmpty(orderConfig.url) ? orderConfig.defaultUrl : orderConfig.url;
                        AppGlobals.orderApi.openUrl(getContext(), url);
                        // commit writes synchronously. This is the key that is checked above to
                        // hide the read tag.
                        AppGlobals.clickTimePrefs.edit().putLong("menu_banner_ad_" + orderConfig.id, System.currentTimeMillis()).commit();
                        AdTracker.track(adItem, AdPosition.C_MENULEFT_BOTTOM, ActionType.Click);
                    }
                });
            } else {
                bannerLayout.setVisibility(GONE);
                placeholderView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Clearing the cache means refreshMenuBanner, within its one-hour window, finds no local
     * banner and falls back to the ad view.
     */
    private void deleteLocalBanner() {
        Logger.d("menu_banner", "MenuView deleteLocalMenuBanner cache(c.my.banner)");
        bannerStorage.delete();
    }

    /**
     * 从本地获取信息--（可能是第一次保存，可能是遗留下来的）
     */
    public AdPicItem getLocalBanner(){
        return bannerStorage.get();
    }

    private int retryCount = 0;
    /**
     * Starts at 0, so the first refreshMenuBanner always calls the API.
     */
    private long bannerUpdateTime;
    private RequestHandle bannerRequest;

    // 调用API查询Banner
    private void requestMenuBanner() {
        final AddressInfo2 address = LocationManager2.getInstance().getPreferredAddress();

        // Without an address, the request is retried 3 s later. Because the check comes before the
        // increment, at most four retries follow the first call.
        if (address == null) {
            if (retryCount > 3) return;
            retryCount = retryCount + 1;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestMenuBanner();
                }
            }, 3 * 1000);
            Logger.d("menu_banner", String.format("MenuView getMenuBannerActive(c.my.banner) location is null"));
            return;
        }

        // Any in-flight banner request is cancelled, so only the latest response is applied.
        if (bannerRequest != null) {
            bannerRequest.cancel();
        }
        Logger.d("menu_banner", "MenuView getMenuBannerActive(c.my.banner)");
        bannerRequest = AppRequests.requestMyBanner(address, new ResponseListener<AdPicItem>() {
            @Override
            public void onSuccess(RequestHandle handle, AdPicItem banner) {
                // A null banner clears the cache. The sidebar ad is shown only when the start
                // config exists and its switch is on, and any exception from showAdBanner is
                // logged and swallowed. Otherwise, both the image banner and the ad view are
                // hidden.
                if (banner == null) {
                    deleteLocalBanner();
                    if (null != StartConfigManager.getInstance().getStartConfig() && StartConfigManager.getInstance().getStartConfig().isJikeSidebarEnabled()) {
                        Logger.i("JIKEAD", ">>> 记刻侧边栏位置开关开启", new Object[0]);
                        try{
                            MenuView.this.showAdBanner();    
                        }catch (Exception e){
                            Logger.i("JIKEAD", ">>> 记刻广告菜单栏出现异常，捕获住了 ", new Object[0]);
                        }

                    } else {
                        bannerImage.setVisibility(GONE);
                        adBannerView.setVisibility(GONE);
                        Logger.i("JIKEAD", ">>> 记刻总开关关闭或者侧边栏开关关闭", new Object[0]);
                    }
                    return;
                }

                // setBannerImage posts to the UI thread, so it runs after this callback returns.
                MenuView.this.setBannerImage(banner);
                
                MenuView.this.bannerInfo = banner;
                // bannerUpdateTime is set only when there is a picture, so a banner without picUrl
                // does not start the one-hour cache window.
                if (!TextUtils.isEmpty(MenuView.this.bannerInfo.picUrl)) {
                    MenuView.this.saveBannerToLocal(MenuView.this.bannerInfo);
                    MenuView.this.bannerUpdateTime = System.currentTimeMillis();
                }else{
                    deleteLocalBanner();
                }

            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                // A request error takes the same fallback path as a null response.
                Logger.d("menu_banner", String.format("MenuView getMenuBannerActive(c.my.banner) response:error(%s)", error.getLocalizedMessage()));
                deleteLocalBanner();


                if (null != StartConfigManager.getInstance().getStartConfig() && StartConfigManager.getInstance().getStartConfig().isJikeSidebarEnabled()) {
                    Logger.i("JIKEAD", ">>> 记刻侧边栏位置开关开启", new Object[0]);
                    try{
                        MenuView.this.showAdBanner();
                    }catch (Exception e){
                        Logger.i("JIKEAD", ">>> 记刻广告菜单栏出现异常，捕获住了 ", new Object[0]);
                    }

                } else {
                    bannerImage.setVisibility(GONE);
                    adBannerView.setVisibility(GONE);
                    Logger.i("JIKEAD", ">>> 记刻总开关关闭或者侧边栏开关关闭", new Object[0]);
                }
            }
        });
    }

    /**
     * Only runs when logged in. The previous request is cancelled, and errors are ignored, so the
     * last commentState stays in use.
     */
    private void requestCommentState() {
        if (UserSession.isLoggedIn()) {
            if (commentRequest != null) {
                commentRequest.cancel();
            }
            commentRequest = ApiRequests.getCommentState(new ResponseListener<CommentState>() {
                @Override
                public void onSuccess(RequestHandle handle, CommentState response) {
                    // A failure while refreshing the tags is caught here and does not escape the
                    // response callback.
                    try {
                        commentState = response;
                        refreshOrderStatus();
                        refreshFeedbackTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(RequestHandle handle, VolleyError error) {
                }
            });
        }
    }

    /**
     * 过滤服务器对应的显示项
     *
     * @param cityConfig 服务端配置
     * @return 过滤完成的menuitem
     */
    private List<MenuItem> filterMenuItems(CityConfig cityConfig) {
        List<MenuItem> filteredItems = new ArrayList<MenuItem>();
        for (MenuItem menuItem : cityConfig.menuItems) {
            if (MenuManager.getInstance().isMenuKey(menuItem.type)) {
                filteredItems.add(menuItem);
            }
        }
        return filteredItems;
    }

    /// 监听事件并处理


    @Event(runOn = ThreadType.MAIN)
    void onUnreadCountEvent(UnreadChangedEvent event) {
        // A null event counts as zero unread, which hides the badge.
        updateMessageBadge(event == null ? 0 : event.getData());
    }

    @Event(runOn = ThreadType.MAIN)
    void onOrderStatusEvent(OrderChangedEvent2 event) {
        refreshOrderStatus();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEvent(ConfigChangedEvent event) {
        refreshMenuItems();
        refreshAccountInfo();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLoginEvent(LogoutEvent event) {
        if (UserSession.isLoggedIn()) {
            requestCommentState();
        }
        refreshMenuItems();
        refreshAccountInfo();
    }
        
    @Event(runOn = ThreadType.MAIN)
    public void onAccountEvent(AccountChangedEvent event) {
        refreshAccountInfo();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLogoutEvent(LoginEvent2 event) {
        UserSession.refreshUserInfo(null);
    }


    onclickItemListener itemClickListener = new onclickItemListener();

    @Event(runOn = ThreadType.MAIN)
    public void onCommentEvent(EvaluateSuccessEvent event) {
        requestCommentState();
    }

    /**
     * Routes row clicks by the key_type tag. ORDER, ACCOUNT, MESSAGE and ADVISE require login;
     * SETTINGS does not. H5 opens its url directly, skipping the intent and login check below.
     */
    class onclickItemListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (AppUtil.isFastClick()) {
                return;
            }
            Intent intent = null;
            boolean needLogin = false;
            String type = (String) v.getTag(R.id.key_type);
            if (type.equals(MenuManager.ORDER)) {
                needLogin = true;
                StatisticsHelper.onEvent(context, "menuitemclick", "historyorder");
                intent = new Intent(context, OrderHistoryActivity.class);
                intent.putExtra("type", "righttoleft");
                EventTracker.track("orderlist");
            } else if (type.equals(MenuManager.ACCOUNT)) {
                needLogin = true;
                StatisticsHelper.onEvent(context, "menuitemclick", "myaccount_balance");
                intent = new Intent(context, MyAccountListActivity.class);
                EventTracker.track("wallet");
            } else if (type.equals(MenuManager.MESSAGE)) {
                needLogin = true;
                EventReporter.report(EventPage.PersonalMessage.getValue(), EventAction.Click.getValue());
                StatisticsHelper.onEvent(context, "menuitemclick", "activity");
                intent = new Intent(context, MessageListActivity.class);
                EventTracker.track("msglist");
            } else if (type.equals(MenuManager.ADVISE)) {
                needLogin = true;
                StatisticsHelper.onEvent(context, "menuitemclick", "feedback");
                intent = new Intent(context, FeedbackListActivity.class);
                EventTracker.track("feedback");
            } else if (type.equals(MenuManager.SETTINGS)) {
                StatisticsHelper.onEvent(context, "menuitemclick", "setting");
                intent = new Intent(context, SettingActivity.class);
                EventTracker.track("more");
            } else if (type.equals(MenuManager.H5)) {
                // The url is read from the name view's tag, which refreshMenuItems sets from
                // menuItem.url.
                String url = v.findViewById(R.id.tv_name).getTag().toString();
                if (!TextUtils.isEmpty(url)) {
                    EDJBaseWebViewActivity.start(context, url, true, true);
                }
            }

            if (intent != null) {
                if (needLogin && !UserSession.isLoggedIn()) {
                    LoginActivity.start(context);
                } else {
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * 更新消息未读数
     */
    private void updateMessageBadge(int unreadCount) {
        if (UserSession.isLoggedIn() && unreadCount > 0) { //判断是否有未读
            // 未读数不为空
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageBadge
                    .getLayoutParams();
            if (unreadCount < 10) {
                // 个位数
                params.width = DensityUtil.dp2px(context, 13);
                messageBadge.setBackgroundResource(R.drawable.number);
                messageBadge.setText("" + unreadCount); // 个位数
            } else {
                // 两位数
                params.width = DensityUtil.dp2px(context, 18);
                messageBadge.setBackgroundResource(R.drawable.number2);
                // Counts of 100 and above are capped, so 150 shows as "99".
                String unreadStr = unreadCount < 100 ? "" + unreadCount : "99"; // 三位及以上数
                messageBadge.setText(unreadStr);
            }
            params.height = DensityUtil.dp2px(context, 13);
            // 设置新的布局参数
            messageBadge.setLayoutParams(params);
            messageBadge.setGravity(Gravity.CENTER);
            messageBadge.setTextColor(Color.WHITE);
            messageBadge.setTextSize(7f);
            messageBadge.setVisibility(VISIBLE);
        } else {
            messageBadge.setVisibility(GONE);
        }
    }

    /**
     * True when the location service reports any unfinished order list entry, a positive
     * unfinished count, or any entry in its shouqi cache.
     */
    public boolean hasUnfinishedOrder() {
        BookOrderManager locationService = EDJApp.getInstance().getLocationService();
        List<OrderListResponse.OrderItem> orders = locationService.getUnfinishedOrders();
        HashMap<String, TextHolder> stringTextHolderHashMap = locationService.getShouqiCache();
        int unfinishUpOrderCount = locationService.countUnfinishedOrders();
        return (orders.size() > 0) || unfinishUpOrderCount > 0 || stringTextHolderHashMap.size() > 0;
    }

    /**
     * Does nothing when logged out. orderReadTag is null until an ORDER row exists, and
     * orderStatusText is assigned together with it.
     */
    private void refreshOrderStatus() {
        if (UserSession.isLoggedIn()) {
            if (EDJApp.getInstance().getLocationService().getOngoingOrders().size() > 0
                    || EDJApp.getInstance().getLocationService().getOrderDataList().size() > 0
                    || hasUnfinishedOrder()) {
                if (orderReadTag != null) {
                    orderReadTag.setVisibility(View.VISIBLE);
                    orderStatusText.setText("订单进行中>");
                }
            } else {
                if (orderReadTag != null) {
                    orderReadTag.setVisibility(GONE);
                    orderStatusText.setText("");
                }
            }
        }
    }

    /**
     * Needs both a comment-state response and an ADVISE row; until then, the tag keeps its current
     * visibility.
     */
    private void refreshFeedbackTag() {
        if (UserSession.isLoggedIn()) {
            if (commentState != null && feedbackReadTag != null) {
                if (!commentState.feedback_unread) {
                    feedbackReadTag.setVisibility(GONE);
                } else {
                    feedbackReadTag.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 刷新banner,
     * (1)一小时以前的，去调接口拿取banner;
     * (2)一小时以后的，从本地数据重新显示banner;
     *
     */
    private void refreshMenuBanner() {
        // 60 * 60 * 1000 = 3,600,000 ms, which is one hour since the last banner that had a
        // picture.
        boolean isNeedUpdate = System.currentTimeMillis() - bannerUpdateTime > 60 * 60 * 1000;
        if (isNeedUpdate) {
            requestMenuBanner();
        } else {
            Logger.i("JIKEAD", ">>> 进入侧边栏，更新所有配置的请求还未超过1个小时，直接使用本地数据刷新侧边栏底部广告", new Object[0]);

            // Within the hour, the cached banner is reused. If there is none, the same ad-view
            // fallback as the API path applies.
            AdPicItem localBanner = getLocalBanner();
            if (localBanner == null) {
                if (null != StartConfigManager.getInstance().getStartConfig() && StartConfigManager.getInstance().getStartConfig().isJikeSidebarEnabled()) {
                    Logger.i("JIKEAD", ">>> 记刻侧边栏位置开关开启", new Object[0]);
                    try{
                        showAdBanner();
                    }catch (Exception e){
                        Logger.i("JIKEAD", ">>> 记刻广告菜单栏出现异常，捕获住了 ", new Object[0]);
                    }
                    
                } else {
                    bannerImage.setVisibility(GONE);
                    adBannerView.setVisibility(GONE);
                    Logger.i("JIKEAD", ">>> 记刻总开关关闭或者侧边栏开关关闭", new Object[0]);
                }
            } else {
                //通过本地数据刷新广告
                setBannerImage(localBanner);
            }
        }
    }

    /**
     * Hides the image banner and prepares the ad view for the left-menu-bottom position. The view
     * is made visible only when checkAds reports at least one ad.
     */
    public void showAdBanner() {
        bannerImage.setVisibility(View.GONE);
        final AdItem adItem = AdItem.create();
        adItem.position = AdPosition.C_MENULEFT_BOTTOM.getCode();
        adBannerView.setPosition(AdPosition.C_MENULEFT_BOTTOM.getCode());
        adBannerView.setHasPoint(false);
        adBannerView.setSkip(false);
        adBannerView.setScaleType(PixelView.FIT_XY);
        adBannerView.setOpenType(AdView.OPEN_TYPE_APP);
        adBannerView.setOnAdPlayListener(new AdView.OnAdPlayListener() {
            @Override
            public void onAdShow(String adId) {
                // The ad id is carried in picUrl for tracking.
                adItem.imageUrl = adId;
                AdTracker.track(adItem, AdPosition.C_MENULEFT_BOTTOM, ActionType.Show);
            }

            @Override
            public void onAdClick(String adId, String url) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (!TextUtils.isEmpty(url)) {
                    adItem.link = url;
                    adItem.imageUrl = adId;
                    AdTracker.track(adItem, AdPosition.C_MENULEFT_BOTTOM, ActionType.Click);
                    // URLs starting with "http", which includes https, open in the web view;
                    // everything else goes to openUrl.
                    if (url.startsWith("http")) {
                        EDJBaseWebViewActivity.start(context, url, true, true);
                    } else {
                        AppGlobals.orderApi.openUrl(context, url);
                    }
                }
            }

            @Override
            public void onAdPlayClosed() {
                adBannerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdPlayCompleted() {
            }

        });
        AdManage.getInstance().checkAds(AdPosition.C_MENULEFT_BOTTOM.getCode(), adCount -> {
            Logger.i("JIKEAD", ">>> 记刻侧边栏广告数量：" + adCount, new Object[0]);
            if (adCount > 0) {
                adBannerView.setVisibility(View.VISIBLE);
                adBannerView.show();
            } else {
                adBannerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This key names the persisted banner. Changing it leaves previously saved data unread.
     */
    private StorageNew<AdPicItem> bannerStorage = new StorageNew<>(AdPicItem.class, "StorageNew_MenuBottomView_ShareActive");
    /**
     * 保存到本地
     */
    private void saveBannerToLocal(AdPicItem bannerInfo) {
        Logger.d("menu_banner", "MenuView saveServerResultToLocal cache(c.my.banner)");
        bannerStorage.save(bannerInfo);

    }

    private void setBannerImage(AdPicItem banner) {
        // Posted so that it runs on the UI thread and can be called from network callbacks.
        post(() -> {
            if (banner != null) {
                Logger.d("menu_banner", String.format("MenuView setEDJBannerImg: (ImgUrl:%s), (EventUrl:%s), (ActionUrl:%s)", banner.picUrl, banner.eventType, banner.actUrl));
                if (!TextUtils.isEmpty(banner.picUrl)) {
                    Logger.d("menu_banner", "MenuView setEDJBannerImg: imgUrl is not null");
                    bannerInfo = banner;
                    if (bannerImage.getVisibility() != VISIBLE) {
                        bannerImage.setVisibility(VISIBLE);
                        Logger.d("menu_banner", "MenuView setEDJBannerImg: ivBanner.getVisibility() != VISIBLE");
                    }
                    //从view tree测量
                    int w = bannerImage.getMeasuredWidth();

                    if (w == 0) {
                        // 尚未测量时按自身宽度减去边距估算
                        w = getWidth() - DensityUtil.dp2px(getContext(), 64);
                    }

                    if (w <= 0) {
                        return;
                    }

                    // Keeps a 440:100 aspect ratio with integer division; for example, w = 880
                    // gives h = 200, and w = 1000 gives h = 227.
                    int h = w * 100 / 440;
                    Logger.d("menu_banner", "MenuView setEDJBannerImg: width,height= " + w + "," + h);
                    String imgUrl = banner.picUrl.trim();
                    ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(getContext()).load(imgUrl).override(w, h)).centerCrop()).into(bannerImage);
                    Logger.d("menu_banner", "MenuView setEDJBannerImg: glide set img");

                    // actUrl takes priority over eventType as the target.
                    String eventUrl;
                    if (!TextUtils.isEmpty(banner.actUrl)) {
                        eventUrl = banner.actUrl.trim();
                    } else {
                        eventUrl = banner.eventType.trim();
                    }

                    final AdItem adItem;
                    // A selected banner is tracked as an ad, and its click URL is fetched from
                    // AdManage at click time instead of using the banner's own url.
                    if (!banner.selected) {
                        adItem = AdItem.create();
                    } else {
                        adItem = AdItem.create();
                    }
                    adItem.position = AdPosition.C_MENULEFT_BOTTOM.getCode();
                    if (banner != null) {
                        adItem.tag = banner.tag;
                        adItem.imageUrl = banner.picUrl;
                        adItem.link = eventUrl;
                    }
                    AdTracker.track(adItem, AdPosition.C_MENULEFT_BOTTOM, ActionType.Show);
                    
                    bannerImage.setOnClickListener(v -> {
                        String clickUrl = eventUrl;
                        /// 记刻广告的点击逻辑， 在点击的时候去调用广告的点击逻辑
                        if(banner.selected) {
                            try {
                                List<String> clickUrlList = AdManage.getInstance().onClickWithReturn(AdPosition.C_MENULEFT_BOTTOM.getCode());
                                // Only the first returned URL is used. An empty list or an
                                // exception leaves clickUrl empty, so no page opens.
                                if (clickUrlList != null && clickUrlList.size() > 0) {
                                    clickUrl = clickUrlList.get(0);
                                } else {
                                    clickUrl = "";
                                }
                            }catch (Exception e){
                                clickUrl = "";
                            }

                            Logger.i("JIKEAD", "侧边栏clickUrl >>> " + clickUrl, new Object[0]);
                        }

                        if (!TextUtils.isEmpty(clickUrl)) {
                            if (clickUrl.startsWith("http")) {
                                EDJBaseWebViewActivity.start(context, clickUrl, true, true);
                            } else {
                                AppGlobals.orderApi.openUrl(context, clickUrl);
                            }

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("img", clickUrl);
                            EventTracker.track("banner.click", map);
                        }

                        // The click is tracked even when no URL was opened.
                        AdTracker.track(adItem, AdPosition.C_MENULEFT_BOTTOM, ActionType.Click);
                        StatisticsHelper.onEvent(context, "banner.click");
                    });
                } else {
                    bannerImage.setVisibility(GONE);
                }
            } else {
                bannerImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * When logged out, this shows the default avatar and text, and hides the level badges,
     * recommendation, bottom view and banner image. When logged in with no user info yet, only the
     * name and ecology views are made visible; their content is left as it was.
     */
    private void refreshAccountInfo() {
        if (!UserSession.isLoggedIn()) {
            accountImage.setImageResource(R.drawable.man);
            accountName.setText(getResources().getString(R.string.not_logged_in));
            
            enterpriseLevelImage.setVisibility(View.GONE);
            ecologyLevelText.setVisibility(GONE);
            svipLevelText.setVisibility(GONE);
            recommendContainer.setVisibility(View.GONE);
            
            menuBottomView.setVisibility(GONE);
            bannerImage.setVisibility(GONE);
            return;
        }

        accountName.setVisibility(VISIBLE);
        ecologyLevelText.setVisibility(VISIBLE);

        // 设置用户信息
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            return;
        }
        String sex = "";
        // sex 1 and 2 pick the avatar and a suffix after the name. Any other value uses the
        // default photo with no suffix.
        if (userInfo.sex == 1) {
            sex = context.getString(R.string.sex_male);
            accountImage.setImageResource(R.drawable.man);
        } else if (userInfo.sex == 2) {
            sex = context.getString(R.string.sex_female);
            accountImage.setImageResource(R.drawable.woman);
        } else {
            accountImage.setImageResource(R.drawable.default_photo);
        }
        String name = userInfo.name;
        // An empty name shows the default text without the sex suffix.
        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.name_default);
        } else {
            name = name + " " + sex;
        }
        accountName.setText(name);
        
        // 企业等级
        if (userInfo.hasEnterpriseLevel()) {
            final AccountEntry enterpriseLevel = userInfo.getEnterpriseLevel();
            if (enterpriseLevel != null && enterpriseLevel.isValid()) {
                enterpriseLevelImage.setVisibility(View.VISIBLE);
                String enterpriseLevelIconUrl = enterpriseLevel.getIconUrl();
                final String enterpriseLevelClickUrl = enterpriseLevel.getClickUrl();
                ImageLoader2.loadImage(enterpriseLevelImage, R.drawable.qi, enterpriseLevelIconUrl, null);
                if (!TextUtils.isEmpty(enterpriseLevelClickUrl)) {
                    enterpriseLevelImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtil.isFastClick()) {
                                return;
                            }
                            AppGlobals.orderApi.openUrlWithFlag(enterpriseLevelClickUrl, false);
                        }
                    });
                }
            } else {
                enterpriseLevelImage.setVisibility(GONE);
            }
        } else {
            enterpriseLevelImage.setVisibility(GONE);
        }
        
        // 生态等级
        final AccountEntry ecologyLevel = userInfo.getEcologyLevel();
        if (ecologyLevel != null && ecologyLevel.isValid()) {
            ecologyLevelText.setVisibility(VISIBLE);
            String ecologyLevelName = ecologyLevel.getName();
            if (!TextUtils.isEmpty(ecologyLevelName)) {
                ecologyLevelText.setText(ecologyLevelName);
            }
            // The downloaded icon is drawn to the left of the text at 14dp by 14dp with 3dp
            // padding. A null bitmap leaves the current drawable in place.
            ImageLoader2.loadBitmap(ecologyLevel.getIconUrl(), new ListenerUtil.ResultCallback<Bitmap>() {
                @RequiresApi(api = Build.VERSION_CODES.DONUT)
                @Override
                public void onResult(Bitmap result) {
                    if (result != null) {
                        Drawable drawable = new BitmapDrawable(getResources(), result);
                        drawable.setBounds(0, 0,
                                DensityUtil.dp2px(context, 14f), DensityUtil.dp2px(context, 14f));
                        ecologyLevelText.setCompoundDrawablePadding(DensityUtil.dp2px(context, 3f));
                        ecologyLevelText.setCompoundDrawables(drawable, null, null, null);
                    }
                }
            });
            final String ecologyLevelClickUrl = ecologyLevel.getClickUrl();
            if (!TextUtils.isEmpty(ecologyLevelClickUrl)) {
                ecologyLevelText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtil.isFastClick()) {
                            return;
                        }
                        AppGlobals.orderApi.openUrlWithFlag(ecologyLevelClickUrl, false);
                    }
                });
            }
        } else {
            ecologyLevelText.setVisibility(GONE);
        }

        // SVIP或临时身份
        final AccountEntry svipLevel = userInfo.getSvipLevel();
        if (svipLevel != null && svipLevel.isValid()) {
            svipLevelText.setVisibility(VISIBLE);
            String svipLevelName = svipLevel.getName();
            if (!TextUtils.isEmpty(svipLevelName)) {
                svipLevelText.setText(svipLevelName);
            }
            ImageLoader2.loadBitmap(svipLevel.getIconUrl(), new ListenerUtil.ResultCallback<Bitmap>() {
                @RequiresApi(api = Build.VERSION_CODES.DONUT)
                @Override
                public void onResult(Bitmap result) {
                    if (result != null) {
                        Drawable drawable = new BitmapDrawable(getResources(), result);
                        drawable.setBounds(0, 0,
                                DensityUtil.dp2px(context, 14f), DensityUtil.dp2px(context, 14f));
                        svipLevelText.setCompoundDrawablePadding(DensityUtil.dp2px(context, 3f));
                        svipLevelText.setCompoundDrawables(drawable, null, null, null);
                    }
                }
            });
            String svipLevelClickUrl = svipLevel.getClickUrl();
            if (!TextUtils.isEmpty(svipLevelClickUrl)) {
                svipLevelText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtil.isFastClick()) {
                            return;
                        }
                        AppGlobals.orderApi.openUrlWithFlag(svipLevelClickUrl, false);
                    }
                });
            }
        } else {
            svipLevelText.setVisibility(GONE);
        }
        
        // 推荐信息
        final AccountEntry recommend = userInfo.getRecommend();
        // The name and subtitle are only overwritten when non-empty, so an empty value keeps the
        // previous text.
        if (recommend != null && recommend.isValid()) {
            recommendContainer.setVisibility(View.VISIBLE);
            String recommendNameText = recommend.getName();
            if (!TextUtils.isEmpty(recommendNameText)) {
                recommendName.setText(recommendNameText);
            }
            String recommendTipText = recommend.getSubtitle();
            if (!TextUtils.isEmpty(recommendTipText)) {
                recommendTip.setText(recommendTipText);
            }
            ImageLoader2.loadBitmap(recommend.getIconUrl(), new ListenerUtil.ResultCallback<Bitmap>() {
                @RequiresApi(api = Build.VERSION_CODES.DONUT)
                @Override
                public void onResult(Bitmap result) {
                    if (result != null) {
                        Drawable drawable = new BitmapDrawable(getResources(), result);
                        // Unlike the level icons, the recommendation icon keeps its own intrinsic
                        // size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        recommendName.setCompoundDrawablePadding(DensityUtil.dp2px(context, 3));
                        recommendName.setCompoundDrawables(drawable, null, null, null);
                    }
                }
            });
            final String recommendClickUrl = recommend.getClickUrl();
            if (!TextUtils.isEmpty(recommendClickUrl)) {
                recommendContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtil.isFastClick()) {
                            return;
                        }
                        AppGlobals.orderApi.openUrlWithFlag(recommendClickUrl, false);
                    }
                });
            }
        } else {
            recommendContainer.setVisibility(GONE);
        }
    }

    public void onMenuClosed() {
        AppGlobals.adEventBus.post(new MenuVisibilityEvent(false));
        menuShown = false;
    }

    /**
     * The flag is set before the visibility event is posted. adjustScrollHeight runs after
     * refreshMenuItems because it reads the banner visibility that refreshMenuItems sets.
     */
    public void onMenuOpened() {
        menuShown = true;
        AppGlobals.adEventBus.post(new MenuVisibilityEvent(true));
        refreshMenuItems();
        adjustScrollHeight();
        refreshAccountInfo();
    }

    /**
     * Makes the menu visible, then refreshes the banner; the network is only hit when the one-hour
     * window has passed.
     */
    public void show() {
        setVisibility(VISIBLE);
        refreshMenuBanner();
    }

    /**
     * Rebuilds the rows, re-requests the comment state, and asks UserSession to reload the user
     * info.
     */
    public void refreshAll() {
        refreshMenuItems(); // 刷新菜单项
        requestCommentState(); // 刷新评论
        UserSession.refreshUserInfo(null);
    }
}
