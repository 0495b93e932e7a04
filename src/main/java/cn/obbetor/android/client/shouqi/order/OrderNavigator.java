/*
 * Static helpers that build explicit Intents for order screens and start them at once. The class
 * implements OrderExtraKeys only to use its key constants unqualified.
 */
package cn.obbetor.android.client.shouqi.order;

import android.content.Context;
import android.content.Intent;

import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.module.shouqi.data.SQKVItem;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderActivity;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderFeeDetailActivity;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderFeeEstimateActivity;

import java.util.ArrayList;

/**
 * No flags are added to any Intent, so callers should pass an Activity context; starting an
 * activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK fails on Android.
 */
public class OrderNavigator implements OrderExtraKeys {

    public static void openOrderActivity(Context context,
                                         double startLat, double startLng, String startAddress,
                                         double endLat, double endLng, String endAddress,
                                         String partnerOrderNo, String orderNo
                                        , boolean fromHome) {
        Intent intent = new Intent(context, SQOrderActivity.class);
        intent.putExtra(PARTNER_ORDER_NO_KEY, partnerOrderNo);
        intent.putExtra(ORDER_NO_KEY, orderNo);
        intent.putExtra(START_LAT_KEY, startLat);
        intent.putExtra(START_LNG_KEY, startLng);
        intent.putExtra(START_ADDRESS_KEY, startAddress);
        intent.putExtra(END_LAT_KEY, endLat);
        intent.putExtra(END_LNG_KEY, endLng);
        intent.putExtra(END_ADDRESS_KEY, endAddress);
        // "from" is a literal key outside OrderExtraKeys, so the receiving screen must read
        // exactly this string.
        intent.putExtra("from", fromHome);
        context.startActivity(intent);
    }

    public static void openFeeDetail(Context context, String orderNo) {
        Intent intent = new Intent(context, SQOrderFeeDetailActivity.class);
        intent.putExtra(ORDER_NO_KEY, orderNo);
        context.startActivity(intent);
    }

    public static void openFeeEstimate(Context context, String groupName, String groupImageUrl,
                                       String totalFee, String distance, String duration, ArrayList<SQKVItem> feeDetailList) {
        Intent intent = new Intent(context, SQOrderFeeEstimateActivity.class);
        intent.putExtra(GROUP_NAME_KEY, groupName);
        intent.putExtra(GROUP_IMAGE_KEY, groupImageUrl);
        intent.putExtra(TOTAL_FEE_KEY, totalFee);
        intent.putExtra(DISTANCE_TXT_KEY, distance);
        intent.putExtra(DURATION_TXT_KEY, duration);
        // The list goes in as a parcelable list, so the receiver reads it with
        // getParcelableArrayListExtra and FEE_DETAIL_KEY.
        intent.putParcelableArrayListExtra(FEE_DETAIL_KEY, feeDetailList);
        context.startActivity(intent);
    }

    public static void openOrderHistory(Context context) {
        Intent intent = new Intent(context, OrderHistoryActivity.class);
        context.startActivity(intent);
    }
}
