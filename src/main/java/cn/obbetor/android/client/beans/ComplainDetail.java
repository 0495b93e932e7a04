/*
 * Serializable record of one complaint: its feedback item, a list of time-and-content nodes, and
 * the feedback id.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 投诉详情
 */
public class ComplainDetail implements Serializable {

    private static final long   serialVersionUID = 1L;

    public FeedbackDetailItemInfo feedback;
    public List<ComplainNode> nodes;
    public String               feedbackId;

}
