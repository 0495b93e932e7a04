// Stand-in for the PayPalm (PP wallet) SDK: the payment result callback.
package cn.paypalm.pppayment.global;

public interface ResponseDataToMerchant {
    void responseData(int code, String data);
}
