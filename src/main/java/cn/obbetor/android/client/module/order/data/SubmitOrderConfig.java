/*
 * Holds the order-entry configuration: items filled by Gson and home-tab items rebuilt from
 * AppState.daijiaItems by initHomeTabItem, which must run before home-tab lookups can find
 * anything. Lookups scan in list order and return the first match or null, while other getters
 * synthesize fixed items, some cached per instance. Static helpers decide from cached
 * ConfigManager responses whether an appointment item is enabled and choose an order view for an
 * item, reusing one process-wide SQ view.
 */
package cn.obbetor.android.client.module.order.data;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.AppointmentRequest;
import cn.obbetor.android.client.core.config2.model.AppointmentResponse;
import cn.obbetor.android.client.data.config.model.ConfigItem;
import cn.obbetor.android.client.core.config2.model.LaterTimeRequest;
import cn.obbetor.android.client.core.config2.model.OtherTimeRequest;
import cn.obbetor.android.client.data.config.model.TrackingConfig;
import cn.obbetor.android.client.data.event.FemaleVisibleEvent;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.model.beans.FemaleVisiable;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderCore;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderWebView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitSQAnycallOrderView;
import cn.obbetor.android.client.util.PlaceViewLayoutHelper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubmitOrderConfig {

    /**
     * Source value that marks the home entry in items; getHomeItem looks only for this,
     * independently of isHomeItem, which tests source "0" with the OneKey code.
     */
    private static final String HOME_ORDER_SOURCE = "-1000";
    /**
     * Static, so one SQ call view is shared by every SubmitOrderConfig instance for the life of
     * the process; created lazily by initSqOrderView.
     */
    private static SubmitSQAnycallOrderView mSqAnycallView;
    /**
     * Filled by Gson from the "items" key; getItems, getItem, getHomeItem and getDefaultItem all
     * search it in list order.
     */
    @SerializedName("items")
    public List<SubmitOrderConfigItem> items = new ArrayList<SubmitOrderConfigItem>();
    private SubmitOrderConfigItem parkItem;
    @SerializedName("homeTabItems")
    private List<SubmitOrderConfigItem> homeTabItems = new ArrayList<>();
    /**
     * Lazily built by getCallItem and then returned on every call, so changes made to it are seen
     * by later callers.
     */
    private SubmitOrderConfigItem mCallItem;

    private SubmitOrderConfigItem sqItem;

    /**
     * One order entry, classified by its bookingType code and source string: with the Appointment
     * code, source "0" is a plain appointment, "60" long distance and "170" female driver; with
     * OneKey, "0" is the home item and "170" female one-key; with Multi, "0" is the call item.
     */
    public static class SubmitOrderConfigItem implements Serializable {

        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("level")
        public int level;
        @SerializedName("enable")
        public boolean enable;
        /**
         * bookingType, source and business default to empty strings for items made with the no-arg
         * constructor; the ConfigItem constructor replaces them with whatever the ConfigItem
         * holds.
         */
        @SerializedName("booking_type")
        public String bookingType = "";
        @SerializedName("source")
        public String source = "";
        @SerializedName("business")
        public String business = "";
        @SerializedName("action_url")
        public String actionUrl;
        @SerializedName("icon")
        public String icon;
        @SerializedName("action_target")
        public String action_target;
        @SerializedName("title")
        public String title;
        @SerializedName("alert")
        public String alert;
        @SerializedName("skip_link")
        public String h5Url;
        @SerializedName("badge")
        public String badge;

        /**
         * Copies the shared fields from a ConfigItem; level is always 0, title repeats name, and
         * icon and badge are not copied, so such an item is never a new item.
         */
        public SubmitOrderConfigItem(ConfigItem item) {

            this.id = item.id;
            this.name = item.name;
            this.level = 0;
            this.actionUrl = item.actionUrl;
            this.alert = item.alert;
            this.source = item.source;
            this.bookingType = item.bookingType;
            this.business = item.business;
            this.title = this.name;
            this.action_target = item.actionTarget;
            this.h5Url = item.h5Url;
        }

        public SubmitOrderConfigItem() {
        }

        /** A badge marks a newly offered service. */
        public boolean isNewItem() {
            return !TextUtils.isEmpty(badge);
        }

        /**
         * True for the OneKey or Multi code regardless of source.
         */
        public boolean isMultiOrOneKey() {
            return OrderType.OneKey.getCode().equals(bookingType) || OrderType.Multi.getCode().equals(bookingType);
        }

        /**
         * 预约用车
         *
         * @return
         */
        public boolean isAppointment() {
            return OrderType.Appointment.getCode().equals(bookingType) && "0".equals(source);
        }

        /**
         * 调用表单
         *
         * @return
         */
        public boolean isCallItem() {
            return "0".equals(source) && OrderType.Multi.getCode().equals(bookingType);
        }

        /**
         * 是否是首页诶
         *
         * @return
         */
        public boolean isHomeItem() {
            return "0".equals(source) && OrderType.OneKey.getCode().equals(bookingType);
        }

        public boolean isSingle() {
            return OrderType.Single.getCode().equals(bookingType);
        }

        public boolean isMulti() {
            return OrderType.Multi.getCode().equals(bookingType);
        }

        /**
         * 是否是长途用车
         *
         * @return
         */
        public boolean isLongDistance() {
            return OrderType.Appointment.getCode().equals(bookingType) && "60".equals(source);
        }

        /**
         * 预约订单：包括预约，长途和女司机预约（不包含女司机一键呼叫）
         *
         * @return
         */
        public boolean isAppointmentOrder() {
            // An Appointment item whose source is not "0", "60" or "170" matches none of the three
            // checks and gives false.
            return isAppointment() || isLongDistance() || isFemaleAppointment();
        }

        /**
         * 全新预约订单（包括女司机预约和女司机一键呼叫）
         *
         * @return
         */
        public boolean isNewAppointmentOrder() {
            // Differs from isAppointmentOrder only by also accepting a OneKey item with source
            // "170".
            return isAppointment() || isLongDistance() || isFemaleAppointment() || isFemaleOneKey();
        }

        public boolean isAppointmentOrderExceptFemale() {
            return isAppointment() || isLongDistance();
        }

        /**
         * 判断是否是femaleAppointment
         *
         * @return
         */
        public boolean isFemaleAppointment() {
            return OrderType.Appointment.getCode().equals(bookingType) && "170".equals(source);
        }

        /**
         * 女司机一键呼叫
         *
         * @return
         */
        public boolean isFemaleOneKey() {
            return OrderType.OneKey.getCode().equals(bookingType) && "170".equals(source);
        }

        public boolean isFemaleOrder() {
            return isFemaleOneKey() || isFemaleAppointment();
        }

        /**
         * 是否是需要自定义view显示的实际
         *
         * @return
         */
        public boolean isConfigView() {
            // True for every item that is neither Single nor SQ, web view items included.
            return !isSingle() && !isSQAnycallOrder();
        }

        /**
         * 是否是SQ叫车
         * @return
         */
        public boolean isSQAnycallOrder() {
            return !TextUtils.isEmpty(action_target) && action_target.equals("obbetor://99");
        }

        /**
         * 是否是服务外跳的webview
         * @return
         */
        public boolean isWebViewItem() {
            return !TextUtils.isEmpty(action_target) && action_target.startsWith("http");
        }

        // 解析 obbetor://数字 形式的动作编号，不匹配时返回 null
        private Integer getActionCode(String url) {
            if (url == null) {
                return null;
            }

            // The pattern must match the whole URL, so a URL of the pattern's scheme ending in
            // "://12" gives 12, while a trailing path or query gives null; a digit run beyond int
            // range makes parseInt throw NumberFormatException.
            Pattern p = Pattern.compile("^edaijia://(\\d+)$");
            Matcher m = p.matcher(url);
            return m.find() ? Integer.parseInt(m.group(1)) : null;

        }

        /**
         * Home items equal any other home item; otherwise an item whose actionUrl carries an
         * action code equals only items with the same code, and the rest compare bookingType,
         * source and name, which must all be non-empty on the other item. This equality drives
         * indexOf in getHomeTabIndex.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SubmitOrderConfigItem)) {
                return false;
            }

            SubmitOrderConfigItem oitem = (SubmitOrderConfigItem) o;
            if (this.isHomeItem()) {
                return oitem.isHomeItem();
            }

            Integer taction = getActionCode(this.actionUrl);
            if (taction != null) {
                return taction.equals(oitem.getActionCode(oitem.actionUrl));
            } else {
                return !TextUtils.isEmpty(oitem.bookingType)
                        && !TextUtils.isEmpty(oitem.source)
                        && !TextUtils.isEmpty(oitem.name)
                        && oitem.bookingType.equals(bookingType)
                        && oitem.source.equals(source)
                        && oitem.name.equals(name);

            }
        }
    }

    /**
     * Returns true at the first item whose source and bookingType both equal the given values; a
     * null or empty list gives false.
     */
    private boolean containsItem(List<SubmitOrderConfigItem> items, String source, String bookingType) {
        if (items == null || items.isEmpty()) {
            return false;
        }

        for (SubmitOrderConfigItem item : items) {
            if (item.source.equals(source) && item.bookingType.equals(bookingType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 根据配置项创建对应的下单视图，无匹配时返回 null
     *
     * @param item
     * @return
     */
    public static SubmitOrderCore createSubmitOrderView(SubmitOrderConfigItem item) {
        if (item == null) {
            return null;
        }
        SubmitOrderCore view = null;
        // Web view targets get a new SubmitOrderWebView on each call, SQ targets reuse the shared
        // view, and any other item, such as a Single one with no action_target, returns null.
        if (item.isWebViewItem()) {
            view = new SubmitOrderWebView(EDJApp.getInstance(), null);
        } else if (item.isSQAnycallOrder()) {
            view = initSqOrderView();
        }
        return view;
    }


    public static boolean forceEndAddress() {
        TrackingConfig config = (TrackingConfig) ConfigManager.getInstance().getCached(TrackingConfig.class);
        return config != null && config.forceEndAddress;
    }

    private SubmitOrderConfigItem getHomeTabItem(String source, OrderType type) {
        for (SubmitOrderConfigItem item : homeTabItems) {
            // Returns the first home-tab entry whose bookingType equals the type's code and whose
            // source equals source, or null if none does.
            if (item.bookingType != null && item.bookingType.equals(type.getCode()) && item.source.equals(source)) {
                return item;
            }
        }
        return null;
    }

    private static SubmitSQAnycallOrderView initSqOrderView() {
        // The first call creates the shared view; later calls reuse it and, when
        // applyDefaultPadding returns something, call initDefaults on it before handing the view
        // back.
        if (mSqAnycallView == null) {
            mSqAnycallView = new SubmitSQAnycallOrderView(EDJApp.getInstance(), null);
        } else {
            if (mSqAnycallView.applyDefaultPadding() != null) {
                mSqAnycallView.applyDefaultPadding().initDefaults();
            }
        }
        return mSqAnycallView;
    }

    /**
     * Non-appointment items are always enabled. An appointment item needs a cached
     * AppointmentResponse that reports isAvailable, looked up by a request class chosen from its
     * source; a source outside "0", "60" and "170" leaves the response null and so disabled.
     * Example: source "60" with nothing cached for LaterTimeRequest gives false.
     */
    public static boolean isEnabled(SubmitOrderConfigItem item) {
        if (item == null) {
            return false;
        }
        boolean result = true;
        if (OrderType.Appointment.getCode().equals(item.bookingType)) {
            AppointmentResponse orderResp = null;
            switch (item.source) {
                case "0":
                    orderResp = (AppointmentResponse) ConfigManager.getInstance().getCached(AppointmentRequest.class);
                    break;
                case "60":
                    orderResp = (AppointmentResponse) ConfigManager.getInstance().getCached(LaterTimeRequest.class);
                    break;
                case "170":
                    orderResp = (AppointmentResponse) ConfigManager.getInstance().getCached(OtherTimeRequest.class);
                    break;
            }
            result = orderResp != null && orderResp.isAvailable();
        }
        return result;
    }

    public SubmitOrderConfigItem getCallItem() {
        // Synthesized with source "0" and the Multi code, so isCallItem and isMulti are true for
        // it.
        if (mCallItem == null) {
            mCallItem = new SubmitOrderConfigItem();
            mCallItem.source = "0";
            mCallItem.bookingType = OrderType.Multi.getCode();
        }
        return mCallItem;
    }

    /**
     * Looks the item up in AppState.carLifeItems by wrapping it in a new ConfigItem, so the match
     * depends on ConfigItem's equality; -1 when absent.
     */
    public int getCarlifeItemIndex(SubmitOrderConfigItem item) {
        return AppState.carLifeItems.indexOf(new ConfigItem(item));
    }

    public SubmitOrderConfigItem getCommonItem() {
        // Falls back to a local entry with id 1 and the common-order route when the home layout
        // has none; a new item is built on every call.
        ConfigItem item = PlaceViewLayoutHelper.findHomeEntryByUrl(PageRoute.HomeCommonOrder.toString());
        item = item == null ? new ConfigItem(1, "日常", PageRoute.HomeCommonOrder.toString()) : item;

        return new SubmitOrderConfigItem(item);
    }

    public SubmitOrderConfigItem getConfigAppointmentItem() {
        SubmitOrderConfigItem configItem = new SubmitOrderConfigItem();
        configItem.source = "0";
        configItem.bookingType = OrderType.Appointment.getCode();
        configItem.name = "预约";
        return configItem;
    }

    /**
     * Prefers the item with the home source; otherwise the first level-0 item in list order; null
     * when items has neither.
     */
    public SubmitOrderConfigItem getDefaultItem() {
        SubmitOrderConfigItem defaultItem = getHomeItem();
        if (defaultItem == null) {
            List<SubmitOrderConfigItem> list = getItems(0);
            if (list.size() > 0) {
                defaultItem = list.get(0);
            }
        }
        return defaultItem;
    }

    public SubmitOrderConfigItem getFemalOneKeyItem() {
        return getHomeTabItem("170", OrderType.OneKey);
    }

    public SubmitOrderConfigItem getFemaleItem() {
        return getHomeTabItem("170", OrderType.Appointment);
    }

    public SubmitOrderConfigItem getHomeItem() {
        for (SubmitOrderConfigItem item : items) {
            if (item.source.equals(HOME_ORDER_SOURCE)) {
                return item;
            }
        }
        return null;
    }

    public int getHomeTabIndex(SubmitOrderConfigItem item) {
        // Uses SubmitOrderConfigItem.equals, so any home item finds the first home entry and an
        // action-code item finds the first entry with the same code; -1 when none matches.
        return homeTabItems.indexOf(item);
    }

    public SubmitOrderConfigItem getItem(String source, OrderType type) {
        for (SubmitOrderConfigItem item : items) {
            if (item.bookingType != null && item.bookingType.equals(type.getCode()) && item.source.equals(source)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns a new list holding the items with exactly this level, in their original order;
     * empty, never null, when none match.
     */
    public List<SubmitOrderConfigItem> getItems(int level) {
        List<SubmitOrderConfigItem> l = new ArrayList<>();

        for (SubmitOrderConfigItem item : items) {
            if (item.level == level) {
                l.add(item);
            }
        }
        return l;
    }

    public SubmitOrderConfigItem getLongDistanceItem() {
        return getHomeTabItem("60", OrderType.Appointment);
    }

    public SubmitOrderConfigItem getParkItem() {
        // Built once with only action_target set to the park route; source and bookingType keep
        // their empty defaults.
        if (parkItem == null) {
            parkItem = new SubmitOrderConfigItem();
            parkItem.action_target = PageRoute.Park.toString();
        }
        return parkItem;
    }

    public SubmitOrderConfigItem getRemoteItem() {
        SubmitOrderConfigItem configItem = new SubmitOrderConfigItem();
        configItem.source = "0";
        configItem.bookingType = OrderType.Remote.getCode();
        return configItem;
    }

    public SubmitOrderConfigItem getSQItem() {
        if (sqItem == null) {
            sqItem = new SubmitOrderConfigItem();
            sqItem.action_target = PageRoute.SQ.toString();
        }
        return sqItem;
    }

    public SubmitOrderConfigItem getSingleItem() {
        SubmitOrderConfigItem item = new SubmitOrderConfigItem();
        item.bookingType = OrderType.Single.getCode();
        item.source = "0";
        item.level = 1;
        return item;
    }

    public void initHomeTabItem() {
        // Clearing first keeps repeated calls from piling up duplicates; with no configs the list
        // stays empty and no event is posted, so listeners keep whatever visibility they last got.
        homeTabItems.clear();
        List<ConfigItem> configs = AppState.daijiaItems;
        if (configs == null || configs.size() <= 0) {
            return;
        }
        for (ConfigItem c : configs) {
            SubmitOrderConfigItem config = new SubmitOrderConfigItem(c);
            homeTabItems.add(config);
        }

        // isHome here means a female one-key entry exists; for example, one entry with source
        // "170" and the OneKey code and none with the Appointment code posts FemaleVisiable(true,
        // false) on the ad event bus.
        boolean isHome = containsItem(homeTabItems, "170", OrderType.OneKey.getCode());
        boolean isFemale = containsItem(homeTabItems, "170", OrderType.Appointment.getCode());
        FemaleVisiable femaleVisiable = new FemaleVisiable(isHome, isFemale);
        FemaleVisibleEvent event = new FemaleVisibleEvent(femaleVisiable);
        AppGlobals.adEventBus.post(event);
    }

}
