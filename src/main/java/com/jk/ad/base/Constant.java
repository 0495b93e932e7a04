package com.jk.ad.base;

/** Server paths the SDK calls, set once by AdManage (absolute URLs or paths on the ad host). */
public class Constant {
    public static String SCHEDULE = "";
    public static String SHOWPOSITION = "";
}
