/*
 * Carries a pushed order comment: text, message id, order number and id, and an int timestamp.
 */
package cn.obbetor.android.client.beans;

public class PushOrderComment {
	public int timestamp;
	
	public String content;
	public String messageId;
	public String orderNum;
	public String orderId;
	
	
}
