package cn.obbetor.android.client.module.location.model;

import java.io.Serializable;

public class LocationInfo implements Serializable {
}
