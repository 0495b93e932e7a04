package cn.obbetor.android.client.module.safecenter.model;

import java.io.Serializable;

/** A police report kept until it has been sent: the order and where and when it was made. */
public class ReportPoliceSaveData implements Serializable {
    public String order_id;
    public double lat;
    public double lng;
    public long time;
}
