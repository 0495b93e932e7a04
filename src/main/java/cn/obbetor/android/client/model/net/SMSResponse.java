/*
 * Verification-code reply carrying the send interval limit, sms and channel strings.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;

/**
 * 获取验证码训返回Response
 */
public class SMSResponse extends BaseResponse {

    public String limit; // 发送短信时间间隔
    public String sms;
    public String channel;

}
