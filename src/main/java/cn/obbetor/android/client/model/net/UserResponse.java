/*
 * Server response carrying a user's profile: phone, name, sex, VIP flag, balances, common address,
 * backup phone and a master-card flag, on top of the shared BaseResponse fields.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;

import java.io.Serializable;

public class UserResponse extends BaseResponse implements Serializable {

    /**
     * A fixed id keeps serialized responses readable after fields change.
     */
    private static final long serialVersionUID = -4138245826759039193L;
    private String            phone;
    private String            name;
    private int               sex;
    private boolean           isVip;                                   // 是否vip用户
    /**
     * Kept as a string, like ecoins, so any numeric handling happens in the caller.
     */
    private String            balance;                                 // 账户余额
    private String            ecoins;                                  // 账户额外余额，如e币等
    private String            commonAddress;                           // 常用地址
    private String            backupPhone;
    private boolean           isMasterCard;
}
