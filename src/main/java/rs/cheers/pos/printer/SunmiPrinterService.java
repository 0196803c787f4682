/*
 * Binds to a printer service over Android AIDL and prints a bitmap through it. load starts an
 * asynchronous bind. The ServiceConnection fills printerService and isBound when the connection
 * arrives and clears them when it drops. isReady and printBitmap need both to be set, so calls
 * made before the connection arrives fail at once instead of waiting. unload gives up the binding
 * that load requested.
 */
package rs.cheers.pos.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class SunmiPrinterService {
    private static final String TAG = "SunmiPrinterService";
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    private IWoyouService printerService;
    private Context context;
    private boolean isBound = false;

    /**
     * This connection object is shared by bindService and unbindService. It must be the same
     * instance for the unbind to match.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = IWoyouService.Stub.asInterface(service);
            isBound = true;
            Log.d(TAG, "Sunmi printer service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a drop, isReady and printBitmap report not ready until the platform reconnects
            // and onServiceConnected runs again.
            printerService = null;
            isBound = false;
            Log.d(TAG, "Sunmi printer service disconnected");
        }
    };

    public void load(Context context) {
        this.context = context;
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        try {
            // bindService returns before the connection exists. printerService stays null until
            // onServiceConnected runs, and a failed bind leaves it null for good.
            this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "Failed to bind Sunmi printer service", e);
        }
    }

    public void unload() {
        // A binding that load asked for is released whether or not it is connected now.
        if (context != null) {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                Log.e(TAG, "Failed to unbind Sunmi printer service", e);
            }
            // These are cleared even when unbinding throws, so unload never tries to unbind twice.
            isBound = false;
            context = null;
        }
    }

    public boolean isReady() {
        // A remote failure while querying the state counts as not ready rather than being passed
        // to the caller.
        if (!isBound || printerService == null) return false;
        try {
            int status = printerService.updatePrinterState();
            return status == 1; // 1 = normal
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to check printer state", e);
            return false;
        }
    }

    public interface PrintCallback {
        void onSuccess();
        void onError(String message);
    }

    /**
     * Print a pre-rendered bitmap via Sunmi AIDL.
     */
    public void printBitmap(Bitmap bitmap, PrintCallback callback) {
        // This guard covers both the time before the first connection and the time after a
        // disconnect.
        if (!isBound || printerService == null) {
            callback.onError("Sunmi printer service not bound");
            return;
        }

        // Results may arrive on a binder thread rather than the calling thread, and callers
        // complete the plugin call from there. Once iCallback has reported, a later failing step
        // is only logged, so the call completes once.
        AtomicBoolean reported = new AtomicBoolean();
        // A result may come through onRunResult, onRaiseException or onPrintResult. onReturnString
        // reports nothing.
        ICallback iCallback = new ICallback.Stub() {
            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {
                // The flag is set before the callback is invoked, so the catch below sees it even
                // if a later binder call throws.
                reported.set(true);
                if (isSuccess) {
                    callback.onSuccess();
                } else {
                    callback.onError("Print run failed");
                }
            }

            @Override
            public void onReturnString(String result) throws RemoteException {
            }

            @Override
            public void onRaiseException(int code, String msg) throws RemoteException {
                reported.set(true);
                callback.onError("Printer exception " + code + ": " + msg);
            }

            @Override
            public void onPrintResult(int code, String msg) throws RemoteException {
                reported.set(true);
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError("Print result " + code + ": " + msg);
                }
            }
        };

        try {
            // The four steps go out as separate binder calls in this order. A RemoteException in
            // any of them skips the rest.
            printerService.printerInit(null);
            printerService.setAlignment(1, null); // 1 = center
            printerService.printBitmap(bitmap, iCallback);
            // If this feed fails after iCallback has already reported, the failure is only logged
            // by the catch below.
            printerService.lineWrap(3, null); // Feed 3 lines
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to print bitmap", e);
            // The RemoteException is reported only when no result has come through iCallback yet.
            if (!reported.get()) callback.onError("RemoteException: " + e.getMessage());
        }
    }
}
