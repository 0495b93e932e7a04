package cn.obbetor.android.client.model;

import java.io.Serializable;

public class UnfinishedOrder implements Serializable {
}
