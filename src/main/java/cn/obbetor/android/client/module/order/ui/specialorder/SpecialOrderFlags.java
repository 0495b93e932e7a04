/*
 * Plain holder of visibility, enabled state and a label string.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

public class SpecialOrderFlags {

	public boolean isVisible;

	public boolean isEnabled;

	public String label;

}
