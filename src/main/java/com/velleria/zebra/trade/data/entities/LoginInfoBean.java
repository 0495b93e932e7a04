/*
 * Serializable record of the signed-in account. It is built either as a logged-out placeholder by
 * buildUnLogin or from server values by build. The string userId decides isLogin, and bits of the
 * long tags bitmask decide the visitor and add-V checks. The other fields are plain getters and
 * setters.
 */
package com.velleria.zebra.trade.data.entities;

import java.io.Serializable;

public class LoginInfoBean implements Serializable {
	
	private static final long serialVersionUID = 5153812944946014154L;
	
	/** 测试账号标志 */
	public static final int Test_account_tag = 2;
	/** 业务员标志 */
	public static final int Insure_seller_tag = 1;

	/**
	 * Bit 32 of tags, tested by isAddV.
	 */
	public static final int add_v_tag = 32;

	/** 游客标志 */
	public static final int visitor_tag = 4;

	private String nick;
	
	private String userName;
	
	private String password;
	
	private String userId;
	
	private String token;
	
	private String openIm;
	
	private String headImgUrl;

	/**
	 * Bitmask combining the *_tag constants; a bean can carry several at once.
	 */
	private long tags;

	private String phoneNumber;

	/** 是否设置了密码 */
	private boolean passwordSetted;

	private String uid_wb;
	private String uid_wx;

	/**
	 * userId "0" makes isLogin return false. All other fields stay null and tags stays 0, so
	 * isVistor and isAddV are false too.
	 */
	public static LoginInfoBean buildUnLogin() {
		LoginInfoBean bean = new LoginInfoBean();
		bean.setUserId("0");
		return bean;
	}

	/**
	 * Copies each argument into the bean through its setter; b becomes passwordSetted.
	 */
	public static LoginInfoBean build(String userId, String userName, String nick ,String password ,String openIm ,long tags,
									  String token,String headImgUrl,String phoneNumber,boolean b, String uid_wb, String uid_wx) {
		LoginInfoBean bean = new LoginInfoBean();
		bean.setUserId(userId);
		bean.setUserName(userName);
		bean.setNick(nick);
		bean.setOpenIm(openIm);
		bean.setTags(tags);
		bean.setToken(token);
		bean.setHeadImgUrl(headImgUrl);
		bean.setPhoneNumber(phoneNumber);
		bean.setPasswordSetted(b);
		bean.setUid_wb(uid_wb);
		bean.setUid_wx(uid_wx);
		return bean;
	}

	/**
	 * Only the low 32 bits of tags are checked, after the int cast. For example, tags 36 gives 36
	 * & 4 = 4, which equals visitor_tag, so the result is true.
	 */
	public boolean isVistor() {
		int tag = (int) getTags();
		int x = tag&visitor_tag;
		return visitor_tag == x;
	}

	/**
	 * With tags 36, 36 & 32 = 32, so this returns true; with tags 4, 4 & 32 = 0, so it returns
	 * false.
	 */
	public boolean isAddV(){
		int tagAll = (int)getTags();
		return (tagAll & add_v_tag) == add_v_tag;
	}

	public boolean isPasswordSetted() {
		return passwordSetted;
	}

	public void setPasswordSetted(boolean passwordSetted) {
		this.passwordSetted = passwordSetted;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOpenIm() {
		return openIm;
	}

	public void setOpenIm(String openIm) {
		this.openIm = openIm;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}
	
	/**
	 * userId must hold a decimal integer. A null or non-numeric value makes Integer.parseInt throw
	 * NumberFormatException instead of returning false.
	 */
	public boolean isLogin() {
		return Integer.parseInt(userId) > 0;
	}
	
	public long getTags() {
		return tags;
	}

	public void setTags(long tags) {
		this.tags = tags;
	}

	public String getUid_wb() {
		return uid_wb;
	}

	public void setUid_wb(String uid_wb) {
		this.uid_wb = uid_wb;
	}

	public String getUid_wx() {
		return uid_wx;
	}

	public void setUid_wx(String uid_wx) {
		this.uid_wx = uid_wx;
	}
}
