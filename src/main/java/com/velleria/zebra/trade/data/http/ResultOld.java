/*
 * Response envelope with a success flag, a code and a message. Its info payload stays a raw JSON
 * string until getInfo parses it through JsonParser.
 */
package com.velleria.zebra.trade.data.http;

import com.velleria.zebra.trade.data.json.JsonParser;

import java.lang.reflect.Type;

public class ResultOld<T> {
	public boolean success;
	public Integer code;
	public String msg;
	public String info;

	public ResultOld() {

	}

	public ResultOld(boolean success, Integer code, String msg, String info) {
		this.success = success;
		this.code = code;
		this.msg = msg;
		this.info = info;
	}

	/**
	 * Parses again on every call. The Type argument decides the result, and T is not checked
	 * against it.
	 */
	public T getInfo(Type typeOfT) {
		return JsonParser.fromJson(info, typeOfT);
	}

}
