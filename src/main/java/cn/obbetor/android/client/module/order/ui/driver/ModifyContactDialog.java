/*
 * Fills the base order-flow dialog's ViewStub with a contact-phone layout. updateContact stores a
 * name and phone and displays the phone.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.obbetor.android.client.R;

public class ModifyContactDialog extends BaseOrderFlowDialog {

    private View contentView;
    private boolean contentViewInflated = false;

    private TextView phoneText;
    private String contactPhone;
    private String contactName;

    public ModifyContactDialog(@NonNull Context context) {
        super(context);

        setTitle("修改联系人电话");
        setCancelText("取消修改");
        setSureText("确认修改");
        initListeners();
    }

    /**
     * This is a separate private method from the base class's initListeners. It runs after the
     * base constructor has mapped contentContainer. A ViewStub can be inflated only once, and a
     * second inflate throws, so the flag keeps this step to a single run.
     */
    private void initListeners() {
        if (contentViewInflated) {
            return;
        }

        if (contentContainer != null) {
            contentContainer.setLayoutResource(R.layout.modify_contact_tip);
            contentView = contentContainer.inflate();
            contentViewInflated = true;
        }

        if (contentView != null) {
            initContentView(contentView);
        }
    }

    /**
     * Must be called after construction, because phoneText is looked up during inflation. Only the
     * phone is displayed; the name is just stored.
     */
    public Dialog updateContact(String name, String phone) {
        this.contactName = name;
        this.contactPhone = phone;
        phoneText.setText(phone);
        return this;
    }

    public void initContentView(View contentView) {
        phoneText = contentView.findViewById(R.id.id_tv_phone);
    }

    @Override
    public void onSureClick() {

    }
}
