/*
 * Callback for the map error panel's retry button, given the current error type.
 */
package cn.obbetor.android.client.view;

public interface EDJMapErrorViewListener { 
	void errorButtonClick(int state); 
}
