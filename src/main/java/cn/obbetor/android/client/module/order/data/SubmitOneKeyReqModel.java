package cn.obbetor.android.client.module.order.data;

/** A one-key order: sent like a multi order (c.order.multi) with the same fields. */
public class SubmitOneKeyReqModel extends SubmitMultiReqModel {
}
