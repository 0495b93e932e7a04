package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

public class FemaleVisiable implements Serializable {
}
