/*
 * A modal dialog where the user types a short phrase. It takes 80% of the screen width and opens
 * the soft keyboard once shown. A character counter and the confirm button's enabled state follow
 * the text. On confirm, non-empty text goes to the CallBack set through setDialogBtnClickListener,
 * along with a DialogCallback. The dialog hides the keyboard and dismisses itself only when that
 * callback's onSuccess runs, so an add that never reports success leaves it open. Cancel hides the
 * keyboard and dismisses at once.
 */
package com.tencent.qcloud.tim.uikit.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.face.CommonUserWordFragment;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;

public class CommonWordAddDialog extends Dialog implements View.OnClickListener, TextWatcher {

  protected CallBack mListener;
  private Context mContext;
  private EditText editText;
  private TextView addBtn;
  private TextView tvNum;
  private CommonUserWordFragment.CallBack mCallBack;

  public CommonWordAddDialog(Context context) {
    super(context, R.style.style_common_dialog);
    mContext = context;
    setContentView(R.layout.add_common_word_dialog);
    setCanceledOnTouchOutside(false);

    // Width is 0.8 of the display width, truncated by the int cast; a 1080 px wide screen gives
    // 864 px.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
    getWindow().setAttributes(params);

    initViews();
  }

  private void initViews() {
    editText = this.findViewById(R.id.edt_text);
    // onTextChanged touches addBtn and tvNum, which are assigned just below; it only fires on
    // later edits, so both are set by then.
    editText.addTextChangedListener(this);
    addBtn = this.findViewById(R.id.sure);
    tvNum = this.findViewById(R.id.tv_num);
    addBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no listener set, or with empty text, tapping confirm does nothing and the dialog
        // stays up.
        if (null != mListener) {
          if (!TextUtils.isEmpty(editText.getText())) {
            mListener.addWords(editText.getText().toString(), new DialogCallback() {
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

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Text that is exactly one space is wiped. setText("") re-enters this method with empty text,
    // which hides the counter and disables the button.
    if (s.toString().equals(" ")) {
      editText.setText("");
    } else if (TextUtils.isEmpty(s.toString())) {
      tvNum.setVisibility(View.GONE);
      addBtn.setEnabled(false);
    } else {
      tvNum.setVisibility(View.VISIBLE);
      // The counter shows the current length against a fixed 30, e.g. "hello" shows "5/30".
      tvNum.setText(s.length() + "/30");
      addBtn.setEnabled(true);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  /**
   * The listener receives the entered text and must call onSuccess on the given DialogCallback for
   * the dialog to close.
   */
  public void setDialogBtnClickListener(CallBack listener) {
    mListener = listener;
  }

  public void setmCallBack(CommonUserWordFragment.CallBack mCallBack) {
    this.mCallBack = mCallBack;
  }

  @Override
  public void show() {
    super.show();
    if (null != editText) {
      // Posting to the edit text's queue defers the keyboard request to a later pass of the UI
      // thread, after super.show() has put the window up.
      editText.post(new Runnable() {
        @Override
        public void run() {
          SoftKeyBoardUtil.showKeyBoard(editText);
        }
      });
    }
  }

  /**
   * Implemented by the caller to store the phrase, then report back through the DialogCallback.
   */
  public interface CallBack {
    void addWords(String content,DialogCallback callback);
  }

  /**
   * Called by the CallBack implementer once the add has succeeded; the dialog then hides the
   * keyboard and dismisses.
   */
  public interface DialogCallback {
    void onSuccess();
  }
}
