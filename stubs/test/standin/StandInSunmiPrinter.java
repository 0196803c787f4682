// Stand-in for a Sunmi terminal's print service (a device), test scope: keeps what it prints
// (see ReceiptFiles) and can be set not ready or failing.
package standin;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class StandInSunmiPrinter extends IWoyouService.Stub {
    public final List<Bitmap> printed = new CopyOnWriteArrayList<>();
    public final List<Integer> alignments = new CopyOnWriteArrayList<>();
    public volatile boolean ready = true;
    public volatile boolean failing;
    public volatile int linesFed;
    private int alignment;

    @Override
    public int updatePrinterState() {
        return ready ? 1 : 4;
    }

    @Override
    public void printerInit(ICallback callback) {
        alignment = 0;
    }

    @Override
    public void setAlignment(int alignment, ICallback callback) {
        this.alignment = alignment;
    }

    @Override
    public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
        printed.add(ReceiptFiles.keep("sunmi", bitmap));
        alignments.add(alignment);
        callback.onRunResult(ready && !failing);
    }

    @Override
    public void lineWrap(int n, ICallback callback) {
        linesFed += n;
    }
}
