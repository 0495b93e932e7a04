package cn.obbetor.android.client.router;

import androidx.annotation.NonNull;

import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Client页面路由枚举，所有页面路由类型都需要在这里注册
 */
public enum PageRoute {
    CancelOrder(-2), // 特殊类型，取消订单
    SkipMore(-1), //特殊类型，跳转到更多页面
    GoBack(1),

    HomeMap(2), //首页-地图
    HomeDriverList(3),//首页-司机列表
    HomeMenu(4),//首页-菜单
    Pay(5),
    MyAccount(6),
    Balance(7),
    HistoryOrder(8),
    PriceTable(9),//计价器
    Feedback(10),//反馈
    MessageList(11),//信息列表
    CallDriverForOther(12),//打代驾 为他人
    SearchMap(13),//地址搜索
    More(14),//设置
    Coupon(15),
    ECoins(16),
    CallDriverForSelf(17),// 打代驾 为自己
    CommuteAppointment(18),//上下班预约
    AppointmentOrder(19),//预约单
    ShopPayment(20),
    LongDistance(21),//远程代驾
    DriverByUnionPay(22),//银联一键代驾
    HomeCommonOrder(23),//首页普通用车
    ShortDistance(24),//短途代驾
    CallMore(25),//更多用车方式


    Zebra(26),
    InvoiceHistory(27),//发票历史记录



    CurrentOrder(60),

    HollyChat(61),

    FemailDriver(80), /* 女性代驾 */
    PersonalDriver(81), /* 私人专属司机 */
    CarWash(82),
    SQ(99),
    Daijia(101), // 代驾
    CarLife(102),
    Park(103), // 停车
    OrderFlowModifyContact(200), // 订单流程中修改联系人
    OrderFlowModifyDestination(201), // 代驾中修改目的地
    JourneyShare(202), // 行程分享
    CallPolice(203), // 拨打警察
    OrderFlowChatEntry(204), //司乘聊天入口

    EnjoyAction(999),

    ;

    private int code;

    private PageRoute(int code) {
        this.code = code;
    }

    /**
     * Linear scan over all values. A code with no match, for example 50, yields HomeMap rather
     * than null, so switches on the result never receive null.
     */
    public static PageRoute fromCode(int code) {
        for (PageRoute route : values()) {
            if (route.code == code) {
                return route;
            }
        }
        return HomeMap;
    }

    @NonNull
    @Override
    public String toString() {
        return "obbetor://" + code;
    }

    public int getCode() {
        return code;
    }

    public static String normalizeUrl(String urlString) {
        String url = UrlUtil.clean(urlString);
        // 有些应用传过来经过编码了就先解码，否则会异常
        if (url.contains("%3A%2F%2F")) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        url = UrlUtil.format(url);

        // 兼容某些apk内部没有带http://,传过来的是www.xxxxx.com,这样需要加上前缀
        if (!url.startsWith("http")
                && !url.startsWith("obbetor://")
                && !url.startsWith("tel")) {
            url = "http://" + url;
        }

        return url;
    }

    public static int parseIdFromUrl(String urlString) {
        String url = normalizeUrl(urlString);
        // 去掉 "obbetor://" 前缀
        String id = url.substring(10);
        return AppUtil.parseInt(id);
    }
}
