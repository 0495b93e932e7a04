package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

public class EDJFemaleCancelFeeResponse implements Serializable {
}
