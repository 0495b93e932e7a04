/*
 * Groups the home-page ads, discoveries and promotions. Gson fills in ads and the switch interval.
 * The filter methods drop items whose start/end window does not include now, change the lists in
 * place, and return whether anything was removed.
 */
package cn.obbetor.android.client.ad.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页广告组
 */
public class HomeAdGroup implements Serializable, Cloneable {

    /**
     * 广告刷新间隔
     */
    @SerializedName("switch_space")
    public int switchSpace;

    /**
     * 具体广告列表
     */
    @SerializedName("ads")
    public List<HomeAdItem> ads;

    /**
     * Both lists are created empty by the constructor. filterDiscoveries and filterPromotions rely
     * on that and do no null check.
     */
    public List<HomeAdItem> discoveries;
    public List<HomeAdItem> promotions;


    public HomeAdGroup() {
        discoveries = new ArrayList<>(0);
        promotions = new ArrayList<>(0);
    }

    public String describeAds() {
        return "ads.size = " + (ads == null ? 0 : ads.size());
    }

    private String describeDiscoveries() {
        return "discovery.size = " + (discoveries == null ? 0 : discoveries.size());
    }

    /**
     * Shows only the sizes of ads and discoveries. Promotions are not included.
     */
    @Override
    public String toString() {
        return describeAds() + ", " + describeDiscoveries();
    }

    public int getSwitchSpace() {
        // Any value of zero or below is replaced with 10 and saved to the field, so later reads
        // see 10.
        if (switchSpace <= 0) {
            switchSpace = 10;
        }
        return switchSpace;
    }

    /**
     * 筛掉不在有效时间内的广告，有变化时返回true
     */
    public boolean filterAds() {
        List<HomeAdItem> filteredAds = new ArrayList<>(0);

        // A missing ads list is replaced here with a real empty list, so after this call ads is
        // never null.
        if (ads == null) {
            ads = new ArrayList<>();
        }

        for (HomeAdItem ad : ads) {
            if (ad.isInWindow()) {
                filteredAds.add(ad);
            }
        }

        // Equal sizes mean every ad is still in its window, so the list is left alone. With 3 ads
        // and 1 expired, the list is cut to 2 in place and the method returns true.
        if (filteredAds.size() == ads.size()) {
            return false;
        } else {
            // Clear and addAll keep the same list object, so anyone holding a reference to ads
            // sees the filtered contents.
            ads.clear();
            ads.addAll(filteredAds);
            return true;
        }
    }

    /**
     * 将过期的发现筛掉
     */
    public boolean filterDiscoveries() {
        List<HomeAdItem> filteredDiscoveries = new ArrayList<>(0);

        for (HomeAdItem discoveryItem : discoveries) {
            if (discoveryItem.isInWindow()) {
                filteredDiscoveries.add(discoveryItem);
            }
        }

        if (filteredDiscoveries.size() == discoveries.size()) {
            return false;
        } else {
            discoveries.clear();
            discoveries.addAll(filteredDiscoveries);
            return true;
        }
    }

    @Override
    protected Object clone() {
        try {
            // A shallow copy. The copy shares the ads, discoveries and promotions lists with the
            // original, so filtering one also filters the other.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean filterPromotions() {
        List<HomeAdItem> filteredPromotions = new ArrayList<>(0);
        for (HomeAdItem promotionItem : promotions) {
            if (promotionItem.isInWindow()) {
                filteredPromotions.add(promotionItem);
            }
        }
        if (filteredPromotions.size() == promotions.size()) {
            return false;
        } else {
            promotions.clear();
            promotions.addAll(filteredPromotions);
            return true;
        }
    }
}
