/*
 * Empty serializable type with no fields, carrying no data itself.
 */
package cn.obbetor.android.client.module.shouqi.data.model;

import java.io.Serializable;

public class ShouqiModel implements Serializable {
}
