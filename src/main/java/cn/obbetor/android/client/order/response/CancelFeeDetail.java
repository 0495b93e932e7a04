/*
 * Has no fields or methods; as a Serializable it carries no data.
 */
package cn.obbetor.android.client.order.response;

import java.io.Serializable;

public class CancelFeeDetail implements Serializable {
}
