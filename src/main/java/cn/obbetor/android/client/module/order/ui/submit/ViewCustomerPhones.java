/*
 * Shows a vertical stack of phone-number rows that the user fills in, checks and reads back as one
 * string. Each row is a CustomerPhoneItem whose view comes from ViewMapUtil.map; rows are kept in
 * phoneItems in the same order as the child views. setPhoneCount adds or removes rows at the end,
 * and refreshDuplicates then recomputes the duplicate flag of every row. Each edit posts another
 * refresh, and losing focus shows the invalid-number error. A row's import button passes its index
 * to PhoneImportListener, and the caller can fill that row through setPhoneNumber.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.ui.view.CanClearEditText;

import java.util.ArrayList;
import java.util.List;

public class ViewCustomerPhones extends LinearLayout {

    public interface PhoneImportListener {
        void onImport(int rowPosition);
    }

    private PhoneImportListener listener;
    /**
     * Kept in the same order as the child views, so removing the last item and the last child
     * always drops the same row.
     */
    private List<CustomerPhoneItem> phoneItems = new ArrayList<ViewCustomerPhones.CustomerPhoneItem>();
    /**
     * Number of rows last requested; setPhoneCount works out how many rows to add or remove from
     * the difference with this.
     */
    private int phoneCount = 0;
    /**
     * Shared by every row: only the first CustomerPhoneItem built during this view's lifetime gets
     * its top line's left margin set to 0. It is never set back to true, so rows rebuilt after
     * removal keep their margin.
     */
    private boolean firstRow = true;

    public ViewCustomerPhones(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // phoneCount starts at 0, so this adds exactly one row.
        setPhoneCount(1); // 默认一个
    }

    public ViewCustomerPhones(Context context) {
        this(context, null);
    }

    /**
     * Example: going from 1 to 3 adds two empty rows, and going from 3 to 1 removes the last two
     * rows together with their text. An unchanged count removes nothing but still refreshes the
     * duplicate flags.
     */
    public void setPhoneCount(int count) {
        updatePhoneCount(phoneCount, count);
        phoneCount = count;
    }

    /**
     * Blank rows count as neither invalid nor duplicate, so callers need this check as well.
     */
    public boolean hasEmptyPhone() {
        for (CustomerPhoneItem item : phoneItems) {
            if (item.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasInvalidPhone() {
        for (CustomerPhoneItem item : phoneItems) {
            if (item.isInvalid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the flags kept by refreshDuplicates rather than comparing numbers again.
     */
    public boolean hasDuplicatePhone() {
        for (CustomerPhoneItem item : phoneItems) {
            if (item.isDuplicate()) {
                return true;
            }
        }
        return false;
    }

    public void setPhoneNumber(int rowPosition, String phone) {
        // rowPosition is the same index a row reports through onImport; List.get throws for an
        // index with no row.
        CustomerPhoneItem item = phoneItems.get(rowPosition);
        item.setPhone(phone);
    }

    /**
     * @return - comma separated phone numbers <br/>
     *         e.g. <b>123456,234567,345678</b>
     */
    public String getPhoneNumbers() {
        // Each non-empty number is written with a trailing comma, and the final comma is cut
        // afterwards. Example: rows "A", "", "B" give "A,B"; all rows blank give "".
        StringBuffer sb = new StringBuffer();
        for (CustomerPhoneItem item : phoneItems) {
            if (!item.isEmpty()) {
                sb.append(String.format("%s,", item.getPhone()));
            }
        }
        // Skipped when nothing was appended, so an empty buffer is never trimmed.
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }

        return sb.toString();
    }

    public void setListener(PhoneImportListener listener) {
        this.listener = listener;
    }

    private void updatePhoneCount(int oldCount, int newCount) {

        int delta = newCount - oldCount;
        if (delta > 0) {
            addPhoneItems(delta);
        }
        else {
            removePhoneItems(-delta);
        }
    }

    private void addPhoneItems(int number) {

        // New row indices continue from the current child count. Example: with 2 rows present, the
        // new rows get index 2 and 3 and are labelled 车主3 and 车主4.
        int start = getChildCount();
        for (int i = 0; i < number; i++) {
            CustomerPhoneItem item = new CustomerPhoneItem(start + i);
            phoneItems.add(item);

            addView(item.rootView);
        }

        refreshDuplicates();
    }

    private void removePhoneItems(int number) {

        // Always removes from the end, in both the list and the layout, so the remaining rows keep
        // their indices.
        while (number-- > 0) {
            CustomerPhoneItem item = phoneItems.get(phoneItems.size() - 1);
            phoneItems.remove(item);

            removeViewAt(getChildCount() - 1);
        }

        // Recomputed so that a row which only matched a removed row loses its duplicate mark.
        refreshDuplicates();
    }

    /**
     * Invalid means non-empty and rejected by AppUtil.isMobileNumber, so blank rows get no error
     * here.
     */
    public void showInvalidErrors() {
        for (CustomerPhoneItem item : phoneItems) {
            if (item.isInvalid()) {
                item.showError(CustomerPhoneItem.STATE_ERROR);
            }
        }
    }

    /**
     * Compares every non-empty, valid row with every other row by exact string equality and marks
     * both rows of each match. Example: rows A, B, A mark rows 0 and 2 as duplicates and clear row
     * 1.
     */
    private void refreshDuplicates() {
        for (int i = 0; i < phoneItems.size(); i++) {
            CustomerPhoneItem currentItem = phoneItems.get(i);
            // Blank and invalid rows are always cleared, so they never show the duplicate message.
            if (currentItem.isEmpty() || currentItem.isInvalid()) {
                currentItem.setDuplicate(false);
                continue;
            }

            boolean hasDuplicate = false;
            for (CustomerPhoneItem audiItem : phoneItems) {
                if (audiItem == currentItem) {
                    continue;
                }

                if (currentItem.getPhone().equals(audiItem.getPhone())) {
                    currentItem.setDuplicate(true);
                    audiItem.setDuplicate(true);

                    hasDuplicate = true;
                }
            }

            // A row marked earlier as the partner of a match is checked again when it becomes
            // currentItem; it finds the same match and stays marked.
            if (!hasDuplicate) {
                currentItem.setDuplicate(false);
            }
        }
    }

    /**
     * One input row. As an inner class it reads the outer view's listener and firstRow, and calls
     * its refreshDuplicates, post and getResources.
     */
    @ViewMapping(R.layout.view_edit_phone_item)
    class CustomerPhoneItem implements OnClickListener {

        /**
         * showError shows the wrong-number message for STATE_ERROR and the same-number message for
         * any other value.
         */
        static final int STATE_ERROR = 0;
        static final int STATE_DUPLICATE = 1;

        @ViewMapping(R.id.view_top_line)
        View topLine;

        @ViewMapping(R.id.tv_number)
        TextView ownerLabel;

        @ViewMapping(R.id.edt_phone)
        CanClearEditText phoneInput;

        @ViewMapping(R.id.tv_error)
        TextView errorText;

        @ViewMapping(R.id.btn_import)
        ImageView importButton;

        /**
         * Fixed when the row is built; used for the 车主 label and passed to onImport.
         */
        int index;
        /**
         * The constructor body uses the annotated views straight away, so they must be bound
         * before it runs; Java runs field initializers like this one before the constructor body.
         */
        View rootView = ViewMapUtil.map(this);

        /**
         * Whether the duplicate error is showing; changed only through setDuplicate.
         */
        boolean duplicate = false;

        CustomerPhoneItem(int index) {
            this.index = index;

            // 仅接受11位
            phoneInput.setMaxLength(11);

            // 手机号码监听器
            phoneInput.addTextWatcher(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Do nothing
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The refresh is posted to run after the current text-change callback returns,
                    // not inside it.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            // 刷新重复状态
                            refreshDuplicates();

                            // 重置错误状态
                            if (!isInvalid() && !duplicate) {
                                // An invalid-number error therefore stays visible while typing
                                // until the number becomes valid or blank.
                                hideError();
                            }
                        }
                    });
                }
            });

            // 手机号码验证器
            phoneInput.addFocusListener(new OnFocusChangeListener() {

                // Only the invalid error is shown on blur; duplicate errors are driven by
                // setDuplicate.
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // 失去焦点
                    if (!hasFocus) {

                        // 手机号码无效
                        if (isInvalid()) {
                            showError(CustomerPhoneItem.STATE_ERROR);
                        }
                    }
                }
            });

            ownerLabel.setText(String.format("车主%d", index + 1));
            // Starting blank makes the new row count as empty, so it is neither invalid nor
            // duplicate.
            phoneInput.setText("");

            importButton.setOnClickListener(this);

            // Pulls the top divider to the left edge only for the first row ever built; the flag
            // is then cleared for all later rows.
            if (firstRow) {
                LinearLayout.LayoutParams lp = (LayoutParams) topLine.getLayoutParams();
                lp.leftMargin = 0;
                topLine.setLayoutParams(lp);

                firstRow = false;
            }
        }

        /**
         * A blank entry counts as valid, so a blank row never shows the wrong-number error.
         */
        boolean isInvalid() {
            String phone = phoneInput.getText();
            if (isEmpty()) {
                return false;
            }

            return !AppUtil.isMobileNumber(phone);
        }

        boolean isEmpty() {
            return TextUtils.isEmpty(phoneInput.getText());
        }

        /**
         * Acts only when the flag changes: false to true shows the same-number error, and true to
         * false hides the error line. Hiding also removes a wrong-number message that was showing;
         * it comes back on the next blur or showInvalidErrors.
         */
        void setDuplicate(boolean value) {
            if (duplicate != value) {
                if (duplicate) {
                    hideError();
                }
                else {
                    showError(CustomerPhoneItem.STATE_DUPLICATE);
                }

                this.duplicate = value;
            }
        }

        boolean isDuplicate() {
            return duplicate;
        }

        String getPhone() {
            return phoneInput.getText();
        }

        void setPhone(String phone) {
            phoneInput.setText(phone);
        }

        void showError(int state) {
            errorText.setVisibility(VISIBLE);

            String msg = "号码相同";
            // The same-number message and icon are the default, replaced only for STATE_ERROR.
            int icon = R.drawable.phonenumber_same;

            if (state == STATE_ERROR) {
                msg = "号码错误";
                icon = R.drawable.phonenumber_wrong;
            }

            errorText.setText(msg);

            Drawable errorIcon = getResources().getDrawable(icon);
            // setCompoundDrawables draws with the bounds given here; a top of 2 moves the icon
            // down 2 pixels.
            errorIcon.setBounds(0, 2, errorIcon.getMinimumWidth(), errorIcon.getMinimumHeight());

            errorText.setCompoundDrawables(errorIcon, null, null, null);
        }

        void hideError() {
            errorText.setVisibility(GONE);
        }

        @Override
        public void onClick(View v) {
            // Only the import button uses this row as its listener; a null listener makes the
            // click do nothing.
            switch (v.getId()) {
            case R.id.btn_import: // 添加车主电话
                if (listener != null) {
                    listener.onImport(index);
                }
                break;
            }
        }
    }
}
