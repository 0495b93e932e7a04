/*
 * Gson-mapped package details: the route endpoints, fee and deduction texts, a description, an
 * optional recommended substitute package, a fee-detail link, description lines and tips. Every
 * field is public and is left null when its key is absent.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PackageDetail implements Serializable {
	@SerializedName("seq")
	public String seq;
	@SerializedName("from")
	public String from;
	@SerializedName("to")
	public String to;
	@SerializedName("fee_text")
	public String feeText;//行驶信息，费用信息
	@SerializedName("deduct_text")
	public List<String> deductTexts;//减免优惠
	@SerializedName("desc_title")
	public String descTitle;//套餐说明
	@SerializedName("desc_text")
	public String descText;//套餐说明
	/**
	 * Kept as a String, so callers compare its text rather than test a boolean.
	 */
	@SerializedName("has_recommend")
	public String hasRecommend;//是否有推荐替代
	@SerializedName("recommend_package")
	public RecommendPackage recommendPackage;//推荐套餐包信息
	@SerializedName("fee_detail_url")
	public String feeDetailUrl;//查看费用详情
	@SerializedName("desc_list")
	public List<String> descList;//洗车：优惠文案、说明文案
	@SerializedName("tips_title")
	public String tipsTitle;
	@SerializedName("tips")
	public String tips;

	/**
	 * The nested recommend_package object: the substitute package's id plus its display and
	 * package texts.
	 */
	class RecommendPackage {
		@SerializedName("package_id")
		public String packageId;
		@SerializedName("display_text")
		public String displayText;
		@SerializedName("package_text")
		public String packageText;
	}
}
