/*
 * Callback that receives the index of the option chosen in an alert.
 */
package cn.obbetor.android.client.listener;

public interface OnAlertSelectId {

	public void onAlertClick(int which);
	
}
