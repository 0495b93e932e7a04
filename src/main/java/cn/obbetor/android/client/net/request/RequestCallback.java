package cn.obbetor.android.client.net.request;

import java.io.Serializable;

public class RequestCallback implements Serializable {
}
