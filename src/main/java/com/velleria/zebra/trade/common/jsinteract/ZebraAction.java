package com.velleria.zebra.trade.common.jsinteract;

// A call from the page through zebra.callBackNative: the action's name, its JSON data and the JS callback to answer.
public class ZebraAction {
    public String action;
    public String data;
    public String callback;
}
