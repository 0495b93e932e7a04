package cn.obbetor.android.client.data.core.model;

import java.io.Serializable;

public class OrderFeeItem implements Serializable {
}
