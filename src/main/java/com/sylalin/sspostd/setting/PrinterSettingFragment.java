/*
 * Shows and saves the receipt-printer settings: each spinner and switch is loaded from the values
 * kept through GCFunc, and each change the user makes is written straight back. onCreateView
 * inflates the layout and wires the exit and test-print buttons, then defers the rest to a
 * one-shot idle handler. That handler first restores the printer type, paper and format controls
 * on the main thread. It then scans USB printers and serial ports on a background thread and posts
 * initUsbPrinter and initSerialPrinter back to the main thread to fill those spinners. The test
 * button prints a fixed sample sale through whichever printer PrinterUtils resolves.
 */
package com.sylalin.sspostd.setting;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.http.GCD;
import com.sylalin.sspostd.BaseFragment;
import com.sylalin.sspostd.R;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.databinding.FragmentPrinterSettingBinding;
import com.sylalin.sspostd.printer.PrinterUtils;
import com.sylalin.util.Log;
import com.sylalin.util.SerialPortFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PrinterSettingFragment extends BaseFragment {
    private FragmentPrinterSettingBinding binding;
    /**
     * Baud strings from R.array.bauds; spBauds positions are read as indexes into this list, so
     * the spinner must list the same values in the same order.
     */
    List<String> mBauds;
    /**
     * Printer-class USB devices from the latest scan, reassigned by the background thread; entry i
     * belongs to entry i of mUsbPrinterNames whenever at least one printer was found.
     */
    private ArrayList<UsbDevice> mUsbDevices;
    /**
     * Labels shown in spUsbDevices; when no printer is found it holds a single placeholder while
     * mUsbDevices is empty, so a spinner position is not always a device index.
     */
    private ArrayList<String> mUsbPrinterNames;
    /**
     * Port list shown in spComs: "NONE" first, then the device paths found; it is filled only
     * while empty, so a later onCreateView on the same instance does not append duplicates.
     */
    private final ArrayList<String> mComs;

    @Override
    public void onExit() {
        // Every choice is already saved as it is made, so leaving only asks for the fragment to be
        // popped.
        GlobalEvent.post(GlobalEvent.Code.FRAGMENT_POP_BACK, null);
    }

    public static PrinterSettingFragment newInstance() {
        return new PrinterSettingFragment();
    }

    public PrinterSettingFragment() {
        this.mUsbPrinterNames = new ArrayList<>();
        this.mComs = new ArrayList<>();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, otherwise this cast throws ClassCastException.
        this.mActivity = (AppCompatActivity) context;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPrinterSettingBinding.inflate(inflater);
        this.mActivity = (AppCompatActivity) getActivity();
        this.mBauds = Arrays.asList(getResources().getStringArray(R.array.bauds));

        UserLoginInfo ui = DbBase.getUserLoginInfo();
        // Without stored login info the title keeps its layout text.
        if (ui != null)
            this.binding.titleTextView.setText(ui.tenantName);
        binding.exitImageView.setFocusable(false);
        // throttleFirst drops taps for 600 ms after an accepted one, so a double tap cannot pop
        // the screen twice.
        RxView.clicks(this.binding.exitImageView).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(it -> {
            onExit();
        });
        RxView.clicks(this.binding.testPrintButton).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(it -> onTestPrint());
        // The setup runs once the main thread's message queue is idle; the handler returns false,
        // which removes it after this single run.
        Looper.myQueue().addIdleHandler(() -> {
            initPrinter();
            initPrinterParam();
            initPrintFormat();
            // USB enumeration and the serial path scan run off the main thread; only the spinner
            // setup is posted back.
            GCD.dispatch_async_in_thread(() -> {
                try {
                    // 1. 获取 UsbManager 对象
                    UsbManager usbManager = (UsbManager) (mActivity.getSystemService(Context.USB_SERVICE));
                    if (usbManager != null) {
                        mUsbDevices = new ArrayList<>();
                        // 2. 获取 USB 设备列表
                        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                            // 3. 过滤 USB 类别为打印机的设备
                            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                                // A device counts as a printer if any interface has the printer
                                // class; the break stops a device with several such interfaces
                                // being added more than once.
                                if (usbDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                                    mUsbDevices.add(usbDevice);
                                    break;
                                }
                            }
                        }
                        mUsbPrinterNames = new ArrayList<>();
                        if (mUsbDevices.size() > 0) {
                            // The counter advances only for unnamed devices, so for devices named
                            // "A", none, none the labels become "A", "未知设备1", "未知设备2".
                            int index = 1;
                            for (UsbDevice usbDevice :
                                    mUsbDevices) {
                                Log.debug("usb:" + usbDevice.toString());
                                String name;
                                name = usbDevice.getManufacturerName();
                                if (TextUtils.isEmpty(name)) {
                                    name = "未知设备" + index;
                                    index++;
                                }
                                mUsbPrinterNames.add(name);
                            }
                        } else {
                            mUsbDevices = new ArrayList<>();
                            mUsbPrinterNames.add("没有找到USB打印机设备");
                        }
                    }
                } catch (Exception ex) {
                    // On failure the device list is emptied and mUsbPrinterNames keeps whatever it
                    // held before.
                    ex.printStackTrace();
                    mUsbDevices = new ArrayList<>();
                }
                // Posted after both USB lists have been reassigned, so the adapter is built from
                // the finished scan.
                GCD.dispatch_async_in_main_thread(this::initUsbPrinter);
                if (mComs.size() == 0) {
                    mComs.add("NONE");
                    SerialPortFinder serialPortFinder = new SerialPortFinder();
                    String[] coms = serialPortFinder.getAllDevicesPath();
                    if (coms.length > 0) {
                        mComs.addAll(Arrays.asList(coms));
                    }
                }
                GCD.dispatch_async_in_main_thread(this::initSerialPrinter);
            });
            return false;
        });

        return binding.getRoot();
    }

    private void initPrinter() {
        int type = GCFunc.getPrinter();
        // The stored printer type is used directly as the spinner position, so the spinner items
        // must stay in the order 0 none, 1 USB, 2 serial, 3 Wi-Fi.
        this.binding.spPrinterType.setSelection(type);
        // A spinner also reports its initial selection, so this listener runs once at start-up,
        // saving the same type again and setting the panel visibility to match it.
        this.binding.spPrinterType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 0: 无打印机, 1: USB 打印机, 2: 串口打印机, 3: WiFi 打印机
                switch (position) {
                    case 0:
                        // Each branch saves the type and shows only the panel that type needs;
                        // types 0 and 3 show neither panel.
                        GCFunc.setPrinter(0);
                        binding.layoutUsbDevices.setVisibility(View.GONE);
                        binding.layoutSerialParam.setVisibility(View.GONE);
                        break;
                    case 1:
                        GCFunc.setPrinter(1);
                        binding.layoutUsbDevices.setVisibility(View.VISIBLE);
                        binding.layoutSerialParam.setVisibility(View.GONE);
                        break;
                    case 2:
                        GCFunc.setPrinter(2);
                        binding.layoutUsbDevices.setVisibility(View.GONE);
                        binding.layoutSerialParam.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        GCFunc.setPrinter(3);
                        binding.layoutUsbDevices.setVisibility(View.GONE);
                        binding.layoutSerialParam.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initUsbPrinter() {
        // This only hides the panel; for type 1 it is made visible by the spPrinterType listener.
        if (1 != GCFunc.getPrinter()) {
            this.binding.layoutUsbDevices.setVisibility(View.GONE);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.simple_spinner_dropdown_item_right, mUsbPrinterNames);
        this.binding.spUsbDevices.setAdapter(adapter);
        // The stored printer is matched by label, so when two devices share a manufacturer name
        // the first one is selected.
        int pos = this.mUsbPrinterNames.indexOf(GCFunc.getUsbPrinterType());
        if (pos >= 0) {
            binding.spUsbDevices.setSelection(pos);
        }
        // True when a device name is stored but not attached now. Example: stored "X", list ["A"];
        // the spinner's first callback reports position 0, it is skipped, and "X" stays saved
        // until the user actually picks "A".
        final boolean savedUsbAbsent = pos < 0 && !TextUtils.isEmpty(GCFunc.getUsbPrinterType());
        binding.spUsbDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean mSkipInitial = savedUsbAbsent;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The initial callback keeps a stored device that is not attached now.
                if (mSkipInitial) {
                    mSkipInitial = false;
                    return;
                }
                // With no printer found, position 0 is the placeholder and mUsbDevices is empty,
                // so nothing is saved.
                if (position < mUsbDevices.size()) {
                    // Name, product ID and vendor ID are saved together so they always describe
                    // the same device.
                    GCFunc.setUsbPrinterType(mUsbPrinterNames.get(position));
                    GCFunc.setUsbPrinterProductID(mUsbDevices.get(position).getProductId());
                    GCFunc.setUsbPrinterVendorID(mUsbDevices.get(position).getVendorId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initSerialPrinter() {
        // Unlike the USB panel, this panel is set both ways here.
        if (2 != GCFunc.getPrinter()) {
            this.binding.layoutSerialParam.setVisibility(View.GONE);
        } else {
            this.binding.layoutSerialParam.setVisibility(View.VISIBLE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.simple_spinner_dropdown_item_right, mComs);
        this.binding.spComs.setAdapter(adapter);
        // "NONE" is an ordinary entry, so choosing it stores the text "NONE" as the port name.
        int pos = this.mComs.indexOf(GCFunc.getSerialPrinterComName());
        if (pos >= 0) {
            this.binding.spComs.setSelection(pos);
        }
        // Same first-callback skip as for USB, keeping a stored port that is absent from this
        // scan.
        final boolean savedComAbsent = pos < 0 && !TextUtils.isEmpty(GCFunc.getSerialPrinterComName());
        binding.spComs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean mSkipInitial = savedComAbsent;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The initial callback keeps a stored port that is not present now.
                if (mSkipInitial) {
                    mSkipInitial = false;
                    return;
                }
                GCFunc.setSerialPrinterComName(mComs.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The baud is stored and matched as text; when the stored value is not in the list, the
        // spinner keeps its default and its first callback saves that entry.
        pos = this.mBauds.indexOf(GCFunc.getSerialPrinterBaud());
        if (pos >= 0) {
            this.binding.spBauds.setSelection(pos);
        }
        binding.spBauds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GCFunc.setSerialPrinterBaud(mBauds.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initPrinterParam() {
        int width = GCFunc.getPrinterPaperWidth();
        // Only the stored values 32 and 48 map to positions 0 and 1; any other value leaves the
        // spinner at its default.
        if (width == 32) {
            binding.spPaperWidth.setSelection(0);
        } else if (width == 48) {
            binding.spPaperWidth.setSelection(1);
        }
        binding.spPaperWidth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    GCFunc.setPrinterPaperWidth(32);
                } else if (position == 1) {
                    GCFunc.setPrinterPaperWidth(48);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int emptyRow = GCFunc.getPrintEmptyLineCount();
        // Valid counts are 1 to 10 and anything else shows as 3; the position is the count minus
        // one, so a stored 5 selects position 4 and picking position 0 saves 1.
        if (emptyRow < 1 || emptyRow > 10) {
            emptyRow = 3;
        }
        binding.spTailEmptyRow.setSelection(emptyRow - 1);
        binding.spTailEmptyRow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GCFunc.setPrintEmptyLineCount(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initPrintFormat() {

        binding.swPrintSrcPrice.setChecked(GCFunc.isPrintSrcPrice());
        binding.swPrintItemCode.setChecked(GCFunc.isPrintItemNo());
        binding.swPrintSalePrice.setChecked(GCFunc.isPrintSalePrice());
        binding.swPrintVipName.setChecked(GCFunc.isPrintVipName());
        binding.swPrintSalesman.setChecked(GCFunc.isPrintSaleMan());
        binding.swNumberAlignLeft.setChecked(GCFunc.isPrintQtyAlignLeft());
        binding.swPrintBarcode.setChecked(GCFunc.isPrintBarcode());
        // Listeners are attached only after every switch has been set from storage, so restoring
        // the states writes nothing back.
        binding.swPrintSrcPrice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            GCFunc.setPrintSrcPrice(isChecked);
        });
        binding.swPrintItemCode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            GCFunc.setPrintItemNo(isChecked);
        });
        binding.swPrintSalePrice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            GCFunc.setPrintSalePrice(isChecked);
        });
        binding.swPrintVipName.setOnCheckedChangeListener((buttonView, isChecked) -> {
            GCFunc.setPrintVipName(isChecked);
        });
        binding.swPrintSalesman.setOnCheckedChangeListener((buttonView, isChecked) -> {
            GCFunc.setPrintSaleMan(isChecked);
        });
        binding.swNumberAlignLeft.setOnCheckedChangeListener((buttonView, isChecked) -> {
            GCFunc.setPrintQtyAlignLeft(isChecked);
        });
        binding.swPrintBarcode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            GCFunc.printBarcode(isChecked);
        });
    }


    private void onTestPrint() {
        // Fixed sample data used only for this test print; the bill is handed to the printer and
        // not stored.
        SaleBill bill = new SaleBill();
        bill.billNo = "888801197001021234560001";
        bill.operDate = "1970-01-02 12:34:56";
        bill.operatorCode = "1001";
        bill.memberCode = "1008610010";
        bill.memberName = "刘邦";
        bill.remainScore = 10000.00;
        bill.savingRemainAmt = 9999.00;
        bill.saleManName = "8888";

        ArrayList<SaleFlow> data = new ArrayList<>();
        SaleFlow saleFlow = new SaleFlow();
        saleFlow.itemCode = "00001";
        saleFlow.itemName = "测试商品一";
        saleFlow.price = 20.00;
        saleFlow.qty = 1.00;
        // The amount is derived rather than typed: 20.00 × 1.00 = 20.00 here, and 9.98 × 2.67 =
        // 26.6466 for the second line.
        saleFlow.amount = saleFlow.price * saleFlow.qty;
        saleFlow.originalPrice = 24.00;
        data.add(saleFlow);
        saleFlow = new SaleFlow();
        saleFlow.itemCode = "00002";
        saleFlow.itemName = "测试商品二";
        saleFlow.price = 9.98;
        saleFlow.qty = 2.67;
        saleFlow.amount = saleFlow.price * saleFlow.qty;
        saleFlow.originalPrice = 16.98;
        data.add(saleFlow);

        ArrayList<PayFlow> details = new ArrayList<>();
        PayFlow payFlow = new PayFlow();
        // Equals the sum of both line amounts, 20.00 + 26.6466 = 46.6466, so the sample payment
        // covers the sample sale exactly.
        payFlow.payAmt = 46.6466;
        payFlow.payFlag = 0;
        payFlow.paymentCode = "CRD";
        payFlow.paymentName = "人民币信用卡";
        // Links the payment to the sample bill by its number.
        payFlow.billNo = bill.billNo;
        details.add(payFlow);
        // The printer is resolved asynchronously from the saved settings; printing happens only
        // when the callback reports success with a printer, and on failure this button produces no
        // output.
        PrinterUtils.getPrinter(mActivity, (result, printer, message) -> {
            if (result && printer != null) {
                printer.printSaleBill(bill, data, details, false);
            }
        });
    }
}
