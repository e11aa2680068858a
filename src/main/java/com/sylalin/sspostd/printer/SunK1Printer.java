/*
 * Prints through a separate Android service that is bound by package and action. The binder
 * arrives asynchronously in onServiceConnected, which initialises the printer and sets align mode
 * 0. SendData and PrintCut call the service directly when it is connected and nothing is queued.
 * Otherwise they bind via Open and post the call on a Handler to run 1000 ms later, counting
 * pending posts in mDeferredSends so that later calls queue behind them. QR and barcode values are
 * sent as raster bytes.
 */
package com.sylalin.sspostd.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.github.anastaciocintra.escpos.barcode.BarCode;
import com.github.anastaciocintra.escpos.barcode.QRCode;
import com.sunmi.extprinterservice.ExtPrinterService;

/**
 * 商米K1
 */
public class SunK1Printer extends PrintFun {
    // === 私有属性

    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 打印服务
     */
    private ExtPrinterService mPrinterService;
    /**
     * 是否已绑定服务
     */
    private boolean mBound;
    /**
     * 尚未执行的延迟发送数
     */
    private int mDeferredSends;

    /**
     * 构造函数
     *
     * @param context
     */
    public SunK1Printer(Context context) {
        super(context);
        mPrinterService = null;
        mContext = context;
    }

    /**
     * 打开打印机
     *
     * @return 是否成功
     */
    @Override
    public boolean Open() {
        if (mPrinterService == null) {
            // A bind request is already pending but its binder has not arrived, so no second bind
            // is issued.
            if (mBound) {
                return true;
            }
            final Intent i = new Intent();
            i.setPackage("com.sunmi.extprinterservice");
            i.setAction("com.sunmi.extprinterservice.PrinterService");
            // bindService only reports whether the request was accepted. mPrinterService stays
            // null until the connection callback runs.
            mBound = mContext.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            return mBound;
        } else {
            return true;
        }
    }

    /**
     * 关闭连接
     */
    @Override
    public void Close() {
        super.Close();
        try {
            // With both the service reference and mBound cleared, the next Open issues a fresh
            // bind.
            mPrinterService = null;
            if (mBound) {
                // Unbinds while a binding is held.
                mBound = false;
                mContext.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接回调
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the service makes the next SendData or PrintCut wait for the reconnection.
            mPrinterService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPrinterService = ExtPrinterService.Stub.asInterface(service);
            try {
                mPrinterService.printerInit();
                mPrinterService.setAlignMode(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 发送数据
     *
     * @param bs 数据
     */
    @Override
    protected void SendData(byte[] bs) {

        // The counter check keeps the order. Once any send is deferred, later sends are deferred
        // too, so they run after it instead of overtaking it on the direct path.
        if (mPrinterService == null || mDeferredSends > 0) {
            try {
                if (Open()) {
                    // new Handler() uses the calling thread's Looper. On a thread without one it
                    // throws, and the outer catch prints the error and the data is dropped.
                    Handler handler = new Handler();
                    final byte[] bs1 = bs;
                    mDeferredSends++;
                    // The call runs 1000 ms after posting whether or not the connection has
                    // arrived. Any exception, including one from a still-null service, is only
                    // printed.
                    handler.postDelayed(() -> {
                        mDeferredSends--;
                        try {
                            mPrinterService.sendRawData(bs1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mPrinterService.sendRawData(bs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打印2维码
     *
     * @param value 内容
     */
    @Override
    protected void PrintQrCode(String value) {
        final byte[] bs = QRCode.getMatrixBytes(value, 300, 300);
        if (bs != null) {
            SendData(bs);
        }
    }

    /**
     * 打印条码
     *
     * @param value 内容
     */
    @Override
    protected void PrintBarCode(String value) {
        final byte[] bs = BarCode.getMatrixBytes(value, 360, 70);
        if (bs != null) {
            SendData(bs);
        }
    }

    /**
     * 切刀命令
     *
     * @return 是否成功
     */
    @Override
    public boolean PrintCut() {
        // Follows the same direct-or-deferred rule as SendData and shares its counter, so a cut
        // queued after deferred data runs after that data.
        if (mPrinterService == null || mDeferredSends > 0) {
            try {
                if (Open()) {
                    Handler handler = new Handler();
                    mDeferredSends++;
                    handler.postDelayed(() -> {
                        mDeferredSends--;
                        try {
                            mPrinterService.cutPaper(0, 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mPrinterService.cutPaper(0, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns true whether the cut was sent directly, deferred, or failed.
        return true;
    }
}
