/*
 * Parses a fee-settlement response into public fields and two lists of fee items. parse reads the
 * code and the data object. With code 0 and data present, it fills income, amounts, distance,
 * time, ids, rating, payment channel and status, and appends each usable collection and settle fee
 * entry. Its result is the server code, or -1 when the text is empty, no object results or data is
 * missing.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFeeDetail implements Serializable{
    /**
     * Both lists are appended to by parse and never cleared, so parsing twice into one instance
     * keeps the first call's entries ahead of the second's.
     */
    public List<OrderDetailBean.FeeItem> collection_fee = new ArrayList<OrderDetailBean.FeeItem>();
    public List<OrderDetailBean.FeeItem> settle_fee = new ArrayList<OrderDetailBean.FeeItem>();
    public String income;           //司机所得
    public float level;            //司机星级
    public int money_to_pay;      //代缴费用
    
    public String order_id;         //订单id
    public String driver_id;        //订单用车司机作业编号
    public String total_distance;   //行驶距离
    public String cast;             //费用
    public String driver_time;      //用车时长
    /**
     * Starts at -1, and parse also falls back to -1 when online_pay_status is absent, so -1 is
     * seen both before parsing and when the key is missing.
     */
    public int onlinePayStatus = -1;    //在线支付状态

    public boolean is_completed; //是否完成订单结算
    public boolean is_appraise;
    public String pre_pay_message;

    public int pay_channel;

    public int parse(String netStr) throws JSONException {

        if (!TextUtils.isEmpty(netStr)) {
            JSONObject object = NBSJSONObjectInstrumentation.init(netStr);
            if(object != null){
                int code = object.optInt("code");

                JSONObject data = object.optJSONObject("data");
                if(code == 0 && data != null){
                    String totalFee =  data.optString("income","0");
                    // Every character other than a digit or '.' is removed: "38元" becomes "38", and
                    // a value with no digits becomes "".
                    totalFee = totalFee.replaceAll("[^\\d.]+","");
                    income = totalFee;
                    // The same cast key feeds two fields: money_to_pay as an int here and cast as
                    // long text below, so 45 gives 45 and "45".
                    int castFee = data.optInt("cast", 0);
                    money_to_pay= castFee;
                    int completed = data.optInt("completed", 0);
                    // Only exactly 1 counts as completed, so 0, 2 or a missing key give false,
                    // while is_appraise below accepts any positive value.
                    is_completed = completed == 1 ? true:false;
                    total_distance = data.optString("total_distance");
                    driver_time = data.optString("driver_time");
                    order_id = data.optString("order_id");
                    driver_id = data.optString("driver_id");
                    cast = "" + data.optLong("cast", 0);
                    int temp = data.optInt("is_appraise");
                    is_appraise = temp > 0;
                    level = (float) data.optDouble("level", 0);
                    pay_channel = data.optInt("pay_channel", -1);
                    onlinePayStatus = data.optInt("online_pay_status", -1);
                    pre_pay_message = data.optString("pre_pay_message", "");

                    JSONArray array = data.optJSONArray("collection_fee");
                    if(array != null && array.length() > 0){
                        for(int i=0;i<array.length();i++){
                            // getJSONObject throws JSONException for an entry that is not an
                            // object. That ends parse early, with the fields above already set and
                            // the lists partly filled.
                            JSONObject objFee = array.getJSONObject(i);
                            if(objFee != null){
                                String key = objFee.optString("key", "");
                                String value = objFee.optString("value", "");
                                // Entries with an empty or missing key or value are skipped, so
                                // the list can be shorter than the array.
                                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                                    OrderDetailBean.FeeItem feeItem = new OrderDetailBean.FeeItem(key, value);
                                    collection_fee.add(feeItem);
                                }
                            }
                        }
                    }
                    array = data.optJSONArray("settle_fee");
                    if(array != null && array.length() > 0){
                        for(int i=0;i<array.length();i++){
                            JSONObject objFee = array.getJSONObject(i);
                            if(objFee != null){
                                String key = objFee.optString("key", "");
                                String value = objFee.optString("value", "");
                                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                                    OrderDetailBean.FeeItem feeItem = new OrderDetailBean.FeeItem(key, value);
                                    settle_fee.add(feeItem);
                                }
                            }
                        }
                    }
                    return code;
                }else if(data== null){
                    // A missing data object gives -1 whatever the code was, so code 0 with no data
                    // is reported as failure.
                    return -1;
                }

                // A non-zero code with data is returned as is, and no field or list is changed.
                return code;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "OrderFeeDetail{" +
                "income='" + income + '\'' +
                ", money_to_pay='" + money_to_pay + '\'' +
                ", collection_fee=" + collection_fee +
                ", settle_fee=" + settle_fee +
                '}';
    }
}
