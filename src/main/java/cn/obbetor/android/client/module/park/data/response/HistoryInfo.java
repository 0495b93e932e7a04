/*
 * Serializable row of the list in HistoryResponse; fee is a double while totalFee is kept as a
 * String, so it needs parsing before arithmetic.
 */
package cn.obbetor.android.client.module.park.data.response;

import java.io.Serializable;

public class HistoryInfo implements Serializable {


    public String createTime;

    public String reportTime;

    public double  fee;

    public String  takeId;

    public String carNo;

    public String userPhone;

    public String parkId;

    public String serviceId;

    public String totalFee;
}
