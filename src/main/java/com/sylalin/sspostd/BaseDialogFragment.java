/*
 * Base for the app's dialog fragments. It can hide the navigation bar and avoids adding the same
 * fragment twice under its class-name tag. It clears the activity's focused view on dismiss and on
 * view destruction, and shows one modal alert at a time. showAlert may be called from any thread:
 * off the main thread it posts to the main thread and shows the alert only if the fragment still
 * has a view. mAlertDialog tracks at most one alert. Each new alert replaces it, and it is cleared
 * by the alert's OK button or by onDismiss. mActivity is filled lazily from getActivity in
 * showAlert unless a subclass sets it.
 */
package com.sylalin.sspostd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sylalin.http.GCD;
import com.sylalin.sspostd.common.GCFunc;

public class BaseDialogFragment extends DialogFragment {
    /**
     * 当前AppCompatActivity
     */
    protected AppCompatActivity mActivity;
    /**
     * 对话框
     */
    protected Dialog mAlertDialog;

    /**
     * 隐藏虚拟按键
     */
    protected void hideNavigationBar() {
        // Does nothing when the setting is off or when called before the dialog and its window
        // exist.
        if (GCFunc.isHideNavigationBar()) {
            if (getDialog() == null) return;
            if (getDialog().getWindow() == null) return;

            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Replaces the window's whole systemUiVisibility value with these two flags. IMMERSIVE
            // keeps the bar hidden until the user swipes in from the edge.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.setAttributes(params);
        }
    }

    /**
     * DialogFragment关闭
     *
     * @param dialog DialogInterface
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The focus step runs only when mActivity has been filled, by a subclass or by showAlert.
        try {
            if (mActivity != null) {
                View view = mActivity.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                    String msg = view + " clear focus";
                    com.sylalin.util.Log.debug(msg);
                }
            }

            // Closes and forgets any alert still open so it does not outlive the dialog. Errors
            // are printed, and super.onDismiss still runs.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDismiss(dialog);
    }

    /**
     * DialogFragment销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs the concrete subclass name, not BaseDialogFragment.
        String className = getClass().getSimpleName() + " onDestroy";
        com.sylalin.util.Log.debug(className);
    }

    /**
     * DialogFragment显示
     *
     * @param manager FragmentManager
     * @param tag     tag
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        String msg = "DialogFragment show: " + getClass().getSimpleName();
        com.sylalin.util.Log.debug(msg);

        //tag不是类名时直接显示
        if (tag == null || !tag.equals(getClass().getSimpleName())) {
            super.show(manager, tag);
            return;
        }
        //避免重复添加到FragmentManager
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Uses getActivity() rather than mActivity, so focus is cleared even when mActivity
            // was never set.
            if (getActivity() != null) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                    String msg = view + " clear focus";
                    com.sylalin.util.Log.debug(msg);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    protected void showAlert(String _title, String _message) {
        if (mActivity == null) {
            // The cast assumes the host is an AppCompatActivity.
            mActivity = (AppCompatActivity) getActivity();
        }
        // On the main thread the alert shows at once. Otherwise it is posted, and the getView()
        // check drops it if the view was destroyed meanwhile.
        if (Looper.getMainLooper().isCurrentThread()) {
            doShowAlert(_title, _message);
        } else {
            GCD.dispatch_async_in_main_thread(() -> {
                if (getView() != null) {
                    doShowAlert(_title, _message);
                }
            });
        }
    }

    /**
     * Same as the two-argument form, but the alert has no title.
     */
    protected void showAlert(String _message) {
        if (mActivity == null) {
            mActivity = (AppCompatActivity) getActivity();
        }
        if (Looper.getMainLooper().isCurrentThread()) {
            doShowAlert(null, _message);
        } else {
            GCD.dispatch_async_in_main_thread(() -> {
                if (getView() != null) {
                    doShowAlert(null, _message);
                }
            });
        }
    }

    /**
     * Runs on the main thread. It dismisses the previously tracked alert so only one is visible.
     * The new alert ignores back presses and outside touches, and only its OK button closes it,
     * which also clears mAlertDialog.
     */
    private void doShowAlert(String _title, String _message) {
        try {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            if (_title != null) {
                dialog.setTitle(_title);
            }
            dialog.setMessage(_message);
            dialog.setPositiveButton("确定",
                    (dlg, which) -> mAlertDialog = null);

            mAlertDialog = dialog.create();
            mAlertDialog.setCanceledOnTouchOutside(false);

            //隐藏虚拟按键
            if (GCFunc.isHideNavigationBar()) {
                // getWindow() is used right after create(), without a null check.
                Window window = mAlertDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                window.setAttributes(params);
            }

            // FLAG_NOT_FOCUSABLE keeps the alert window from taking input focus, while its button
            // still receives touches.
            mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
