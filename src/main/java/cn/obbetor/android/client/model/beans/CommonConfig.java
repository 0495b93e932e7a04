/*
 * Builds the app's shared client configuration from one JSON object keyed by dotted section names.
 * The static parse method reads cancel reasons for three order situations, driver remark
 * categories, no-star comment tags, an index-sorted menu list, third-party app lists, an SMS
 * number, a home banner, and several booking-style sub-configurations, each delegated to its own
 * bean's parser. It passes everything to a private constructor, so every instance comes from
 * parse. While parsing, it also saves an app-scan flag to preferences. Afterwards, the update
 * methods replace the banner and car-life references.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.config.AppGlobals;

import android.text.TextUtils;

import cn.obbetor.android.client.config2.MenuManager;
import cn.obbetor.android.client.ad.model.HomeBanner;
import cn.obbetor.android.client.module.carlife.model.CarLifeConfig;
import cn.obbetor.android.client.module.carlife.model.CarLifeIconUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonConfig implements Serializable {

    public ArrayList<Reason> cancelReasonReceived = new ArrayList<Reason>();
    public ArrayList<Reason> cancelReasonReady = new ArrayList<Reason>();
    public ArrayList<Reason> cancelReasonBooking = new ArrayList<Reason>();
    /**
     * Keys are the category strings "1" to "5". Each maps to the remark tags parsed for that
     * category.
     */
    public HashMap<String, ArrayList<Reason>> driverRemarks = new HashMap<String, ArrayList<Reason>>();
    public ArrayList<Reason> noStarComments = new ArrayList<Reason>();
    public LinkedList<MenuItem> menuList = new LinkedList<MenuItem>();
    public ArrayList<Reason> thirdAppsInstalled = new ArrayList<Reason>();
    public ArrayList<Reason> thirdAppsRunning = new ArrayList<Reason>();
    public String uplinkSmsNumber = "";
    public HomeBanner homeBanner = new HomeBanner();
    /**
     * Unlike the other booking beans, this one defaults to null. It stays null when the
     * "booking.dispatch.parameters" section is missing.
     */
    public BookingConfigBean preBookingConfigInfo  = null;
    public BookingConfigBean preCommuteConfigInfo  = new BookingConfigBean();
    public CarLifeConfig    carLifeConfigInfo      = new CarLifeConfig();//车生活默认配置
    public CarLifeIconUrl   mCarLifeIconUrlBean    = new CarLifeIconUrl();//车生活固定入口
    public BookingConfigBean mLongDistanceConfigInfoBean = new BookingConfigBean();//长途信息
    public AgentConfig mAgentConfigBean = new AgentConfig();//公司合作的订单

    public BookingConfigBean mShortDistanceConfigInfoBean = new BookingConfigBean();//短途（快速）信息

    public String descReceived;
    public String descReady;
    public String descBooking;
    /**
     * Raw flag from "enable_MWApi". isEnableMWApi treats only the value 1 as on.
     */
    private int enable_MWApi = 0;    //是否开启MWApi（1：开启）



    /**
     * Every instance is built by parse, which creates a fresh object for each call.
     */
    private CommonConfig(ArrayList<Reason> cancelReasonReceived, ArrayList<Reason> cancelReasonReady,
                         HashMap<String, ArrayList<Reason>> driverRemarks, String descReceived, String descReady, ArrayList<Reason> noStarComments,
                         LinkedList<MenuItem> menuList, ArrayList<Reason> thirdAppsInstalled,
                         ArrayList<Reason> thirdAppsRunning, String uplinkSmsNumber, HomeBanner homeBanner,
                         BookingConfigBean prebookingBean, BookingConfigBean preCommuteBookingBean,
                         CarLifeConfig carLifeConfigInfo ,String descBooking, ArrayList<Reason> cancelReasonBooking,
                         CarLifeIconUrl carLifeIconUrlBean,BookingConfigBean longDistanceConfigInfoBean,AgentConfig agentConfigBean,BookingConfigBean shortDistanceBookingBean,
                         int  enable_MWApi) {

        this.cancelReasonReceived = cancelReasonReceived;
        this.cancelReasonReady = cancelReasonReady;
        this.driverRemarks = driverRemarks;
        this.descReceived = descReceived;
        this.descReady = descReady;
        this.noStarComments = noStarComments;
        this.menuList = menuList;
        this.thirdAppsInstalled = thirdAppsInstalled;
        this.thirdAppsRunning = thirdAppsRunning;
        this.uplinkSmsNumber = uplinkSmsNumber;
        this.homeBanner = homeBanner;
        // Only the two booking beans are null-checked. A null argument leaves preBookingConfigInfo
        // null and keeps the empty default commute bean.
        if (null != prebookingBean){
            this.preBookingConfigInfo = prebookingBean;
        }
        if (null != preCommuteBookingBean){
            this.preCommuteConfigInfo = preCommuteBookingBean;
        }
        // These references are assigned as given. When parse finds no section, the field becomes
        // null and replaces its initializer.
        this.carLifeConfigInfo = carLifeConfigInfo;
        this.descBooking = descBooking;
        this.cancelReasonBooking = cancelReasonBooking;
        this.mCarLifeIconUrlBean = carLifeIconUrlBean;
        this.mLongDistanceConfigInfoBean = longDistanceConfigInfoBean;
        this.mAgentConfigBean = agentConfigBean;
        this.mShortDistanceConfigInfoBean = shortDistanceBookingBean;
        this.enable_MWApi = enable_MWApi;

    }

    /**
     * Each call builds new collections and a new instance; nothing is shared with earlier configs.
     * Missing sections leave their collections empty and their descriptions "".
     */
    public static CommonConfig parse(JSONObject obj) {

        ArrayList<Reason> cancelReasonReceived = new ArrayList<Reason>();
        ArrayList<Reason> cancelReasonReady = new ArrayList<Reason>();
        ArrayList<Reason> cancelReasonBooking = new ArrayList<Reason>();
        HashMap<String, ArrayList<Reason>> driverRemarks = new HashMap<String, ArrayList<Reason>>();
        ArrayList<Reason> noStarComments = new ArrayList<Reason>();
        LinkedList<MenuItem> menuList = new LinkedList<MenuItem>();
        ArrayList<Reason> thirdAppsInstalled = new ArrayList<Reason>();
        ArrayList<Reason> thirdAppsRunning = new ArrayList<Reason>();

        HomeBanner homeBanner = new HomeBanner();

        String descReceived = "";
        String descReady = "";
        String descBooking = "";
        // A missing or non-numeric value yields 0, which reads as disabled.
        int enable_MWApi = obj.optInt("enable_MWApi");

        // "desc" is read only when the section object exists. The array stays null otherwise, so
        // the loop below is skipped.
        JSONObject received = obj.optJSONObject("order.cancel.reasons.received");
        JSONArray arrayReceived = null;
        if (received != null) {
            descReceived = received.optString("desc");
            arrayReceived = received.optJSONArray("cancel_reasons");
        }
        if (arrayReceived != null) {
            for (int i = 0; i < arrayReceived.length(); i++) {
                JSONObject o = arrayReceived.optJSONObject(i);
                if (o != null) {
                    int code = o.optInt("code", 0);
                    String detail = o.optString("detail", "");
                    // Entries with an empty or missing "detail" are dropped. A missing "code"
                    // becomes 0.
                    if (!TextUtils.isEmpty(detail)) {
                        cancelReasonReceived.add(new Reason(code, detail));
                    }
                }
            }
        }

        // Same pattern as the received reasons, for the "order.cancel.reasons.ready" section.
        JSONObject ready = obj.optJSONObject("order.cancel.reasons.ready");
        JSONArray arrayReady = null;
        if (ready != null) {
            descReady = ready.optString("desc");
            arrayReady = ready.optJSONArray("cancel_reasons");
        }
        if (arrayReady != null) {
            for (int i = 0; i < arrayReady.length(); i++) {
                JSONObject o = arrayReady.optJSONObject(i);
                if (o != null) {
                    int code = o.optInt("code", 0);
                    String detail = o.optString("detail", "");
                    if (!TextUtils.isEmpty(detail)) {
                        cancelReasonReady.add(new Reason(code, detail));
                    }
                }
            }
        }

        // Same pattern again for booking cancellations, which sit under a differently named key.
        JSONObject booking = obj.optJSONObject("booking.cancel.reasons");
        JSONArray arrayBooking = null;
        if (booking != null) {
            descBooking = booking.optString("desc");
            arrayBooking = booking.optJSONArray("cancel_reasons");
        }
        if (arrayBooking != null) {
            for (int i = 0; i < arrayBooking.length(); i++) {
                JSONObject o = arrayBooking.optJSONObject(i);
                if (o != null) {
                    int code = o.optInt("code", 0);
                    String detail = o.optString("detail", "");
                    if (!TextUtils.isEmpty(detail)) {
                        cancelReasonBooking.add(new Reason(code, detail));
                    }
                }
            }
        }

        /*
            备注
         */
        JSONObject remarks = obj.optJSONObject("driver.remarks");
        // Categories are looked up by the fixed keys "1" to "5". Any other key in "driver.remarks"
        // is ignored.
        if (remarks != null) {
            String key = null;
            JSONArray arrayRemark = null;
            ArrayList<Reason> remarkList = null;
            // The loop bound 6 gives i = 1, 2, 3, 4, 5.
            for (int i = 1; i < 6; i++) {
                key = String.valueOf(i);
                arrayRemark = remarks.optJSONArray(key);
                if (arrayRemark != null) {
                    remarkList = new ArrayList<Reason>();
                    // 解析每个分类的标签
                    for (int j = 0; j < arrayRemark.length(); j++) {
                        JSONObject o = arrayRemark.optJSONObject(j);
                        if (o != null) {
                            int code = o.optInt("code", 0);
                            String detail = o.optString("detail", "");
                            if (!TextUtils.isEmpty(detail)) {
                                remarkList.add(new Reason(code, detail));
                            }
                        }
                    }
                    // A category whose array is present but has only empty details still gets an
                    // entry, mapped to an empty list.
                    driverRemarks.put(String.valueOf(i), remarkList);
                }
            }
        }


        JSONObject noStarJSON = obj.optJSONObject("order.no.star.comment");

        if (noStarJSON != null) {
            int noStar = noStarJSON.optInt("no_star_comment",0);

            // Tags are parsed only when "no_star_comment" is exactly 1. Any other value, or a
            // missing one (0), leaves the list empty.
            if (noStar==1){
                // 解析无星好评标签
                JSONArray comments = noStarJSON.optJSONArray("comment");

                if (comments != null){
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject o = (JSONObject) comments.opt(i);

                        if (o != null){
                            int code = o.optInt("code", 0);

                            // Unlike cancel reasons, empty details are not filtered here, so a tag
                            // with no "detail" is added with "".
                            String detail = o.optString("detail");

                            noStarComments.add(new Reason(code, detail));
                        }

                    }
                }

            }

        }


        // 菜单列表
        JSONArray menuArray = obj.optJSONArray("client.menulist");
        if (menuArray != null) {
            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject o = (JSONObject) menuArray.opt(i);
                if (o != null) {
                    int code = o.optInt("code", 0);
                    String type = o.optString("type");
                    String name = o.optString("name");
                    int index = o.optInt("index");
                    String tip = o.optString("tip");
                    String icon = o.optString("icon");
                    String url = o.optString("url");
                    // Only items whose type MenuManager.isMenuKey accepts are kept. Others are
                    // skipped entirely.
                    if (MenuManager.getInstance().isMenuKey(type)) {
                        // 按index升序插入
                        int size = menuList.size();
                        if (size == 0) {
                            menuList.add(new MenuItem(type, name, index, tip, icon, url));
                        } else {
                            for (int j = 0; j < size; j++) {
                                // The strict comparison places a new item after existing items
                                // with the same index. Equal indices therefore keep their JSON
                                // order.
                                if (menuList.get(j).index > index) {
                                    menuList.add(j, new MenuItem(type, name, index, tip, icon, url));
                                    break;
                                }
                            }
                            // If the size did not change, no larger index was found. Example:
                            // adding 3 to [1, 2, 3] appends it, giving [1, 2, 3, 3].
                            if (size == menuList.size()) {
                                menuList.add(new MenuItem(type, name, index, tip, icon, url));
                            }
                        }
                    }
                }

            }
        }

        // 第三方app已安装列表
        JSONObject installedApps = obj.optJSONObject("third.app.schema");
        // This becomes true only when "third.app.schema" exists and its "status" is 0 or more.
        boolean enabledInstall = false;
        if (installedApps != null) {
            JSONArray appArray = installedApps.optJSONArray("android");
            // A missing "status" defaults to -1, which counts as disabled even if the app array is
            // present.
            enabledInstall = installedApps.optInt("status", -1) > -1;
            if (appArray != null) {
                for (int i = 0; i < appArray.length(); i++) {
                    JSONObject o = (JSONObject) appArray.opt(i);
                    if (o != null) {
                        int code = o.optInt("code", 0);
                        String detail = o.optString("detail");
                        thirdAppsInstalled.add(new Reason(code, detail));
                    }
                }
            }
        }

        // 正在运行列表
        boolean enabledRun = false;
        JSONObject runningApps = obj.optJSONObject("third.app");
        if (runningApps != null) {
            JSONArray appArray = runningApps.optJSONArray("android");
            // Same rule as the installed-app status, for the "third.app" section.
            enabledRun = runningApps.optInt("status", -1) > -1;
            if (appArray != null) {
                for (int i = 0; i < appArray.length(); i++) {
                    JSONObject o = (JSONObject) appArray.opt(i);
                    if (o != null) {
                        int code = o.optInt("code", 0);
                        String detail = o.optString("detail");
                        thirdAppsRunning.add(new Reason(code, detail));
                    }
                }
            }
        }
        // Parsing persists the scan flag synchronously as a side effect. It is true only when both
        // app sections have a non-negative status.
        AppGlobals.appPrefs.edit().putBoolean("enable_app_scan_key", (enabledInstall && enabledRun)).commit();

        // 关联上行短信号码
        String uplinkSmsNumber = obj.optString("uplink.sms.number");
        // 首页Banner信息
        JSONObject banner = obj.optJSONObject("home.banner");
        // Banner fields are set only when "home.banner" exists. Otherwise the freshly created
        // HomeBanner keeps its own defaults.
        if (banner != null) {
            homeBanner.content = banner.optString("content");
            homeBanner.webUrl = banner.optString("web_url");
            homeBanner.priority = banner.optString("priority");
        }
        //预约配置
        JSONObject bookingConfigJSObject = obj.optJSONObject("booking.dispatch.parameters");
        // Each sub-configuration below follows the same rule: a bean is created and parsed only
        // when its section object exists, otherwise null is passed on.
        BookingConfigBean parameterBookingBean = null;
        if (null != bookingConfigJSObject){
            parameterBookingBean = new BookingConfigBean();
            parameterBookingBean.parserJson(bookingConfigJSObject);
        }

        //通勤预约配置
        JSONObject bookingPreCommuteConfigJSObject = obj.optJSONObject("commute.dispatch.parameters");
        BookingConfigBean preCommuteBookingBean = null;
        if (null != bookingPreCommuteConfigJSObject){
            preCommuteBookingBean = new BookingConfigBean();
            preCommuteBookingBean.parserJson(bookingPreCommuteConfigJSObject);
        }


        //车生活配置
        JSONObject carLifeConfigJSObject = obj.optJSONObject("car.life.parameters");
        CarLifeConfig carLifeConfigInfo = null;
        if (null != carLifeConfigJSObject){
            carLifeConfigInfo = new CarLifeConfig();
            carLifeConfigInfo.parseJson(carLifeConfigJSObject);
        }

        //车生活固定入口
        JSONObject carLifeIconUrlObject = obj.optJSONObject("car.life");
        // Only the two icon URLs are copied from "car.life". Missing keys give "".
        CarLifeIconUrl carLifeIconUrlBean = null;
        if(null != carLifeIconUrlObject){
            carLifeIconUrlBean = new CarLifeIconUrl();
            carLifeIconUrlBean.setIconUrl(carLifeIconUrlObject.optString("icon_url"));
            carLifeIconUrlBean.setIconInnerUrl(carLifeIconUrlObject.optString("icon_inner_url"));
        }

        //长途预约配置
        JSONObject longDistanceConfigJSObject = obj.optJSONObject("long.distance.parameters");
        BookingConfigBean parameterLongDistanceBookingBean = null;
        if (null != longDistanceConfigJSObject){
            parameterLongDistanceBookingBean = new BookingConfigBean();
            parameterLongDistanceBookingBean.parserJson(longDistanceConfigJSObject);
        }

        //公司合作订单配置
        JSONObject agentConfigJSObject = obj.optJSONObject("agent.dispatch.parameters");
        AgentConfig parameterAgentConfigBean = null;
        if (null != agentConfigJSObject){
            parameterAgentConfigBean = new AgentConfig();
            parameterAgentConfigBean.parserJson(agentConfigJSObject);
        }

        //短途（快速）配置
        JSONObject shortDistanceConfigJSObject = obj.optJSONObject("short.distance.parameters");
        BookingConfigBean parameterShortDistanceBookingBean = null;
        if (null != shortDistanceConfigJSObject){
            parameterShortDistanceBookingBean = new BookingConfigBean();
            parameterShortDistanceBookingBean.parserJson(shortDistanceConfigJSObject);
        }


        // The argument order must match the constructor's parameter order exactly. For example,
        // the long-distance, agent and short-distance beans must sit in that order before
        // enable_MWApi.
        return new CommonConfig(cancelReasonReceived, cancelReasonReady, driverRemarks, descReceived, descReady,noStarComments,
                menuList, thirdAppsInstalled, thirdAppsRunning, uplinkSmsNumber,
                homeBanner, parameterBookingBean, preCommuteBookingBean, carLifeConfigInfo ,descBooking, cancelReasonBooking,
                carLifeIconUrlBean,parameterLongDistanceBookingBean,parameterAgentConfigBean,parameterShortDistanceBookingBean
                , enable_MWApi);
    }

    /**
     * These update methods replace the reference without copying, and a null argument is stored as
     * is.
     */
    public void updateHomeBanner(HomeBanner hb) {
        this.homeBanner = hb;
    }


    public void updateCarLifeConfig(CarLifeConfig carLifeConfigInfo) {
        this.carLifeConfigInfo = carLifeConfigInfo;
    }


    public void updateCarLifeIcon(CarLifeIconUrl carLifeIconUrlBean) {
        this.mCarLifeIconUrlBean = carLifeIconUrlBean;
    }
    /**
     * MWApi是否开启
    * * */
    public boolean isEnableMWApi(){
        // True only for 1. Any other value, including the default 0 when the key is missing, means
        // off.
        return enable_MWApi==1;
    }
    @Override
    public String toString() {
        // The output lists only the description strings and the reason, remark, menu and app
        // collections. The banner, booking, car-life and agent configs are not included.
        return "CommonConfig{" +
                "descReceived='" + descReceived + '\'' +
                ", descReady='" + descReady + '\'' +
                ", cancelReasonReceived=" + cancelReasonReceived +
                ", cancelReasonReady=" + cancelReasonReady +
                ", driverRemarks=" + driverRemarks +
                ", noStarComments=" + noStarComments +
                ", menuList=" + menuList +
                ", thirdAppsInstalled=" + thirdAppsInstalled +
                ", thirdAppsRunning=" + thirdAppsRunning +
                '}';
    }
}
