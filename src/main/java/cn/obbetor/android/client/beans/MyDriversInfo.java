/*
 * Parses a polling response that carries poll state and a list of drivers, keeping both for the
 * two getters. parse returns the response code, or -1 when the text is empty or no object results.
 * Only a code of 0 with a data object replaces the stored PollInfo and list.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import cn.obbetor.android.client.api.order.OrderBookingInfo;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDriversInfo implements Serializable{
    private PollInfo pollInfo;
    private ArrayList<OrderBookingInfo> bookingInfoList;

    public int parse(String netStr) throws JSONException  {

        if (!TextUtils.isEmpty(netStr)) {
            JSONObject object = NBSJSONObjectInstrumentation.init(netStr);
            if (object != null) {
                int code = object.optInt("code");
                JSONObject objectData = object.optJSONObject("data");

                // On a non-zero code, or a zero code without data, both fields keep their previous
                // values, which are null before any successful parse.
                if (code == 0) {
                    if (objectData != null) {
                        pollInfo = new PollInfo();
                        pollInfo.setNext(objectData.optInt("next"));
                        pollInfo.setPollingCount(objectData.optInt("polling_count"));
                        pollInfo.setPollingState(objectData.optInt("polling_state"));

                        // A fresh list is created even when drivers is missing or empty, so a
                        // successful parse never leaves the list null.
                        bookingInfoList = new ArrayList<OrderBookingInfo>();
                        JSONArray array = objectData.optJSONArray("drivers");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject objDriver = array.optJSONObject(i);
                                OrderBookingInfo selectDriver = new OrderBookingInfo(objDriver);
                                bookingInfoList.add(selectDriver);
                            }
                        }
                    }
                }
                return code;
            }
        }
        return -1;
    }

    public ArrayList<OrderBookingInfo> getBookingInfoList() {
        return bookingInfoList;
    }

    public PollInfo getPollInfo() {
        return pollInfo;
    }
}
