// Stand-in for the Hisense HS650 device service's AIDL interface (vendor service, not available
// here). Stub is the service side; its getPrinter hands out the device printer (see Printer).
package com.hisense.hs650service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface HS650Api extends IInterface {
    Printer getPrinter() throws RemoteException;

    class Stub extends Binder implements HS650Api {
        private static final String DESCRIPTOR = "com.hisense.hs650service.aidl.HS650Api";
        private final Printer printer = new Printer();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service object behind binder, or null (no remote proxy in this stand-in). */
        public static HS650Api asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof HS650Api ? (HS650Api) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Printer getPrinter() {
            return printer;
        }
    }
}
