/*
 * Serializable class with no fields or methods, so its instances carry no data.
 */
package cn.obbetor.android.client.module.invoice;

import java.io.Serializable;

public class InvoiceItem implements Serializable {
}
