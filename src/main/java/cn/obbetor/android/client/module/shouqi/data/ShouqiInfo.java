/*
 * Empty serializable type with no fields, carrying no data itself.
 */
package cn.obbetor.android.client.module.shouqi.data;

import java.io.Serializable;

public class ShouqiInfo implements Serializable {
}
