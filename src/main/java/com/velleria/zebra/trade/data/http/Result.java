package com.velleria.zebra.trade.data.http;

// A server answer: code 1 is success; data is the payload.
public class Result<T> {
    public int code;
    public String msg;
    public T data;
}
