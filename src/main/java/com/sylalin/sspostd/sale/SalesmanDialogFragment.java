/*
 * Prompts for a salesman number, looks it up with DbBase.getSaleMan and, on a match, posts it as
 * an INPUT_SALESMAN global event and closes. The number keyboard's Enter key, the editor's search
 * action and the editor's Enter key all lead to onConfirm. onConfirm checks the text, shows a
 * progress dialog around the lookup, then either shows an alert or posts the result and dismisses.
 * onResume sizes the dialog window once it is showing.
 */
package com.sylalin.sspostd.sale;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.sspostd.BaseDialogFragment;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.dao.SaleMan;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.databinding.DialogFragmentSalesmanBinding;
import com.sylalin.util.MediaPlayerUtil;
import com.sylalin.util.NumberKeyboard;

import java.util.concurrent.TimeUnit;

public class SalesmanDialogFragment extends BaseDialogFragment implements TextView.OnEditorActionListener {
  DialogFragmentSalesmanBinding binding;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The cast requires the host to be an AppCompatActivity, or it throws ClassCastException here.
    // mActivity is used later for the voice prompt and the progress dialog.
    mActivity = (AppCompatActivity) context;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Back presses and outside taps do not close the dialog. Only the exit image, a successful
    // lookup or the host can dismiss it.
    setCancelable(false);
    hideNavigationBar();

    binding = DialogFragmentSalesmanBinding.inflate(inflater);
    binding.numberKeyboard.attachEditText(binding.salesmanEditText);
    binding.numberKeyboard.setListener(new NumberKeyboard.Listener() {
      @Override
      public void onTextChanged() {

      }

      @Override
      public void onEnter() {
        onConfirm();
      }
    });

    // throttleFirst lets the first click through and drops any others in the next 600 ms, so a
    // double tap dismisses only once.
    binding.exitImageView.setFocusable(false);
    RxView.clicks(binding.exitImageView)
        .throttleFirst(600, TimeUnit.MILLISECONDS)
        .subscribe(_unit -> dismissAllowingStateLoss());
    binding.salesmanEditText.setOnEditorActionListener(this);

    MediaPlayerUtil.play(mActivity, "vc_input_saleman");

    return binding.getRoot();
  }

  private void onConfirm() {
    // Empty text sets an error on the input layout and stops. Any other text clears that error and
    // is looked up exactly as typed, with no trimming.
    String salesmanId = binding.salesmanEditText.getText().toString();
    if (TextUtils.isEmpty(salesmanId)) {
      binding.salesmanInputLayout.setError("请输入营业员编号");
    } else {
      binding.salesmanInputLayout.setError("");
      ProgressDialog progressDialog = new ProgressDialog(mActivity);
      if (GCFunc.isHideNavigationBar()) {
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(layoutParams);
      }
      // The progress window is made non-focusable so it does not take input focus from this
      // dialog. The immersive flags above are copied onto it only when GCFunc.isHideNavigationBar
      // is true.
      progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      progressDialog.setMessage("请稍后...");
      progressDialog.show();

      // The lookup returns its result directly, so the progress dialog is closed before the result
      // is checked. A null result shows an alert and leaves this dialog open for another try.
      SaleMan saleMan = DbBase.getSaleMan(salesmanId);
      progressDialog.dismiss();
      if (saleMan == null) {
        showAlert("输入的营业员编号不存在");
      } else {
        GlobalEvent.post(GlobalEvent.Code.INPUT_SALESMAN, saleMan);
        dismissAllowingStateLoss();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // The width is 80% of the screen, so a 1080 px screen gives 864 px, and the height follows the
    // content. This is done in onResume because the dialog's window exists by then.
    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
    getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the key-down half confirms, so one Enter press looks up once. An action that arrives
    // with a null event confirms when it is the search action.
    if (event == null ? actionId == EditorInfo.IME_ACTION_SEARCH : event.getAction() == KeyEvent.ACTION_DOWN) {
      // When event is null, only the search action gets this far, so the || stops before
      // event.getKeyCode is called and nothing null is dereferenced.
      if (actionId == EditorInfo.IME_ACTION_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
        onConfirm();
      }
    }
    // Returning false leaves the editor's own handling of the action in place.
    return false;
  }
}
