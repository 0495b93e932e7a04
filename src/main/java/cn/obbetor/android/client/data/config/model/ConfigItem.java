package cn.obbetor.android.client.data.config.model;

import java.io.Serializable;

public class ConfigItem implements Serializable {
}
