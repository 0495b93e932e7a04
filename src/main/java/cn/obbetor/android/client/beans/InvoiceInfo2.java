/*
 * Immutable: all nine fields are final strings set once by the constructor, so a changed invoice
 * needs a new instance.
 */
package cn.obbetor.android.client.beans;

/** One row of the invoice history, as the server lists it. */
public class InvoiceInfo2 {
    public final String title;
    public final String content;
    public final String requestTime;
    public final String status;
    public final String delivery;
    public final String address;
    public final String invoiceNumber;
    public final String deliveryNumber;
    public final String deliveryCompany;

    /**
     * Arguments follow field order; all are Strings, so swapping two still compiles and silently
     * mixes them up.
     */
    public InvoiceInfo2(String title, String content, String requestTime, String status, String delivery,
                        String address, String invoiceNumber, String deliveryNumber, String deliveryCompany) {
        this.title = title;
        this.content = content;
        this.requestTime = requestTime;
        this.status = status;
        this.delivery = delivery;
        this.address = address;
        this.invoiceNumber = invoiceNumber;
        this.deliveryNumber = deliveryNumber;
        this.deliveryCompany = deliveryCompany;
    }
}
