/*
 * Compound input that wraps an EditText with a clear button, shown only while the field has focus
 * and holds text. The text, hint, singleLine and inputType attributes are read once during
 * construction, before the layout is inflated, and then applied to the inner EditText. Focus
 * changes and every edit call checkText to update the button, and edits are also forwarded to an
 * optional CanClearEditTextListener. Space-blocking and digit-only modes are installed as input
 * filters, and each call replaces the whole filter array.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.R;

public class CanClearEditText extends RelativeLayout {
    private View      viewClear;
    private EditText  editText;
    /**
     * Mirrors the EditText focus; written by the focus listener and read by checkText.
     */
    private boolean   focus       = false;
    private String    defaultText = "";
    private String    hintText;
    private Boolean   singleLine  = true;
    private Boolean   isForbidSpace;
    private int       inputType;

    private CanClearEditTextListener textListener;

    public CanClearEditTextListener getTextListener() {
        return textListener;
    }

    public void setTextListener(CanClearEditTextListener textListener) {
        this.textListener = textListener;
    }

    public Boolean getIsForbidSpace() {
        return isForbidSpace;
    }

    /**
     * The Boolean is unboxed, so null throws NullPointerException; false leaves the current
     * filters alone, while true drops any digit or length filter set earlier.
     */
    public void setIsForbidSpace(Boolean isForbidSpace) {
        this.isForbidSpace = isForbidSpace;
        if (isForbidSpace) {
            this.editText.setFilters(new InputFilter[] { spacefilter });
        }
    }

    /**
     * Rejects the whole inserted chunk if any character is a space separator, by returning an
     * empty result, and keeps the input with null. For example, pasting "ab c" inserts nothing.
     * Tab is not a space char here.
     */
    InputFilter spacefilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * True replaces the whole filter array with the digit filter; false changes nothing.
     */
    public void setIsOnlyNumber(Boolean isOnlyNumber) {
        if (isOnlyNumber) {
            this.editText.setFilters(new InputFilter[] { numberonlyFilter });
        }
    }

    /**
     * The filters run in order: the digit check first, then the length cap. For example, with
     * maxlength 4 and "123" present, pasting "45" keeps only "4", giving "1234".
     */
    public void setIsOnlyNumber(Boolean isOnlyNumber, int maxlength) {
        if (isOnlyNumber) {
            this.editText.setFilters(new InputFilter[] { numberonlyFilter, new InputFilter.LengthFilter(maxlength) });
        }
    }

    /**
     * Any non-digit in the inserted chunk drops the entire chunk; Character.isDigit also accepts
     * non-ASCII Unicode digits.
     */
    InputFilter numberonlyFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }

    };

    public CanClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initView, which applies them; attrs is dereferenced, so a
        // null AttributeSet throws.
        initAttributes(context, attrs);
        initView();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // A resource reference is resolved with getString; otherwise the literal value is used,
        // which is null when the attribute is absent.
        int defaultId = attrs.getAttributeResourceValue(null, "text", 0);
        if (defaultId != 0) {
            defaultText = context.getString(defaultId);
        } else {
            defaultText = attrs.getAttributeValue(null, "text");
        }

        int hintId = attrs.getAttributeResourceValue(null, "hint", 0);
        if (hintId != 0) {
            hintText = context.getString(hintId);
        } else {
            hintText = attrs.getAttributeValue(null, "hint");
        }

        // Defaults to true when the attribute is absent.
        singleLine = attrs.getAttributeBooleanValue(null, "singleLine", true);

        String type = attrs.getAttributeValue(null, "inputType");
        inputType = getInputType(type);
    }

    /**
     * Only the exact string "number" selects the numeric class; any other value, or null when
     * absent, gives plain text without a null check.
     */
    private int getInputType(String type) {
        if ("number".equals(type)) {
            return InputType.TYPE_CLASS_NUMBER;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * 组件初始化
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_can_clear_edit_text, this);
        viewClear = findViewById(R.id.can_clear_edit_text_btn_clear);
        editText = (EditText) findViewById(R.id.can_clear_edit_text);
        // An empty or absent text or hint leaves the EditText's own value untouched.
        if (!TextUtils.isEmpty(defaultText)) {
            editText.setText(defaultText);
        }
        if (!TextUtils.isEmpty(hintText)) {
            editText.setHint(hintText);
        }
        editText.setInputType(inputType);
        editText.setSingleLine(singleLine);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Stored before checkText runs so the check sees the new focus state.
                focus = hasFocus;
                checkText();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textListener != null) {
                    textListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textListener != null) {
                    textListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textListener != null) {
                    textListener.afterTextChanged(s);
                }
                // Runs after forwarding, so the button follows the final text; this includes the
                // empty text set by the clear button.
                checkText();
            }
        });

        viewClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, whose checkText call then hides the button.
                editText.setText("");
            }
        });
    }

    /**
     * Shows the button only when focused and non-empty; for example, focused with "abc" shows it,
     * and losing focus hides it even while text remains.
     */
    private void checkText() {
        if (focus) {
            boolean isShow = !TextUtils.isEmpty(editText.getText().toString());
            viewClear.setVisibility(isShow ? VISIBLE : GONE);
        } else {
            viewClear.setVisibility(GONE);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setText(String str) {
        editText.setText(str);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Adds a watcher next to the internal one rather than replacing it, so checkText and the
     * listener forwarding keep running.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public void setHint(int hintId) {
        this.editText.setHint(hintId);
    }

    public void setHint(String strHint) {
        this.editText.setHint(strHint);
    }

    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    /**
     * Overrides the type derived from XML at construction.
     */
    public void setInputType(int type) {
        editText.setInputType(type);
    }
}
