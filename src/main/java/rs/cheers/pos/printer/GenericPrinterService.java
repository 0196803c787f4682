/*
 * Drives a Nyx printer service over an Android service binding. load binds asynchronously, and the
 * ServiceConnection then fills printerService and isBound; until that happens, isReady and the
 * print methods do nothing. printBitmap sends a ready-made bitmap, while printReceipt draws text
 * lines, an optional logo and a fixed footer into a 384-pixel-wide bitmap before sending it. Both
 * print methods run their remote calls on a new thread and report through PrintCallback from
 * there, and unload releases the binding.
 */
package rs.cheers.pos.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import net.nyx.printerservice.print.IPrinterService;

public class GenericPrinterService {

    private static final String TAG = "GenericPrinterService";
    private static final String NYX_SERVICE_PACKAGE = "net.nyx.printerservice";
    private static final String NYX_SERVICE_ACTION = "net.nyx.printerservice.IPrinterService";
    /**
     * Receipt width in pixels, used for the canvas width, for logo scaling and for the
     * 42-character line fit in printReceipt.
     */
    private static final int PRINTER_WIDTH = 384;

    /**
     * Print requests report here: onError on the calling thread when the service is not bound,
     * otherwise from the worker thread.
     */
    public interface PrintCallback {
        void onSuccess();
        void onError(String message);
    }

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected, and isBound is also cleared
     * by unload; printing requires both to be set.
     */
    private IPrinterService printerService = null;
    private boolean isBound = false;
    private Context context;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = IPrinterService.Stub.asInterface(service);
            isBound = true;
            Log.d(TAG, "Nyx printer service connected");
            try {
                String version = printerService.getServiceVersion();
                int status = printerService.getPrinterStatus();
                Log.d(TAG, "Nyx version=" + version + " status=" + status);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to get Nyx printer info", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
            isBound = false;
            Log.d(TAG, "Nyx printer service disconnected");
        }
    };

    /**
     * bindService returns before the connection exists, so a print call made right after load
     * fails with "not bound" until onServiceConnected runs; a false result, logged here, means the
     * service could not be found or bound.
     */
    public void load(Context ctx) {
        this.context = ctx;
        Intent intent = new Intent();
        intent.setPackage(NYX_SERVICE_PACKAGE);
        intent.setAction(NYX_SERVICE_ACTION);
        try {
            boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "Nyx bindService result=" + bound);
        } catch (Exception e) {
            Log.e(TAG, "Failed to bind Nyx printer service", e);
        }
    }

    public void unload() {
        // A binding that load asked for is released whether or not it is connected now; clearing
        // the context keeps unload from unbinding the same connection twice.
        if (context != null) {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                Log.e(TAG, "Failed to unbind Nyx printer service", e);
            }
            isBound = false;
            context = null;
        }
    }

    public boolean isReady() {
        if (!isBound || printerService == null) return false;
        try {
            // Only printer status 0 counts as ready; any other status or a failed remote call
            // yields false.
            return printerService.getPrinterStatus() == 0;
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to check Nyx printer status", e);
            return false;
        }
    }

    public void printBitmap(Bitmap bitmap, PrintCallback callback) {
        if (!isBound || printerService == null) {
            callback.onError("Nyx printer service not bound");
            return;
        }

        // Remote printing blocks, so it runs on a new thread; callbacks fire on that worker
        // thread, not the main one. The service is read once here, as a disconnect clears the
        // field while the worker runs.
        IPrinterService service = printerService;
        new Thread(() -> {
            try {
                // A result of 0 is treated as success, and paperOut runs after every print call
                // whatever its result.
                int result = service.printBitmap(bitmap, 0, 1);
                service.paperOut(60);
                if (result == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError("Nyx printBitmap returned: " + result);
                }
            } catch (RemoteException e) {
                callback.onError("Nyx RemoteException: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Takes ownership of logoBitmap, which is recycled after drawing, so the caller must not use
     * it afterwards. Null or empty entries in lines still advance one row, leaving a blank line.
     */
    public void printReceipt(List<String> lines, Bitmap logoBitmap, PrintCallback callback) {
        if (!isBound || printerService == null) {
            callback.onError("Nyx printer service not bound");
            return;
        }

        new Thread(() -> {
            try {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTypeface(Typeface.MONOSPACE);
                paint.setColor(Color.BLACK);
                paint.setTextSize(20f);

                // Measure at base size, then scale so 42 chars fit the printer width
                float charWidth = paint.measureText("M");
                // Example: if M measures 12 px at size 20, one size unit gives 0.6 px, the target
                // is 384 / 42 ≈ 9.14 px per character, and fontSize ≈ 15.2.
                float fontSize = (PRINTER_WIDTH / 42f) / (charWidth / 20f);
                paint.setTextSize(fontSize);
                charWidth = paint.measureText("M");
                Log.d(TAG, "Font size=" + fontSize + " charWidth=" + charWidth + " target=" + (PRINTER_WIDTH / 42f));

                float lineHeight = fontSize * 1.15f;
                // Logo space is reserved at the logo's height once scaled to the full width, plus the
                // 10px gap below it; the final crop trims what the footer leaves unused.
                int logoHeight = logoBitmap != null
                    ? Math.round(logoBitmap.getHeight() * ((float) PRINTER_WIDTH / logoBitmap.getWidth())) + 10 : 0;
                int footerHeight = (int) (lineHeight * 3f);
                // The first baseline sits at lineHeight and each line adds one more, so n lines
                // end at (n + 1) × lineHeight. Example: 10 lines at lineHeight 17.5 give 192, a
                // 200×100 logo scaled to 384×192 plus 10 gives 202, and a 52 px footer makes 446
                // px.
                int totalHeight = (int) ((lines.size() + 1) * lineHeight) + logoHeight + footerHeight;

                Bitmap receiptBitmap = Bitmap.createBitmap(PRINTER_WIDTH, totalHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(receiptBitmap);
                canvas.drawColor(Color.WHITE);

                float y = lineHeight;
                for (String line : lines) {
                    if (line != null && !line.isEmpty()) {
                        canvas.drawText(line, 0, y, paint);
                    }
                    y += lineHeight;
                }

                if (logoBitmap != null) {
                    Bitmap scaled = scaleBitmap(logoBitmap, PRINTER_WIDTH);
                    float logoX = (PRINTER_WIDTH - scaled.getWidth()) / 2f;
                    canvas.drawBitmap(scaled, logoX, y, null);
                    y += scaled.getHeight() + 10;
                    scaled.recycle();
                    logoBitmap.recycle();
                }

                // Center the footer text
                paint.setTextAlign(Paint.Align.CENTER);
                y += lineHeight * 0.5f;
                canvas.drawText("powered by cheers.rs", PRINTER_WIDTH / 2f, y, paint);

                // Trim unused space below the footer
                int actualHeight = Math.min((int) (y + lineHeight), totalHeight);
                Bitmap trimmed = Bitmap.createBitmap(receiptBitmap, 0, 0, PRINTER_WIDTH, actualHeight);
                // createBitmap can return the source itself, so the original is recycled only when
                // a separate copy was made.
                if (trimmed != receiptBitmap) receiptBitmap.recycle();

                Log.d(TAG, "Receipt bitmap: " + trimmed.getWidth() + "x" + trimmed.getHeight());

                int result = printerService.printBitmap(trimmed, 0, 1);
                Log.d(TAG, "printBitmap result=" + result);
                printerService.paperOut(50);
                trimmed.recycle();

                if (result == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError("Nyx printBitmap returned: " + result);
                }
            } catch (Exception e) {
                Log.e(TAG, "Nyx printReceipt failed", e);
                callback.onError("Nyx print error: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Applies one scale factor to both axes, which keeps the aspect ratio; a 200 px wide source
     * scaled to 384 uses factor 1.92, with filtering on.
     */
    private static Bitmap scaleBitmap(Bitmap source, int targetWidth) {
        float scale = (float) targetWidth / source.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
