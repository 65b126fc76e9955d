package host;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

/**
 * Stand-in for the Play Store's licensing server. It always refuses: every check is answered
 * NOT_LICENSED with no signed data, later and on a thread of its own, as a binder call from
 * another process would be: once the caller's current work on the main thread is done.
 */
public class LicensingServer extends ILicensingService.Stub {
    public static final String ACTION = ILicensingService.class.getName();
    public static final int NOT_LICENSED = 1;

    private final Handler handler;

    public LicensingServer() {
        HandlerThread thread = new HandlerThread("licensing server");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void checkLicense(long nonce, String packageName, final ILicenseResultListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> handler.post(() -> {
            try {
                listener.verifyLicense(NOT_LICENSED, null, null);
            } catch (RemoteException e) {
                // The listener's process is gone: no one to answer.
            }
        }));
    }
}
