package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store licensing service's binder interface, in the usual binder shape.
 */
public interface ILicensingService extends IInterface {
    void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ILicensingService {
        public Stub() {
            attachInterface(this, ILicensingService.class.getName());
        }

        /** The local interface of a binder in this process; null for none. */
        public static ILicensingService asInterface(IBinder binder) {
            return binder == null ? null : (ILicensingService) binder.queryLocalInterface(ILicensingService.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
