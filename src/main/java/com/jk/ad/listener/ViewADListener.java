/*
 * Adds a callback that reports an integer time to GetADListener.
 */
package com.jk.ad.listener;

import com.jk.ad.manage.GetADListener;

public interface ViewADListener extends GetADListener{
    void ADTimeSuccess(int time);
}
