/*
 * Serializable class with no fields or methods, so its instances carry no data.
 */
package cn.obbetor.android.client.module.location.bean;

import java.io.Serializable;

public class MapPoint implements Serializable {
}
