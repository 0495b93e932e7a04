/*
 * Integer status codes; CODE_1000 and CODE_1000_ALIAS are equal, so both cannot be case labels in
 * one switch.
 */
package cn.obbetor.android.client.shouqi.order;

public interface OrderStatusCode {

    int CODE_ZERO = 0;
    int CODE_ONE = 1;

    int CODE_MINUS_HUNDRED = -100;


    int CODE_110 = 110;
    int CODE_111 = 111;
    int CODE_113 = 113;
    int CODE_117 = 117;

    int CODE_1000 = 1000;

    int CODE_1101 = 1101;
    int CODE_1102 = 1102;
    int CODE_1000_ALIAS = 1000;
}
