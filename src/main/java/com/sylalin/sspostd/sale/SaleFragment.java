/*
 * Runs the item-entry screen of a sale. On view creation it starts a new bill in SaleViewModel,
 * binds the bill's sale lines to a RecyclerView, and feeds barcodes either to a local lookup or to
 * a background executor for remote lookup. Barcodes come from the fragment argument or from scan
 * events. LiveData observers redraw the list, the member line, the salesman button and the totals
 * after each change. Global-event and loading-state subscriptions drive scans, timeouts, errors
 * and dialog results until onDestroy removes them. Paying waits for queries to finish, checks the
 * lines, backs them up and runs the promotion before posting an event to open a pay view.
 */
package com.sylalin.sspostd.sale;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.BaseFragment;
import com.sylalin.sspostd.MainActivity;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.LoadingState;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.PubPlanMaster;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.SaleMan;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.databinding.FragmentSaleBinding;
import com.sylalin.sspostd.pay.LSUploader;
import com.sylalin.sspostd.promotion.PubPlan;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.LinearLayoutManagerWrapper;
import com.sylalin.util.SylalinAlertDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shares mAlertDialog and mActivity with BaseFragment, so each confirm dialog here first dismisses
 * any dialog still showing before replacing the reference.
 */
public class SaleFragment extends BaseFragment {

    FragmentSaleBinding binding;
    SaleViewModel mViewModel;
    /**
     * Read from GCFunc in onCreateView; onPay uses only its low 16 bits to choose which pay view
     * to open.
     */
    int mFaceType;
    private SaleFlowAdapter mSaleFlowAdapter;
    private Disposable mLoadingStateDisposable;
    private Disposable mGlobalEvent;
    /**
     * Runs remote item lookups off the main thread; onPay reads its queue and active count to tell
     * whether a lookup is still pending.
     */
    private ThreadPoolExecutor mQueryExecSrv;
    /**
     * Read once per onCreateView, so a setting change takes effect only when the view is rebuilt.
     */
    private boolean mIsQueryItemFromLocal;
    /**
     * Set to the last dialog opened from this screen; the scan handler checks whether it is
     * visible before it accepts a barcode.
     */
    DialogFragment mCurrentShowDialogFragment;


    @Override
    public void onExit() {
        // requireNonNull throws if the sale-line LiveData has no value yet, so this relies on init
        // having run in onCreateView.
        if (Objects.requireNonNull(mViewModel.getSaleFlowLiveData().getValue()).size() > 0) {
            if (mAlertDialog != null && mAlertDialog.isShowing())
                mAlertDialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("退出销售界面会把已录入的商品清除，是否还要退出？");

            builder.setNegativeButton("否", (dialog, which) -> mAlertDialog = null);

            builder.setPositiveButton("是", (dialog, which) -> {
                mViewModel.resetSaleBill();
                GlobalEvent.post(GlobalEvent.Code.OPEN_MAIN_VIEW, null);
            });

            mAlertDialog = builder.create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus, so key input
            // keeps going to the window behind it while the question is shown.
            mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
        } else {
            mViewModel.resetSaleBill();
            GlobalEvent.post(GlobalEvent.Code.OPEN_MAIN_VIEW, null);
        }
    }

    /**
     * The barcode is stored in the arguments and read once by the idle handler in onCreateView,
     * which enters it as the first item.
     */
    public static SaleFragment newInstance(String barcode) {
        Bundle args = new Bundle();
        args.putString("barcode", barcode);
        SaleFragment fragment = new SaleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AppCompatActivity; the rest of
        // the class uses mActivity as that type.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The work queue is unbounded, so the pool never grows past its single core thread and
        // lookups run one at a time in submission order. DiscardPolicy therefore only comes into
        // play after shutdown, when further submissions are silently dropped.
        mQueryExecSrv = new ThreadPoolExecutor(1
                , 4
                , 10L
                , TimeUnit.MINUTES
                , new LinkedBlockingDeque<>()
                , new ThreadPoolExecutor.DiscardPolicy());

        // Scoping the view model to this fragment lets the bill survive a rebuilt view, but it
        // does not outlive the fragment itself.
        mViewModel = new ViewModelProvider(this).get(SaleViewModel.class);
        if (ApplicationEx.sProject != null && ApplicationEx.sProject.equalsIgnoreCase("项目3")) {
            LSUploader.getInstance().clearItemInfoCache();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSaleBinding.inflate(inflater);
        mIsQueryItemFromLocal = GCFunc.isItemQueryLocal();
        mFaceType = GCFunc.getFaceType();

        // init and startNewBill must run before initSaleFlow, because the adapter is built from
        // the LiveData values as they stand at that moment. initObserver comes after the adapter
        // because the sale-line observer uses mSaleFlowAdapter without a null check.
        mViewModel.init();
        mViewModel.startNewBill();
        initView();
        initSaleFlow();
        initObserver();
        DbLog.writeLog("销售", BillNoUtil.getCurrentBillNo(), "进入了销售界面");
        // Returning false removes the idle handler after its first run, so the argument barcode is
        // entered once, after the main queue first goes idle, when the bill and observers already
        // exist.
        Looper.myQueue().addIdleHandler(() -> {
            //如果有条码，则录入商品
            Bundle bundle = getArguments();
            if (bundle != null) {
                String barcode = bundle.getString("barcode");
                if (!TextUtils.isEmpty(barcode)) {
                    //本地查询
                    if (mIsQueryItemFromLocal) {
                        DbLog.writeLog("销售", mViewModel.getSaleBillLiveData().getValue().billNo, "本地查询录入商品：" + barcode);
                        mViewModel.addSaleFlowFromLocal(barcode);
                    } else {
                        DbLog.writeLog("销售", mViewModel.getSaleBillLiveData().getValue().billNo, "在线查询录入商品：" + barcode);
                        //在线查询
                        mQueryExecSrv.submit(() -> mViewModel.addSaleFlowFromRemote(barcode));
                    }
                }
            }
            return false;
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoadingState.removeObserve(mLoadingStateDisposable);
        GlobalEvent.removeObserve(mGlobalEvent);
        // shutdown stops new submissions but lets lookups that are already queued run to
        // completion.
        mQueryExecSrv.shutdown();
    }

    private void initView() {
        UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
        if (loginInfo != null)
            binding.titleTextView.setText(loginInfo.tenantName);
        binding.exitImageView.setFocusable(false);
        binding.saleFlowRecyclerView.setFocusable(false);
        // throttleFirst passes only the first click in each 600 ms window, so a double tap opens
        // one dialog or starts one payment, not two.
        RxView.clicks(binding.exitImageView)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(e -> onExit());
        RxView.clicks(binding.vipButton)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(e -> onVip());
        RxView.clicks(binding.saleManButton)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(e -> onSalesman());
        RxView.clicks(binding.inputBarcodeButton)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(e -> onInputItemCode());
        RxView.clicks(binding.selectItemButton)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(e -> onSelectBagItem());
        RxView.clicks(binding.payButton)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(e -> onPay());
    }

    private void initSaleFlow() {
        LinearLayoutManagerWrapper layoutManager = new LinearLayoutManagerWrapper(mActivity
                , LinearLayoutManager.VERTICAL
                , false);

        binding.saleFlowRecyclerView.setLayoutManager(layoutManager);
        binding.saleFlowRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));

        mSaleFlowAdapter = new SaleFlowAdapter(mActivity
                , mViewModel.getSaleBillLiveData().getValue()
                , mViewModel.getSaleFlowLiveData().getValue());
        mSaleFlowAdapter.setListener(new SaleFlowAdapter.Listener() {
            @Override
            public void onDelete(int position, SaleFlow saleFlow) {
                DbLog.writeLog("销售", BillNoUtil.getCurrentBillNo(), "商品" + saleFlow.itemCode + "删除");
                // Deleting a line is done by setting its quantity to 0 and leaving the rest to the
                // view model.
                mViewModel.setSaleFlowQty(saleFlow, 0);
            }

            @Override
            public void onAddQty(int position, SaleFlow saleFlow) {
                // The index is set before the quantity changes, so the sale-line observer that
                // fires afterwards selects and scrolls to this row.
                mViewModel.setCurrentSaleFlowIndex(position);
                DbLog.writeLog("销售", BillNoUtil.getCurrentBillNo(), "商品" + saleFlow.itemCode + "数量+1(" + saleFlow.qty + "->" + (saleFlow.qty + 1) + ")");
                mViewModel.setSaleFlowQty(saleFlow, saleFlow.qty + 1);
            }

            @Override
            public void onDecQty(int position, SaleFlow saleFlow) {
                mViewModel.setCurrentSaleFlowIndex(position);
                DbLog.writeLog("销售", BillNoUtil.getCurrentBillNo(), "商品" + saleFlow.itemCode + "数量-1(" + saleFlow.qty + "->" + (saleFlow.qty - 1) + ")");
                mViewModel.setSaleFlowQty(saleFlow, saleFlow.qty - 1);
            }

            @Override
            public void onSelect(int position, SaleFlow saleFlow) {
                mViewModel.setCurrentSaleFlowIndex(position);
            }
        });
        binding.saleFlowRecyclerView.setAdapter(mSaleFlowAdapter);
    }

    private void initObserver() {
        // A bill change can also change the member, the salesman and the totals, so all three are
        // redrawn, not only the adapter's bill reference.
        mViewModel.getSaleBillLiveData().observe(getViewLifecycleOwner(), saleBill -> {
            if (mSaleFlowAdapter != null)
                mSaleFlowAdapter.setSaleBill(saleBill);
            updateMemberInfo(mViewModel.getMemberInfoLiveData().getValue());
            updateSaleMan();
            updateTotalInfo();
        });

        mViewModel.getSaleFlowLiveData().observe(getViewLifecycleOwner(), saleFlows -> {
            if (saleFlows.size() > 0)
                binding.scanImageView.setVisibility(View.GONE);
            else
                binding.scanImageView.setVisibility(View.VISIBLE);


            // Clamps the stored index into the list. Index 5 with 3 lines becomes 2. With an empty
            // list, an index of 0 or more becomes -1, while a negative index becomes 0, because
            // only the first matching branch runs.
            int currentIndex = mViewModel.getCurrentSaleFlowIndex();
            if (currentIndex < 0) {
                currentIndex = 0;
            } else if (currentIndex >= saleFlows.size()) {
                currentIndex = saleFlows.size() - 1;
            }
            mSaleFlowAdapter.setSelectedIndex(currentIndex);
            mSaleFlowAdapter.notifyDataSetChanged();
            binding.saleFlowRecyclerView.scrollToPosition(currentIndex);
            updateTotalInfo();
        });

        mViewModel.getMemberInfoLiveData().observe(getViewLifecycleOwner(), this::updateMemberInfo);

        // The subscription is created only when none is active, so a rebuilt view does not add a
        // second handler that would enter each scan twice.
        if (mGlobalEvent == null || mGlobalEvent.isDisposed())
            mGlobalEvent = GlobalEvent.addObserve(ge -> {
                //不是可见时直接返回
                if (!this.isVisible()) return;
                switch (ge.code) {
                    case GlobalEvent.Code.CAPTURE_SCAN_RESULT:
                        // Scans that arrive while another fragment is on top are logged as an
                        // abnormal attempt and dropped.
                        if (((MainActivity) mActivity).getTopFragment() != this) {
                            DbLog.writeLog("销售", BillNoUtil.getCurrentBillNo(), "检测到异常操作：试图在非商品录入界面录入商品");
                            return;
                        }
                        String barcode = (String) ge.data;
                        if (!TextUtils.isEmpty(barcode)) {
                            //对话框显示时，只有userInfo不为null且不是false的条码才录入
                            if (mCurrentShowDialogFragment == null
                                    || !mCurrentShowDialogFragment.isVisible()
                                    || (ge.userInfo != null && (!(ge.userInfo instanceof Boolean) || (boolean) ge.userInfo))) {
                                //本地查询
                                if (mIsQueryItemFromLocal) {
                                    DbLog.writeLog("销售", BillNoUtil.getCurrentBillNo(), "本地查询录入商品：" + barcode);
                                    mViewModel.addSaleFlowFromLocal(barcode);
                                }
                                //在线查询
                                else {
                                    DbLog.writeLog("销售", BillNoUtil.getCurrentBillNo(), "在线查询录入商品：" + barcode);
                                    mQueryExecSrv.submit(() -> mViewModel.addSaleFlowFromRemote(barcode));
                                }
                            }

                        }
                        break;

                    case GlobalEvent.Code.TIMER_OPERATOR_WAIT:
                        // The handler may be called off the main thread, so the dialog is posted
                        // to the UI thread. The cast requires data to be a Long; the timeout
                        // dialog appears only when the remaining value is 0 or less.
                        mActivity.runOnUiThread(() -> {
                            if ((long) ge.data <= 0) {
                                SylalinAlertDialog.wait(mActivity
                                        , "操作已超时"
                                        , null
                                        , "取消交易"
                                        , () -> {
                                            mViewModel.resetSaleBill();
                                            GlobalEvent.post(GlobalEvent.Code.OPEN_MAIN_VIEW, null);
                                        }
                                        , "继续结账"
                                        , () -> GlobalEvent.post(GlobalEvent.Code.TIMER_OPERATOR_RESET, null));
                            }
                        });
                        break;

                    case GlobalEvent.Code.ERROR:
                        showAlert((String) ge.data);
                        break;

                    case GlobalEvent.Code.INPUT_SALESMAN:
                        mViewModel.setSaleMan((SaleMan) ge.data);
                        break;

                    case GlobalEvent.Code.INPUT_VIP:
                        mViewModel.setMemberInfo((MemberInfo) ge.data);
                        break;

                    case GlobalEvent.Code.SELECT_BAG_ITEM:
                        // Casts ge.data to ItemInfo twice; any other payload type for this code
                        // throws ClassCastException.
                        DbLog.writeLog("销售", BillNoUtil.getCurrentBillNo(), "录入购物袋商品：" + ((ItemInfo) ge.data).itemCode);
                        mViewModel.addSaleFlow((ItemInfo) ge.data);
                        break;
                }
            });

        // Any earlier loading-state subscription is removed first so only one handler stays
        // active.
        if (mLoadingStateDisposable != null) LoadingState.removeObserve(mLoadingStateDisposable);
        mLoadingStateDisposable = LoadingState.addObserve(state -> {
            //不是可见时直接返回
            if (!this.isVisible()) return;
            // Only states with model 4 are handled. Code 2 disables Pay and, for remote lookup,
            // shows the loading overlay. Code 1 re-enables Pay and hides the overlay. Code -1 does
            // the same as 1 after showing a failure alert with the state's message. Any other code
            // is ignored.
            if (state.model == 4) {
                switch (state.code) {
                    case 2:
                        binding.payButton.setEnabled(false);
                        if (!mIsQueryItemFromLocal) {
                            binding.loadingLayout.setVisibility(View.VISIBLE);
                            binding.loadingTextView.setText("正在查询商品...");
                        }
                        break;
                    case 1:
                        binding.payButton.setEnabled(true);
                        if (!mIsQueryItemFromLocal)
                            binding.loadingLayout.setVisibility(View.GONE);
                        break;
                    case -1:
                        showAlert("商品查询失败", state.message);
                        binding.payButton.setEnabled(true);
                        if (!mIsQueryItemFromLocal)
                            binding.loadingLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    private void onVip() {
        // With a member present, the button asks whether to remove that member; otherwise it opens
        // the member dialog. The INPUT_VIP handler in initObserver is what sets a member on the
        // view model.
        if (mViewModel.getMemberInfoLiveData().getValue() != null) {
            if (mAlertDialog != null && mAlertDialog.isShowing())
                mAlertDialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("取消会员？");
            builder.setNegativeButton("否", (dialog, which) -> mAlertDialog = null);

            builder.setPositiveButton("是", (dialog, which) -> {
                mViewModel.setMemberInfo(null);
                mAlertDialog = null;
            });

            mAlertDialog = builder.create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
        } else {
            VipDialogFragment dialog = new VipDialogFragment();
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            // Recorded so the scan handler can hold back barcodes while this dialog is visible.
            mCurrentShowDialogFragment = dialog;
        }
    }

    private void onSalesman() {
        // A saleManId above 0 is read as "salesman set", the same test updateSaleMan uses for the
        // button label.
        if (Objects.requireNonNull(mViewModel.getSaleBillLiveData().getValue()).saleManId > 0) {
            if (mAlertDialog != null && mAlertDialog.isShowing())
                mAlertDialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("取消营业员？");
            builder.setNegativeButton("否", (dialog, which) -> mAlertDialog = null);

            builder.setPositiveButton("是", (dialog, which) -> {
                mViewModel.setSaleMan(null);
                mAlertDialog = null;
            });

            mAlertDialog = builder.create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
        } else {
            SalesmanDialogFragment dialog = new SalesmanDialogFragment();
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            mCurrentShowDialogFragment = dialog;
        }
    }

    private void onInputItemCode() {
        InputItemCodeDialogFragment dialog = new InputItemCodeDialogFragment();
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        mCurrentShowDialogFragment = dialog;
    }

    private void onSelectBagItem() {
        ShoppingBagDialogFragment dialog = new ShoppingBagDialogFragment();
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        mCurrentShowDialogFragment = dialog;
    }

    private void onPay() {
        try {
            //远程查询中
            if (!mQueryExecSrv.getQueue().isEmpty() || mQueryExecSrv.getActiveCount() > 0) {
                showAlert("请等待商品查询完成");
                return;
            }

            //商品为空
            if (Objects.requireNonNull(mViewModel.getSaleFlowLiveData().getValue()).size() == 0) {
                showAlert("没有录入商品不需要结算");
                return;
            }

            //存在券包商品，则必须存在会员
            if (mViewModel.getMemberInfoLiveData().getValue() == null) {
                for (SaleFlow item : mViewModel.getSaleFlowLiveData().getValue()) {
                    if (!TextUtils.isEmpty(item.clsNo) && item.clsNo.equalsIgnoreCase("QB")) {
                        showAlert("存在券包商品，输入会员后才能结算");
                        return;
                    }
                }
            }
            DbLog.writeLog("销售", BillNoUtil.getCurrentBillNo(), "进入结算");
            // Sale lines are backed up under the bill number before promotion runs; onFailure
            // calls restoreSaleFlow after showing the error.
            DbSale.backupsSaleFlows(Objects.requireNonNull(mViewModel.getSaleBillLiveData().getValue()).billNo);
            mViewModel.execPromotionForTOT(new PubPlan.TOTListenerEx() {
                @Override
                public void onSuccess(ArrayList<SaleFlow> saleFlows) {
                    // Only the low 16 bits of mFaceType decide the view. For example, 0x10000 has
                    // low bits 0 and opens the mobile pay view, while 0x10001 opens the regular
                    // pay view.
                    if ((mFaceType & 0xFFFF) == 0) {
                        GlobalEvent.post(GlobalEvent.Code.OPEN_MOBILE_PAY_VIEW, null);
                    }
                    else {
                        GlobalEvent.post(GlobalEvent.Code.OPEN_PAY_VIEW, null);
                    }
                }

                @Override
                public void onFailure(String message) {
                    showAlert(message);
                    mViewModel.restoreSaleFlow();
                }

                @Override
                public void onShowPlanToSelect(ArrayList<SaleFlow> saleFlows, ArrayList<PubPlanMaster> plans) {
                    //不用实现
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            showAlert("去结算失败", ExtFunc.getExceptionTrace(e));
        }

    }

    private void updateMemberInfo(MemberInfo memberInfo) {
        if (memberInfo != null) {
            // Fills the category from DbBase by category code and writes it back onto the member
            // object, so later calls skip the lookup.
            if (memberInfo.category == null)
                memberInfo.category = DbBase.getMemberCategory(memberInfo.categoryCode);
            StringBuilder builder = new StringBuilder();
            // Shows the phone number when there is one and the member code otherwise. The chosen
            // value and the name, with a null name turned empty, are both passed through
            // flatVipCodeStrCenter2Start.
            if (!TextUtils.isEmpty(memberInfo.phone))
                builder.append(String.format("会员：%s %s", ExtFunc.flatVipCodeStrCenter2Start(memberInfo.phone), ExtFunc.flatVipCodeStrCenter2Start(ExtFunc.setEmptyIfNull(memberInfo.name))));
            else
                builder.append(String.format("会员：%s %s", ExtFunc.flatVipCodeStrCenter2Start(memberInfo.code), ExtFunc.flatVipCodeStrCenter2Start(ExtFunc.setEmptyIfNull(memberInfo.name))));

            binding.infoTextView.setVisibility(View.VISIBLE);
            binding.infoTextView.setText(builder.toString());
            binding.vipButton.setText("取消会员");
        } else {
            // INVISIBLE keeps the text view's space in the layout, so the rows below do not shift
            // when a member is removed.
            binding.infoTextView.setVisibility(View.INVISIBLE);
            binding.vipButton.setText("会员登录");
        }
    }

    private void updateSaleMan() {
        // Unlike the other update methods, this one tolerates a null bill and falls back to the
        // plain label.
        SaleBill saleBill = mViewModel.getSaleBillLiveData().getValue();
        if (saleBill != null && saleBill.saleManId > 0) {
            binding.saleManButton.setText(String.format("营业员(%s)", saleBill.saleManName));
        } else {
            binding.saleManButton.setText("营业员");
        }
    }

    private void updateTotalInfo() {
        // Quantity and amount are read from DbSale by bill number on the calling thread each time,
        // not summed from the adapter's list.
        String billNo = Objects.requireNonNull(mViewModel.getSaleBillLiveData().getValue()).billNo;
        String strQty = String.format("共%s件商品", ExtFunc.formatDoubleValue4(DbSale.getBillItemQty(billNo)));
        binding.totalQtyTextView.setText(strQty);
        String strAmt = ExtFunc.formatDoubleValueEx(DbSale.getBillTotalAmount(billNo));
        strAmt = "￥" + strAmt;
        SpannableString spannableString = new SpannableString(strAmt);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.3f);
        // The span covers only index 0, the currency sign, and draws it at 30% of the text size.
        // For example, an amount formatted as 12.50 shows as ￥12.50 with only the ￥ shrunk.
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.totalAmtTextView.setText(spannableString);
    }

}
