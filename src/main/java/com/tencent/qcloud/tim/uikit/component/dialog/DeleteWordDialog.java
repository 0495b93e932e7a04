/*
 * A confirm-style dialog built like CommonWordAddDialog but from its own layout. It takes 80% of
 * the screen width and is not closed by touches outside it. Its confirm button sends the edit
 * text's non-empty contents to a CommonWordAddDialog.CallBack through addWords, and it dismisses
 * only when that call's DialogCallback.onSuccess runs. Cancel hides the keyboard and dismisses.
 * Unlike the add dialog, it watches no text and does not open the keyboard on show.
 */
package com.tencent.qcloud.tim.uikit.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.face.CommonUserWordFragment;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;

public class DeleteWordDialog extends Dialog implements View.OnClickListener {

    protected CommonWordAddDialog.CallBack mListener;
    private Context mContext;
    private EditText editText;
    private TextView addBtn;
    private CommonUserWordFragment.CallBack mCallBack;

    public DeleteWordDialog(Context context) {
        super(context, R.style.style_common_dialog);
        mContext = context;
        setContentView(R.layout.delete_common_word_dialog);
        setCanceledOnTouchOutside(false);

        // Same sizing as the add dialog: 0.8 of display width, so 1080 px gives 864 px.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        getWindow().setAttributes(params);

        initViews();
    }

    private void initViews() {
        editText = this.findViewById(R.id.edt_text);
        addBtn = this.findViewById(R.id.sure);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, or with an empty edit text, the confirm tap has no effect.
                if (null != mListener) {
                    if (!TextUtils.isEmpty(editText.getText())) {
                        // The text goes to the listener's addWords. The dialog closes only from
                        // the success callback, so the listener decides when it goes away.
                        mListener.addWords(editText.getText().toString(),new CommonWordAddDialog.DialogCallback() {
                            @Override
                            public void onSuccess() {
                                SoftKeyBoardUtil.hideKeyBoard(editText);
                                dismiss();
                            }
                        });
                    }
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyBoardUtil.hideKeyBoard(editText);
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Takes the add dialog's callback type, so whatever is set here receives the text through
     * addWords along with a DialogCallback.
     */
    public void setDialogBtnClickListener(CommonWordAddDialog.CallBack listener) {
        mListener = listener;
    }

    public void setmCallBack(CommonUserWordFragment.CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public interface CallBack {
        void addWords(String content);
    }
}
