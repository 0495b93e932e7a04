package cn.obbetor.android.client.entity;

import java.io.Serializable;

public class ForecastRecommend implements Serializable {
}
