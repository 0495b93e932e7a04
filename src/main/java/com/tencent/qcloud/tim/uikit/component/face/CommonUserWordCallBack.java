/*
 * Operations the host supplies to CommonUserWordFragment: loading, adding, deleting and using
 * phrases, reporting the maximum count, showing messages and confirming deletion. Asynchronous
 * results arrive through CommonWordReponseCallback.success.
 */
package com.tencent.qcloud.tim.uikit.component.face;

import com.tencent.qcloud.tim.uikit.component.dialog.DelWordCallBack;

public interface CommonUserWordCallBack {

    /**
     * The fragment passes true for the load in onCreateView and false for reloads after an add or
     * delete.
     */
    void getCommonUserWordList(boolean isFirst,CommonWordReponseCallback callback);
    void addCommonUserWord(String content,CommonWordReponseCallback callback);
    void delCommonUserWord(String word,CommonWordReponseCallback callback);
    void useCommonUserWord(String word,CommonWordReponseCallback callback);
    void isLimitCommonWordsNum(CommonWordReponseCallback callback);
    void showCommonWordsTips(String content);
    void delWord( String content, DelWordCallBack delWordCallBack);

}
