/*
 * Login reply holding the token and phone; setPhone lets callers replace the phone afterwards.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;

/**
 * 登录请求response
 * 
 */
public class LoginResponse extends BaseResponse {

    /** token */
    public String token;

    /** 登录电话 */
    public String phone;

    public void setPhone(String phone) {
	this.phone = phone;
    }

}
