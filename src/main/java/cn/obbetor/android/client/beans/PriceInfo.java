/*
 * Holds a city's price table for display: titles, city, expiry text and a start distance, plus
 * three collections. The collections are created empty, have no setters and are filled through the
 * references their getters return. listData keeps rows in the order they were added.
 */
package cn.obbetor.android.client.beans;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PriceInfo {

	private String priceTitle;
	private String leftTitle;
	private String rightTitle;
	private String cityName;
	private String expireAt;
	private int startKM;
	/**
	 * LinkedHashMap iterates in insertion order, so rows appear as they were put; putting an
	 * existing key replaces its value but keeps its original position.
	 */
	private LinkedHashMap<String, String> listData = new LinkedHashMap<String, String>();
	/**
	 * Holds PriceMapItemData entries in the order they are added.
	 */
	private List<PriceMapItemData> mapData = new ArrayList<PriceMapItemData>();
	private List<String> notes = new ArrayList<String>();

	public String getPriceTitle() {
		return priceTitle;
	}

	public void setPriceTitle(String priceTitle) {
		this.priceTitle = priceTitle;
	}

	public String getLeftTitle() {
		return leftTitle;
	}

	public void setLeftTitle(String leftTitle) {
		this.leftTitle = leftTitle;
	}

	public String getRightTitle() {
		return rightTitle;
	}

	public void setRightTitle(String rightTitle) {
		this.rightTitle = rightTitle;
	}

	public LinkedHashMap<String, String> getListData() {
		return listData;
	}

	/**
	 * Returns the live list; changes made by the caller are kept here.
	 */
	public List<PriceMapItemData> getMapData() {
		return mapData;
	}

	/**
	 * Named getPriceNotes although the field is notes; it returns the live list.
	 */
	public List<String> getPriceNotes() {
		return notes;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getExpireAt() {
		return expireAt;
	}

	public void setExpireAt(String expireAt) {
		this.expireAt = expireAt;
	}

	public int getStartKM() {
		return startKM;
	}

	/**
	 * startKM defaults to 0 until set.
	 */
	public void setStartKM(int startKM) {
		this.startKM = startKM;
	}
}
