package cn.obbetor.android.client.api.request;

import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;

/**
 * Root of an answer: {"code":0,"message":"..."} (the fields of BaseResponse); subclasses add theirs.
 * Unlike a bare BaseResponse, an answer parsed without a code counts as success.
 */
public class BaseActivityInfo extends BaseResponse {
    public BaseActivityInfo() {
        code = 0;
    }
}
