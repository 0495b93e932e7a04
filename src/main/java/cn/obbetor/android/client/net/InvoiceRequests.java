package cn.obbetor.android.client.net;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.module.invoice.InvoiceInfo;

/** The invoice screen's calls: its data (c.my.invoice) and the request (c.my.invoicesave). */
public class InvoiceRequests extends BaseRequest {

    public static RequestHandle loadInfo(ResponseListener<InvoiceInfo> listener) {
        RequestHandle handle = new RequestHandle(createParams("method", "c.my.invoice"));
        handle.send(InvoiceInfo.class, listener);
        return handle;
    }

    /** amount in yuan; type the invoice kind; payType "1" pays the postage with e-coins (wealth), "2" on delivery. */
    public static RequestHandle submit(int amount, String clientRemark, InvoiceInfo info, String type, String payType,
                                       String wealth, ResponseListener<Void> listener) {
        RequestHandle handle = new RequestHandle(createParams("method", "c.my.invoicesave",
                "invoice_title", info.title, "invoice_telephone", info.phone, "invoice_contact", info.name,
                "invoice_address", info.address, "client_amount", amount, "client_remark", clientRemark,
                "type", type, "pay_type", payType, "wealth", wealth));
        handle.send(Void.class, listener);
        return handle;
    }
}
