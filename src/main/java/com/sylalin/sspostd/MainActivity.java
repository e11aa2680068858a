/*
 * Hosts every sale and payment screen as fragments in one container, keeping its own stack list in
 * step with the fragment manager and switching screens when other code posts GlobalEvent codes.
 * onCreate builds the view, subscribes to events and binds the upload and push services. An idle
 * handler then sets up the face-pay SDKs, asks for runtime and USB permissions, checks for an
 * update or does the daily re-login, uploads operator logs, applies project parameters and starts
 * a one-second timer. The timer reads the shared touch clock, which touch and key dispatch
 * refresh, to post the idle countdown and to trigger the daily auto download. Hardware key events
 * feed the barcode scanner, whose results come back through onScanValue and are re-posted as
 * events.
 */
package com.sylalin.sspostd;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alipay.iot.sdk.APIManager;
import com.alipay.zoloz.smile2pay.Zoloz;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hisense.hs650service.aidl.HS650Api;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.http.NullStringToEmptyAdapterFactory;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.DispatchTaskEx;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.WebApiImpl;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.dao.TenantOperationLogDetail;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.databinding.ActivityMainBinding;
import com.sylalin.sspostd.pay.ClientCQCrdPayFragment;
import com.sylalin.sspostd.pay.MobilePayFragment;
import com.sylalin.sspostd.pay.MobilePayVerifyFragment;
import com.sylalin.sspostd.pay.PayResultFragment;
import com.sylalin.sspostd.pay.PaymentFragment;
import com.sylalin.sspostd.pojo.CheckVersionResponse;
import com.sylalin.sspostd.pojo.Client_CQConfig;
import com.sylalin.sspostd.pojo.TenantOperationLogRequest;
import com.sylalin.sspostd.sale.SaleFragment;
import com.sylalin.sspostd.service.BillUploadService;
import com.sylalin.sspostd.service.BillUploadServiceBinder;
import com.sylalin.sspostd.service.LsBillUploadService;
import com.sylalin.sspostd.service.LsBillUploadServiceBinder;
import com.sylalin.sspostd.service.PushService;
import com.sylalin.sspostd.setting.LoginRepository;
import com.sylalin.sspostd.setting.VMDownload;
import com.sylalin.util.AES;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;
import com.sylalin.util.Scanner;
import com.sylalin.util.YiMinScanReceiver;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements Scanner.OnScanValueListener {
    /**
     * Subscription to GlobalEvent made in onCreate; onDestroy hands it back to
     * GlobalEvent.removeObserve so a destroyed activity stops receiving navigation events.
     */
    private Disposable mGlobalEvent;
    /**
     * Mirrors the fragments currently added to R.id.container, bottom first, with the visible one
     * last. Every navigation method changes this list together with a fragment transaction, so
     * code that edits one without the other makes getTopFragment and getFragmentCount wrong.
     */
    public ArrayList<Fragment> mFragmentStack = new ArrayList<>();

    /**
     * The fragment last shown by a navigation call; it matches the top of mFragmentStack after
     * each add, replace or pop that leaves a non-empty stack.
     */
    public Fragment mCurrentFragment;
    ActivityMainBinding binding;

    /**
     * Action of the broadcast the USB permission dialog sends back; usbReceiver is registered for
     * exactly this action.
     */
    private static final String ACTION_USB_PERMISSION = "com.sylalin.USB_PERMISSION";
    private PendingIntent mPermissionIntent;

    private UsbManager mUsbManager;
    /**
     * Devices found at start-up, asked for permission one at a time; mUsbGrantDeviceIndex points
     * at the device whose request is pending.
     */
    private ArrayList<UsbDevice> mUsbDevices = new ArrayList<>();

    private CheckVersionResponse mCheckVersionResponse;

    private int mUsbGrantDeviceIndex = 0;
    private YiMinScanReceiver mYiminScanReceiver;
    private ServiceConnection mBillUploadConn;
    private ServiceConnection mPushConn;
    private ServiceConnection mLsBillUploadConn;
    private ServiceConnection mHsSrvConn;

    private Scanner mScanner;

    public static final int TIMEOUT_SEC = 300;
    /**
     * Epoch seconds of the last touch, key event or TIMER_OPERATOR_RESET. It stays 0 until the
     * first of these, so the countdown stays far below zero and is not posted before then.
     */
    private volatile long mLatestTouchTime = 0;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One-second tick on the main looper that posts the idle countdown and checks the auto
     * download; it re-posts itself, and onDestroy removes it.
     */
    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Seconds left before 300 s of inactivity, e.g. last touch at 1000 and now 1120 gives
            // 300 - 120 = 180; once idle longer than 300 s the value is negative and nothing is
            // posted.
            long costSec = 300 - (System.currentTimeMillis() / 1000 - mLatestTouchTime);

            if (costSec >= 0) {
                GlobalEvent.post(GlobalEvent.Code.TIMER_OPERATOR_WAIT, costSec);
            }
            checkAutoDownload(new Date());

            // The idle handler also posts this runnable, so the pending copy is removed first to
            // keep a single tick chain instead of two or more running in parallel.
            mHandler.removeCallbacks(mTimerRunnable);
            mHandler.postDelayed(mTimerRunnable,   1000);
        }
    };

    /**
     * Day (yyyy-MM-dd) on which the auto download last started; it is static, so within one
     * process the download runs at most once per day even if the activity is recreated.
     */
    private static String sAutoDownloadDate = "";

    /**
     * Called by the 1 s timer: once a day, at the time set on the settings screen
     * (GCFunc.getAutoDownloadTime, "H:m"), starts the master data download while its switch is on.
     */
    static void checkAutoDownload(Date now) {
        if (!GCFunc.isAutoDownload()) return;
        String[] hm = GCFunc.getAutoDownloadTime().split(":");
        String today = ExtFunc.getDateStr(now, "yyyy-MM-dd");
        // Both times are compared unpadded, so a setting of "07:05" becomes "7:5" and matches
        // during that whole minute. The date check keeps the roughly sixty ticks in that minute
        // from starting the download more than once.
        if (hm.length == 2 && !today.equals(sAutoDownloadDate)
                && ExtFunc.getDateStr(now, "H:m").equals(ExtFunc.parseInt(hm[0]) + ":" + ExtFunc.parseInt(hm[1]))) {
            // The day is recorded before the download runs, so a failed download is only logged
            // and is not retried until the next day.
            sAutoDownloadDate = today;
            VMDownload.start(-1, false, true, new VMDownload.Listener() {
                @Override
                public void onComplete(boolean success, String msg) {
                    Log.debug("auto download " + (success ? "done" : "failed: " + msg));
                }

                @Override
                public void onProgress(String progress) {
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Navigation bar flags are set on the window before the content view is attached.
        if (GCFunc.isHideNavigationBar()) {
            Window _window = getWindow();
            WindowManager.LayoutParams params =_window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            _window.setAttributes(params);
        }

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // On recreation the fragment manager restores its own fragments, so the main screen is
        // only added on a fresh start.
        if (savedInstanceState == null) {
            navigationAdd(MainFragment.newInstance());
        }

        mScanner = Scanner.getInstance();
        mScanner.setmListener(this);

        if (mGlobalEvent == null || mGlobalEvent.isDisposed()) {
            // route global event codes to navigation actions
            mGlobalEvent = GlobalEvent.addObserve(event -> {
                // Each code maps to one navigation action. Replace clears the stack down to one
                // screen; add pushes on top and hides what is below.
                switch (event.code) {
                    case GlobalEvent.Code.FRAGMENT_POP_BACK: {
                        // With one screen or none left, back goes to a fresh MainFragment unless
                        // the main screen is already on top; the tag checked is the simple class
                        // name that the navigation methods use as the fragment tag.
                        if (getFragmentCount() > 1) {
                            navigationPopBack();
                        } else if (getTopFragment() == null || getTopFragment().getTag() == null || !getTopFragment().getTag().equalsIgnoreCase("MainFragment")) {
                            navigationReplace(MainFragment.newInstance());
                        }
                        break;
                    }

                    case GlobalEvent.Code.OPEN_MAIN_VIEW: {
                        View v = getCurrentFocus();
                        if (v != null) {
                            v.clearFocus();
                        }

                        // Scanner input is reset at the moment of leaving for the main or sale
                        // screen, before the new screen is shown.
                        mScanner.resetData(System.currentTimeMillis());
                        navigationReplace(MainFragment.newInstance());
                        break;
                    }

                    case GlobalEvent.Code.OPEN_SALE_VIEW:
                    {
                        View v = getCurrentFocus();
                        if (v != null) {
                            v.clearFocus();
                        }
                        mScanner.resetData(System.currentTimeMillis());
                        navigationReplace(SaleFragment.newInstance((String) event.data));
                        break;
                    }

                    case GlobalEvent.Code.PAY_CANCEL:
                        navigationReplace(SaleFragment.newInstance(""));
                        break;

                    case GlobalEvent.Code.PAY_SUCCESS:
                        navigationReplace(MainFragment.newInstance());
                        break;

                    case GlobalEvent.Code.OPEN_LOGIN_VIEW:
                        // Request code 180 is the one onActivityResult handles, which re-runs SDK
                        // init, client parameters and services after the management screen closes;
                        // the scanned barcode travels as the "barcode" extra.
                        Intent activityIntent = new Intent(MainActivity.this, ManageActivity.class);
                        activityIntent.putExtra("barcode", (String) event.data);
                        startActivityIfNeeded(activityIntent, 180);
                        break;

                    case GlobalEvent.Code.OPEN_PAY_VIEW:
                        navigationAdd(PaymentFragment.newInstance());
                        break;

                    case GlobalEvent.Code.OPEN_MOBILE_PAY_VIEW:
                        navigationAdd(MobilePayFragment.newInstance((String) event.data, (String) event.userInfo));
                        break;

                    case GlobalEvent.Code.MOBILE_PAY_SUCCESS:
                        navigationReplace(PayResultFragment.newInstance((Double) event.data));
                        break;

                    case GlobalEvent.Code.TIMER_OPERATOR_RESET:
                        // Pages can restart the idle countdown without a touch by posting this
                        // code; the next tick then counts from 300 again.
                        mLatestTouchTime = System.currentTimeMillis() / 1000;
                        break;

                    case GlobalEvent.Code.OPEN_CLIENT_CQ_CRD_PAY_VIEW:
                        navigationAdd(new ClientCQCrdPayFragment());
                        break;

                    case GlobalEvent.Code.OPEN_MOBILE_PAY_VERIFY_VIEW:
                        // A data value of 0 pushes the verify screen on top; any other value pops
                        // the current top first, so the verify screen takes its place.
                        if ((int) event.data == 0) {
                            navigationAdd(new MobilePayVerifyFragment());
                        } else {
                            navigationPopBack();
                            navigationAdd(new MobilePayVerifyFragment());
                        }
                        break;
                }//end switch
            });
        }

        initService();

        // Runs once, when the main queue first goes idle after onCreate, so SDK, permission and
        // network work starts after the first frame. Returning false removes the handler. If any
        // step throws, the remaining steps in the try are skipped, but the timer still starts.
        Looper.myQueue().addIdleHandler(() -> {
            try {
                initFacePayEnvironment();
                requestPermission();
                onCheckVersion();
                uploadOperatorLog();
                initClientParam();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mHandler.removeCallbacks(mTimerRunnable);
            mHandler.postDelayed(mTimerRunnable,   1000);

            return false;
        });

        // On this one brand, scan results arrive as a broadcast instead of key events; onDestroy
        // unregisters the receiver when it was created.
        if (Build.BRAND.equalsIgnoreCase("yimin")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.imin.scanner.api.RESULT_ACTION");
            mYiminScanReceiver = new YiMinScanReceiver(this);
            registerReceiver(mYiminScanReceiver, filter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.debug("onSaveInstanceState");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        Log.debug("onRestoreInstanceState");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Glide.get(this).clearMemory();

        // Teardown mirrors set-up: each connection or receiver is released only if the matching
        // field was set.
        if (mGlobalEvent != null) {
            GlobalEvent.removeObserve(mGlobalEvent);
        }

        if (mBillUploadConn != null) {
            unbindService(mBillUploadConn);
        }

        if (mPushConn != null) {
            unbindService(mPushConn);
        }

        if (mLsBillUploadConn != null) {
            unbindService(mLsBillUploadConn);
        }

        if (mYiminScanReceiver != null) {
            unregisterReceiver(mYiminScanReceiver);
        }

        // mPermissionIntent is assigned in the same method that registers both USB receivers, so a
        // non-null value means both are registered.
        if (mPermissionIntent != null) {
            unregisterReceiver(usbReceiver);
            unregisterReceiver(usbStateReceiver);
        }

        Intent serviceIntent = new Intent(MainActivity.this, PushService.class);
        stopService(serviceIntent);

        // The vendor service is bound only on this brand in initService, so it is unbound under
        // the same brand check.
        if (Build.BRAND.equalsIgnoreCase("hisense")) {
            if (mHsSrvConn != null) {
                unbindService(mHsSrvConn);
            }
        }

        mHandler.removeCallbacks(mTimerRunnable);

        // The IoT SDK is shut down on a worker thread only when face type bit value 2 is set and
        // its environment is ready, the same conditions under which it was initialised.
        if (APIManager.getInstance().isIoTSDKEnvReady(this) && (GCFunc.getFaceType() & 2) == 2) {
            GCD.dispatch_async_in_thread(() -> {
                try {
                    APIManager.getInstance().deinitialize();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void initFacePayEnvironment() {

        // SDK instances are stored on ApplicationEx so fragments can reach them without a
        // reference to this activity.
        Zoloz sZoloz = Zoloz.getInstance(getApplicationContext());
        ApplicationEx.sZoloz = sZoloz;

        // The IoT SDK starts on a worker thread only when face type bit value 2 is set, its
        // environment is ready and it is not activated yet.
        if ((GCFunc.getFaceType() & 2) == 2 && APIManager.getInstance().isIoTSDKEnvReady(this) && !APIManager.getInstance().getIsActivated()) {
            GCD.dispatch_async_in_thread(() -> {
                try{
                    APIManager.getInstance().initialize(MainActivity.this,"YOUR_ALIPAY_PID", success -> {
                        Log.debug("Iot SDK init " + (success ? "success" : "failed"));
                    });
                    // The flag is set as soon as initialize returns, whatever the callback later
                    // reports. onActivityResult checks it to decide whether to retry.
                    ApplicationEx.sIsIotSDKInitFinished = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        // The other face-pay SDK is initialised on every start-up; its return code and message are
        // only logged.
        WxPayFace.getInstance().initWxpayface(MainActivity.this, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                Log.debug("initWxpayface return_code: " + return_code + " return_msg: " + return_msg);
            }
        });
    }

    private void initService() {
        try {
            // initService also runs after the management screen closes, so earlier bindings are
            // released and PushService is stopped before binding again, which avoids holding two
            // connections to one service.
            if (mBillUploadConn != null) {
                unbindService(mBillUploadConn);
            }
            if (mPushConn != null) {
                unbindService(mPushConn);
            }

            Intent serviceIntent = new Intent(MainActivity.this, PushService.class);
            stopService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent serviceIntent = new Intent(MainActivity.this, PushService.class);

        mPushConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        // BIND_AUTO_CREATE creates PushService if needed; the connection callbacks do nothing, so
        // the binding only keeps the service alive for this activity.
        bindService(serviceIntent, mPushConn, Context.BIND_AUTO_CREATE);

        // 启动服务
        Intent uploadIntent = new Intent(MainActivity.this, BillUploadService.class);
        // The upload service is both started and bound, so it keeps running as a started service
        // after the activity unbinds.
        startService(uploadIntent);

        mBillUploadConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes BillUploadService returns a BillUploadServiceBinder from
                // onBind. The listener is set before run(), so the first upload is already
                // reported to the log.
                BillUploadServiceBinder binder = (BillUploadServiceBinder) service;

                binder.setListener(new BillUploadServiceBinder.Listener() {
                    @Override
                    public void onUploading(String billNo) {
                        Log.debug("uploading sale bill " + billNo);
                    }

                    @Override
                    public void onUploadFailed(String billNo, String botText) {
                        Log.debug("upload sale bill " + billNo + " failed: " + botText);
                    }
                });
                binder.run();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        bindService(uploadIntent, mBillUploadConn, Context.BIND_AUTO_CREATE);

        // The connection object is always created, but it is bound only on the brand checked
        // below. The AIDL proxy is published to ApplicationEx while connected and cleared on
        // disconnect.
        mHsSrvConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ApplicationEx.sHs650Api = HS650Api.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ApplicationEx.sHs650Api = null;
            }
        };

        if (Build.BRAND.equalsIgnoreCase("hisense")) {
            Intent hsSrvIntent = new Intent();
            hsSrvIntent.setPackage("com.hisense.hs650api");
            bindService(hsSrvIntent, mHsSrvConn, Context.BIND_AUTO_CREATE);
        }
    }

    public void initClientParam() {
        try {

            // Parses a client config JSON into ApplicationEx.sClient_CQConfig using the registered
            // string adapter factory. When parsing gives a config, it renames the stored CRD
            // payment. A parse error is caught here, so the config keeps its earlier value, which
            // is null after the reset below.
            DispatchTaskEx refreshUI = o -> {
                try {
                    String content = (String) o;
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<Client_CQConfig>()).create();
                    ApplicationEx.sClient_CQConfig = gson.fromJson(content.trim(), Client_CQConfig.class);

                    if (ApplicationEx.sClient_CQConfig != null) {
                        Payment payment = DbBase.getPayment("CRD");
                        if (payment != null) {
                            payment.name = "集团员工卡";
                            DbBase.updatePayment(payment);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            };

            // The config and report API are reset first, so values from an earlier call (from
            // onActivityResult) do not survive when the file or parameter has since disappeared.
            ApplicationEx.sClient_CQConfig = null;
            GCFunc.setRptApi("");
            // A config file on the SD card is applied first; for the first project name a
            // downloaded parameter is parsed afterwards and overrides it.
            String content = ExtFunc.readFileContentFromSdCard("sspostd_cq.config");
            if (!TextUtils.isEmpty(content)) {
                refreshUI.execute(content);
            }

            // The project name comes from downloaded system parameters. It selects how
            // DOWN_AndroidProjectParamter is read: as config JSON, as a report URL that must start
            // with "http", or as a report URL with a default plus an extra upload service.
            String project = DbBase.getSysParam("DOWN_AndroidProjectName");
            Log.debug("project: " + project);
            if (project.equalsIgnoreCase("项目1")) {
                content = DbBase.getSysParam("DOWN_AndroidProjectParamter");
                if (!TextUtils.isEmpty(content)) {
                    refreshUI.execute(content);
                }
            }
            else if (project.equalsIgnoreCase("项目2")) {
                content = DbBase.getSysParam("DOWN_AndroidProjectParamter");
                if (!TextUtils.isEmpty(content) && content.startsWith("http")) {
                    GCFunc.setRptApi(content);
                }
                else {
                    GCFunc.setRptApi("");
                }
            }
            else if (project.equalsIgnoreCase("项目3")) {
                // For the third project an empty parameter falls back to a fixed notify URL, and
                // LsBillUploadService is started and bound the same way as BillUploadService,
                // after any earlier binding is released.
                content = DbBase.getSysParam("DOWN_AndroidProjectParamter");
                if (!TextUtils.isEmpty(content)) {
                    GCFunc.setRptApi(content);
                }
                else {
                    GCFunc.setRptApi("https://vending.example/automatic-vending/order/product/notify");
                    Log.debug("setup leshua notify param");
                }

                if (mLsBillUploadConn != null) {
                    unbindService(mLsBillUploadConn);
                }

                // 启动服务
                Intent uploadIntent = new Intent(MainActivity.this, LsBillUploadService.class);
                startService(uploadIntent);

                mLsBillUploadConn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        LsBillUploadServiceBinder binder = (LsBillUploadServiceBinder) service;
                        binder.run();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };

                bindService(uploadIntent, mLsBillUploadConn, Context.BIND_AUTO_CREATE);
            }

            // The project name is stored only when nothing above threw.
            ApplicationEx.sProject = project;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 180 is the request code used when OPEN_LOGIN_VIEW starts ManageActivity.
        if (requestCode == 180) {
            Log.debug("onActivityResult ManageActivity");
            // Retries IoT SDK init if the start-up attempt never reached the point of setting the
            // finished flag, using the same face-type and environment conditions.
            if ((GCFunc.getFaceType() & 2) == 2 && !ApplicationEx.sIsIotSDKInitFinished && APIManager.getInstance().isIoTSDKEnvReady(MainActivity.this)) {
                GCD.dispatch_async_in_thread(() -> {
                    try{
                        APIManager.getInstance().initialize(MainActivity.this,"YOUR_ALIPAY_PID", success -> {
                            Log.debug("Iot SDK init " + (success ? "success" : "failed"));
                        });
                        ApplicationEx.sIsIotSDKInitFinished = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            initClientParam();
            // a login on the settings screen may have named the push server
            initService();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With more than one screen, a BaseFragment on top handles back itself through onExit; any
        // other fragment is popped. With one screen, anything but the main screen is replaced by
        // it.
        if (getFragmentCount() > 1) {
            if (getTopFragment() instanceof BaseFragment) {
                ((BaseFragment) getTopFragment()).onExit();
            } else {
                navigationPopBack();
            }
        } else if (getTopFragment() == null || getTopFragment().getTag() == null || !getTopFragment().getTag().equalsIgnoreCase("MainFragment")) {
            if (getTopFragment() instanceof BaseFragment) {
                ((BaseFragment) getTopFragment()).onExit();
            } else {
                navigationReplace(MainFragment.newInstance());
            }
        }
    }

    public void navigationClear() {
        // Each navigation call has a public wrapper that runs its do-variant directly on the main
        // thread and otherwise posts it with runOnUiThread, because fragment transactions and
        // focus changes must run on the UI thread.
        if (android.os.Looper.getMainLooper().isCurrentThread()) {
            doNavigationClear();
        } else {
            runOnUiThread(this::doNavigationClear);
        }
    }

    public void doNavigationClear() {
        try {

            View v = getCurrentFocus();
            if (v != null) {
                v.clearFocus();
                ExtFunc.hideKeyboard(v);
            }

            // Removes fragments from the top down, removing each from the manager and the list
            // together so both stay in step.
            for (int i = mFragmentStack.size() - 1; i >= 0; i--) {
                getSupportFragmentManager().beginTransaction().remove(mFragmentStack.get(i)).commitAllowingStateLoss();
                mFragmentStack.remove(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void navigationReplace(Fragment fragment) {
        if (android.os.Looper.getMainLooper().isCurrentThread()) {
            doNavigationReplace(fragment);
        } else {
            runOnUiThread(() -> doNavigationReplace(fragment));
        }
    }

    public void doNavigationReplace(Fragment fragment) {

        View v = getCurrentFocus();
        if (v != null) {
            v.clearFocus();
            ExtFunc.hideKeyboard(v);
        }

        // Replace empties the stack to the single new fragment; commitAllowingStateLoss lets
        // event-driven navigation commit even after onSaveInstanceState.
        mCurrentFragment = fragment;
        mFragmentStack.clear();
        mFragmentStack.add(mCurrentFragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    public void navigationAdd(Fragment fragment) {
        if (android.os.Looper.getMainLooper().isCurrentThread()) {
            doNavigationAdd(fragment);
        } else {
            runOnUiThread(() -> doNavigationAdd(fragment));
        }
    }

    public void doNavigationAdd(Fragment fragment) {

        View v = getCurrentFocus();
        if (v != null) {
            v.clearFocus();
            ExtFunc.hideKeyboard(v);
        }

        try {
            // Tags are simple class names, so a fragment of the same class already in the stack is
            // reused or dropped instead of being added twice.
            for (int i = 0; i < mFragmentStack.size(); i++) {
                Fragment checkFragment = mFragmentStack.get(i);

                if (checkFragment.getTag() != null && checkFragment.getTag().equalsIgnoreCase(fragment.getClass().getSimpleName())) {
                    // Already visible: it is only moved to the top of the list, with no
                    // transaction, and the new instance is never added. The DbLog lines record
                    // which case was taken.
                    if (checkFragment.isVisible()) {
                        mFragmentStack.remove(i);
                        mFragmentStack.add(checkFragment);
                        mCurrentFragment = checkFragment;
                        DbLog.writeLog("navigationAdd", BillNoUtil.getCurrentBillNo(), "navigationAdd 异常 #3");
                        return;
                    } else if (checkFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().show(checkFragment).commitAllowingStateLoss();
                        mFragmentStack.remove(i);
                        mFragmentStack.add(checkFragment);
                        mCurrentFragment = checkFragment;
                        DbLog.writeLog("navigationAdd", BillNoUtil.getCurrentBillNo(), "navigationAdd 异常 #1");
                        return;
                    } else {
                        // Neither visible nor added: the stale entry is removed from the manager
                        // and the list, and i-- makes up for the shift so the next entry is not
                        // skipped.
                        getSupportFragmentManager().beginTransaction().remove(checkFragment).commitAllowingStateLoss();
                        mFragmentStack.remove(i);
                        i--;
                        DbLog.writeLog("navigationAdd", BillNoUtil.getCurrentBillNo(), "navigationAdd 异常 #2");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("navigationAdd", BillNoUtil.getCurrentBillNo(), "navigationAdd 异常 #4");
        }

        // The new fragment is added before the loop below hides the older entries; it is not in
        // the list yet, so it stays visible.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();

        for (Fragment item : mFragmentStack) {
            getSupportFragmentManager().beginTransaction().hide(item).commitAllowingStateLoss();
        }

        mFragmentStack.add(fragment);
        mCurrentFragment = fragment;
    }

    public void navigationPopTo(String tagName) {
        if (android.os.Looper.getMainLooper().isCurrentThread()) {
            doNavigationPopTo(tagName);
        } else {
            runOnUiThread(() -> doNavigationPopTo(tagName));
        }
    }

    public void doNavigationPopTo(String tagName) {
        View v = getCurrentFocus();
        if (v != null) {
            v.clearFocus();
            ExtFunc.hideKeyboard(v);
        }

        // Pops from the top until a fragment whose tag matches tagName (ignoring case) is on top;
        // if none matches, the whole stack is popped. Running on the main thread,
        // navigationPopBack pops at once, so i always indexes the current top.
        for (int i = mFragmentStack.size() - 1; i >= 0; i--) {
            Fragment tFragment = mFragmentStack.get(i);

            // Tags are always set by add and replace here, so requireNonNull holds for fragments
            // placed by these methods.
            if (Objects.requireNonNull(tFragment.getTag()).equalsIgnoreCase(tagName)) {
                break;
            }

            navigationPopBack();
        }
    }

    public void navigationPopBack() {
        // Popping an empty stack is a no-op.
        if (mFragmentStack.size() > 0) {
            navigationPop(mFragmentStack.get(mFragmentStack.size() - 1));
        }
    }

    public void navigationPop(Fragment fragment) {
        if (android.os.Looper.getMainLooper().isCurrentThread()) {
            doNavigationPop(fragment);
        } else {
            runOnUiThread(() -> doNavigationPop(fragment));
        }
    }

    public void doNavigationPop(Fragment fragment) {

        View v = this.getCurrentFocus();
        if (v != null) {
            v.clearFocus();
            ExtFunc.hideKeyboard(v);
        }

        // The fragment passed in is removed from the manager, but the list always drops its last
        // entry, so callers must pass the top fragment, as navigationPopBack does.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

        if (mFragmentStack.size() >= 1) {
            mFragmentStack.remove(mFragmentStack.size() - 1);
        }

        // The fragment now on top was hidden when the popped one was added, so it is shown again.
        if (mFragmentStack.size() >= 1) {
            mCurrentFragment = mFragmentStack.get(mFragmentStack.size() - 1);
            getSupportFragmentManager().beginTransaction().show(mCurrentFragment).commitAllowingStateLoss();
        }
    }

    public Fragment getTopFragment() {
        if (mFragmentStack.size() == 0) {
            return null;
        } else {
            return mFragmentStack.get(mFragmentStack.size() - 1);
        }
    }

    public int getFragmentCount() {
        return mFragmentStack.size();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch resets the idle clock that the timer counts down from.
        mLatestTouchTime = System.currentTimeMillis() / 1000;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        mLatestTouchTime = System.currentTimeMillis() / 1000;

        // The scanner is fetched again if a key event arrives before onCreate has set it up.
        if (mScanner == null) {
            mScanner = Scanner.getInstance();
            mScanner.setmListener(this);
        }

        // 忽略软键盘事件
        if (!mScanner.isSoftKeyboardEvent(event)) {
            // Only hardware key events go to the scanner, which assembles them into a barcode and
            // reports it through onScanValue.
            mScanner.analysisKeyEventActionDown(event);
        }

        return super.dispatchKeyEvent(event);
    }

    private void requestPermission() {
        ArrayList<String> permissions = new ArrayList<>();

        // Only permissions not yet granted are requested, with request code 0.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (permissions.size() > 0) {
            String[] strings = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                strings[i] = permissions.get(i);
            }
            requestPermissions(strings, 0);
        } else {
            // The USB permission chain starts here only when all four permissions are already
            // granted.
            requestUsbPermission();
        }
    }

    private void requestUsbPermission() {
        // 动态注册广播接收器
        int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        // On Android 12 and later the PendingIntent must be mutable so the system can add the
        // device and EXTRA_PERMISSION_GRANTED extras; setPackage keeps the broadcast inside this
        // app.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), piFlags);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        registerReceiver(usbReceiver, filter);

        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbStateReceiver, usbFilter);

        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (mUsbManager != null) {
            // Devices are asked for one at a time. With three devices, device 0 is requested here,
            // and each grant in usbReceiver moves to the next: index 1, index 2, then index 3 ends
            // the chain.
            mUsbDevices.addAll(mUsbManager.getDeviceList().values());
            mUsbGrantDeviceIndex = 0;
            if (mUsbDevices.size() > 0) {
                UsbDevice device = mUsbDevices.get(mUsbGrantDeviceIndex);

                String msg = String.format("request usb device permission, deviceId:%d deviceClass:%d productId:0x%x vendorId:0x%x", device.getDeviceId(), device.getDeviceClass(), device.getProductId(), device.getVendorId());
                Log.debug(msg);

                mUsbManager.requestPermission(device, mPermissionIntent);
            }
        }
    }

    // 广播接收器
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();
                // A denial leaves the index unchanged and makes no further request, so the devices
                // after it are not asked in this run.
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        boolean permissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                        if (permissionGranted) {
                            mUsbGrantDeviceIndex++;
                            if (mUsbGrantDeviceIndex < mUsbDevices.size()) {
                                UsbDevice device = mUsbDevices.get(mUsbGrantDeviceIndex);

                                String msg = String.format("request usb device permission, deviceId:%d deviceClass:%d productId:0x%x vendorId:0x%x", device.getDeviceId(), device.getDeviceClass(), device.getProductId(), device.getVendorId());
                                Log.debug(msg);

                                mUsbManager.requestPermission(device, mPermissionIntent);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final BroadcastReceiver usbStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String deviceAction = intent.getAction();

            // Only newly attached devices are asked for permission; accessory-attached and
            // detached broadcasts are registered but ignored here.
            if (deviceAction != null && deviceAction.equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                try {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    String msg = String.format("request usb device permission, deviceId:%d deviceClass:%d productId:0x%x vendorId:0x%x", device.getDeviceId(), device.getDeviceClass(), device.getProductId(), device.getVendorId());
                    Log.debug(msg);

                    mUsbManager.requestPermission(device, mPermissionIntent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void uploadOperatorLog() {
        try {
            ArrayList<TenantOperationLogDetail> logDetails = DbBase.getOperatorLogs();

            // Nothing is sent when there are no stored logs or no saved login; the logs stay in
            // the database for the next start-up.
            if (logDetails.size() > 0) {
                UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();

                if (userLoginInfo == null) {
                    return;
                }

                TenantOperationLogRequest request = new TenantOperationLogRequest();
                request.sendQty = logDetails.size();
                request.operDate = new Date();
                request.logDetails = logDetails;
                request.tenantId = userLoginInfo.tenantId;
                // The signature is computed from the request's sign map after all fields are
                // filled, so any field set later would not be covered.
                request.msg_signature = GCFunc.createSign(request.signMap(), "YOUR_SIGN_KEY");

                // Dates are serialised as yyyy-MM-dd'T'HH:mm:ss with no zone.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                Http.asyncPost(WebApiImpl.getPlatformApi() + WebApiImpl.uploadOperatorLog, new JSONObject(gson.toJson(request)), false, (code, response, responseMsg) -> {
                    // Success needs the SUCCESS code and a status field other than "error"; only
                    // then are the upload date recorded and the local logs cleared, so a failed
                    // send keeps them.
                    if (code == HttpResultCode.SUCCESS && !response.isNull("status") && !response.optString("status").equalsIgnoreCase("error")) {
                        Log.debug("Upload operator logs success");
                        DbBase.setSysParam("upLoadOperationLogDate", ExtFunc.getDateStr(new Date(), "yyyy-MM-dd"));
                        DbBase.clearOperatorLogs();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCheckVersion() {
        LoginRepository.checkAppVersion((success, response, msg) -> {

            if (success) {
                try {
                    // While the server marks the version as in review, only the tenant codes
                    // listed here continue; all others skip both the update prompt and the daily
                    // re-login.
                    if (response.inReview) {
                        UserLoginInfo loginInfo = DbBase.getUserLoginInfo();

                        if (!loginInfo.tenantCode.equalsIgnoreCase("88324074") &&
                                !loginInfo.tenantCode.equalsIgnoreCase("82000000") &&
                                    !loginInfo.tenantCode.equalsIgnoreCase("81000000")
                        ) {
                                return;
                        }
                    }

                    mCheckVersionResponse = response;
                    String tVersion = response.version;
                    String lVersion = ExtFunc.getAppVersion(MainActivity.this);

                    // Each version part is zero-padded to three digits and joined, and the strings
                    // are compared. For example, 1.10.0 gives "001010000" and 1.2.10 gives
                    // "001002010", so 1.10.0 is newer. A version with fewer parts gives a shorter
                    // string and sorts as older when it is otherwise equal.
                    String[] tVersions = tVersion.split("\\.");
                    String[] lVersions = lVersion.split("\\.");

                    StringBuilder sb1 = new StringBuilder();
                    StringBuilder sb2 = new StringBuilder();

                    for (String v : tVersions) {
                        sb1.append(String.format("%03d", ExtFunc.parseInt(v)));
                    }

                    for (String v : lVersions) {
                        sb2.append(String.format("%03d", ExtFunc.parseInt(v)));
                    }

                    // Only a strictly newer server version shows the update dialog; equal or older
                    // goes to the daily re-login check.
                    if (sb1.toString().compareTo(sb2.toString()) > 0) {

                        if (isFinishing()) {
                            return;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("检测到新版本" + tVersion);
                        builder.setMessage(response.message);
                        builder.setNegativeButton("暂时忽略", (dialog, which) -> {

                        });
                        builder.setPositiveButton("立即更新", (dialog, which) -> {
                            downloadApk();
                        });

                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        // The dialog cannot be cancelled and does not take focus, so hardware key
                        // events keep reaching dispatchKeyEvent and the scanner.
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    else {
                        // 查看是否需要登录
                        String loginTime = GCFunc.getLoginTime();
                        String nowTime = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd");
                        // The re-login runs when the saved login date is not today; failure bills
                        // are reset before logging in.
                        if (!loginTime.equalsIgnoreCase(nowTime)) {

                            DbLocal.resetFailureBill();

                            UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
                            if (loginInfo != null) {
                                try {
                                    // The stored password is decrypted before the login. Only a
                                    // successful login records today's date and starts the data
                                    // download, so a failed login is retried on the next start-up.
                                    LoginRepository.ordinaryLogin(loginInfo.tenantCode, loginInfo.ordinaryLoginUser,
                                            AES.decrypt(ApplicationEx.getLibUtil().P(), loginInfo.ordinaryLoginPassword),
                                            (status, info, bodyMsg) -> {
                                                if (status) {
                                                    GCFunc.setLoginTime(nowTime);
                                                    VMDownload.start(-1, false, new VMDownload.Listener() {
                                                        @Override
                                                        public void onComplete(boolean success, String msg) {

                                                        }

                                                        @Override
                                                        public void onProgress(String progress) {

                                                        }
                                                    });
                                                }
                                            });

                                    // Device check-in runs right after the login request is sent,
                                    // whether or not that login later succeeds.
                                    LoginRepository.deviceCheckIn(MainActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void downloadApk() {
        // Needs the response saved by onCheckVersion; without it there is no URL or version to
        // download.
        if (mCheckVersionResponse == null) {
            return;
        }

        ProgressDialog m_progressDlg = new ProgressDialog(MainActivity.this);
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setMessage("正在下传安装包...");
        m_progressDlg.setMax(100);
        m_progressDlg.show();

        // The dialog is dismissed when the download ends either way. A failure offers a retry that
        // calls this method again, and success writes the APK and opens the installer.
        Http.asyncGet(mCheckVersionResponse.url, (status, stream, msg) -> {
            m_progressDlg.dismiss();
            if (!status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("");
                builder.setMessage("下载安装包失败");
                builder.setNegativeButton("取消", (dialog, which) -> {

                });
                builder.setPositiveButton("重试", (dialog, which) -> {
                    downloadApk();
                });

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                try {
                    File sdPath = ApplicationEx.getSdCard();
                    File f = new File(sdPath, "sspostd");
                    // Older APKs in the sspostd folder are deleted so only the new package is
                    // kept.
                    if (!f.exists()) {
                        f.mkdir();
                    } else {
                        try {
                            File[] files = f.listFiles((dir, name) -> name.endsWith(".apk"));

                            if (files != null) {
                                for (File file : files) {
                                    file.delete();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The version string becomes a file name, so it is resolved and must land
                    // directly inside the sspostd folder; otherwise the IOException leads to the
                    // install-failed dialog.
                    File apkFile = new File(f, mCheckVersionResponse.version + ".apk");
                    File apkParent = apkFile.getCanonicalFile().getParentFile();
                    if (apkParent == null || !apkParent.equals(f.getCanonicalFile())) {
                        throw new IOException("invalid apk file name: " + mCheckVersionResponse.version);
                    }

                    // The bytes are written through ExtFunc.saveFileToDataDir, and after a
                    // one-second pause the installer is pointed at the same name under
                    // sdPath/sspostd.
                    ExtFunc.saveFileToDataDir(mCheckVersionResponse.version + ".apk", stream.toByteArray());
                    Thread.sleep(1000);

                    f = new File(sdPath + "/sspostd", mCheckVersionResponse.version + ".apk");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The authority must match the FileProvider declared for this app; the
                    // read-grant flag lets the package installer open the content URI.
                    Uri contentUri = FileProvider.getUriForFile(this, "com.sylalin.sspostd.provider", f);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("");
                    builder.setMessage("APK安装失败");
                    builder.setPositiveButton("确定", (dialog, which) -> {

                    });

                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }, downloaded -> {
            // Progress is the downloaded share of the expected length, e.g. 512000 of 2048000
            // bytes gives 0.25, shown as 25.
            double r = (double) downloaded / mCheckVersionResponse.fileLength;
            m_progressDlg.setProgress((int) (r * 100));
        });
    }

    @Override
    public void onScanValue(String barcode) {
        Log.debug("barcode: " + barcode);

        // A barcode starting with "sspostd" opens the management screen, but only while the main
        // screen is on top; every other scan goes to whichever screen listens for
        // CAPTURE_SCAN_RESULT.
        if (barcode.startsWith("sspostd") && getTopFragment() instanceof MainFragment) {
            GlobalEvent.post(GlobalEvent.Code.OPEN_LOGIN_VIEW, barcode);
        }
        else {
            GlobalEvent.post(GlobalEvent.Code.CAPTURE_SCAN_RESULT, barcode);
        }
    }
}
