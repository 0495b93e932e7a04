/*
 * Holds a fare estimate, its itemized fees and the two addresses it was made for; isValid treats
 * it as usable only while both seq and fee are non-empty.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class EstimateCost implements Serializable{
    public String fee;                      //预估结果

    public String seq;                      //预估序列号

    public String note;                     //预估说明

    public String estimate_distance;        //预估距离

    public ArrayList<FeeDetail> feeDetailList = new ArrayList<FeeDetail>();

    public Address startAddress;
    public Address endAddress;

    /**
     * Resets every estimate field to "" and empties the list but keeps both addresses, so isValid
     * returns false until new fee and seq values arrive.
     */
    public void clearFee() {
        fee = "";
        seq = "";
        note = "";
        estimate_distance = "";
        feeDetailList.clear();
    }

    public boolean isValid() {
        if(TextUtils.isEmpty(seq)|| TextUtils.isEmpty(fee)){
            return  false;
        }

        return true;
    }

    public static class FeeDetail implements Serializable{
        public String key;                  //费用项目
        public String value;                //费用详情
    }
}
