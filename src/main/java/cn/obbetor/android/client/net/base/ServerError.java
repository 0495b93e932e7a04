package cn.obbetor.android.client.net.base;

import java.io.Serializable;

public class ServerError implements Serializable {
}
