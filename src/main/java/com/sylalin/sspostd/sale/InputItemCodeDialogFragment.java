/*
 * Shows a dialog where an item code is typed, through an on-screen number keyboard or the system
 * keyboard, and turns the code into a scan result. The number keyboard's Enter, the editor's
 * search action or Enter key, and a matching global event all end in onConfirm. onConfirm rejects
 * empty input, closes the dialog and posts the code as CAPTURE_SCAN_RESULT. The global event
 * subscription is kept in a field so it can be removed before re-registering and in onDestroy.
 */
package com.sylalin.sspostd.sale;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.sspostd.BaseDialogFragment;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.databinding.DialogFragmentInputItemCodeBinding;
import com.sylalin.util.MediaPlayerUtil;
import com.sylalin.util.NumberKeyboard;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

public class InputItemCodeDialogFragment extends BaseDialogFragment implements TextView.OnEditorActionListener {
    DialogFragmentInputItemCodeBinding binding;
    /**
     * Handle of the global event subscription; stays null unless the device check in onCreateView
     * registers one.
     */
    private Disposable mGlobalEvent = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, otherwise this cast throws ClassCastException.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside taps do not close the dialog, so it ends through the exit image
        // or a confirmed code.
        setCancelable(false);
        hideNavigationBar();

        binding = DialogFragmentInputItemCodeBinding.inflate(inflater);
        binding.numberKeyboard.attachEditText(binding.inputEditText);
        binding.numberKeyboard.setListener(new NumberKeyboard.Listener() {
            @Override
            public void onEnter() {
                onConfirm();
            }

            @Override
            public void onTextChanged() {

            }
        });

        binding.exitImageView.setFocusable(false);
        // throttleFirst drops further clicks for 600 ms after the first, so a double tap dismisses
        // only once.
        RxView.clicks(binding.exitImageView).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(o -> {
            dismissAllowingStateLoss();
        });

        binding.inputEditText.setOnEditorActionListener(this);

        MediaPlayerUtil.play(mActivity, "vc_input_item_code");

        // Only on "yimin" brand devices, code events with no userInfo fill the input and confirm
        // while the dialog is visible. The event data must be a CharSequence, or the cast fails.
        // The observer is replaced when the view is recreated and removed in onDestroy.
        if (Build.BRAND.equalsIgnoreCase("yimin")) {
            if (mGlobalEvent != null) GlobalEvent.removeObserve(mGlobalEvent);
            mGlobalEvent = GlobalEvent.addObserve(globalEvent -> {
                if (!isVisible()) {
                    return;
                }

                if (globalEvent.userInfo != null) {
                    return;
                }

                if (globalEvent.code != 61440) {
                    return;
                }

                // Filling the field first sends the event's code through the same empty check and
                // posting path as typed input.
                binding.inputEditText.setText((CharSequence) globalEvent.data);
                onConfirm();
            });
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGlobalEvent != null) GlobalEvent.removeObserve(mGlobalEvent);
    }

    private void onConfirm() {
        String strCode = binding.inputEditText.getText().toString();
        if (TextUtils.isEmpty(strCode)) {
            binding.inputLayout.setError("请输入查询条件");
            return;
        }
        // Clears an error left by an earlier empty confirm.
        binding.inputLayout.setError("");

        dismissAllowingStateLoss();

        // Subscribers to CAPTURE_SCAN_RESULT get the typed code in place of a scanned one.
        GlobalEvent.post(GlobalEvent.Code.CAPTURE_SCAN_RESULT, strCode, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window takes 80% of the screen width, e.g. 1280 px gives 1024 px, with height
        // following content; it is set here because the dialog window exists by onResume.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only key-down events count, so a key's up event does not confirm a second time. A call
        // with a null event counts for the search action. Returning false leaves it unconsumed.
        if (event == null ? actionId == EditorInfo.IME_ACTION_SEARCH : event.getAction() == KeyEvent.ACTION_DOWN) {
            // When event is null only the search action reaches this line, and the short-circuit
            // of || keeps getKeyCode from being called on null.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                onConfirm();
            }
        }
        return false;
    }
}
