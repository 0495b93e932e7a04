/*
 * Collects the shared string keys for intent extras, preferences and JSON fields, numeric codes,
 * request codes and two enums. ActivityJumper extends this interface, so it can use these keys
 * without qualification. Every field is an implicit public static final constant. The String and
 * int ones are compile-time constants inlined into callers, so a changed value takes effect only
 * once the code using it is recompiled.
 */
package cn.obbetor.android.client.config;

public interface ParamKeys {
    String PACKAGE_NAME = "cn.obbetor.android.driverclient";
    /**
     * 删除标志位
     */
    String DELETE_ACTION = "DELETE";
    /**
     * 取消标志位
     */
    String CANCEL_ACTION = "CANCEL";

    /**
     * 叫代驾入口
     */
    String SOURCE_KEY = "source";
    /**
     * 场景
     */
    String SCENE_KEY = "scene";

    /**
     * SP版本升级标志 标志位
     **/
    String OLD_VERSION_KEY = "sp_key_old_version";

    /**
     * 手机安装id
     */
    String INSTALL_ID_KEY = "sp_key_install_id";

    /**
     * PHP域名的key
     */
    String PHP_HOST_URL_KEY = "sp_key_php_host_url";
    /**
     * JAVA域名的key
     */
    String JAVA_HOST_URL_KEY = "sp_key_java_host_url";
    /**
     * SQ域名的key
     */
    String SQ_HOST_URL_KEY = "sp_key_sq_host_url";
    /**
     * 代驾公园域名的key
     */
    String PARK_HOST_URL_KEY = "sp_key_park_host_url";

    String CUSTOM_PHP_HOST_URL_KEY = "sp_key_custom_php_host_url";
    String CUSTOM_JAVA_HOST_URL_KEY = "sp_key_custom_java_host_url";
    String CUSTOM_SQ_HOST_URL_KEY = "sp_key_custom_sq_host_url";
    String CUSTOM_PARK_HOST_URL_KEY = "sp_key_custom_park_host_url";
    /**
     * 上次定位
     */
    String LAST_LOCATION_KEY = "key_last_location";

    /**
     * 开发调试页面记录的定位
     */
    String DEBUG_LOCATION_KEY = "key_debug_location";

    /**
     * 最后一次定位的城市Id
     */
    String LATEST_CITY_ID_KEY = "key_lastest_city_id";

    /**
     * 自定义地图配置文件名称
     */
    String CUSTOM_MAP_CONFIG_FILE= "custom_map_config.sty";

    /**
     * 同步域名时间
     */
    String LATEST_HOST2IP_TIME_KEY = "key_lastest_host2ip_time";

    /**
     * The keys from here on carry no comment; each value is the exact string the other side uses,
     * so changing its spelling breaks whatever reads or writes it.
     */
    String NO_STAR_KEY = "no_star";

    String TYPE_KEY = "type";

    String LOGIN_PHONE_KEY = "login_phone";

    String LNG_KEY = "lng";

    String LAT_KEY = "lat";

    String ERROR_KEY = "error";

    String DATA_KEY = "data";

    String CODE_KEY = "code";

    String ERROR_CODE_KEY = "error_code";

    String MESSAGE_KEY = "message";

    String COMPANY_KEY = "company";

    String CITY_ID_KEY = "city_id";

    String CURRENT_CITY_ID_KEY = "current_city_id";

    String ID_KEY = "id";

    String START_TIME_KEY = "start_time";

    String TIM_USER_INFO_KEY = "tim_userInfo";

    String TIM_CHAT_INFO_KEY = "tim_chatInfo";

    String TIM_ICON_URL_KEY = "tim_icon_url";

    String TIM_NAME_KEY = "tim_name";

    String TIM_AUTO_LOGIN_KEY = "tim_auto_login";

    String TIM_PASSWORD_KEY = "tim_password";

    String TIM_ACCOUNT_KEY = "tim_account";

    String TIM_TYPE_KEY = "tim_type";

    String TIM_LOGOUT_KEY = "tim_logout";

    String TIM_ID_KEY = "tim_id";

    /**
     * 需要进行支付方式选择吗
     */
    String NEED_PAY_KEY = "need_pay";

    String AGENT_PAY_FEE_KEY = "agent_pay_fee";

    /**
     * 充值的钱
     */
    String RECHARGE_FEE_KEY = "recharge_fee";
    /**
     * 是否用个人账户支付
     */
    String PERSONAL_BALANCE_FLAG_KEY = "personalBalanceFlag";

    /**
     * 支付状态
     */
    String PAY_STATE_KEY = "PAY_STATE";
    /**
     * 实付
     */
    String REAL_PAY_KEY = "REAL_PAY";

    /**
     * 已支付
     */
    String COMPLETE_PAY_KEY = "COMPLETE_PAY";

    String PAY_DETAIL_KEY = "PAY_DETAIL";

    String PAY_INFO_KEY = "payInfo";

    String UN_PAY_VALUE = "UN_PAY";

    String HISTORY_INFO_KEY = "HISTORY_INFO";

    String HISTORY_INFO_FEMAL_UNPAY_KEY = "HISTORY_INFO_FEMAL_UNPAY";

    String METHOD_KEY = "method";

    /**
     * Unlike the short extra keys around it, this value is shaped as a full intent action name.
     */
    String NEW_VERSION = "cn.obbetor.intent.action.HAS_NEW_VERSION";

    String CALLBACK_URL_KEY ="callbackUrl";

    String PHONE_KEY = "phone";

    String ORDER_ID_KEY = "order_id";

    String DRIVER_ID_KEY = "driver_id";

    String DRIVER_NAME_KEY = "driver_name";

    String PICTURE_SMALL_KEY = "picture_small";

    String DETAIL_KEY = "detail";

    String LEVEL_KEY = "level";

    String CONTENT_KEY = "content";

    String REASON_KEY = "reason";

    String COMMENT_LABEL_KEY = "comment_label";

    String REASON_CODES_KEY = "reason_codes";

    String IS_COMPLAIN_KEY = "is_complain";

    String STATUS_KEY = "status";

    String FEEDBACK_ID_KEY = "feedback_id";

    /**
     * The dot is part of the key itself.
     */
    String DRIVER_REMARKS_KEY = "driver.remarks";

    /**
     * These codes are named only by their value, so a name tells nothing about its meaning; find
     * the code that compares against one before reusing it. Every value here is distinct, from
     * CODE_MINUS_ONE (-1) up to CODE_70013.
     */
    int CODE_100 = 100;
    int CODE_101 = 101;
    int CODE_103 = 103;
    int CODE_107 = 107;
    int CODE_108 = 108;
    int CODE_109 = 109;
    int CODE_112 = 112;
    int CODE_113 = 113;
    int CODE_114 = 114;
    int CODE_120 = 120;
    int CODE_121 = 121;
    int CODE_210 = 210;
    int CODE_1500 = 1500;
    int CODE_1502 = 1502;
    int CODE_2000 = 2000;
    int CODE_2002 = 2002;
    int CODE_2010 = 2010;
    int CODE_2011 = 2011;
    int CODE_8 = 8;
    int CODE_7 = 7;
    int CODE_6 = 6;
    int CODE_6206 = 6206;
    int CODE_5 = 5;
    int CODE_3 = 3;
    int CODE_2 = 2;
    int CODE_1 = 1;
    int CODE_0 = 0;

    int CODE_MINUS_ONE = -1;
    int CODE_19 = 19;
    int CODE_70013 = 70013;


    /**
     * STATE_ON and STATE_ENABLED are both 1, so they cannot be two case labels in one switch;
     * STATE_NONE equals CODE_0.
     */
    int STATE_NONE = 0;
    int STATE_ON = 1;
    int STATE_ENABLED = 1;
    int STATE_TWO = 2;

    /**
     * Fee values are strings, so compare them with equals, not ==.
     */
    String FEE_VALUE_68 = "68";
    String FEE_VALUE_30 = "30";
    String FEE_VALUE_80 = "80";

    String LATITUDE_KEY = "latitude";

    String LONGITUDE_KEY = "longitude";

    String CUSTOMER_LAT_KEY = "customer_lat";

    String SDK_KEY = "sdk";

    String TUIKIT_NAME = "TUIKit";

    String INVOKE_KEY = "invoke";

    String OPTION_KEY = "option";

    String COMPLETE_URL_KEY = "complete_url";

    String CUSTOMER_KEY = "customer";

    String FROM_CODE_KEY = "from_code";

    String CUSTOMER_NAME_KEY = "customerName";

    String CUSTOMER_COMPLAIN_ID_KEY = "customerComplainId";

    /**
     * Already ends in "://", so a path is appended directly, for example SCHEME_OBBETOR + "home".
     */
    String SCHEME_OBBETOR = "obbetor://";

    /**
     * The request codes below are all distinct, and none equals DEFAULT_REQUEST_CODE (1025) in
     * ActivityIntentHandler, so onActivityResult can tell them apart; new ones must stay distinct
     * too.
     */
    int REQUEST_CODE_2020 = 2020;

    int REQUEST_CODE_2021 = 2021;

    int REQUEST_CODE_2022 = 2022;

    int REQUEST_CODE_2030 = 2030;

    int REQUEST_CODE_2031 = 2031;

    int REQUEST_CODE_2032 = 2032;

    int REQUEST_CODE_2034 = 2034;

    int REQUEST_CODE_2040 = 2040;

    int REQUEST_CODE_2050 = 2050;

    int REQUEST_CODE_2060 = 2060;

    int REQUEST_CODE_2061 = 2061;

    int REQUEST_CODE_3001 = 3001;

    int REQUEST_CODE_4360 = 4360;

    String CHECK_STRICT_MODE_KEY = "check_strict_mode";

    String CHECK_CONFIG_KEY = "check_config";

    String CHECK_SUBMIT_PARAM_KEY = "check_submit_param";

    /**
     * Maps the platform codes 0, 5 and 16 to constants; because the codes are not contiguous,
     * ordinal() is not the code and getCode must be used.
     */
    enum Platform {
        EDRIVER(0),CARCARE(5),MEITU(16);
        Platform(int code) {
            this.code = code;
        }
        /**
         * Set only by the constructor; nothing in the enum reassigns it, even though it is not
         * final.
         */
        private int code;
        /**
         * Scans values() in declaration order and returns the first constant whose code equals p;
         * any unknown code falls back to EDRIVER instead of null. Example: fromCode(5) gives
         * CARCARE, while fromCode(7) gives EDRIVER, the same as fromCode(0).
         */
        public static Platform fromCode(int p) {
            for (Platform platform : Platform.values()) {
                if (platform.code == p) {
                    return platform;
                }
            }
            return EDRIVER;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * PayType carries no code, so name() is its only identity that survives reordering; ordinal()
     * changes if the constants move.
     */
    enum PayType {
        PAY, RECHARGE, CARCARE, SQPAY;
    }
}
