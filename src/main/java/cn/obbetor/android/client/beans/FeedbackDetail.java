/*
 * Pairs one history order with the list of feedback items recorded against it.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;
import java.util.List;

public class FeedbackDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	public HistoryOrderInfo orderInfo;
	public List<FeedbackDetailItemInfo> feedbacks;
}
