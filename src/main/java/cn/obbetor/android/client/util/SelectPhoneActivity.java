package cn.obbetor.android.client.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

/** Window-less screen that opens the system contact picker and hands the picked contact to the callback. */
public class SelectPhoneActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    /** Set by ContactPicker before this screen starts; cleared once answered. */
    public static ResultCallback<ContactInfo> callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) ContactPicker.pickContact(this, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContactInfo contact = resultCode == RESULT_OK ? ContactPicker.getContactFromIntent(this, data) : null;
        ResultCallback<ContactInfo> cb = callback;
        callback = null;
        if (cb != null) cb.onResult(contact);
        finish();
    }
}
