package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

public class EvaluateInfo implements Serializable {
}
