/*
 * Gson-mapped invoice details with getters and setters for most fields. The contact name and phone
 * each accept one of two JSON keys, and every amount field is an int.
 */
package cn.obbetor.android.client.module.invoice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The customer's invoice data: title, mail address, and the amounts open to invoice (yuan). */
public class InvoiceInfo implements Serializable {
    @SerializedName("title")
    public String title;
    /**
     * Read from "contact" or from "name"; if both appear, Gson keeps whichever it reads last.
     */
    @SerializedName(value = "contact", alternate = {"name"})
    public String name;
    @SerializedName(value = "telephone", alternate = {"phone"})
    public String phone;
    @SerializedName("address")
    public String address;
    /**
     * The key "total_amount" fills amount, while the key "amount" fills clientAmount, so these
     * field names do not match their keys.
     */
    @SerializedName("total_amount")
    public int amount;
    @SerializedName("amount")
    public int clientAmount;
    @SerializedName("minamount")
    public int minamount;
    @SerializedName("order_count")
    public int orderCount;
    /**
     * Has no getter and is read only as a public field.
     */
    @SerializedName("max_invoice_money")
    public int maxInvoiceMoney;
    /**
     * Read directly by InvoiceAmountFragment.refreshView as the limit passed to ApplyInvoiceView;
     * it is 0 when the key is missing.
     */
    @SerializedName("invoice_limit")
    public int invoiceLimit;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public int getAmount() { return amount; }
    public int getClientAmount() { return clientAmount; }
    public void setClientAmount(int clientAmount) { this.clientAmount = clientAmount; }
    public int getMinamount() { return minamount; }
    public void setMinamount(int minamount) { this.minamount = minamount; }
    public int getOrderCount() { return orderCount; }
}
