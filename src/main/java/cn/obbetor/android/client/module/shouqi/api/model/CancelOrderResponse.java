package cn.obbetor.android.client.module.shouqi.api.model;

import java.io.Serializable;

public class CancelOrderResponse implements Serializable {
}
