/*
 * Parses a data object holding welcome images with links and event types, ad image strings, a
 * banner entry and two time strings. parse returns null when the JSON or its data object is
 * absent. Otherwise it returns a filled instance.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaytimeTipPics {

	public String updateTime;
	public String spacingTime;
	public List<ShareActive> tipPics;
	public List<String> adPics = new ArrayList<String>();
	public String bannerUrl;
	
	public static DaytimeTipPics parse(JSONObject json) {
		DaytimeTipPics dtp = null;
		if (json != null) {
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				dtp = new DaytimeTipPics();
				// Both times stay strings and default to "0" when missing.
				dtp.updateTime = data.optString("update_time", "0");
				dtp.spacingTime = data.optString("spacing", "0");

                JSONArray welcomes = data.optJSONArray("welcome");
                JSONArray bannerUrl = data.optJSONArray("banner");

                // Only the first banner element is kept. An empty or absent array leaves bannerUrl
                // null.
                if (bannerUrl != null && bannerUrl.length() > 0) {
                    dtp.bannerUrl = bannerUrl.optString(0,"");
                }

                // tipPics is set only when welcome has entries, so it can stay null, while adPics
                // starts as an empty list. Welcome entries without img are skipped.
                if (welcomes != null && welcomes.length() > 0) {
					List<ShareActive> tipPics = new ArrayList<ShareActive>();
					JSONObject temp;
					for (int i = 0; i < welcomes.length(); i++) {
						temp = welcomes.optJSONObject(i);
						if (temp != null) {
							String img = temp.optString("img", "");
							String href = temp.optString("href", "");
							String eventType=temp.optString("event_type","");
							if (!TextUtils.isEmpty(img)) {
								tipPics.add(new ShareActive(img, href,eventType));
							}
						}
					}
					dtp.tipPics = tipPics;
				}
				JSONArray ad = data.optJSONArray("ad");
				if (ad != null && ad.length() > 0) {
					List<String> ads = new ArrayList<String>();
					for (int i = 0; i < ad.length(); i++) {
						// Empty ad strings are skipped, so an array of only empty strings yields
						// an empty list.
						if (!TextUtils.isEmpty(ad.optString(i))) {
							ads.add(ad.optString(i));
						}
					}
					dtp.adPics =ads;
				}
			}
		}
		return dtp;
	}
	
	@Override
	public String toString() {
		return "DaytimeTipPics{" +
				"updateTime='" + updateTime + '\'' +
				", spacingTime='" + spacingTime + '\'' +
				", tipPics=" + tipPics +
				", adPics=" + adPics +
				'}';
	}
}
