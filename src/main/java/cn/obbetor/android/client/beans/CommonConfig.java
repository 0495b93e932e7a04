/*
 * Holds app configuration read from one JSON object: cancel reasons, driver remarks, no-star
 * comments, a filtered and sorted menu, third-party app lists, an uplink SMS number, a home banner
 * and several dispatch sub-configs. parse reads each part from its own top-level key. A missing
 * key leaves an empty list, an empty string or a null sub-config. parse then passes the results to
 * the private constructor, so instances are built through parse. After that, updateHomeBanner and
 * direct writes to the public fields are the only changes.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import cn.obbetor.android.client.config2.MenuManager;
import cn.obbetor.android.client.ad.model.HomeBanner;
import cn.obbetor.android.client.model.beans.AgentConfig;
import cn.obbetor.android.client.model.beans.Reason;
import cn.obbetor.android.client.module.carlife.model.CarLifeConfig;
import cn.obbetor.android.client.module.carlife.model.CarLifeIconUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonConfig {

    public ArrayList<Reason>      cancelReasonReceived    = new ArrayList<Reason>(); // 已接单取消原因
    public ArrayList<Reason>      cancelReasonReady       = new ArrayList<Reason>(); // 下单取消原因
    /**
     * Cancel reasons for bookings, read from booking.cancel.reasons. That section's desc text goes
     * into descBooking.
     */
    public ArrayList<Reason>      cancelReasonBooking		= new ArrayList<Reason>();
    /**
     * Remark lists keyed by the strings 1 to 5. A key is present only when its array existed in
     * the JSON.
     */
    public HashMap<String, ArrayList<Reason>> driverRemarks   = new HashMap<String, ArrayList<Reason>>();

    public String                 descReceived;
    public String                 descReady;
    public String				  descBooking;

    public ArrayList<Reason>      noStarComments          = new ArrayList<Reason>(); // 无星评价
    /**
     * Kept in ascending index order by parse, holding only types that MenuManager accepts.
     */
    public LinkedList<MenuItem>   menuList                = new LinkedList<MenuItem>(); // 菜单列表
    /**
     * Filled from third.app.schema, while thirdAppsRunning comes from third.app. Both read the
     * android array.
     */
    public ArrayList<Reason>      thirdAppsInstalled      = new ArrayList<Reason>();
    public ArrayList<Reason>      thirdAppsRunning        = new ArrayList<Reason>();

    public String                 uplinkSmsNumber         = "";

    public HomeBanner             homeBanner              = new HomeBanner();

    public PreBookingConfigInfoBean preBookingConfigInfo  = new PreBookingConfigInfoBean();
    public PreCommuteConfigInfoBean  preCommuteConfigInfo = new PreCommuteConfigInfoBean();
    /**
     * This field and the three after it become null when their JSON section is missing, because
     * the constructor assigns them unconditionally.
     */
    public CarLifeConfig carLifeConfigInfo = new CarLifeConfig();
    public CarLifeIconUrl mCarLifeIconUrlBean = new CarLifeIconUrl();
    public LongDistanceConfigInfoBean mLongDistanceConfigInfoBean = new LongDistanceConfigInfoBean();
    public AgentConfig mAgentConfigBean = new AgentConfig();
    
    /**
     * Assigns every argument as given, except that a null pre-booking or pre-commute config keeps
     * the default instance from its field initializer.
     */
    private CommonConfig(ArrayList<Reason> cancelReasonReceived, ArrayList<Reason> cancelReasonReady,
                         HashMap<String, ArrayList<Reason>> driverRemarks, String descReceived, String descReady,
                         ArrayList<Reason> noStarComments, LinkedList<MenuItem> menuList,
                         ArrayList<Reason> thirdAppsInstalled, ArrayList<Reason> thirdAppsRunning,
                         String uplinkSmsNumber, HomeBanner homeBanner,
                         PreBookingConfigInfoBean preBookingConfigInfo,PreCommuteConfigInfoBean preCommuteConfigInfo,CarLifeConfig carLifeConfigInfo,
                         String descBooking,
                         ArrayList<Reason> cancelReasonBooking,
                         CarLifeIconUrl mCarLifeIconUrlBean,
                         LongDistanceConfigInfoBean mLongDistanceConfigInfoBean,
                         AgentConfig mAgentConfigBean) {
        // 取消订单原因
        this.cancelReasonReceived = cancelReasonReceived;
        this.cancelReasonReady = cancelReasonReady;

        // 司机备注
        this.driverRemarks = driverRemarks;

        // 提示语
        this.descReceived = descReceived;
        this.descReady = descReady;

        // 无星评价
        this.noStarComments = noStarComments;

        // 菜单
        this.menuList = menuList;

        // 第三方应用
        this.thirdAppsInstalled = thirdAppsInstalled;
        this.thirdAppsRunning = thirdAppsRunning;

        // 上行短信
        this.uplinkSmsNumber = uplinkSmsNumber;

        // 首页banner
        this.homeBanner = homeBanner;

        // 预约单调度参数
        if (preBookingConfigInfo != null) {
        	this.preBookingConfigInfo = preBookingConfigInfo;
        }
        
        if (preCommuteConfigInfo != null) {
        	this.preCommuteConfigInfo = preCommuteConfigInfo;
        }
        
        this.carLifeConfigInfo=carLifeConfigInfo;
        this.descBooking = descBooking;
        this.cancelReasonBooking = cancelReasonBooking;
        this.mCarLifeIconUrlBean = mCarLifeIconUrlBean;
        
        this.mLongDistanceConfigInfoBean = mLongDistanceConfigInfoBean;
        this.mAgentConfigBean = mAgentConfigBean;
        
    }

    /**
     * Each part starts from its own empty default, so a missing key never leaves a list null. json
     * itself must not be null.
     */
    public static CommonConfig parse(JSONObject json) {
        ArrayList<Reason> cancelReasonReceived = new ArrayList<Reason>();
        ArrayList<Reason> cancelReasonReady = new ArrayList<Reason>();
        ArrayList<Reason> cancelReasonBooking = new ArrayList<Reason>();
        HashMap<String, ArrayList<Reason>> driverRemarks = new HashMap<String, ArrayList<Reason>>();

        String descReceived = "";
        String descReady = "";
        String descBooking = "";
        ArrayList<Reason> noStarComments = new ArrayList<Reason>();
        LinkedList<MenuItem> menuList = new LinkedList<MenuItem>();
        ArrayList<Reason> thirdAppsInstalled = new ArrayList<Reason>();
        ArrayList<Reason> thirdAppsRunning = new ArrayList<Reason>();

        HomeBanner homeBanner = new HomeBanner();

        // 取消订单原因(已接受状态)
        JSONObject cancelReasonReceived_jo = json.optJSONObject("order.cancel.reasons.received");
        // One array variable is shared by the three cancel-reason sections.
        JSONArray ja = null;

        if (cancelReasonReceived_jo != null) {
            // optString with no default gives an empty string when desc is absent.
            descReceived = cancelReasonReceived_jo.optString("desc");
            ja = cancelReasonReceived_jo.optJSONArray("cancel_reasons");
        }
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) {
                    // code defaults to 0. Entries whose detail is missing or empty are dropped, so
                    // each cancel list holds only non-empty details.
                    final int code = j.optInt("code", 0);
                    final String detail = j.optString("detail", "");
                    if (!TextUtils.isEmpty(detail)) {
                        cancelReasonReceived.add(new Reason(code, detail));
                    }
                }
            }
        }

        // 取消订单原因(已下单状态)
        JSONObject cancelReasonReady_jo = json.optJSONObject("order.cancel.reasons.ready");
        // Resetting ja keeps the previous section's array from being reused when this section's
        // object is missing.
        ja = null;
        if (cancelReasonReady_jo != null) {
            descReady = cancelReasonReady_jo.optString("desc");
            ja = cancelReasonReady_jo.optJSONArray("cancel_reasons");
        }
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) {
                    final int code = j.optInt("code", 0);
                    final String detail = j.optString("detail", "");
                    if (!TextUtils.isEmpty(detail)) {
                        cancelReasonReady.add(new Reason(code, detail));
                    }
                }
            }
        }
        
        // 取消订单原因(预约单取消状态)
        JSONObject cancelReasonBooking_jo = json.optJSONObject("booking.cancel.reasons");
        ja = null;
        if (cancelReasonBooking_jo != null) {
            descBooking = cancelReasonBooking_jo.optString("desc");
            ja = cancelReasonBooking_jo.optJSONArray("cancel_reasons");
        }
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) {
                    final int code = j.optInt("code", 0);
                    final String detail = j.optString("detail", "");
                    if (!TextUtils.isEmpty(detail)) {
                        cancelReasonBooking.add(new Reason(code, detail));
                    }
                }
            }
        }
        
        // 司机备注
        JSONObject driverRemarks_json = json.optJSONObject("driver.remarks");

        if (driverRemarks_json != null) {

            // Only keys 1 through 5 are read; any other keys under driver.remarks are ignored. An
            // existing array is stored even if none of its entries survive, which gives an empty
            // list under that key.
            for (int i = 1; i < 6; i++) {
                JSONArray driverRemarks_ja = driverRemarks_json.optJSONArray(String.valueOf(i));
                if (driverRemarks_ja != null) {
                    ArrayList<Reason> remarks = new ArrayList<Reason>();
                    for (int j = 0; j < driverRemarks_ja.length(); j++) {
                        JSONObject remark_jo = driverRemarks_ja.optJSONObject(j);
                        if (remark_jo != null) {
                            final int code = remark_jo.optInt("code", 0);
                            final String detail = remark_jo.optString("detail", "");
                            if (!TextUtils.isEmpty(detail)) {
                                remarks.add(new Reason(code, detail));
                            }
                        }
                    }
                    driverRemarks.put(String.valueOf(i), remarks);
                }
            }
        }

        // 没有星级但要评论
        JSONObject noStarComment_Json = json.optJSONObject("order.no.star.comment");
        if (noStarComment_Json != null) {

            // Comments are read only when no_star_comment is exactly 1. Unlike the cancel reasons,
            // entries with an empty detail are kept.
            int hasNoStarComment = noStarComment_Json.optInt("no_star_comment", 0);
            if (hasNoStarComment == 1) {
                JSONArray comment_ja = noStarComment_Json.optJSONArray("comment");
                if (comment_ja != null) {
                    for (int i = 0; i < comment_ja.length(); i++) {
                        // Elements are cast directly here, and likewise in the menu and third-app
                        // loops, so each element must be a JSON object or null.
                        JSONObject comment_jo = (JSONObject) comment_ja.opt(i);
                        if (comment_jo != null) {
                            int code = comment_jo.optInt("code", 0);
                            String detail = comment_jo.optString("detail");
                            noStarComments.add(new Reason(code, detail));
                        }
                    }
                }
            }
        }

        // 菜单显示(动态显示)
        JSONArray menuList_ja = json.optJSONArray("client.menulist");
        if (menuList_ja != null) {
            for (int i = 0; i < menuList_ja.length(); i++) {
                JSONObject menuItem_jo = (JSONObject) menuList_ja.opt(i);
                if (menuItem_jo != null) {
                    int code = menuItem_jo.optInt("code", 0);
                    String type = menuItem_jo.optString("type");
                    String name = menuItem_jo.optString("name");
                    // index defaults to 0 when absent, which places such items ahead of any
                    // positive index.
                    int index = menuItem_jo.optInt("index");
                    String tip = menuItem_jo.optString("tip");
                    String icon = menuItem_jo.optString("icon");
                    String url = menuItem_jo.optString("url");

                    // Items whose type MenuManager does not accept as a menu key are dropped.
                    if (MenuManager.getInstance().isMenuKey(type)) {// 类型为不允许显示，自动过滤

                        int size = menuList.size();
                        if (size != 0) {
                            // Inserts before the first item with a strictly greater index, so
                            // equal indexes keep arrival order. For example, indexes 3, 1, 3 give
                            // [1, 3, 3] with the first 3 ahead of the second.
                            for (int j = 0; j < size; j++) {
                                if (menuList.get(j).index > index) {
                                    MenuItem menuItem = new MenuItem(type, name, index, tip, icon, url);
                                    menuList.add(j, menuItem);
                                    break;
                                }
                            }
                            // An unchanged size means the loop found no larger index and inserted
                            // nothing, so the item goes at the end.
                            if (size == menuList.size()) {
                                MenuItem menuItem = new MenuItem(type, name, index, tip, icon, url);
                                menuList.add(menuItem);
                            }
                        } else {
                            MenuItem menuItem = new MenuItem(type, name, index, tip, icon, url);
                            menuList.add(menuItem);
                        }
                    }
                }
            }
        }

        // 第三方智能应用schema
        JSONObject thirdAppSchema_Json = json.optJSONObject("third.app.schema");
        if (thirdAppSchema_Json != null) {
            JSONArray android_ja = thirdAppSchema_Json.optJSONArray("android");
            if (android_ja != null) {
                for (int i = 0; i < android_ja.length(); i++) {
                    JSONObject android_jo = (JSONObject) android_ja.opt(i);
                    if (android_jo != null) {
                        // Empty details are kept in both third-app lists.
                        int code = android_jo.optInt("code", 0);
                        String detail = android_jo.optString("detail");

                        thirdAppsInstalled.add(new Reason(code, detail));

                    }
                }
            }
        }

        // 第三方智能应用
        JSONObject thirdApp_json = json.optJSONObject("third.app");
        if (thirdApp_json != null) {
            JSONArray thirdApp_ja = thirdApp_json.optJSONArray("android");
            if (thirdApp_ja != null) {
                for (int i = 0; i < thirdApp_ja.length(); i++) {
                    JSONObject thirdApp_jo = (JSONObject) thirdApp_ja.opt(i);

                    if (thirdApp_jo != null) {
                        int code = thirdApp_jo.optInt("code", 0);
                        String detail = thirdApp_jo.optString("detail");

                        thirdAppsRunning.add(new Reason(code, detail));

                    }
                }
            }

        }

        // 上行短信
        String uplinkSmsNumber = json.optString("uplink.sms.number");

        // 首页banner
        JSONObject homeBanner_json = json.optJSONObject("home.banner");
        // Banner fields are set only when home.banner exists. Otherwise the empty HomeBanner
        // created above is passed on.
        if (homeBanner_json != null) {
            homeBanner.content = homeBanner_json.optString("content");
            homeBanner.webUrl = homeBanner_json.optString("web_url");
            homeBanner.priority = homeBanner_json.optString("priority");
        }
        
        // 预约单参数
        PreBookingConfigInfoBean preBookingConfigInfo = null;
        // Each dispatch sub-config stays null unless its section is present, in which case a fresh
        // bean parses that object. The constructor then decides whether the null replaces the
        // default.
        JSONObject freeOrderParam_json = json.optJSONObject("booking.dispatch.parameters");
        if (freeOrderParam_json != null) {
        	preBookingConfigInfo = new PreBookingConfigInfoBean();
        	preBookingConfigInfo.parserJson(freeOrderParam_json);
        }
        
        PreCommuteConfigInfoBean  preCommuteConfigInfo = null;
        JSONObject preCommuteParam_json = json.optJSONObject("commute.dispatch.parameters");
        if (preCommuteParam_json != null) {
        	preCommuteConfigInfo = new PreCommuteConfigInfoBean();
        	preCommuteConfigInfo.parserJson(preCommuteParam_json);
        }
        
        CarLifeConfig carLifeConfigInfo= null;
        JSONObject carLifeConfigInfo_json = json.optJSONObject("car.life.parameters");
        if (null != carLifeConfigInfo_json) {
        	carLifeConfigInfo = new CarLifeConfig();
        	carLifeConfigInfo.parseJson(carLifeConfigInfo_json);
        }

        CarLifeIconUrl mCarLifeIconUrlBean=null;
        JSONObject mCarLifeIconUrlBean_json = json.optJSONObject("car.life");
        if (null != mCarLifeIconUrlBean_json) {
            mCarLifeIconUrlBean=new CarLifeIconUrl();
            // icon_url and icon_inner_url become empty strings when absent from car.life.
            mCarLifeIconUrlBean.setIconUrl(mCarLifeIconUrlBean_json.optString("icon_url"));
            mCarLifeIconUrlBean.setIconInnerUrl(mCarLifeIconUrlBean_json.optString("icon_inner_url"));
        }
        
        // 远程接驾
        LongDistanceConfigInfoBean mLongDistanceConfigInfoBean = null;
         JSONObject mLongDistanceConfigInfoBean_json = json.optJSONObject("long.distance.parameters");
         if (null != mLongDistanceConfigInfoBean_json) {
                 mLongDistanceConfigInfoBean = new LongDistanceConfigInfoBean();
                 mLongDistanceConfigInfoBean.parserJson(mLongDistanceConfigInfoBean_json);
         }
        
         // 代驾调度
         AgentConfig mAgentConfigBean = null;
          JSONObject mAgentConfigBean_json = json.optJSONObject("agent.dispatch.parameters");
          if (null != mAgentConfigBean_json) {
            mAgentConfigBean = new AgentConfig();
            mAgentConfigBean.parserJson(mAgentConfigBean_json);
          }
         
        // The argument order must match the constructor's parameter list, which places descBooking
        // and cancelReasonBooking after the sub-configs.
        return new CommonConfig(cancelReasonReceived, cancelReasonReady, driverRemarks, descReceived, descReady,
                noStarComments, menuList, thirdAppsInstalled, thirdAppsRunning, uplinkSmsNumber, homeBanner,
                preBookingConfigInfo,preCommuteConfigInfo,carLifeConfigInfo,descBooking,cancelReasonBooking,mCarLifeIconUrlBean,mLongDistanceConfigInfoBean,mAgentConfigBean);
    }

    /**
     * Stores the passed banner reference as is, including null.
     */
    public void updateHomeBanner(HomeBanner b) {
        this.homeBanner = b;
    }

    @Override
    public String toString() {
        // Covers only the descriptions, reasons, remarks, menu and third-app lists. The banner,
        // SMS number and sub-configs are left out.
        return "CommonConfig{" + "descReceived='" + descReceived + '\'' + ", descReady='" + descReady + '\''
                + ", cancelReasonReceived=" + cancelReasonReceived + ", cancelReasonReady=" + cancelReasonReady
                + ", driverRemarks=" + driverRemarks + ", noStarComments=" + noStarComments + ", menuList=" + menuList
                + ", thirdAppsInstalled=" + thirdAppsInstalled + ", thirdAppsRunning=" + thirdAppsRunning + '}';
    }
}
