package cn.obbetor.android.client.module.payment;

import java.io.Serializable;

public class PayOrderResult implements Serializable {
}
