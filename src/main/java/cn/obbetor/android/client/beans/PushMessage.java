/*
 * Carries one push message's text with an int timestamp, both public fields.
 */
package cn.obbetor.android.client.beans;

public class PushMessage {
	
	public String content;
	public int timestamp;
	
}
