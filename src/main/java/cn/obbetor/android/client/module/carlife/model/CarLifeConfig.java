package cn.obbetor.android.client.module.carlife.model;

import java.io.Serializable;

public class CarLifeConfig implements Serializable {
}
