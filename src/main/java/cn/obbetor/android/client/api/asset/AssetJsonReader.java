package cn.obbetor.android.client.api.asset;

import java.io.Serializable;

public class AssetJsonReader implements Serializable {
}
