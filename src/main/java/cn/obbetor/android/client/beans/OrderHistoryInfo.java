/*
 * Holds only an order id, written and read through setOrderId and getOrderId.
 */
package cn.obbetor.android.client.beans;

public class OrderHistoryInfo {
	
	private String order_id;
	
	public void setOrderId(String orderId) {
		this.order_id = orderId;
	}
	
	public String getOrderId() {
		return this.order_id;
	}

}
