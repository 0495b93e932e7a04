package cn.obbetor.android.client.core.config.model;

import java.io.Serializable;

public class ConfigResponse implements Serializable {
}
