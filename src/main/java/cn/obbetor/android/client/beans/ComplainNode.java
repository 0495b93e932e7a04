/*
 * Serializable pair of a time string and a content string, used as one complaint node.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;

/**
 * 投诉详情
 */
public class ComplainNode implements Serializable {

    private static final long serialVersionUID = 1L;

    public String time;
    public String content;

}
