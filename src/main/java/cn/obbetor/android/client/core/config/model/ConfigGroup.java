package cn.obbetor.android.client.core.config.model;

import java.io.Serializable;

public class ConfigGroup implements Serializable {
}
