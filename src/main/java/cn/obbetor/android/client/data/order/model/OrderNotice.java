package cn.obbetor.android.client.data.order.model;

import cn.obbetor.android.client.model.beans.Notice;

import java.io.Serializable;

/** The notices of an order submit answer: one to show, one behind a link. */
public class OrderNotice implements Serializable {
    public Notice notice;
    public Notice linkNotice;
}
