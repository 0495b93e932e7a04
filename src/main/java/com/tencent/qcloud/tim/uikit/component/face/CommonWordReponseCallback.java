/*
 * Single-method result callback; the fragment uses it without a type argument and casts the Object
 * it receives.
 */
package com.tencent.qcloud.tim.uikit.component.face;

public interface CommonWordReponseCallback<T> {
  /**
   * 告知外部请求成功，并将T类型的数据返回出去
   */
  void success(T t);
}
