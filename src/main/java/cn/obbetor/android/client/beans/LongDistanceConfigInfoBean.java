/*
 * Holds long-distance booking configuration that parserJson reads from a JSON root. It covers an
 * enable flag and code, slogan, image, note, booking time ranges, fee options, remarks, a booking
 * timeout and an estimated accept time. parserJson replaces each list only when its array is
 * present, so a missing array keeps what the bean already held. getLong_distance_enable turns the
 * string flag into a Boolean.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LongDistanceConfigInfoBean{
	private ArrayList<TimeRangeItem> timeRangeItemList = new ArrayList<TimeRangeItem>();
	private ArrayList<String> feeRangeItemList = new ArrayList<String>();
	/**
	 * Unlike the two lists above, this starts as null and stays null until parserJson finds a
	 * remarks array or the setter is called.
	 */
	private ArrayList<String> remarksItemList;
	private String timeoutLimit;
	private String slogan;
	private int enableCode;
	private String long_distance_enable; 	// 1：是，其他否
	private String img_url;
	private String note = "";
	private String estimateAcceptTime;//预计接单时间
	
	public int getEnableCode() {
		return enableCode;
	}
	public void setEnableCode(int enableCode) {
		this.enableCode = enableCode;
	}
	
	public ArrayList<TimeRangeItem> getTimeRangeItemList() {
		return timeRangeItemList;
	}
	public void setTimeRangeItemList(ArrayList<TimeRangeItem> timeRangeItemList) {
		this.timeRangeItemList = timeRangeItemList;
	}
	
	public ArrayList<String> getFeeRangeItemList() {
		return feeRangeItemList;
	}
	public void setFeeRangeItemList(ArrayList<String> feeRangeItemList) {
		this.feeRangeItemList = feeRangeItemList;
	}
	
	public ArrayList<String> getRemarksItemList() {
		return remarksItemList;
	}
	public void setRemarksItemList(ArrayList<String> remarksItemList) {
		this.remarksItemList = remarksItemList;
	}
	
	public String getTimeoutLimit() {
		return timeoutLimit;
	}
	public void setTimeoutLimit(String timeoutLimit) {
		this.timeoutLimit = timeoutLimit;
	}

	public String getEstimateAcceptTime() {
		return estimateAcceptTime;
	}

	public void setEstimateAcceptTime(String estimateAcceptTime) {
		this.estimateAcceptTime = estimateAcceptTime;
	}

	public String getSlogan() {
		return slogan;
	}
	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
	
	/**
	 * Calls equals on the stored string, so the flag must first be set by parserJson or the
	 * setter; "1" gives true, while "0" or "" gives false.
	 */
	public Boolean getLong_distance_enable() {
		return long_distance_enable.equals("1");
	}
	
	public Boolean isNull() {
		return  TextUtils.isEmpty(long_distance_enable);
	}
	
	public void setLong_distance_enable(String long_distance_enable) {
		this.long_distance_enable = long_distance_enable;
	}
	
	public String getImg_url() {
		return img_url;
	}
	
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * root must be non-null. Keys read with optString and no fallback become "" when missing, so
	 * long_distance_enable is never null after this call.
	 */
	public void parserJson(JSONObject root){
		enableCode = root.optInt("code", 0);
		slogan = root.optString("slogan");
		long_distance_enable = root.optString("long_distance_enable");
		img_url = root.optString("img_url");
		note = root.optString("note");

		TimeRangeItem timeRangeItem;
		
		JSONArray optTimeArray = root.optJSONArray("booking_time_range");
		if(optTimeArray != null)
		{
			timeRangeItemList = new ArrayList<TimeRangeItem>();
			for(int i=0; i<optTimeArray.length(); i++)
			{
				// Each entry must be a JSON object, since optJSONObject gives null for anything
				// else.
				JSONObject obj = optTimeArray.optJSONObject(i);
				String begin = obj.optString("begin", "");
				String end = obj.optString("end", "");
				timeRangeItem = new TimeRangeItem(begin, end);
				timeRangeItemList.add(timeRangeItem);
			}
		}
		
		JSONArray optFeeArray = root.optJSONArray("fee");
		if(optFeeArray != null)
		{
			feeRangeItemList = new ArrayList<String>();
			for(int i=0; i<optFeeArray.length(); i++)
			{
				// Non-string entries are turned into text, so a number 100 becomes "100".
				String feeItem = optFeeArray.optString(i, "");
				feeRangeItemList.add(feeItem);
			}
		}
		
		JSONArray remarksArray = root.optJSONArray("remarks");
		if(remarksArray != null)
		{
			remarksItemList = new ArrayList<String>();
			for(int i=0; i<remarksArray.length(); i++)
			{
				String remarsItem = remarksArray.optString(i, "");
				remarksItemList.add(remarsItem);
			}
		}
		
		// Defaults to "0" when booking_timeout is absent, unlike the strings above, which default
		// to "".
		timeoutLimit = root.optString("booking_timeout", "0");
		estimateAcceptTime = root.optString("estimate_accept_time","");

	}
}
