/*
 * Compound text field that inflates a layout holding an EditText, a clear button, an optional
 * icon, an action label and divider lines, and configures it from plain XML attributes read before
 * inflation. Its own focus listener and text watcher keep the clear button in step with focus and
 * content, and they forward focus changes to listeners added through addFocusListener. Input
 * limits are set as InputFilter arrays, and each setter replaces the filters set before it.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;

import java.util.ArrayList;
import java.util.List;

public class CanClearEditText extends RelativeLayout {
    /**
     * Called when the action label is tapped; while it is null, taps do nothing.
     */
    public ActionListener actionListener;
    private EditText editText;
    private boolean focused = false;
    public View clearButton;
    private TextView actionView;
    private View lineTop;
    private View lineBottom;
    private View lineTop2;

    /**
     * readAttributes overwrites this default, storing null when no text attribute is present, and
     * initView then skips setText.
     */
    private String text = "";
    private String hintText;
    private Boolean singleLine = true;
    private int inputType;
    private Boolean clearEnabled;
    private Boolean noSpaceEnabled;
    private ImageView iconView;
    private boolean showLines = true;

    private List<OnFocusChangeListener> focusListeners = new ArrayList<OnFocusChangeListener>();
    private List<TextWatcher> textWatchers = new ArrayList<TextWatcher>();

    public CanClearEditText(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        // readAttributes must run before initView, because initView copies text, hint, input type,
        // line mode and show_lines into the inflated views.
        readAttributes(context.getApplicationContext(), attrs);
        initView();
    }

    /**
     * 禁止空格输入
     */
    InputFilter noSpaceFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for(int i=start; i<end; i++){
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * 只允许数值输入
     */
    InputFilter digitsFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for(int i=start; i<end; i++){
                if (!Character.isDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Shows the clear button only while the field has focus, clearing is enabled and the text is
     * non-empty. In every other case it is GONE.
     */
    public void updateClearButton() {
        if (focused && clearEnabled) {
            int visible = TextUtils.isEmpty(editText.getText().toString()) ? View.GONE : View.VISIBLE;
            clearButton.setVisibility(visible);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    private void initView () {
        // clearEnabled starts as a null Boolean, and updateClearButton unboxes it, so it must be
        // set before the listeners below can fire.
        clearEnabled = true;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_can_clear_edit_text, this);

        clearButton = findViewById(R.id.can_clear_edit_text_btn_clear);
        editText = (EditText) findViewById(R.id.can_clear_edit_text);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        actionView = (TextView) findViewById(R.id.tv_action);

        lineTop = findViewById(R.id.line_top);
        lineTop2 = findViewById(R.id.view_line_top2);
        lineBottom = findViewById(R.id.line_bottom);

        if (!TextUtils.isEmpty(this.text)) {
            this.editText.setText(this.text);
        }

        if (!TextUtils.isEmpty(this.hintText)) {
            this.editText.setHint(hintText);
        }

        this.editText.setInputType(this.inputType);
        this.editText.setSingleLine(this.singleLine);

        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // Focus is stored before updateClearButton reads it. External listeners then
                // receive the inner EditText, not this layout, as the view.
                CanClearEditText.this.focused = isFocus;
                updateClearButton();

                for (OnFocusChangeListener listener : focusListeners) {
                    listener.onFocusChange(CanClearEditText.this.editText, CanClearEditText.this.focused);
                }
            }
        });

        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs after every edit, including clearing through the button, so the button
                // hides as soon as the text becomes empty.
                updateClearButton();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CanClearEditText.this.editText.setText("");
            }
        });

        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        });

        // show_lines only affects the top and bottom lines; the second top line keeps its layout
        // visibility until showTopLine or hideTopLine is called.
        if (showLines) {
            showLines();
        } else {
            hideLines();
        }
    }

    /**
     * Only the exact string "number" maps to TYPE_CLASS_NUMBER; null or any other value gives
     * plain text.
     */
    private int parseInputType(String inputType) {

        if ("number".equals(inputType)) {
            return InputType.TYPE_CLASS_NUMBER;
        }

        return InputType.TYPE_CLASS_TEXT;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // A resource reference wins over a literal value. Lookups use a null namespace, so only
        // unprefixed attributes such as text="..." are seen.
        int text = attrs.getAttributeResourceValue(null, "text", 0);
        if (text != 0) {
            this.text = context.getString(text);
        } else {
            this.text = attrs.getAttributeValue(null, "text");
        }

        int hint = attrs.getAttributeResourceValue(null, "hint", 0);
        if (hint != 0) {
            this.hintText = context.getString(hint);
        } else {
            this.hintText = attrs.getAttributeValue(null, "hint");
        }

        this.singleLine = attrs.getAttributeBooleanValue(null, "singleLine", true);
        this.inputType = parseInputType(attrs.getAttributeValue(null, "inputType"));

        String showLinesStr = attrs.getAttributeValue(null, "show_lines");
        // An absent or empty value keeps the default of true; "true" enables the lines and any
        // other value, such as "yes", disables them.
        if (!TextUtils.isEmpty(showLinesStr)) {
            showLines = showLinesStr.equals("true");
        }
    }

    /**
     * Watchers added here are also recorded, so clearTextWatchers removes exactly these and leaves
     * the internal clear-button watcher attached.
     */
    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
        textWatchers.add(watcher);
    }

    public void clearTextWatchers() {
        for (TextWatcher watcher : textWatchers) {
            editText.removeTextChangedListener(watcher);
        }
        textWatchers.clear();
    }


    public void setHint(String hint){
        editText.setHint(hint);
    }

    public EditText getEditText() {
        return editText;
    }

    public void addFocusListener(OnFocusChangeListener listener) {
        // Duplicates are ignored, so a listener is notified once per focus change however often it
        // is added.
        if (!focusListeners.contains(listener)) {
            focusListeners.add(listener);
        }
    }

    public void removeFocusListener(OnFocusChangeListener listener) {
        if (focusListeners.contains(listener)) {
            focusListeners.remove(listener);
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setHintResource(int hintRid) {
        editText.setHint(hintRid);
    }

    public void setIconResource(int iconRid) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(iconRid);
    }

    /**
     * The background goes to the inner EditText; this call does not change the layout's own
     * background.
     */
    @Override
    public void setBackgroundResource(int bgRis) {
        editText.setBackgroundResource(bgRis);
    }

    /**
     * setCompoundDrawables uses the drawable's existing bounds, so the caller must set them first
     * or nothing is drawn.
     */
    public void setStartDrawable(Drawable drawable) {
        editText.setCompoundDrawables(drawable, null, null, null);
    }
    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    /**
     * This only stores the flag; visibility changes on the next focus change or edit.
     */
    public void setClearEnabled(boolean enabled) {
        clearEnabled = enabled;
    }
    public void setTextSize(float textSize) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Filters are replaced, not added, so a later setMaxLength or setNumericOnly drops the
     * no-space filter. Passing false leaves the current filters as they are.
     */
    public void setNoSpace(Boolean value) {
        noSpaceEnabled = value;
        if (value) {
            this.editText.setFilters(new InputFilter[]{noSpaceFilter});
        }
    }

    public void setNumericOnly(Boolean value) {
        if (value) {
            this.editText.setFilters(new InputFilter[]{digitsFilter});
        }
    }

    /**
     * Both filters run in order, digits first and then length. With maxLength 4 and "12" present,
     * pasting "345" passes the digit check and is cut to "34".
     */
    public void setNumericWithMaxLength(Boolean numeric, int maxLength) {
        if (numeric) {
            this.editText.setFilters(new InputFilter[]{
                    digitsFilter,
                    new InputFilter.LengthFilter(maxLength)
            });
        }
    }

    public void setMaxLength(int maxLength){
        this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void showAction(String text) {
        actionView.setVisibility(VISIBLE);
        actionView.setText(text);
    }

    public void hideAction() {
        actionView.setVisibility(GONE);
    }

    public void showLines() {
        lineTop.setVisibility(VISIBLE);
        lineBottom.setVisibility(VISIBLE);
    }

    public void hideLines() {
        lineTop.setVisibility(GONE);
        lineBottom.setVisibility(GONE);
    }

    public void showTopLine() {
        lineTop2.setVisibility(VISIBLE);
    }

    public void hideTopLine() {
        lineTop2.setVisibility(GONE);
    }

    public void showIcon() {
        iconView.setVisibility(View.VISIBLE);
    }

    public void hideIcon() {
        iconView.setVisibility(View.GONE);
    }

    public void setHintColor(int color) {
        editText.setHintTextColor(color);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public interface ActionListener {
        void onAction();
    }
}
