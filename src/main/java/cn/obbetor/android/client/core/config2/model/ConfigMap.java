package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/** Comment tags by tag group ("comment.tags" config section). */
@ConfigManager.ConfigKey("comment.tags")
public class ConfigMap implements Serializable {
    public HashMap<String, List<CommentTag>> tags;
}
