/*
 * Empty serializable type with no fields, carrying no data itself.
 */
package cn.obbetor.android.client.module.shouqi.data.bean.order;

import java.io.Serializable;

public class SQOrderInfo implements Serializable {
}
