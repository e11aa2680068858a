/*
 * Abstract base for the app's screen fragments. It requires an onExit hook and shares the
 * single-alert helper of BaseDialogFragment, without navigation-bar hiding. When the view is
 * destroyed it clears the activity's focused view and closes any open alert. showAlert may be
 * called from any thread: off the main thread the alert is posted and shown only if the view still
 * exists.
 */
package com.sylalin.sspostd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sylalin.http.GCD;

public abstract class BaseFragment extends Fragment {
    /**
     * 当前AppCompatActivity
     */
    protected AppCompatActivity mActivity;
    /**
     * 对话框
     */
    protected Dialog mAlertDialog;

    @Override
    public void onDestroyView() {
        try {
            // Reads the base class's own mActivity. A subclass that declares a field with the same
            // name, as MainFragment does, hides it, so this branch runs only after showAlert has
            // filled the base field.
            if (mActivity != null) {
                View view = mActivity.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                    String msg = view + " clear focus";
                    com.sylalin.util.Log.debug(msg);
                }
            }

            // Closing the alert here keeps it from staying on screen after this fragment's view is
            // gone.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * 退出功能
     */
    public abstract void onExit();

    @Override
    public void onDestroy() {
        super.onDestroy();
        String msg = getClass().getSimpleName() + " onDestroy";
        com.sylalin.util.Log.debug(msg);
    }

    protected void showAlert(String _title, String _message) {
        if (mActivity == null) {
            mActivity = (AppCompatActivity) getActivity();
        }
        // On the main thread the alert shows directly. From other threads it is posted, and
        // skipped if the view has been destroyed by then.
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
     * Title-less variant with the same threading rule as the two-argument form.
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
     * Keeps one alert at a time by dismissing the tracked one first. The alert can only be closed
     * through its OK button, and FLAG_NOT_FOCUSABLE keeps it from taking input focus.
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

            mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
