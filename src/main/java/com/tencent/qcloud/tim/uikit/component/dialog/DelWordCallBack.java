/*
 * Callback handed over with a word; calling sureDel confirms deleting that content.
 */
package com.tencent.qcloud.tim.uikit.component.dialog;

public interface DelWordCallBack {
    void sureDel(String content);
}
