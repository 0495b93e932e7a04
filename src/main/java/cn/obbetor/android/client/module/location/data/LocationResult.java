/*
 * Serializable class with no fields or methods, so its instances carry no data.
 */
package cn.obbetor.android.client.module.location.data;

import java.io.Serializable;

public class LocationResult implements Serializable {
}
