package cn.obbetor.android.client.data.api;

import java.io.Serializable;

public class ApiClient implements Serializable {
}
