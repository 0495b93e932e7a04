package cn.obbetor.android.client.model;

import java.io.Serializable;

/** An order of the customer still open (not paid or not finished): its id and type. */
public class UnfinishedOrder implements Serializable {
    public String orderId;
    /** An UnfinishedOrderType code. */
    public int orderType;
}
