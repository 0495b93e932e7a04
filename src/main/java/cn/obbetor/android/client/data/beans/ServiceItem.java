package cn.obbetor.android.client.data.beans;

import java.io.Serializable;

public class ServiceItem implements Serializable {
}
