/*
 * Flat response model of one record with money amounts, phone numbers, a name, time strings,
 * bonusType and isUsed, plus the inherited code and msg.
 */
package cn.obbetor.android.client.module.park.data.response;

public class BounsInfo extends MsgResponse {

    public int     id;

    public String  updateTime;

    public String  expireTime;

    public String  createTime;

    public double  money;

    public int     bonusType;  // 可用类型: 0 通用 1代驾 2代驴寻车 3代驴接车

    public String  customerPhone;

    public double  settleMoney;

    public String  sharePhone;

    public String  name;

    public String  activeTime;

    public int isUsed;

}
