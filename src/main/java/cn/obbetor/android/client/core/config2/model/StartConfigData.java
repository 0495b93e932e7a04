package cn.obbetor.android.client.core.config2.model;

import java.io.Serializable;
import java.util.Map;

/** The start configuration's free-form part ("start_config" of CityData), key to value. */
public class StartConfigData implements Serializable {
    public Map<String, Object> values;
}
