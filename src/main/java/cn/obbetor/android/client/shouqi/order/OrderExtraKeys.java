/*
 * Intent extra keys for order screens. Senders and receivers must use these constants rather than
 * retyped strings, since a key such as the start address one only matches when spelled exactly as
 * here.
 */
package cn.obbetor.android.client.shouqi.order;

public interface OrderExtraKeys {
    String ORDER_ID_KEY = "SQ_KEY_ORDER_ID";
    String ORDER_NO_KEY = "SQ_KEY_ORDER_NO";
    String PARTNER_ORDER_NO_KEY = "SQ_KEY_PARTNER_ORDER_NO";
    String START_LAT_KEY = "SQ_KEY_START_LAT";
    String START_LNG_KEY = "SQ_KEY_START_LNG";
    String START_ADDRESS_KEY = "SQ_KEY_STRAT_ADDRESS";
    String END_LAT_KEY = "SQ_KEY_END_LAT";
    String END_LNG_KEY = "SQ_KEY_END_LNG";
    String END_ADDRESS_KEY = "SQ_KEY_END_ADDRESS";
    String HISTORY_LIST_KEY = "SQ_KEY_HIS_LIST";

    String GROUP_NAME_KEY = "SQ_KEY_GROUP_NAME";
    String GROUP_IMAGE_KEY = "SQ_KEY_GROUP_IMAGE";
    String TOTAL_FEE_KEY = "SQ_KEY_TOTAL_FEE";
    String DISTANCE_TXT_KEY = "SQ_KEY_DISTANCE_TXT";
    String DURATION_TXT_KEY = "SQ_KEY_DURATION_TXT";
    String FEE_DETAIL_KEY = "SQ_KEY_FEE_DETAIL";

}
