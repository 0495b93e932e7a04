package cn.obbetor.android.client.core.manager;

import java.io.Serializable;

public class PredictConfig implements Serializable {
}
