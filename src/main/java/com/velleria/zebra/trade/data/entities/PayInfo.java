/*
 * Serializable pair of a payment tag and a link string.
 */
package com.velleria.zebra.trade.data.entities;

import java.io.Serializable;

/**
 * 支付数据封装的对象
 */
public class PayInfo implements Serializable {

	//支付信息标签
	public int payTag;
	public String linkStr;

}
