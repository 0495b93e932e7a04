package cn.obbetor.android.client.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.data.DriverRecord;

/** The user's "my drivers" list, kept on the phone as a JSON array. */
public class DriverRecordStore {
    private static final String KEY = "my_drivers";
    private static final String INVITE_KEY = "invite_json";

    private static SharedPreferences prefs() {
        return EDJApp.getInstance().getSharedPreferences("driver_records", Context.MODE_PRIVATE);
    }

    public static synchronized ArrayList<DriverRecord> loadAll() {
        ArrayList<DriverRecord> list = new ArrayList<DriverRecord>();
        try {
            JSONArray arr = new JSONArray(prefs().getString(KEY, "[]"));
            for (int i = 0; i < arr.length(); i++) list.add(DriverRecord.fromJson(arr.getJSONObject(i)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Removes the driver with the record's id; false when it was not stored or the write failed. */
    public static synchronized boolean delete(DriverRecord record) {
        ArrayList<DriverRecord> list = loadAll();
        JSONArray arr = new JSONArray();
        boolean found = false;
        try {
            for (DriverRecord r : list) {
                if (!found && TextUtils.equals(r.getDriverId(), record.getDriverId())) found = true;
                else arr.put(r.toJson());
            }
        } catch (Exception e) {
            return false;
        }
        return found && prefs().edit().putString(KEY, arr.toString()).commit();
    }

    /** The last invite info JSON the server gave (Share2Friend), null when none is saved. */
    public static String getInviteJson() {
        return prefs().getString(INVITE_KEY, null);
    }

    public static void saveInviteJson(String json) {
        prefs().edit().putString(INVITE_KEY, json).apply();
    }
}
