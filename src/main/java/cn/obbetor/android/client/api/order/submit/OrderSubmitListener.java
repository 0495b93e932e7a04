package cn.obbetor.android.client.api.order.submit;

import java.io.Serializable;

public class OrderSubmitListener implements Serializable {
}
