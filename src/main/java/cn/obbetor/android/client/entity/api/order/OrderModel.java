/*
 * An empty Serializable type with no fields, so it carries no data.
 */
package cn.obbetor.android.client.entity.api.order;

import java.io.Serializable;

public class OrderModel implements Serializable {
}
