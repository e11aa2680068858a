/*
 * Hosts a stack of screens in one container. It starts with a login fragment built from the
 * launching intent's "barcode" extra, then moves between screens in response to global events and
 * the back key. mFragmentStack mirrors what is shown: adding hides every fragment below and pushes
 * the new one, popping removes the top and shows the one beneath, and replacing cuts the list to a
 * single entry. The replace, add and pop calls may come from any thread and move their work to the
 * UI thread before touching the list or the fragment manager. The event subscription made in
 * onCreate is removed in onDestroy.
 */
package com.sylalin.sspostd;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.databinding.ActivityManageBinding;
import com.sylalin.sspostd.setting.CashierReportFragment;
import com.sylalin.sspostd.setting.LoginFragment;
import com.sylalin.sspostd.setting.PrinterSettingFragment;
import com.sylalin.sspostd.setting.SettingFragment;
import com.sylalin.sspostd.setting.TransactionQueryFragment;
import com.sylalin.util.ExtFunc;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class ManageActivity extends AppCompatActivity {
    ActivityManageBinding binding;

    private Disposable mGlobalEvent;
    /**
     * Points at the top entry; set on add and replace, and on pop only when an entry remains.
     */
    public Fragment mCurrentFragment;
    /**
     * Ordered bottom to top; getTopFragment and getFragmentCount read it.
     */
    public ArrayList<Fragment> mFragmentStack = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏虚拟按键
        if (GCFunc.isHideNavigationBar()) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE // 进入无导航栏状态码
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(params);
        }

        binding = ActivityManageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Skipped on recreation, when the fragment manager restores its own fragments;
        // mFragmentStack of the new instance then starts empty.
        if (savedInstanceState == null) {
            String lpBarCode = getIntent().getStringExtra("barcode");
            Fragment fragment = LoginFragment.newInstance(lpBarCode);
            navigationAdd(fragment);
        }

        // Subscribes once per instance and keeps the handle so onDestroy can remove it.
        if (mGlobalEvent == null || mGlobalEvent.isDisposed()) {
            mGlobalEvent = GlobalEvent.addObserve(event -> {
                switch (event.code) {
                    case GlobalEvent.Code.FRAGMENT_POP_BACK:
                        // With two or more entries the top is popped. With one or none, the
                        // setting screen replaces the stack unless the top's tag is already
                        // "SettingFragment", compared ignoring case. For example, [Login] becomes
                        // [Setting], and a second pop event on [Setting] does nothing.
                        if (getFragmentCount() > 1) {
                            navigationPopBack();
                        } else if (getTopFragment() == null || getTopFragment().getTag() == null || !getTopFragment().getTag().equalsIgnoreCase("SettingFragment")) {
                            navigationReplace(SettingFragment.newInstance());
                        }
                        break;
                    case GlobalEvent.Code.OPEN_SETTING_VIEW:
                        navigationReplace(SettingFragment.newInstance());
                        break;
                    case GlobalEvent.Code.OPEN_PRINTER_SETTING_VIEW:
                        navigationAdd(PrinterSettingFragment.newInstance());
                        break;
                    case GlobalEvent.Code.OPEN_CASHIER_REPORT_VIEW:
                        navigationAdd(new CashierReportFragment());
                        break;
                    case GlobalEvent.Code.OPEN_TRANSACTION_QUERY_VIEW:
                        navigationAdd(new TransactionQueryFragment());
                        break;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGlobalEvent != null) {
            GlobalEvent.removeObserve(mGlobalEvent);
        }
    }

    @Override
    public void onBackPressed() {
        // With more than one entry, a BaseFragment on top handles back through its onExit and any
        // other fragment is popped directly. With one entry or none, the activity returns
        // RESULT_OK and finishes.
        if (getFragmentCount() > 1) {
            if (getTopFragment() instanceof BaseFragment) {
                ((BaseFragment) getTopFragment()).onExit();
            } else {
                navigationPopBack();
            }
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void navigationReplace(Fragment theFragment) {
        // Runs inline on the main thread, otherwise posts to the UI thread; navigationAdd and
        // navigationPop follow the same pattern.
        if (Looper.getMainLooper().isCurrentThread()) {
            doNavigationReplace(theFragment);
        } else {
            runOnUiThread(() -> doNavigationReplace(theFragment));
        }
    }

    public void doNavigationReplace(Fragment theFragment) {
        // Focus is cleared and the keyboard hidden before switching, so the outgoing screen's soft
        // keyboard is not left open.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
            ExtFunc.hideKeyboard(currentFocus);
        }
        mCurrentFragment = theFragment;
        // After a replace getFragmentCount returns 1, so the back key finishes the activity.
        mFragmentStack.clear();
        mFragmentStack.add(mCurrentFragment);
        // The tag is the simple class name, which the pop-back handler compares against;
        // commitAllowingStateLoss lets the change commit even after state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.container,
                        mCurrentFragment,
                        mCurrentFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void navigationAdd(Fragment theFragment) {
        if (Looper.getMainLooper().isCurrentThread()) {
            doNavigationAdd(theFragment);
        } else {
            runOnUiThread(() -> doNavigationAdd(theFragment));
        }
    }

    public void doNavigationAdd(Fragment theFragment) {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
            ExtFunc.hideKeyboard(currentFocus);
        }
        // The new fragment is added first, then each earlier one is hidden in its own transaction;
        // they stay attached so a pop can show them again.
        getSupportFragmentManager().beginTransaction().add(R.id.container, theFragment, theFragment.getClass().getSimpleName()).commitAllowingStateLoss();
        for (Fragment fragment : mFragmentStack) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        // Pushed only after the hide loop, so the loop never hides the fragment just added.
        mFragmentStack.add(theFragment);
        mCurrentFragment = theFragment;
    }

    public void navigationPopBack() {
        // Reads the top on the calling thread before dispatching; an empty stack does nothing.
        if (mFragmentStack.size() > 0) {
            navigationPop(mFragmentStack.get(mFragmentStack.size() - 1));
        }
    }

    public void navigationPop(Fragment theFragment) {
        if (Looper.getMainLooper().isCurrentThread()) {
            doNavigationPop(theFragment);
        } else {
            runOnUiThread(() -> doNavigationPop(theFragment));
        }
    }

    public void doNavigationPop(Fragment theFragment) {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
            ExtFunc.hideKeyboard(currentFocus);
        }
        // Removes the given fragment but always drops the last list entry, so callers pass the top
        // entry, as navigationPopBack does.
        getSupportFragmentManager().beginTransaction().remove(theFragment).commitAllowingStateLoss();
        if (mFragmentStack.size() >= 1) {
            mFragmentStack.remove(mFragmentStack.size() - 1);
        }
        // Shows the new top again, undoing its hide from doNavigationAdd; when the list is now
        // empty nothing is shown.
        if (mFragmentStack.size() >= 1) {
            mCurrentFragment = mFragmentStack.get(mFragmentStack.size() - 1);
            getSupportFragmentManager().beginTransaction().show(mCurrentFragment).commitAllowingStateLoss();
        }
    }

    public Fragment getTopFragment() {
        // Returns null on an empty stack, which the pop-back handler checks.
        if (mFragmentStack.size() == 0) return null;
        return mFragmentStack.get(mFragmentStack.size() - 1);
    }

    public int getFragmentCount() {
        return mFragmentStack.size();
    }
}
