/*
 * Runs a license check against the Play Store licensing service and hands the response to Shop.
 * checkAccess starts a background HandlerThread if needed and binds to the service, or checks at
 * once if already bound; after binding, onServiceConnected runs the pending check. Each check
 * creates a ResultListener, passes it with the service to Shop.cl and arms a timeout. The
 * service's reply or the timeout, both handled on the background thread, ends the check through
 * finishCheck, which unbinds and stops the thread.
 */
package com.mimevia.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

public class LicenseChecker implements ServiceConnection {
    private static final String TAG = "LicenseChecker";
    /**
     * If a check gets no reply within ten seconds, the timeout reports a connection error and ends
     * the check.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    private final Context mContext;

    private ILicensingService mService;

    private boolean mCheckInProgress = false;
    private boolean mPendingCheck = false;

    private HandlerThread mThread;
    private Handler mHandler;

    public LicenseChecker(Context context) {
        mContext = context;
    }

    private void cleanupService() {
        if (mService != null) {
            try {
                // unbindService throws IllegalArgumentException when this connection is not bound;
                // that is ignored and the reference is still cleared.
                mContext.unbindService(this);
            } catch (IllegalArgumentException e) {
                // Somehow we've already been unbound
            }
            mService = null;
        }
    }

    /*
     * Called when the check is finished.
     */
    private synchronized void finishCheck() {
        mCheckInProgress = false;
        cleanupService();

        // The thread is nulled so the next checkAccess creates a fresh one, since a quit looper
        // cannot be reused.
        if (mThread != null) {
            mHandler.getLooper().quit();
            mHandler = null;
            mThread = null;
        }
    }

    private synchronized void handleServiceConnectionError() {
        Shop.ce();
    }

    private void runChecks() {
        while (mPendingCheck) {
            try {
                ResultListener listener = new ResultListener();
                Shop.cl(mService, listener);
                listener.startTimeout();

                // The in-progress flag is what lets verifyLicense act; a reply that arrives after
                // finishCheck has cleared it is dropped.
                mCheckInProgress = true;
                mPendingCheck = false;
            } catch (RemoteException e) {
                handleServiceConnectionError();
            }
        }
    }

    /**
     * Starts a license check against the Play Store licensing service.
     */
    public synchronized void checkAccess() {
        if (mThread == null) {
            mThread = new HandlerThread("background thread");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }

        if (mService == null) {
            Intent serviceIntent = new Intent(ILicensingService.class.getName());

            serviceIntent.setPackage("com.android.vending");

            // If binding fails, no check is pending and the error handler runs at once. On
            // success, the check waits for onServiceConnected.
            if (mContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)) {
                mPendingCheck = true;
            } else {
                handleServiceConnectionError();
            }
        } else {
            mPendingCheck = true;
            runChecks();
        }
    }

    /**
     * Releases the service binding and stops the background thread.
     */
    public synchronized void onDestroy() {
        cleanupService();

        if (mThread != null) {
            mHandler.getLooper().quit();
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        mService = ILicensingService.Stub.asInterface(service);
        runChecks();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // Only the reference is dropped; a later checkAccess binds again.
        mService = null;
    }

    private class ResultListener extends ILicenseResultListener.Stub {

        private Runnable mOnTimeout = new Runnable() {
            @Override
            public void run() {
                handleServiceConnectionError();
                finishCheck();
            }
        };

        private void clearTimeout() {
            mHandler.removeCallbacks(mOnTimeout);
        }

        private void startTimeout() {
            mHandler.postDelayed(mOnTimeout, TIMEOUT_MS);
        }

        /**
         * Called by the service with the license response; the result is
         * handled on the background thread.
         */
        @Override
        public void verifyLicense(final int responseCode, final String signedData,
                                  final String signature) {

            // Posting puts the reply on the same looper as the timeout runnable, so only one of
            // them can act on a check: the timeout clears the in-progress flag, and the reply
            // removes the timeout.
            mHandler.post(new Runnable() {
                public void run() {
                    if (mCheckInProgress) {
                        // cancel the timeout
                        clearTimeout();

                        // pass the result on to the shop
                        Shop.lrr(responseCode, signedData, signature);

                        finishCheck();
                    }
                }
            });
        }
    }
}
