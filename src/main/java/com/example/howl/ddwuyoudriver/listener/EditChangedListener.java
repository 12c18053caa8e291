/*
 * TextWatcher bound to one EditText that rewrites the field in upper case after each edit and
 * keeps the caret in place.
 */
package com.example.howl.ddwuyoudriver.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

//车牌号输入框：小写字母自动转大写
public class EditChangedListener implements TextWatcher {
    private final EditText editText;
    //setText 会再次回调本监听，用它防止重入
    private boolean isChanging;

    public EditChangedListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 不需要处理
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 不需要处理
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isChanging) {
            return;
        }
        String text = s.toString();
        // Locale.ENGLISH fixes the mapping, so a device locale such as Turkish cannot turn "i"
        // into a dotted capital.
        String upper = text.toUpperCase(Locale.ENGLISH);
        if (upper.equals(text)) {
            return;
        }
        isChanging = true;
        int selection = editText.getSelectionEnd();
        editText.setText(upper);
        // The caret is restored and clamped; for example "ab1" with the caret at 3 becomes "AB1"
        // with the caret still at 3.
        editText.setSelection(Math.min(selection, upper.length()));
        isChanging = false;
    }
}
