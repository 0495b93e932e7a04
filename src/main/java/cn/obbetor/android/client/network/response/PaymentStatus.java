package cn.obbetor.android.client.network.response;

import java.io.Serializable;

public class PaymentStatus implements Serializable {
}
