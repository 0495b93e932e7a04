/*
 * Holds a response whose JSON "data" array is read into a list of Account records with fee, length
 * and type fields.
 */
package cn.obbetor.android.client.module.park.data.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccountInfo extends MsgResponse {

    @SerializedName("data")
    public List<Account> accountList;

    public static class Account implements Serializable {
        double  fee;

        int length;

        String feeType;

        String orderType;
    }
}
