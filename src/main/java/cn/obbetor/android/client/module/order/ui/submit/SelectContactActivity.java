/*
 * Lets the user choose the contact phone for an order in three ways: typing a number, tapping a
 * recently used contact fetched from the server, or picking one from the device address book.
 * Callers launch it through startSelect or startSelectWithNumber, which store the result callback
 * and cancel flag in static fields first. The name and phone fields hold the current choice across
 * these input paths. A phone is handed back as a ContactInfo only after it passes
 * AppUtil.isMobileNumber, and the activity then finishes. onDestroy clears the static callback.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ContactPicker;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ListenerUtil;

import com.android.volley.VolleyError;
import com.anthonycr.grant.PermissionCallback;

import java.util.List;

@ViewMapping(R.layout.activity_select_contact)
public class SelectContactActivity extends BaseActivity implements CanClearEditText.ActionListener {
    //选择联系人回调
    private static ListenerUtil.ResultCallback<ContactInfo> callback;
    /**
     * The callback and this flag are static, so each start call overwrites them for every
     * instance. When the flag is true, finishActivity reports a null result so the caller learns
     * the user left without choosing.
     */
    private static boolean notifyOnCancel;
    public static final String CONTACT_AGREE = "contact_agree";

    @ViewMapping(R.id.edt_phone)
    private CanClearEditText phoneEdit;
    @ViewMapping(R.id.gv_contacts)
    private GridView contactGrid;
    @ViewMapping(R.id.id_tv_current_contact)
    private TextView currentContactText;

    private ContactAdapter adapter;
    /**
     * Paired with phone. It is reset to "" whenever the input text changes, so a typed number is
     * returned with an empty name.
     */
    private String name;
    private String phone;
    private String presetPhone;
    /**
     * Kept so a new load can cancel an earlier one that is still in flight.
     */
    private RequestHandle requestHandle;
    String permissions[] = {Manifest.permission.READ_CONTACTS};

    /**
     * Only the latest request can fill the grid, because any previous one is cancelled first. On
     * error a toast is shown and the grid keeps its previous adapter.
     */
    private void loadContacts() {
        if (requestHandle != null) {
            requestHandle.cancel();
        }
        requestHandle = ApiRequests.getUsedContacts(new ResponseListener<List<ContactInfo>>() {
            @Override
            public void onSuccess(RequestHandle request, List<ContactInfo> response) {
                adapter = new ContactAdapter(response);
                contactGrid.setAdapter(adapter);
            }

            @Override
            public void onError(RequestHandle request, VolleyError error) {
                ToastUtil.showMessage("获取数据失败");
            }
        });
    }

    /**
     * Builds the result from the current name and phone. The callback runs only if one is
     * registered, but the activity finishes either way.
     */
    private void returnSelectedContact() {
        ContactInfo contact = new ContactInfo();
        contact.name = name;
        contact.phone = phone;
        if (callback != null) {
            callback.onResult(contact);
        }
        finish();
    }

    @Override
    protected void finishActivity() {
        EventReporter.report(EventPage.SelectContactFinish.getValue(), EventAction.Click.getValue());
        // Unlike a confirmed choice, this path sends null, and only when the caller asked for it
        // through notifyOnCancel.
        if (callback != null && notifyOnCancel)
            callback.onResult(null);
        finish();
    }

    @Override
    public void onRightButtonClick() {
        if (AppUtil.isFastClick()) {
            return;
        }
        // The typed text replaces any phone set earlier by the address-book picker, so the
        // confirmed value is what the field shows.
        phone = phoneEdit.getText();
        if (isPhoneValid(true)) {
            returnSelectedContact();
        }
    }

    public void readPresetPhone() {
        // The key must match the one written by startSelectWithNumber. Without it presetPhone is
        // null and the current-contact line is hidden.
        presetPhone = getIntent().getStringExtra("phone_number");
    }

    public void pickContact() {

        // The picker opens only after READ_CONTACTS is granted, and the grant is also recorded
        // under CONTACT_AGREE in appConfigPrefs. A denial does nothing.
        this.requestPermissions(permissions, 0, new PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                ContactPicker.pickContact(SelectContactActivity.this, new ListenerUtil.ResultCallback<ContactInfo>() {
                    @Override
                    public void onResult(ContactInfo info) {
                        if (info != null) {
                            // A picked contact only fills the field; the user still confirms it
                            // with the right button.
                            phone = info.phone;
                            phoneEdit.setText(info.phone);
                            // name is assigned after setText, so a text-change callback fired by
                            // setText cannot wipe the picked contact's name.
                            name = info.name;
                        }
                    }
                });
                AppGlobals.appConfigPrefs.edit().putBoolean(CONTACT_AGREE, true).apply();

            }

            @Override
            public void onDenied(int requestCode, String deniedPermission) {

            }
        });

    }

    /**
     * Adapter over the server's used contacts, with each row a fixed 32dp-high text cell.
     */
    class ContactAdapter extends BaseAdapter {
        private List<ContactInfo> contacts;

        ContactAdapter(List<ContactInfo> contacts) {
            this.contacts = contacts;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The row is inflated with the application context and a null parent, so its
                // layout params are set by hand here.
                convertView = LayoutInflater.from(EDJApp.getInstance()).inflate(R.layout.item_contact, null);
                int itemHeight = DensityUtil.dp2px(EDJApp.getInstance(), 32.0F);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight);
                convertView.setLayoutParams(params);
            }
            // A row shows the contact's name, or the phone when the name is empty. It shows "自己"
            // when that text equals the logged-in user's name.
            String nameInList = contacts.get(position).name;
            if (TextUtils.isEmpty(nameInList)) {
                nameInList = contacts.get(position).phone;
            }
            String selfName = UserSession.getUserInfo() != null ? UserSession.getUserInfo().name : null;
            if (!TextUtils.isEmpty(nameInList) && nameInList.equals(selfName)) {
                nameInList = "自己";
            }
            TextView contactText = (TextView) convertView.findViewById(R.id.tv_name);
            contactText.setText(nameInList);
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventReporter.report(EventPage.SelectContactBack.getValue(), EventAction.Click.getValue());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ViewMapUtil.map(this);
        addContentView(view);
        setTitleText("更换联系人");
        setRightButtonText("确认");
        setLeftButtonBackground(R.drawable.btn_title_back);
        readPresetPhone();
        if (TextUtils.isEmpty(presetPhone)) {
            currentContactText.setVisibility(View.GONE);
        } else {
            currentContactText.setVisibility(View.VISIBLE);
            currentContactText.setText("当前联系人：" + presetPhone);
        }
        phoneEdit.setActionListener(this);
        phoneEdit.setIconResource(R.drawable.bar_icon_daijiao);
        phoneEdit.showAction("通讯录");
        phoneEdit.showIcon();
        phoneEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                name = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                EventReporter.report(EventPage.ContactIemClick.getValue(), EventAction.Open.getValue());
                // A grid tap returns the contact at once when its phone is a valid mobile number.
                // Otherwise a toast asks for a correct number and nothing is returned.
                ContactInfo contact = (ContactInfo) adapter.getItem(position);
                name = contact.name;
                phone = contact.phone;
                if (isPhoneValid(false)) {
                    returnSelectedContact();
                }
            }
        });

        phoneEdit.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.getEditText().setText("");
                EventReporter.report(EventPage.ClearPhone.getValue(), EventAction.Click.getValue());
            }
        });

        phoneEdit.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.report(EventPage.InputContact.getValue(), EventAction.Click.getValue());
            }
        });
        loadContacts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static callback so it is neither kept nor called after this screen is gone.
        callback = null;
    }

    @Override
    public void onAction() {
        EventReporter.report(EventPage.Contact.getValue(), EventAction.Click.getValue());
        pickContact();
    }

    private boolean isPhoneValid(boolean fromEdit) {
        if (!AppUtil.isMobileNumber(phone)) {
            // fromEdit changes only the toast wording: typed input is asked to enter a correct
            // number, a grid choice to use one.
            String msg = fromEdit ? "请输入正确的手机号码" : "请使用正确的手机号码";

            ToastUtil.showMessage(msg);
            return false;
        }
        return true;
    }

    /**
     * Launches from the app's current top activity, not from a caller-supplied context, after
     * overwriting the static callback and flag.
     */
    public static void startSelect(boolean notifyOnCancel, ListenerUtil.ResultCallback<ContactInfo> callback) {
        SelectContactActivity.callback = callback;
        SelectContactActivity.notifyOnCancel = notifyOnCancel;
        Intent intent = new Intent(EDJApp.getInstance().getTopActivity(), SelectContactActivity.class);
        EDJApp.getInstance().getTopActivity().startActivity(intent);
        EventReporter.report(EventPage.SelectContact.getValue(), EventAction.Visit.getValue());
    }

    /**
     * Same as startSelect, plus a phone_number extra that is shown as the current contact.
     */
    public static void startSelectWithNumber(boolean notifyOnCancel, String phoneNumber, ListenerUtil.ResultCallback<ContactInfo> callback) {
        SelectContactActivity.callback = callback;
        SelectContactActivity.notifyOnCancel = notifyOnCancel;
        Intent intent = new Intent(EDJApp.getInstance().getTopActivity(), SelectContactActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        EDJApp.getInstance().getTopActivity().startActivity(intent);
        EventReporter.report(EventPage.SelectContact.getValue(), EventAction.Visit.getValue());
    }
}
