package cn.obbetor.android.client.api;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
