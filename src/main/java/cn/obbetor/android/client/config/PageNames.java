package cn.obbetor.android.client.config;

/**
 * 页面名称汇总
 *
 */
public interface PageNames {

    /**
     * 叫代驾页面
     */
    String COST_ESTIMATE_PAGE = "costestimate";

    /**
     * 订单追踪
     */
    String TRACE_PAGE = "trace";

    /**
     * 历史订单页面
     */
    String HISTORY_PAGE = "history";

    /**
     * 公园支付详情
     */
    String PARK_PAY_DETAIL_PAGE = "parkPaydetail";

    /**
     * 公园历史订单
     */
    String PARK_HISTORY_PAGE = "parkHistory";

    /**
     * 公园历史账单
     */
    String PARK_HISTORY_FEE_PAGE = "parkHistoryFee";

    /**
     * 千人俱乐部
     */
    String THOUSAND_CLUB_PAGE = "thousandClub";

    /**
     * 熟人下单页
     */
    String RECOMMEND_PAGE = "recommend";
    
    /**
     * 贵宾红包页面
     */
    String ECRM_REDPACKET_PAGE = "ecrm_redpacket";

    /**
     * 一起叫车订单详情
     */
    String MULTI_ORDER_PAGE = "c.order.multi";

}
