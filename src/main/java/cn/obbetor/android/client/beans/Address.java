package cn.obbetor.android.client.beans;

import java.io.Serializable;

public class Address implements Serializable {
}
