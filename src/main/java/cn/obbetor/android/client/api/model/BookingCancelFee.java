/*
 * A Serializable type with no fields or methods of its own.
 */
package cn.obbetor.android.client.api.model;

import java.io.Serializable;

public class BookingCancelFee implements Serializable {
}
