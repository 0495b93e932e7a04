/*
 * Single no-argument callback for implementers to run when a right menu is shown.
 */
package cn.obbetor.android.client.listener;

public interface RightMenuListener {
	
	public void hasShow();
	
}
