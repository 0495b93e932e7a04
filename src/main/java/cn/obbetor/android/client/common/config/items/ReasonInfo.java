package cn.obbetor.android.client.common.config.items;

import java.io.Serializable;

public class ReasonInfo implements Serializable {
}
