// Stand-in for the Sunmi external printer service's AIDL interface (vendor service, not available
// here). Stub is the service side: a plain device that keeps the raw bytes it was sent in DATA and
// counts cuts; bind it under Robolectric to let SunK1Printer print.
package com.sunmi.extprinterservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;

public interface ExtPrinterService extends IInterface {
    int printerInit() throws RemoteException;

    int setAlignMode(int mode) throws RemoteException;

    int sendRawData(byte[] data) throws RemoteException;

    int cutPaper(int mode, int distance) throws RemoteException;

    class Stub extends Binder implements ExtPrinterService {
        private static final String DESCRIPTOR = "com.sunmi.extprinterservice.ExtPrinterService";
        /** Raw bytes sent to the printer. */
        public static final ByteArrayOutputStream DATA = new ByteArrayOutputStream();
        public static int cuts;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service object behind binder, or null (no remote proxy in this stand-in). */
        public static ExtPrinterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ExtPrinterService ? (ExtPrinterService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int printerInit() {
            return 0;
        }

        @Override
        public int setAlignMode(int mode) {
            return 0;
        }

        @Override
        public int sendRawData(byte[] data) {
            synchronized (DATA) {
                DATA.write(data, 0, data.length);
            }
            return 0;
        }

        @Override
        public int cutPaper(int mode, int distance) {
            cuts++;
            return 0;
        }
    }
}
