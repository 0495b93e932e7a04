package cn.obbetor.android.client.net;

import java.io.Serializable;

public class ServiceException implements Serializable {
}
