package cn.obbetor.android.client.domain.order.beans;

import java.io.Serializable;

public class DriverInfo2 implements Serializable {
}
