package com.sylalin.sspostd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.databinding.FragmentMainBinding;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.MediaPlayerUtil;

import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MainFragment extends BaseFragment {
    /**
     * 全局事件订阅
     */
    private Disposable mGlobalEvent;
    private MainViewModel mViewModel;
    private FragmentMainBinding binding;
    /**
     * AppCompatActivity
     */
    private AppCompatActivity mActivity;
    /**
     * 广告图片适配器
     */
    private AdGalleryAdapter mAdGalleryAdapter;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        mViewModel = viewModelProvider.get(MainViewModel.class);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Sets this class's private mActivity, which hides BaseFragment's field of the same name.
        // BaseFragment's onDestroyView therefore does not see this value.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentMainBinding.inflate(inflater);

        mActivity = (AppCompatActivity) getActivity();

        //显示版本号
        String versionName = "v" + BuildConfig.VERSION_NAME;
        binding.textViewVersion.setText(versionName);

        //初始化适配器
        mAdGalleryAdapter = new AdGalleryAdapter(mActivity, mViewModel.getAdImageLiveData().getValue());
        binding.adBanner.setAdapter(mAdGalleryAdapter, true);

        //是否显示登录按钮
        if (GCFunc.isHideLoginButton()) {
            binding.settingImageButton.setVisibility(View.GONE);
        } else {
            binding.settingImageButton.setVisibility(View.VISIBLE);
        }

        //设置页面
        RxView.clicks(binding.settingImageButton).throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(view -> GlobalEvent.post(GlobalEvent.Code.OPEN_LOGIN_VIEW, ""));

        //广告图片观察者
        mViewModel.getAdImageLiveData().observe(getViewLifecycleOwner(), list -> {
            // Bound to the view's lifecycle owner, so the observer stops when this view is
            // destroyed.
            mAdGalleryAdapter.notifyDataSetChanged();
        });

        //触摸页面
        RxView.clicks(binding.getRoot()).throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(view -> {
                    // Login state is read from DbBase on every tap, so a login completed elsewhere
                    // takes effect without reloading this screen.
                    ClientInfo clientInfo = DbBase.getClientInfo();
                    UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
                    if (clientInfo == null || loginInfo == null) {
                        showAlert("设备未登录", "请登录天店账号并完成设备登记");
                    } else {
                        GlobalEvent.post(GlobalEvent.Code.OPEN_SALE_VIEW, "");
                        //语音播报
                        MediaPlayerUtil.play(mActivity, "vc_howto");
                    }
                });
        //备案
        RxView.clicks(binding.textViewBeiAn).throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(view -> {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // startActivity throws when no app can handle ACTION_VIEW for the URL, and
                        // the catch absorbs that.
                        Uri uri = Uri.parse("https://beian.miit.gov.cn/");//设置跳转的网站
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
        //接收消息
        if (mGlobalEvent != null) GlobalEvent.removeObserve(mGlobalEvent);
        mGlobalEvent = GlobalEvent.addObserve(_globalEvent -> {
            // Ignores events that arrive while the fragment is not visible.
            if (!isVisible()) return;

            // The scan payload is forwarded as the OPEN_SALE_VIEW data. Unlike the tap path, no
            // voice prompt plays, and the alert is built inline instead of through showAlert.
            if (_globalEvent.code == GlobalEvent.Code.CAPTURE_SCAN_RESULT) {

                ClientInfo clientInfo = DbBase.getClientInfo();
                UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
                if (clientInfo == null || loginInfo == null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                    dialog.setTitle("设备未登录");
                    dialog.setMessage("请登录天店账号并完成设备登记");
                    dialog.setPositiveButton("确定", (dlg, which) -> mAlertDialog = null);

                    mAlertDialog = dialog.create();
                    mAlertDialog.setCanceledOnTouchOutside(false);
                    mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.show();
                } else {
                    GlobalEvent.post(GlobalEvent.Code.OPEN_SALE_VIEW, _globalEvent.data);
                }
            }
        });

        // The year has a floor of 2023: a device clock reading 2019 still shows 2023.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (currentYear < 2023) {
            currentYear = 2023;
        }
        binding.textViewCopyright.setText(
                String.format("Copyright © %d Example Corp. All rights reserved.", currentYear)
        );

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        //广告图片高度
        ViewGroup.LayoutParams lp = binding.adBanner.getLayoutParams();
        // The banner height is set to 30% of the screen height on every resume, for example 576 px
        // on a 1920 px tall display.
        lp.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.3);
        binding.adBanner.setLayoutParams(lp);

        //设置店铺logo
        Bitmap bitmap = ExtFunc.readBitmapFromDataDir("shopLogo");
        // The logo is replaced only when the bitmap could be read; otherwise the layout's image
        // stays.
        if (bitmap != null) {
            binding.shopLogoImageView.setImageBitmap(bitmap);
        }

        // mActivity is non-null here because onAttach sets it before the fragment resumes.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            ExtFunc.hideKeyboard(view);
        }
    }

    /**
     * MainFragment退出
     */
    @Override
    public void onExit() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed in onDestroy rather than onDestroyView, so the subscription survives view
        // recreation until onCreateView replaces it.
        GlobalEvent.removeObserve(mGlobalEvent);
    }
}
