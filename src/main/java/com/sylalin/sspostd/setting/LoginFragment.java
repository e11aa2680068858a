/*
 * Signs an operator in and then runs three chained steps reported through LoadingState events:
 * login, fetching client info, and downloading data. LoginViewModel starts each step, and the
 * single observer set up in onCreateView updates the progress UI and starts the next step when one
 * completes; only after the download does it post OPEN_SETTING_VIEW on GlobalEvent. The form is
 * prefilled from the stored login info or from a barcode argument, and login is blocked until the
 * agreement box is checked. The agreement links are fetched once in the background and fetched
 * again on demand when still empty.
 */
package com.sylalin.sspostd.setting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.http.Http;
import com.sylalin.sspostd.BaseFragment;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.LoadingState;
import com.sylalin.sspostd.common.WebApiImpl;
import com.sylalin.sspostd.dao.Operator;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.databinding.FragmentLoginBinding;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;

import io.reactivex.disposables.Disposable;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements TextView.OnEditorActionListener {
    FragmentLoginBinding binding;
    LoginViewModel mViewModel;
    private Disposable mLoadingStateDisposable;
    /**
     * Both links stay null until an agreement fetch succeeds, and each click handler treats empty
     * as not yet fetched.
     */
    private String businessUrl;
    private String privacyUrl;

    @Override
    public void onExit() {
        // Leaving this screen ends the hosting activity with RESULT_OK.
        mActivity.setResult(AppCompatActivity.RESULT_OK);
        mActivity.finish();
    }

    /**
     * The barcode is only stored here and is read in onCreateView.
     */
    public static LoginFragment newInstance(String barcode) {
        Bundle bundle = new Bundle();
        bundle.putString("barcode", barcode);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with this fragment as owner, so the same view model is returned across view
        // recreation.
        mViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
    }

    @SuppressLint({"CheckResult", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentLoginBinding.inflate(inflater);


        {
            UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
            // Prefill happens only when recentLoginMode is 1; focus then moves to the password
            // field.
            if (loginInfo != null && loginInfo.recentLoginMode == 1) {
                binding.tenantCodeEditText.setText(loginInfo.tenantCode);
                binding.userEditText.setText(loginInfo.ordinaryLoginUser);
                binding.passwordEditText.requestFocus();
            }
        }

        {
            // barcode format: "<prefix>:<tenantCode>:<user>"
            Bundle arguments = getArguments();
            if (arguments != null) {
                String barcode = arguments.getString("barcode");
                if (!TextUtils.isEmpty(barcode)) {
                    // For example "A:1001:07" gives tenant 1001 and user 07; any other count of
                    // parts is ignored. This runs after the stored prefill, so a valid barcode
                    // overrides it.
                    String[] barcodeList = barcode.split(":");
                    if (barcodeList.length == 3) {
                        String tenantCode = barcodeList[1];
                        String jobNum = barcodeList[2];
                        Log.debug("merchant: " + tenantCode + " user: " + jobNum);

                        binding.tenantCodeEditText.setText(tenantCode);
                        binding.userEditText.setText(jobNum);
                        binding.passwordEditText.requestFocus();
                    }
                }
            }
        }


        {
            // Read once when the view is built, before any new login, and compared after client
            // info is fetched.
            UserLoginInfo oldLoginInfo = DbBase.getUserLoginInfo();

            // model: 1 = login, 2 = fetch client info, 3 = download data; code: 2 = started, -1 = failed
            if (mLoadingStateDisposable != null) LoadingState.removeObserve(mLoadingStateDisposable);
            mLoadingStateDisposable = LoadingState.addObserve(event -> {
                if (event.model == 1) {
                    if (event.code == 2) {
                        binding.loginProgressBar.setVisibility(View.VISIBLE);
                        binding.messageTextView.setVisibility(View.VISIBLE);
                        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        binding.messageTextView.setText("正在登录...");
                        binding.loginButton.setEnabled(false);
                    } else if (event.code == -1) {
                        binding.loginProgressBar.setVisibility(View.GONE);
                        binding.messageTextView.setVisibility(View.VISIBLE);
                        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        binding.messageTextView.setText("登录失败\n" + event.message);
                        binding.loginButton.setEnabled(true);
                    } else {
                        // Any code other than 2 or -1 is taken as completion of the login step.
                        UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
                        // A stored posGrant without bit 2048 stops the chain and re-enables the
                        // button; when no login info is stored, the chain continues.
                        if (loginInfo != null && !Operator.hasGrant(loginInfo.posGrant, 2048)) {
                            binding.loginProgressBar.setVisibility(View.GONE);
                            binding.messageTextView.setVisibility(View.VISIBLE);
                            binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            binding.messageTextView.setText("登录失败：你没有参数设置权限");
                            binding.loginButton.setEnabled(true);
                        } else {
                            binding.loginProgressBar.setVisibility(View.GONE);
                            binding.messageTextView.setVisibility(View.GONE);
                            // Completion of step 1 starts step 2.
                            mViewModel.fetchClientInfo();
                        }
                    }
                } else if (event.model == 2) {
                    if (event.code == 2) {
                        binding.loginProgressBar.setVisibility(View.VISIBLE);
                        binding.messageTextView.setVisibility(View.VISIBLE);
                        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        binding.messageTextView.setText("正在验证设备登记信息...");
                    } else if (event.code == -1) {
                        binding.loginProgressBar.setVisibility(View.GONE);
                        binding.messageTextView.setVisibility(View.VISIBLE);
                        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        binding.messageTextView.setText("登录失败：\n" + event.message);
                        binding.loginButton.setEnabled(true);
                    } else {
                        // Local data is reserved only when an earlier login existed and its
                        // tenantId matches the new one; old 5 and new 7 gives false. If the new
                        // info is null, it stays true.
                        boolean reserveData = oldLoginInfo != null;
                        if (reserveData) {
                            UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
                            if (loginInfo != null && loginInfo.tenantId != oldLoginInfo.tenantId) {
                                reserveData = false;
                            }
                        }
                        mViewModel.downloadData(reserveData);
                    }
                } else if (event.model == 3) {
                    if (event.code == 2) {
                        binding.loginProgressBar.setVisibility(View.VISIBLE);
                        binding.messageTextView.setVisibility(View.VISIBLE);
                        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        // During the download the progress text comes from the event itself.
                        binding.messageTextView.setText(event.message);
                        binding.loginButton.setEnabled(false);
                    } else if (event.code == -1) {
                        binding.loginProgressBar.setVisibility(View.GONE);
                        binding.messageTextView.setVisibility(View.VISIBLE);
                        binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        binding.messageTextView.setText("下传数据失败：" + event.message);
                        binding.loginButton.setEnabled(true);
                    } else {
                        binding.loginProgressBar.setVisibility(View.GONE);
                        binding.messageTextView.setVisibility(View.GONE);
                        binding.loginButton.setEnabled(true);
                        // The only place where the chain leads on; the button is re-enabled first.
                        GlobalEvent.post(GlobalEvent.Code.OPEN_SETTING_VIEW, null);
                    }
                }
            });
        }


        RxView.clicks(binding.loginButton)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> onLogin());
        // Each change of the box is saved through GCFunc at once, and onLogin reads it back from
        // there.
        binding.agreeCheckBox.setChecked(GCFunc.isAgreeCheckBoxOn());
        binding.agreeCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> GCFunc.setAgreeCheckBoxOn(isChecked));
        binding.exitImageView.setFocusable(false);
        RxView.clicks(binding.exitImageView)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> onExit());


        // A silent prefetch: no dialog, no error alert, and action 0 opens nothing.
        getAgreementLink(false, 0);
        RxView.clicks(binding.businessAgreementTextView)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    // When the link is still empty, it is fetched with a progress dialog and
                    // opened if that succeeds; the privacy link below works the same way.
                    if (!TextUtils.isEmpty(businessUrl)) {
                        openAgreementExplorer(businessUrl);
                    } else {
                        getAgreementLink(true, 1);
                    }
                });
        RxView.clicks(binding.privacyAgreementTextView)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    if (!TextUtils.isEmpty(privacyUrl)) {
                        openAgreementExplorer(privacyUrl);
                    } else {
                        getAgreementLink(true, 2);
                    }
                });
        binding.passwordEditText.setOnEditorActionListener(this);
        // A tap on the background closes the soft keyboard.
        binding.getRoot().setOnClickListener(v -> {
            ExtFunc.hideKeyboard(binding.getRoot());
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed in onDestroy; a recreated view replaces the earlier observer in onCreateView.
        LoadingState.removeObserve(mLoadingStateDisposable);
    }

    private void onLogin() {
        if (!GCFunc.isAgreeCheckBoxOn()) {
            // Posted as a failed login event, so the observer shows it as a login failure message
            // and re-enables the button.
            LoadingState.post(1, -1, "请同意用户协议和隐私政策");
            return;
        }

        ExtFunc.hideKeyboard(getView());
        // All spaces are removed, not only the ends, so " ab c " becomes "abc"; the same holds for
        // user and password.
        String tenantCode = binding.tenantCodeEditText.getText().toString().replace(" ", "");
        String user = binding.userEditText.getText().toString().replace(" ", "");
        String password = binding.passwordEditText.getText().toString().replace(" ", "");

        // Fields are checked in order; the first empty one gets focus and an error and stops the
        // login, and each field that passes has its error cleared.
        if (TextUtils.isEmpty(tenantCode)) {
            binding.tenantCodeEditText.requestFocus();
            binding.tenantCodeInputLayout.setError("请输入商户编号");
            return;
        } else {
            binding.tenantCodeInputLayout.setError("");
        }
        if (TextUtils.isEmpty(user)) {
            binding.userEditText.requestFocus();
            binding.userInputLayout.setError("请输入用户名");
            return;
        } else {
            binding.userInputLayout.setError("");
        }
        if (TextUtils.isEmpty(password)) {
            binding.passwordEditText.requestFocus();
            binding.passwordInputLayout.setError("请输入密码");
            return;
        } else {
            binding.passwordInputLayout.setError("");
        }

        mViewModel.onLogin(tenantCode, user, password);
    }

    private void openAgreementExplorer(String httpLink) {
        Log.debug("url: " + httpLink);
        if (!httpLink.startsWith("http://") && !httpLink.startsWith("https://")) httpLink = "http://" + httpLink;
        try {
            Intent intent = new Intent();
            //  系统默认浏览器来打开网址
            intent.setAction(Intent.ACTION_VIEW);
            //  声明一个Uri对象用于存储要跳转到网址
            Uri url = Uri.parse(httpLink);
            //  为intent设置uri
            intent.setData(url);
            // Throws when no app can handle the link; that is caught below and reported with an
            // alert.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showAlert("打开失败", "请检查是否已安装浏览器");
        }
    }

    private void getAgreementLink(final boolean showPd, int action) {
        ProgressDialog pd = null;
        if (showPd) {
            pd = ProgressDialog.show(mActivity, "", "请稍后...");
        }
        ProgressDialog finalPd = pd;
        Http.asyncGet(WebApiImpl.getPlatformApi() + WebApiImpl.getAgreementLink + "?IsReturnConfigLink=true", (success, data, error) -> {
            if (showPd) {
                // The dialog exists only when showPd is true, and it is dismissed before the
                // result is handled.
                if (finalPd != null) finalPd.dismiss();
            }

            String dataStr;
            if (success) {
                try {
                    // The body is read as UTF-8 JSON, and the links come from its "Data" object; a
                    // missing key gives an empty string.
                    dataStr = new String(data.toByteArray(), StandardCharsets.UTF_8);
                    JSONObject jsonObject = new JSONObject(dataStr);
                    JSONObject dataJSONObject = jsonObject.getJSONObject("Data");

                    privacyUrl = dataJSONObject.optString("PrivacyUrl", "");
                    businessUrl = dataJSONObject.optString("BusinessUrl", "");

                    // Action 1 opens the business link, 2 the privacy link, and any other value
                    // only stores the links.
                    if (action == 1) {
                        openAgreementExplorer(businessUrl);
                    } else if (action == 2) {
                        openAgreementExplorer(privacyUrl);
                    }
                } catch (Exception e) {
                    // A parse failure leaves both links unchanged and shows no alert.
                    e.printStackTrace();
                }
            } else {
                if (showPd) {
                    // The failure alert appears only for a fetch the user started.
                    showAlert("获取连接失败", error);
                }
            }
        }, progress -> {
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means an editor action from the soft keyboard, which counts only as
        // IME_ACTION_SEARCH; a key event counts only on ACTION_DOWN, so key up does not submit a
        // second time.
        if (event == null ? actionId == EditorInfo.IME_ACTION_SEARCH : event.getAction() == KeyEvent.ACTION_DOWN) {
            // When event is null, actionId is already IME_ACTION_SEARCH, so the check stops before
            // event is read.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                onLogin();
            }
        }

        // Returning false leaves the editor's default action handling in place.
        return false;
    }
}
