/*
 * Gson model of a package list: a numeric timestamp and, under the JSON key "package", entries
 * that pair an id with display text.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PackageListResponse implements Serializable {
	/**
	 * One choice in the list; PackageSelectorDialog shows its packageText in the picker and
	 * returns the whole item.
	 */
	static class PackageItem {
		@SerializedName("id")
		public String id;
		@SerializedName("package_text")
		public String packageText;
	}
	@SerializedName("timestamp")
	public long timestamp;
	@SerializedName("package")
	public List<PackageItem> packages;
}
