/*
 * Holds the request-method strings that the client's API classes send. DriverApi and ServiceApi
 * implement this interface so they can use the constants without qualifying them, and they put a
 * constant as the "method" field of a POST request map, as with NEARBY or FEEDBACK_LIST. Most
 * values use a "c." prefix. The payment entries use "common.pay." instead, and the two
 * landing-award entries are slash-separated paths. Not every method these classes send is listed
 * here: DriverApi also sends literals such as "c.driver.info", "c.city.activity" and
 * "c.driver.comment.list", so search for the literal as well as the constant before renaming a
 * value.
 */
package cn.obbetor.android.client.api;

/**
 * 接口定义
 *
 */
public interface ApiMethods {
    /**
     * Values are compared as exact strings wherever they are sent, so changing a constant changes
     * what every request that uses it asks for; grep callers before editing.
     */
    public static final String ORDER_CONFIRM = "c.order.confirm";
    public static final String ORDER_GET_DRIVER_ASK = "c.order.get_driver_ask";
    public static final String ORDER_MULTI = "c.order.multi";
    public static final String MY_DRIVERS = "c.my.drivers";

    /**
     * DRIVER_POSITION, ORDER_TRACE and the other values in this group use the same dotted
     * "c.<area>.<action>" shape as the rest.
     */
    public static final String DRIVER_POSITION = "c.driver.position";
    public static final String ORDER_TRACE = "c.order.trace";
    public static final String ORDER_POLLING = "c.order.polling";
    public static final String CONFIG_INIT = "c.config.init";

    /**
     * Methods under "c.progress_order." form one group by prefix; they are distinct from the
     * "c.order." entries above and below.
     */
    public static final String PROGRESS_ORDER_DISPATCH = "c.progress_order.dispatch";
    public static final String VERSION_GET = "c.version.get";
    public static final String PROGRESS_ORDER_CHANGE_INFO = "c.progress_order.change_info";
    public static final String DATA_REPORT = "c.data.report";
    public static final String PROGRESS_ORDER_DETAIL = "c.progress_order.detail";
    public static final String LOGIN = "c.login";
    public static final String PROGRESS_ORDER_UPDATE_ORDER_PAY = "c.progress_order.update_order_pay";
    public static final String LOGOUT = "c.logout";
    public static final String PROGRESS_ORDER_MODIFY_ORDER_INFO = "c.progress_order.modify_order_info";
    //登录
    public static final String FLASH_LOGIN = "c.flash_login";
    public static final String PROGRESS_ORDER_DIALOG_RECEIPT = "c.progress_order.dialog_receipt";
    public static final String PRELOGIN = "c.prelogin";
    public static final String ORDER_TRAJECTORY = "c.order.trajectory";
    //获取语音验证码
    public static final String VERIFY_VOICE = "c.verify.voice";
    //获取支付方式列表
    public static final String PAY_TYPE_LIST = "common.pay.pay_type_list";
    public static final String SENDLOGIN = "c.sendlogin";
    //统一通道支付下单
    public static final String UNIFIED_PAY = "common.pay.unified_pay";
    //登录状态查询接口
    public static final String LOGIN_STATUS = "c.loginstatus";
    public static final String PROGRESS_ORDER_GET_STATUS = "c.progress_order.get_status";
    public static final String PUSH_REGISTER = "c.push.register";

    public static final String MY_FEELIST = "c.my.feelist";
    //隐私协议 上传同意
    public static final String PRIVACY_POLICY_UPLOAD = "c.privacy_policy.upload";
    //统一通道查询
    public static final String UNIFIED_QUERY = "common.pay.unified_query";

    public static final String PRIVACY_POLICY_CHECK = "c.privacy_policy.check";
    /**
     * 评论接口
     */
    public static final String ORDER_COMMENT = "c.order.comment";
    public static final String MY_INFOVIEW = "c.my.infoview";
    /**
     * Used by ServiceApi.submitQuestion, which also sends a separate "proxy_method" field
     * ("question.submit") next to this value.
     */
    public static final String SERVICE_PROXY = "service.proxy";
    public static final String MY_INFOSAVE = "c.my.infosave";
    /**
     * Sent by ServiceApi.submitOrderComplaint with order_id, content and a caller-supplied type.
     */
    public static final String ORDER_COMPLAIN = "c.order.complain";
    //账户菜单接口
    public static final String MY_ACCOUNT_MENU_LIST = "c.my.account.menu_list";
    public static final String ORDER_FEE = "c.order.fee";
    public static final String CONFIG_SAVE_HABIT = "c.config.save_habit";
    //订单取消
    public static final String ORDER_CANCEL = "c.order.cancel";
    public static final String CONFIG_GET_HABIT = "c.config.get_habit";
    public static final String ORDER_CANCEL_FEE = "c.order.cancel_fee";
    public static final String MESSAGE_LIST = "c.message.list";
    //包时订单
    public static final String TIME_CHARGE_ORDER_PACKAGE = "c.time_charge.order_package";
    public static final String MESSAGE_CHANGESTATE = "c.message.changestate";
    public static final String TIME_CHARGE_FEE_ESTIMATE = "c.time_charge.fee_estimate";
    //反馈
    public static final String FEEDBACK = "c.feedback";
    public static final String TIME_CHARGE_ORDER_TIME = "c.time_charge.order_time";
    /**
     * Sent by ServiceApi.replyFeedback; that call requires both an id and non-empty content.
     */
    public static final String FEEDBACK_REPLY = "c.feedback.reply";
    public static final String TIME_CHARGE_CAR_WASH_LIST = "c.time_charge.car_wash_list";
    /**
     * Sent by ServiceApi.getFeedbackDetail with the feedback "id".
     */
    public static final String FEEDBACK_DETAIL = "c.feedback.detail";
    //安全中心信息
    public static final String SECURITY_INFO = "c.security.info";
    /**
     * Sent by ServiceApi.markFeedbackRead with an "id" and a "type".
     */
    public static final String FEEDBACK_MARKREAD = "c.feedback.markread";
    public static final String SECURITY_MESSAGE = "c.security.message";
    //用户反馈列表
    public static final String FEEDBACK_LIST = "c.feedback.list";
    public static final String SECURITY_WARN_INFO = "c.security.warn_info";
    /**
     * Sent by ServiceApi.getNodeList with "customerComplainId".
     */
    public static final String NODE_LIST = "c.node.list";
    public static final String SECURITY_TRIP_RECORDING_UPDATE = "c.security.trip_recording_update";

    /**
     * Sent by ServiceApi.markNodeFeedbackRead with no fields besides the method.
     */
    public static final String NODE_FEEDBACK_MARKREAD = "c.node.feedback.markread";
    public static final String SECURITY_WARNING = "c.security.warning";
    public static final String WELCOME = "c.welcome";
    public static final String SECURITY_RELEASE_WARNING = "c.security.release_warning";
    public static final String RECOMMEND_HOME_PAGE_RECOMMEND = "c.recommend.home_page_recommend";
    public static final String SECURITY_CUSTOMER_POSITION = "c.security.customer_position";
    /**
     * Unlike the dotted names, this value and ACTIVITY_LANDING_AWARD_RECEIPT are slash-separated
     * paths.
     */
    public static final String ACTIVITY_LANDING_AWARD = "v1/api/activity/landing-award";

    public static final String IM_GENSIG = "c.im.gensig";
    public static final String ACTIVITY_LANDING_AWARD_RECEIPT = "v1/api/activity/landing-award/receipt";

    public static final String IM_TALK_STATUS = "c.im.talk_status";
    public static final String ORDER_PROCESSAD = "c.order.processad";

    public static final String IM_ACTION_MESSAGE = "c.im.action_message";

    public static final String ORDER_BANNER = "c.order.banner";
    public static final String IM_ADD_COMMON_WORDS = "c.im.add_common_words";
    public static final String MY_BANNER = "c.my.banner";
    public static final String IM_DEL_COMMON_WORDS = "c.im.del_common_words";
    public static final String DEFINE_START = "c.define.start";
    public static final String IM_LIST_COMMON_WORDS = "c.im.list_common_words";
    public static final String RECHARGE_ACTIVITY = "c.recharge.activity";
    public static final String GPS_LOCATION = "c.gps.location";
    //关键字搜索
    public static final String GPS_SUGPOI_GAODE = "c.gps.sugpoi_gaode";
    /**
     * Used by DriverApi.getNearbyDrivers, whose response handler rebuilds the in-memory driver
     * list and nearby info.
     */
    public static final String NEARBY = "c.nearby";
    public static final String PROGRESS_ORDER_LIST = "c.progress_order.list";
    public static final String ORDER_HISTORY_LIST = "c.order.history.list";
    public static final String ORDER_HISTORY_DELETE = "c.order.history.delete";
    //历史订单详情
    public static final String ORDER_HISTORY_DETAIL = "c.order.history.detail";

    //城市列表
    public static final String CITY_LIST = "c.city.list";
    //附近地点
    public static final String GPS_NEARBYPOIS = "c.gps.nearbypois";

}
