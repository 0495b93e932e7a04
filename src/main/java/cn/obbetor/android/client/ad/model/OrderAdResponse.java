/*
 * Decodes order-related ads, grouped by order state code. The LinkedHashMap keeps the keys in the
 * order they came in the JSON.
 */
package cn.obbetor.android.client.ad.model;

import cn.obbetor.android.client.order.response.OrderState;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;

public class OrderAdResponse {
    @SerializedName("data")
    public OrderAdData data;

    public static class OrderAdData {
        @SerializedName("order_ads")
        public LinkedHashMap<String, List<OrderAdItem>> orderAds;

        /**
         * The key is the state code written as a string, so code 3 looks up "3". A code with no
         * entry returns null. The map must be present, or this call throws a NullPointerException.
         */
        public List<OrderAdItem> getItemsFor(OrderState orderState) {
            return this.orderAds.get(String.valueOf(orderState.getCode()));
        }

        /**
         * One ad for an order state. It has the same fields as OrderAd, without the client-side
         * flags.
         */
        public static class OrderAdItem {
            /**
             * ad.id
             */
            @SerializedName("id")
            public String id;

            /**
             * ad.title
             */
            @SerializedName("title")
            public String title;

            /**
             * ad.content
             */
            @SerializedName("content")
            public String content;

            /**
             * ad.img
             */
            @SerializedName("img")
            public String img;

            /**
             * ad.href
             */
            @SerializedName("href")
            public String href;

            /**
             * ad.event_type
             */
            @SerializedName("event_type")
            public String eventType;
        }
    }
}
