package cn.obbetor.android.client.module.safecenter.model;

import java.io.Serializable;

public class UpdateSafeInfo implements Serializable {
}
