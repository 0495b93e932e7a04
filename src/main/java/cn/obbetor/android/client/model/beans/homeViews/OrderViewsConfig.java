package cn.obbetor.android.client.model.beans.homeViews;

import cn.obbetor.android.client.core.data.ConfigAnnotations;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@ConfigAnnotations.Config(path = "homepage.titles", list = true)
public class OrderViewsConfig {

	@ConfigAnnotations.Item
	@SerializedName("home_titles")
	public List<HomeTitleItem> homeTitles;


}
