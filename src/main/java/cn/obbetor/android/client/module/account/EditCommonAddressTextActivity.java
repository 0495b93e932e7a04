/*
 * start builds the address-pick intent and adds the slot index. When the user picks an address,
 * finishWith copies the session user info, writes the address into that slot and saves the
 * profile. Only after the server answers does it store the saved info in the session and return
 * index, name and address. On error it shows a toast and the screen stays open.
 */
package cn.obbetor.android.client.module.account;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.util.AppUtil;

/**
 * Picks one of the user's common addresses (slot index): the picked address is saved to the profile
 * and handed back as "index", "name" and "address".
 */
public class EditCommonAddressTextActivity extends EditAddressWithCityActivity {

    private static final String EXTRA_INDEX = "index";

    /** title is the search hint; oldAddress the slot's current address, or null. */
    public static void start(Activity activity, String title, int index, AddressInfo2 oldAddress, boolean startMode, int requestCode) {
        // setClass makes this subclass the target, whatever class buildIntent set; startMode
        // chooses start or destination address mode.
        Intent intent = buildIntent(activity, title, oldAddress, startMode ? AddressMode.StartAddress : AddressMode.DestinationAddress);
        intent.setClass(activity, EditCommonAddressTextActivity.class);
        intent.putExtra(EXTRA_INDEX, index);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void finishWith(final AddressInfo2 address) {
        // A missing index defaults to slot 0.
        final int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // The edit works on the value from AppUtil.copyUserInfo. The session receives the server's
        // saved info only in onSuccess.
        UserInfo info = AppUtil.copyUserInfo(UserSession.getUserInfo());
        if (info.commonAddresses == null) info.commonAddresses = new ArrayList<>();
        while (info.commonAddresses.size() <= index) info.commonAddresses.add(AddressInfo2.createEmpty());
        // Before set(index), the loop above pads the list with empty addresses until the index is
        // in range. With 1 stored address and index 2, two empties are added, giving size 3.
        info.commonAddresses.set(index, address);
        ApiRequests.saveProfile(info, new ResponseListener<UserInfo>() {
            @Override
            public void onSuccess(RequestHandle handle, UserInfo saved) {
                // The server's returned info replaces the session copy, not the locally edited
                // one.
                UserSession.saveUserInfo(saved);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_INDEX, index)
                        .putExtra("name", address.getName()).putExtra("address", address.getAddress()));
                finish();
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                // The activity is not finished on error, so the user can pick again.
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }
}
