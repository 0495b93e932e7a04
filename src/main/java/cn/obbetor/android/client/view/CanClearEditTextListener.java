package cn.obbetor.android.client.view;

import android.text.TextWatcher;

/** Hears the text changes of a CanClearEditText. */
public interface CanClearEditTextListener extends TextWatcher {
}
