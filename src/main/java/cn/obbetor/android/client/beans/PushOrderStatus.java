/*
 * Carries one pushed order status update, with public fields for the booking, order, driver,
 * status code, message text and links. Its timestamp is a long, while the other push classes use
 * int.
 */
package cn.obbetor.android.client.beans;

public class PushOrderStatus {

	public long timestamp;

	public String bookingId;
	public String orderId;
	public String driverId;
	public int status;
	public String content;
	public String driverName;
	public String cancelType;
	
	public String orderNum;
	
	public String messageId;
	public String url;
	
	public String feedbackId;

	@Override
	public String toString() {
		// Each string is wrapped in single quotes and null prints inside them, so a missing
		// bookingId shows as bookingId='null'.
		return "PushOrderStatus{" +
                "timestamp=" + timestamp +
                ", bookingId='" + bookingId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", driverId='" + driverId + '\'' +
                ", status=" + status +
                ", content='" + content + '\'' +
                ", driverName='" + driverName + '\'' +
                ", cancelType='" + cancelType + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", messageId='" + messageId + '\'' +
                ", url='" + url + '\'' +
                ", feedbackId='" + feedbackId + '\'' +
                '}';
	}
}
