package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

public class Notice implements Serializable {
}
