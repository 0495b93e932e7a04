/*
 * An empty Serializable type with no fields, so it carries no data.
 */
package cn.obbetor.android.client.entity.order.pay;

import java.io.Serializable;

public class OrderPay implements Serializable {
}
