/*
 * Single log callback; AdManage keeps one instance through its setter.
 */
package com.jk.ad.listener;

public interface OnLogListener {
    void onLog(String logCallString);
}
