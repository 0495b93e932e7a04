package cn.obbetor.android.client.data.config.entity;

import java.io.Serializable;

public class HomeTabConfig implements Serializable {
}
