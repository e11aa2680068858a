/*
 * Routes the pad's buttons into whichever EditText was attached last. The digit buttons and
 * backspace edit that field's Editable directly at its selection and then tell the listener; OK
 * only calls onEnter. While no field is attached the text is left alone, and the listener may be
 * null.
 */
package com.sylalin.util;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sylalin.sspostd.databinding.LayoutNumberKeyboardBinding;

/**
 * On-screen number pad (layout_number_keyboard). Digits type into the attached field at its
 * cursor, btnBS deletes the selection or the character before the cursor, btnOK calls
 * Listener.onEnter. Listener.onTextChanged follows each change made by the pad.
 */
public class NumberKeyboard extends LinearLayout {
    public interface Listener {
        void onTextChanged();

        void onEnter();
    }

    private final LayoutNumberKeyboardBinding mBinding;
    private EditText mEditText;
    private Listener mListener;

    public NumberKeyboard(Context context) {
        this(context, null);
    }

    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBinding = LayoutNumberKeyboardBinding.inflate(LayoutInflater.from(context), this, true);
        Button[] digits = {mBinding.btn0, mBinding.btn1, mBinding.btn2, mBinding.btn3, mBinding.btn4,
                mBinding.btn5, mBinding.btn6, mBinding.btn7, mBinding.btn8, mBinding.btn9};
        for (int i = 0; i < digits.length; i++) {
            // btn0 to btn9 sit in order in the array, so index i gives the digit text i, and each
            // lambda captures its own copy.
            String digit = String.valueOf(i);
            digits[i].setOnClickListener(v -> type(digit));
        }
        mBinding.btnBS.setOnClickListener(v -> backspace());
        mBinding.btnOK.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onEnter();
            }
        });
    }

    public void attachEditText(EditText editText) {
        mEditText = editText;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void type(String digit) {
        if (mEditText == null) {
            return;
        }
        Editable text = mEditText.getText();
        // The selection ends may come in either order, so min and max give the range to replace.
        // With 2 to 5 selected in "123456", typing 9 gives "1296".
        int start = Math.max(0, Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd()));
        int end = Math.max(0, Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd()));
        // A negative selection start means the field has no cursor, so the digit is added at the
        // end.
        if (mEditText.getSelectionStart() < 0) {
            start = end = text.length();
        }
        text.replace(start, end, digit);
        changed();
    }

    private void backspace() {
        if (mEditText == null) {
            return;
        }
        Editable text = mEditText.getText();
        int start = Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
        int end = Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
        if (start < 0) {
            start = end = text.length();
        }
        // With no selection, the character before the cursor goes: the cursor at 3 in "1234"
        // deletes index 2, leaving "124". At 0 there is nothing before the cursor, so nothing
        // changes and the listener is not called.
        if (start == end) {
            if (start == 0) {
                return;
            }
            start--;
        }
        text.delete(start, end);
        changed();
    }

    /**
     * type and backspace both call this, so the listener hears only about edits made by the pad.
     */
    private void changed() {
        if (mListener != null) {
            mListener.onTextChanged();
        }
    }
}
