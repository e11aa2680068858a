/*
 * Drives the settings screen. It restores saved preferences into checkboxes and switches, writes
 * each change straight back through GCFunc, and sends taps to data download, printer, report,
 * query, display settings, app exit and two mail uploads. Each click handler is throttled, and
 * most first write an operator log entry through DbBase; the report and query entries also check a
 * grant mask on the logged-in user. Download progress comes back through a LoadingState observer
 * that toggles the progress bar, the message and the download button, and is removed in onDestroy.
 * The two send actions build a mail with a local database file attached on a worker thread, and go
 * back to the main thread only to dismiss the dialog or show the error.
 */
package com.sylalin.sspostd.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.http.GCD;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.BaseFragment;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.LoadingState;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.Operator;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.databinding.FragmentSettingBinding;
import com.sylalin.util.AES;
import com.sylalin.util.ExtFunc;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SettingFragment extends BaseFragment {
    LoginViewModel mViewModel;
    private FragmentSettingBinding binding;
    /**
     * Kept so that onCreateView can drop an earlier LoadingState subscription before adding a new
     * one, and so that onDestroy can remove it; otherwise a recreated view would leave a second
     * observer running.
     */
    private Disposable mLoadingStateDisposable;

    public SettingFragment() {
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    /**
     * Reports RESULT_OK to the caller of the host activity and finishes it, so leaving settings
     * closes the whole activity rather than just this fragment.
     */
    @Override
    public void onExit() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both this cast and the one in onCreateView need the host to be an AppCompatActivity; any
        // other host throws ClassCastException here.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the view model to this fragment, so it survives
        // configuration changes but not removal of the fragment.
        mViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentSettingBinding.inflate(inflater);

        mActivity = (AppCompatActivity) getActivity();

        // Must run before the switch listeners below are attached, so that restoring saved values
        // with setChecked does not write them straight back through GCFunc.
        this.initView();

        // Track master data download progress
        if (this.mLoadingStateDisposable != null) LoadingState.removeObserve(this.mLoadingStateDisposable);
        // Only events with model 3 are handled. Code 2 means in progress and disables the button
        // so that a second download can't start; -1 shows the failure text left-aligned, since it
        // may span lines.
        this.mLoadingStateDisposable = LoadingState.addObserve((state) -> {
            if (state.model == 3) {
                if (state.code == 2) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                    binding.messageTextView.setVisibility(View.VISIBLE);
                    binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    binding.messageTextView.setText(state.message);
                    binding.downloadButton.setEnabled(false);
                } else if (state.code == -1) {
                    binding.progressBar.setVisibility(View.GONE);
                    binding.messageTextView.setVisibility(View.VISIBLE);
                    binding.messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    binding.messageTextView.setText("下传失败\n" + state.message);
                    binding.downloadButton.setEnabled(true);
                } else {
                    binding.progressBar.setVisibility(View.GONE);
                    binding.messageTextView.setVisibility(View.GONE);
                    binding.downloadButton.setEnabled(true);
                    showAlert("下传成功");
                }
            }
        });

        binding.exitImageView.setFocusable(false);
        // throttleFirst lets only the first click in each 600 ms window through, so a quick double
        // tap runs the action once; every handler below uses the same guard.
        RxView.clicks(binding.exitImageView).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(ret -> {
            this.onExit();
        });
        RxView.clicks(binding.downloadButton).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(ret -> {
            DbBase.addOperatorLog("下传数据");
            // The result does not come back here; its progress arrives through the LoadingState
            // observer set up above.
            mViewModel.downloadData(false);
        });

        RxView.clicks(binding.downloadTimerLayout).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(ret -> {
            String timeStr = GCFunc.getAutoDownloadTime();
            // The stored time is read as "hour:minute". For example, "8:5" splits into ["8","5"]
            // and the picker opens at 08:05; the final true argument selects 24-hour mode.
            String[] timeParts = timeStr.split(":");

            TimePickerDialog timePickerDialog = new TimePickerDialog(mActivity, (view, hourOfDay, minute) -> {
                // "%d:%d" writes no zero padding, so 9:05 is saved as "9:5", the same form the
                // split above reads back.
                GCFunc.setAutoDownloadTime(String.format("%d:%d", hourOfDay, minute));
                binding.downloadTimerTextView.setText(String.format("%d:%d", hourOfDay, minute));
            }, ExtFunc.parseInt(timeParts[0]), ExtFunc.parseInt(timeParts[1]), true);
            timePickerDialog.show();
        });

        RxView.clicks(binding.printerLayout).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(ret -> {
            DbBase.addOperatorLog("打印机设置");
            GlobalEvent.post(GlobalEvent.Code.OPEN_PRINTER_SETTING_VIEW, null);
        });
        RxView.clicks(binding.cashierReportLayout).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(ret -> {
            DbBase.addOperatorLog("收银员报表");
            // The log entry is written before the check, so denied attempts are recorded too. Mask
            // 512 is tested against the current login's posGrant, and a denial stops before the
            // event is posted.
            if (!Operator.hasGrant(DbBase.getUserLoginInfo().posGrant, 512)) {
                showAlert("你没有收银对账权限");
                return;
            }
            GlobalEvent.post(GlobalEvent.Code.OPEN_CASHIER_REPORT_VIEW, null);
        });

        RxView.clicks(binding.transactionQueryLayout).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(ret -> {
            DbBase.addOperatorLog("交易查询");
            // Same check as the cashier report, with mask 8 instead.
            if (!Operator.hasGrant(DbBase.getUserLoginInfo().posGrant, 8)) {
                showAlert("你没有交易查询权限");
                return;
            }
            GlobalEvent.post(GlobalEvent.Code.OPEN_TRANSACTION_QUERY_VIEW, null);
        });

        RxView.clicks(binding.sendLogLayout).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(ret -> {
            DbBase.addOperatorLog("发送日志");
            this.onSendLogEmail();
        });
        RxView.clicks(binding.sendDataLayout).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(ret -> {
            DbBase.addOperatorLog("发送数据");
            this.onSendData();
        });
        RxView.clicks(binding.displaySettingLayout).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(ret -> {
            DbBase.addOperatorLog("显示设置");
            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            startActivity(intent);
        });
        RxView.clicks(binding.exitAppLayout).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(ret -> {
            // Ends the whole process at once, without finishing the activity or running further
            // lifecycle callbacks.
            System.exit(0);
        });
        // Each switch saves the moment it changes; the screen has no separate save step.
        binding.localQuerySwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            GCFunc.setItemQueryLocal(b);
        });
        binding.showNavSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            GCFunc.setHideNavigationBar(b);
        });
        binding.playVoiceSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            GCFunc.setPlayVoice(b);
        });
        binding.hideLoginSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            GCFunc.setHideLoginButton(b);
        });
        binding.autoDownloadSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            GCFunc.setAutoDownload(b);
        });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer so its lambda, which touches binding, no longer runs once the
        // fragment is gone.
        LoadingState.removeObserve(this.mLoadingStateDisposable);
    }

    private void initView() {
        // Bit 2: Alipay face payment, bit 4: WeChat face payment
        int faceType = GCFunc.getFaceType();
        if ((faceType & 2) == 2) {
            binding.faceTypeAliCb.setChecked(true);
        }
        if ((faceType & 4) == 4) {
            binding.faceTypeWxCb.setChecked(true);
        }
        // Each listener re-reads the stored mask and flips only its own bit, so the two checkboxes
        // never overwrite each other. For example, with 6 stored, unchecking Alipay saves 6 & ~2 =
        // 4 and keeps the WeChat bit. The boxes are restored above before these listeners exist,
        // so restoring does not write.
        binding.faceTypeAliCb.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                GCFunc.setFaceType(GCFunc.getFaceType() | 2);
            } else {
                GCFunc.setFaceType(GCFunc.getFaceType() & (~2));
            }
        });
        binding.faceTypeWxCb.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                GCFunc.setFaceType(GCFunc.getFaceType() | 4);
            } else {
                GCFunc.setFaceType(GCFunc.getFaceType() & (~4));
            }
        });

        String autoDownloadTime = GCFunc.getAutoDownloadTime();
        // Shows the stored string as it is, so a saved "9:5" appears without padding.
        binding.downloadTimerTextView.setText(autoDownloadTime);
        binding.localQuerySwitch.setChecked(GCFunc.isItemQueryLocal());
        binding.showNavSwitch.setChecked(GCFunc.isHideNavigationBar());
        binding.playVoiceSwitch.setChecked(GCFunc.isPlayVoice());
        binding.hideLoginSwitch.setChecked(GCFunc.isHideLoginButton());
        binding.autoDownloadSwitch.setChecked(GCFunc.isAutoDownload());
    }

    /**
     * Mails the DbLog database file. Work runs on a worker thread, and every exit path dismisses
     * the dialog on the main thread.
     */
    private void onSendLogEmail() {
        // Shown on the calling main thread before the worker starts; the success path and the
        // catch path below each dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(mActivity, "", "正在发送日志...");

        GCD.dispatch_async_in_thread(() -> {
            try {
                ExtFunc.hideKeyboard(getView());

                UserLoginInfo userInfo = DbBase.getUserLoginInfo();
                ClientInfo clientInfo = DbBase.getClientInfo();
                String filePath = DbLog.getDatabasePath(mActivity);
                File attachFile = new File(filePath);

                // Both addresses are decrypted from the same inputs, so the mail is sent to its
                // own sender address.
                final String emailUser = AES.decrypt(ApplicationEx.getLibUtil().P(), ApplicationEx.getLibUtil().P2());
                final String emailFrom = AES.decrypt(ApplicationEx.getLibUtil().P(), ApplicationEx.getLibUtil().P2());

                //设置属性
                Properties props = new Properties();
                // The SSL socket factory on port 465 means TLS starts right at connect, with no
                // STARTTLS step; mail.smtp.timeout caps each socket read at 15000 ms.
                props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.setProperty("mail.transport.protocol", "smtp");//协议
                props.setProperty("mail.smtp.host", "smtp.163.com");
                props.setProperty("mail.smtp.port", "465");
                props.setProperty("mail.smtp.auth", "true");
                props.setProperty("mail.smtp.timeout", "15000");
                props.put("mail.debug", false);

                //设置身份验证方式
                Session session = Session.getDefaultInstance(props, new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        try {
                            // Credentials are decrypted only when the transport asks to
                            // authenticate. On GeneralSecurityException, empty credentials are
                            // offered instead of failing here.
                            return new PasswordAuthentication(AES.decrypt(ApplicationEx.getLibUtil().P(), ApplicationEx.getLibUtil().P2()), AES.decrypt(ApplicationEx.getLibUtil().P(), "EkYe/gv7jg2/JrWnkmsGrB4N/VH8UhBd/IKau+HzRyh="));
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                            return new PasswordAuthentication("", "");
                        }
                    }
                });

                //创建邮件消息
                MimeBodyPart part1 = new MimeBodyPart();
                //设置邮件文本内容
                if (userInfo != null && clientInfo != null) {
                    // The HTML heading names tenant, branch and POS client code; if either info
                    // object is missing, the body is left empty but the attachment is still sent.
                    String strContent = "<h4>" + "商户：" + userInfo.tenantName + "  " + "门店：" + userInfo.branchName + "  " + "POS机：" + clientInfo.clientCode +"</h4>";
                    part1.setContent(strContent, "text/html;charset=UTF-8");
                } else {
                    part1.setContent("", "text/html;charset=UTF-8");
                }
                //创建邮件的另一个部分
                MimeBodyPart part2 = new MimeBodyPart();
                DataHandler dh2 = new DataHandler(new FileDataSource(attachFile));
                part2.setDataHandler(dh2);
                // FileDataSource names itself after the file, so the attachment carries the
                // database file's own name.
                part2.setFileName(dh2.getName());

                //创建带附件的的Email信息
                MimeMessage message = new MimeMessage(session);
                //发件人
                message.setFrom(new InternetAddress(emailFrom));
                //收件人
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(emailUser));

                //创建容器描述数据关系
                MimeMultipart mp = new MimeMultipart();
                mp.addBodyPart(part1);
                mp.addBodyPart(part2);
                // multipart/mixed keeps the HTML note and the attachment as independent parts.
                mp.setSubType("mixed");

                if (userInfo != null) {
                    // The subject is prefixed with the tenant code in brackets only when login
                    // info is present.
                    message.setSubject("[" + userInfo.tenantCode + "]天店自助收银操作日志");
                } else {
                    message.setSubject("天店自助收银操作日志");
                }
                //设置消息内容
                message.setContent(mp);
                // Updates headers such as Content-Type from the multipart content before the
                // message is sent.
                message.saveChanges();

                Transport ts = session.getTransport();
                // The finally block closes the transport even when connect or sendMessage throws;
                // the exception still reaches the outer catch.
                try {
                    ts.connect();
                    ts.sendMessage(message, message.getAllRecipients());
                    ts.addTransportListener(new TransportListener() {
                        @Override
                        public void messageDelivered(TransportEvent transportEvent) {
                        }

                        @Override
                        public void messageNotDelivered(TransportEvent transportEvent) {
                        }

                        @Override
                        public void messagePartiallyDelivered(TransportEvent transportEvent) {
                        }
                    });
                } finally {
                    ts.close();
                }

                // On success the dialog is simply dismissed, with no confirmation shown.
                GCD.dispatch_async_in_main_thread(progressDialog::dismiss);
            } catch (Exception e) {
                e.printStackTrace();

                // The catch covers every step, including building the message. The alert shows the
                // full exception trace, and it is posted to the main thread because this block
                // runs on the worker.
                GCD.dispatch_async_in_main_thread(() -> {
                    progressDialog.dismiss();
                    this.showAlert("发送失败:\n" + ExtFunc.getExceptionTrace(e));
                });
            }
        });
    }

    /**
     * Same mail flow as onSendLogEmail, but it attaches the DbLocal database and uses its own
     * progress text and subject.
     */
    private void onSendData() {
        final ProgressDialog progressDialog = ProgressDialog.show(mActivity, "", "正在发送数据...");

        GCD.dispatch_async_in_thread(() -> {
            try {
                ExtFunc.hideKeyboard(getView());

                UserLoginInfo userInfo = DbBase.getUserLoginInfo();
                ClientInfo clientInfo = DbBase.getClientInfo();
                // The one data-source difference from the log mail: the DbLocal database path is
                // attached instead of DbLog's.
                String filePath = DbLocal.getDatabasePath(mActivity);
                File attachFile = new File(filePath);

                final String emailUser = AES.decrypt(ApplicationEx.getLibUtil().P(), ApplicationEx.getLibUtil().P2());
                final String emailFrom = AES.decrypt(ApplicationEx.getLibUtil().P(), ApplicationEx.getLibUtil().P2());

                //设置属性
                Properties props = new Properties();
                props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.setProperty("mail.transport.protocol", "smtp");//协议
                props.setProperty("mail.smtp.host", "smtp.163.com");
                props.setProperty("mail.smtp.port", "465");
                props.setProperty("mail.smtp.auth", "true");
                props.setProperty("mail.smtp.timeout", "15000");
                props.put("mail.debug", false);

                //设置身份验证方式
                Session session = Session.getDefaultInstance(props, new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        try {
                            return new PasswordAuthentication(AES.decrypt(ApplicationEx.getLibUtil().P(), ApplicationEx.getLibUtil().P2()), AES.decrypt(ApplicationEx.getLibUtil().P(), "EkYe/gv7jg2/JrWnkmsGrB4N/VH8UhBd/IKau+HzRyh="));
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                            return new PasswordAuthentication("", "");
                        }
                    }
                });

                //创建邮件消息
                MimeBodyPart part1 = new MimeBodyPart();
                //设置邮件文本内容
                if (userInfo != null && clientInfo != null) {
                    String strContent = "<h4>" + "商户：" + userInfo.tenantName + "  " + "门店：" + userInfo.branchName + "  " + "POS机：" + clientInfo.clientCode + "</h4>";
                    part1.setContent(strContent, "text/html;charset=UTF-8");
                } else {
                    part1.setContent("", "text/html;charset=UTF-8");
                }
                //创建邮件的另一个部分
                MimeBodyPart part2 = new MimeBodyPart();
                DataHandler dh2 = new DataHandler(new FileDataSource(attachFile));
                part2.setDataHandler(dh2);
                part2.setFileName(dh2.getName());

                //创建带附件的的Email信息
                MimeMessage message = new MimeMessage(session);
                //发件人
                message.setFrom(new InternetAddress(emailFrom));
                //收件人
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(emailUser));

                //创建容器描述数据关系
                MimeMultipart mp = new MimeMultipart();
                mp.addBodyPart(part1);
                mp.addBodyPart(part2);
                mp.setSubType("mixed");

                if (userInfo != null) {
                    // The subject wording differs between the tenant and no-tenant branches, not
                    // only in the bracketed prefix.
                    message.setSubject("[" + userInfo.tenantCode + "]天店自助收银Android版本地数据");
                } else {
                    message.setSubject("天店自助收银本地数据");
                }
                //设置消息内容
                message.setContent(mp);
                message.saveChanges();

                Transport ts = session.getTransport();
                try {
                    ts.connect();
                    ts.sendMessage(message, message.getAllRecipients());
                    ts.addTransportListener(new TransportListener() {
                        @Override
                        public void messageDelivered(TransportEvent transportEvent) {
                        }

                        @Override
                        public void messageNotDelivered(TransportEvent transportEvent) {
                        }

                        @Override
                        public void messagePartiallyDelivered(TransportEvent transportEvent) {
                        }
                    });
                } finally {
                    ts.close();
                }

                GCD.dispatch_async_in_main_thread(progressDialog::dismiss);
            } catch (Exception e) {
                e.printStackTrace();

                GCD.dispatch_async_in_main_thread(() -> {
                    progressDialog.dismiss();
                    this.showAlert("发送失败:\n" + ExtFunc.getExceptionTrace(e));
                });
            }
        });
    }
}
