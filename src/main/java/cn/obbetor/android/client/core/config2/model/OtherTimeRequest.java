package cn.obbetor.android.client.core.config2.model;

import java.io.Serializable;

public class OtherTimeRequest implements Serializable {
}
