/*
 * Pairs a label string with a value string as two public mutable fields.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

public class LabelValue {
	public String label;
	public String value;
}
