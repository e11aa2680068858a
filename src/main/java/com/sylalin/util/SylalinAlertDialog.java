/*
 * A dialog fragment whose layout and buttons depend on a type stored in its arguments. The static
 * helpers create an instance with newInstance, set text and listeners through chained setters and
 * show it; onCreateView then reads the type, builds the views and wires the buttons, each of which
 * dismisses the dialog before calling its listener. For the wait type, onResume starts a
 * once-per-second Timer whose ticks are posted to a main-thread Handler, which counts down on a
 * button label and, at zero, calls the cancel listener and dismisses. Key events reach a
 * ScannerKeyEventHelper through onKey, and a separate static method builds a plain text-input
 * AlertDialog.
 */
package com.sylalin.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sylalin.sspostd.R;
import com.sylalin.sspostd.common.GCFunc;

import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class SylalinAlertDialog extends DialogFragment implements DialogInterface.OnKeyListener, ScannerKeyEventHelper.ScanListener {
    /**
     * NORMAL_TYPE and WAIT_TYPE colour the confirm button teal, ASK_TYPE colours it light red, and
     * THREE_TYPE adds a second confirm button; only WAIT_TYPE counts down.
     */
    public interface Type {
        int NORMAL_TYPE = 0;
        int ASK_TYPE = 1;
        int WAIT_TYPE = 2;
        int THREE_TYPE = 3;
    }

    public interface ActionListener {
        void onClick();
    }

    private ActionListener mConfirmListenerEx;
    private String mTitle;
    private String mMessage;
    private ActionListener mCancelListener;
    private ActionListener mConfirmListener;
    private String mCancelTitle;
    /**
     * Defaults used until a setter replaces them; an empty title set later falls back to the same
     * words in onCreateView.
     */
    private String mConfirmTitle = "确定", mConfirmTitleEx = "继续";

    private int mType = Type.NORMAL_TYPE;

    /**
     * Posts view updates to the main thread, both from the title and message setters and from the
     * timer thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Starting value of each countdown; setWaitSecond changes it per instance, while mWaitSecond
     * holds the seconds remaining.
     */
    protected int MAX_WAIT_SECOND = 20;
    private int mWaitSecond = MAX_WAIT_SECOND;
    private TimerTask mTimerTask;
    private Timer mWaitTimer;
    private ScannerKeyEventHelper mScannerKeyEventHelper;

    public SylalinAlertDialog() {

    }

    /**
     * The type goes in the arguments bundle so that a fragment recreated by the framework still
     * reads it in onCreateView.
     */
    public static SylalinAlertDialog newInstance(int type) {
        SylalinAlertDialog dialog = new SylalinAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Uses NORMAL_TYPE with no cancel title or listener, so only the confirm button shows.
     */
    public static void show(FragmentActivity activity, String title, String message) {
        newInstance(Type.NORMAL_TYPE)
                .setTitle(title)
                .setMessage(message)
                .show(activity);
    }

    public static void confirm(FragmentActivity activity, String title, String message, String confirmTitle, ActionListener confirmListener) {
        newInstance(Type.NORMAL_TYPE)
                .setTitle(title)
                .setMessage(message)
                .setConfirmTitle(confirmTitle)
                .setConfirmListener(confirmListener)
                .show(activity);
    }

    public static void choice(FragmentActivity activity, String title, String message, String cancelTitle, ActionListener cancelListener, String confirmTitle, ActionListener confirmListener) {
        newInstance(Type.NORMAL_TYPE)
                .setTitle(title)
                .setMessage(message)
                .setCancelTitle(cancelTitle)
                .setCancelListener(cancelListener)
                .setConfirmTitle(confirmTitle)
                .setConfirmListener(confirmListener)
                .show(activity);
    }

    public static void ask(FragmentActivity activity, String title, String message, String cancelTitle, ActionListener cancelListener, String confirmTitle, ActionListener confirmListener) {
        newInstance(Type.ASK_TYPE)
                .setTitle(title)
                .setMessage(message)
                .setCancelTitle(cancelTitle)
                .setCancelListener(cancelListener)
                .setConfirmTitle(confirmTitle)
                .setConfirmListener(confirmListener)
                .show(activity);
    }

    public static void wait(FragmentActivity activity, String title, String message, String cancelTitle, ActionListener cancelListener, String confirmTitle,
                            ActionListener confirmListener) {
        newInstance(Type.WAIT_TYPE)
                .setTitle(title)
                .setMessage(message)
                .setCancelTitle(cancelTitle)
                .setCancelListener(cancelListener)
                .setConfirmTitle(confirmTitle)
                .setConfirmListener(confirmListener)
                .show(activity);
    }

    /**
     * Without a cancel title or listener, the countdown shows on the confirm button and the dialog
     * simply closes at zero; e.g. waitSecond 5 first reads "确定(5s)".
     */
    public static void wait(FragmentActivity activity, String title, String message, int waitSecond) {
        newInstance(Type.WAIT_TYPE)
                .setTitle(title)
                .setMessage(message)
                .setCancelTitle(null)
                .setCancelListener(null)
                .setConfirmTitle("确定")
                .setConfirmListener(null)
                .setWaitSecond(waitSecond)
                .show(activity);
    }

    public static void three(FragmentActivity activity, String title, String message, String cancelTitle, ActionListener cancelListener, String confirmTitle, ActionListener confirmListener, String confirmTitleEx, ActionListener confirmListenerEx) {
        newInstance(Type.THREE_TYPE)
                .setTitle(title)
                .setMessage(message)
                .setCancelTitle(cancelTitle)
                .setCancelListener(cancelListener)
                .setConfirmTitle(confirmTitle)
                .setConfirmListener(confirmListener)
                .setConfirmTitleEx(confirmTitleEx)
                .setConfirmListenerEx(confirmListenerEx)
                .show(activity);
    }

    public SylalinAlertDialog setTitle(String title) {
        mTitle = title;
        // Before the view exists, the title is only stored and onCreateView applies it; once the
        // dialog is visible, the change is posted to the main thread.
        if (theTitleTextView != null && isVisible()) {
            mHandler.post(() -> {
                if (!TextUtils.isEmpty(mTitle)) {
                    theTitleTextView.setVisibility(View.VISIBLE);
                    theTitleTextView.setText(mTitle);
                } else {
                    theTitleTextView.setVisibility(View.GONE);
                }
            });
        }
        return this;
    }

    public SylalinAlertDialog setMessage(String message) {
        mMessage = message;
        if (theMessageTextView != null && isVisible()) {
            mHandler.post(() -> {
                if (!TextUtils.isEmpty(mMessage)) {
                    theMessageTextView.setVisibility(View.VISIBLE);
                    theMessageTextView.setText(mMessage);
                } else {
                    theMessageTextView.setVisibility(View.GONE);
                }
            });
        }
        return this;
    }

    public SylalinAlertDialog setCancelListener(ActionListener cancelListener) {
        mCancelListener = cancelListener;
        return this;
    }

    public SylalinAlertDialog setConfirmListener(ActionListener confirmListener) {
        mConfirmListener = confirmListener;
        return this;
    }

    public SylalinAlertDialog setConfirmListenerEx(ActionListener confirmListener) {
        mConfirmListenerEx = confirmListener;
        return this;
    }

    public SylalinAlertDialog setCancelTitle(String cancelTitle) {
        mCancelTitle = cancelTitle;
        return this;
    }

    public SylalinAlertDialog setConfirmTitle(String confirmTitle) {
        mConfirmTitle = confirmTitle;
        return this;
    }

    public SylalinAlertDialog setConfirmTitleEx(String confirmTitle) {
        mConfirmTitleEx = confirmTitle;
        return this;
    }

    /**
     * Takes effect at the next onResume, where the label and the timer read these values.
     */
    public SylalinAlertDialog setWaitSecond(int second) {
        MAX_WAIT_SECOND = second;
        mWaitSecond = second;
        return this;
    }

    /**
     * A null, finishing or destroyed activity is skipped, and exceptions from show, such as the
     * FragmentManager refusing a commit after its state is saved, are printed and swallowed, so a
     * call may show nothing.
     */
    public void show(FragmentActivity activity) {
        try {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                show(activity.getSupportFragmentManager(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set in onCreateView; the setters check the title and message views for null to learn whether
     * the view exists yet.
     */
    TextView theTitleTextView, theMessageTextView, theAppInfoTextView;
    Button theCancelButton, theConfirmButton, theConfirmButtonEx;
    View theSeparatorView, theSeparatorViewEx;

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //inflater
        setCancelable(false);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_fragment_sylalin_alert, container, false);
        theTitleTextView = view.findViewById(R.id.theTitleTextView);
        theMessageTextView = view.findViewById(R.id.theMessageTextView);
        theCancelButton = view.findViewById(R.id.theCancelButton);
        theSeparatorView = view.findViewById(R.id.theSeparatorView);
        theConfirmButton = view.findViewById(R.id.theConfirmButton);
        theSeparatorViewEx = view.findViewById(R.id.theSeparatorViewEx);
        theConfirmButtonEx = view.findViewById(R.id.theConfirmButtonEx);
        theAppInfoTextView = view.findViewById(R.id.theAppInfoTextView);

        // With no arguments, as when built without newInstance, mType stays NORMAL_TYPE.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mType = arguments.getInt("type");
        }

        theCancelButton.setTextColor(getResources().getColor(R.color.black));
        if (mType == Type.NORMAL_TYPE || mType == Type.WAIT_TYPE) {
            theConfirmButton.setTextColor(getResources().getColor(R.color.teal_200));
        } else if (mType == Type.ASK_TYPE) {
            theConfirmButton.setTextColor(getResources().getColor(R.color.lightRed));
        } else if (mType == Type.THREE_TYPE) {
            // Only THREE_TYPE makes the extra confirm button and its separator visible here.
            theSeparatorViewEx.setVisibility(View.VISIBLE);
            theConfirmButtonEx.setVisibility(View.VISIBLE);
            theConfirmButton.setTextColor(getResources().getColor(R.color.teal_200));
            theConfirmButtonEx.setTextColor(getResources().getColor(R.color.lightRed));
        }

        theTitleTextView.setText(mTitle);
        if (TextUtils.isEmpty(mTitle)) {
            theTitleTextView.setVisibility(View.GONE);
        } else {
            theTitleTextView.setVisibility(View.VISIBLE);
        }
        theMessageTextView.setText(mMessage);
        if (TextUtils.isEmpty(mMessage)) {
            theMessageTextView.setVisibility(View.GONE);
        } else {
            theMessageTextView.setVisibility(View.VISIBLE);
            //文字较长或含换行时靠起始侧显示
            if (mMessage.length() > 50 || mMessage.contains("\n")) {
                theMessageTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
        }
        // Each button requests dismissal first and then calls its listener, if any.
        theCancelButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (mCancelListener != null) {
                mCancelListener.onClick();
            }
        });
        theConfirmButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (mConfirmListener != null) {
                mConfirmListener.onClick();
            }
        });
        theConfirmButtonEx.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (mConfirmListenerEx != null) {
                mConfirmListenerEx.onClick();
            }
        });
        // The cancel button shows when it has either a title or a listener; with a listener but no
        // title it reads "取消".
        if (TextUtils.isEmpty(mCancelTitle) && mCancelListener == null) {
            theCancelButton.setVisibility(View.GONE);
            theSeparatorView.setVisibility(View.GONE);
        } else {
            theCancelButton.setText(TextUtils.isEmpty(mCancelTitle) ? "取消" : mCancelTitle);
        }
        theConfirmButton.setText(TextUtils.isEmpty(mConfirmTitle) ? "确定" : mConfirmTitle);
        theConfirmButtonEx.setText(TextUtils.isEmpty(mConfirmTitleEx) ? "继续" : mConfirmTitleEx);
        theMessageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The message is capped at half the screen height and at eight lines, and scrolls beyond
        // that; e.g. a 1920-pixel-high screen gives a 960-pixel cap.
        theMessageTextView.setMaxHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.5));
        theMessageTextView.setMaxLines(8);
        // Key events on the dialog go through onKey to the scanner helper, which is created next,
        // still on the main thread and before any key can be delivered.
        getDialog().setOnKeyListener(this);

        mScannerKeyEventHelper = new ScannerKeyEventHelper(this);

        String version;
        // The label prefix depends on the product type from GCFunc; any type not listed gets only
        // the " v" prefix.
        int productType = GCFunc.getProductType();
        if (productType == 10) {
            version = String.format("%s%s", "星耀 v", "2.0.11");
        } else if (productType == 14) {
            version = String.format("%s%s", "星云 v", "2.0.11");
        } else if (productType == 0) {
            version = String.format("%s%s", "标准版 v", "2.0.11");
        } else if (productType == 15) {
            version = String.format("%s%s", "星火 v", "2.0.11");
        } else {
            version = String.format("%s%s", " v", "2.0.11");
        }
        theAppInfoTextView.setText(String.format("%s %s", getActivity().getResources().getString(R.string.app_name), version));

        view.setFocusable(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window is resized to 80% of the screen width on each resume, e.g. 864 pixels on a
        // 1080-pixel-wide screen, with its height wrapping the content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        Window window = getDialog().getWindow();
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        if (mType == Type.WAIT_TYPE) {
            // The countdown goes on the cancel button when that button is shown, otherwise on the
            // confirm button, matching the visibility rule in onCreateView; e.g. a cancel title
            // "Back" with 20 seconds reads "Back(20s)".
            if (TextUtils.isEmpty(mCancelTitle) && mCancelListener == null) {
                theConfirmButton.setText(String.format("%s(%ds)", mConfirmTitle, mWaitSecond));
            } else {
                theCancelButton.setText(String.format("%s(%ds)", TextUtils.isEmpty(mCancelTitle) ? "取消" : mCancelTitle, mWaitSecond));
            }
            // startWaitTimer resets the count to MAX_WAIT_SECOND, so leaving and returning to the
            // screen begins the countdown again.
            startWaitTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops ticks while the dialog is stopped; onResume schedules a new timer.
        if (mType == Type.WAIT_TYPE) {
            stopWaitTimer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * stopWaitTimer runs first, so a repeated call leaves a single timer running.
     */
    protected void startWaitTimer() {
        Log.debug(getClass().getSimpleName() + " startWaitTimer");

        try {
            stopWaitTimer();
            mWaitTimer = new Timer();
            mWaitSecond = MAX_WAIT_SECOND;

            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Runs on the Timer's own thread; the countdown and all view changes are
                        // posted to the main thread, and a tick while the dialog is not visible
                        // cancels the timer until the next startWaitTimer.
                        if (isVisible()) {
                            mHandler.post(() -> {
                                // The decrement comes before the check, so with 20 seconds the
                                // labels read 19 down to 1 and the twentieth tick calls the cancel
                                // listener and then dismisses; unlike the buttons, the listener
                                // runs before dismissal here.
                                if (--mWaitSecond <= 0) {
                                    if (mCancelListener != null) {
                                        mCancelListener.onClick();
                                    }
                                    dismissAllowingStateLoss();
                                    return;
                                }
                                if (TextUtils.isEmpty(mCancelTitle) && mCancelListener == null) {
                                    theConfirmButton.setText(String.format("%s(%ds)", mConfirmTitle, mWaitSecond));
                                } else {
                                    theCancelButton.setText(String.format("%s(%ds)", TextUtils.isEmpty(mCancelTitle) ? "取消" : mCancelTitle, mWaitSecond));
                                }
                            });

                        } else if (mWaitTimer != null) {
                            mWaitTimer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // First tick one second after scheduling, then one per second.
            mWaitTimer.schedule(mTimerTask, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields are nulled after cancelling, so a second call does nothing.
     */
    protected void stopWaitTimer() {
        Log.debug(getClass().getSimpleName() + " stopWaitTimer");

        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }

            if (mWaitTimer != null) {
                mWaitTimer.cancel();
                mWaitTimer.purge();
                mWaitTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds and shows a plain AlertDialog with one EditText limited to maxLength characters; the
     * back key and outside touches do not close it, so block learns the outcome only through the
     * two buttons, and the method returns the dialog already shown.
     */
    public static Dialog showInputDialog(Context context, String title, String defaultStr, int maxLength,
                                InputDialogBlock block) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        EditText input = new EditText(context);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (!TextUtils.isEmpty(defaultStr)) {
            input.setText(defaultStr);
            // Places the cursor after the default text.
            input.setSelection(input.getText().length());
        }

        builder.setView(input);
        builder.setPositiveButton("确定", (dialog, which) -> {
            ExtFunc.hideKeyboard(input);
            // Confirm reports isCancel false with the current text, which may be empty.
            block.onCompletion(false, input.getText().toString());
        });

        builder.setNegativeButton("取消", (dialog, which) -> {
            ExtFunc.hideKeyboard(input);
            block.onCompletion(true, null);
        });

        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        return dlg;
    }

    /**
     * isCancel true always comes with a null inputString, from the cancel button.
     */
    public interface InputDialogBlock {
        void onCompletion(boolean isCancel, String inputString);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves the event to the dialog's normal key handling after the scanner
        // helper has seen it; because the dialog is not cancelable, back does not close it.
        mScannerKeyEventHelper.analysisKeyEvent(event);
        return false;
    }

    @Override
    public void onScanSuccess(String barcode) {

    }

    @Override
    public void onScanChar(StringBuffer result, String ch) {

    }
}
