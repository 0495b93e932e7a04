/*
 * Callback that reports how many ads are available; AdManage reports 0 before init.
 */
package com.jk.ad.manage;

/**
 * 检测结果
 */
public interface CheckADListener {

    void ADCount(int available);

}
