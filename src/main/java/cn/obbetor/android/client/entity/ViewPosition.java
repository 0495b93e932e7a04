package cn.obbetor.android.client.entity;

import java.io.Serializable;

public class ViewPosition implements Serializable {
}
