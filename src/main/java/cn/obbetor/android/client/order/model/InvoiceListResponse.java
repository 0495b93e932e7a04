/*
 * Carries invoice results from JSON, filled by Gson: a count and the InvoiceItem entries found
 * under dataList.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import cn.obbetor.android.client.module.invoice.InvoiceItem;

public class InvoiceListResponse {
    @SerializedName("count")
    public int count;

    @SerializedName("dataList")
    public List<InvoiceItem> dataList;
}
