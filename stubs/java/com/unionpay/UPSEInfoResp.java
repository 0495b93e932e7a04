// Stand-in for the UnionPay SE pay SDK: its result message constants.
package com.unionpay;

public class UPSEInfoResp {
    public static final String ERROR_TIMEOUT = "timeout";
}
