package cn.obbetor.android.client.daijia;

import java.io.Serializable;

public class DrawerResponse implements Serializable {
}
