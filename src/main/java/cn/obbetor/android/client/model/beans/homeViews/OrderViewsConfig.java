/*
 * Carries the homepage title list under config key "homepage.titles", marked as an array entry;
 * Gson fills homeTitles from the "home_titles" property.
 */
package cn.obbetor.android.client.model.beans.homeViews;

import cn.obbetor.android.client.config2.ConfigManager;


import com.google.gson.annotations.SerializedName;

import java.util.List;

@ConfigManager.ConfigKey(value = "homepage.titles", isArray = true)
public class OrderViewsConfig {

	@ConfigManager.JsonField
	@SerializedName("home_titles")
	public List<HomeTitleItem> homeTitles;


}
