package cn.obbetor.android.client.module.safecenter;

import java.io.Serializable;

public class SafeCenterConfig implements Serializable {
}
