package cn.obbetor.android.client.model.net;

import java.io.Serializable;

/** The last estimate's request parameters, kept as JSON (AppState.estimateParamJson) to order with them. */
public class EstimateParam implements Serializable {
    public String payType;
    public String contactPhone;
    public String donot_use_bonus;
}
