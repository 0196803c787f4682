// Stand-in for a Nyx terminal's print service (a device), test scope: keeps what it prints (see
// ReceiptFiles) and can be set not ready or failing.
package standin;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.nyx.printerservice.print.IPrinterService;

public class StandInNyxPrinter extends IPrinterService.Stub {
    public final List<Bitmap> printed = new CopyOnWriteArrayList<>();
    /** 0 while ready; anything else is a printer fault such as no paper. */
    public volatile int status;
    /** What printBitmap answers: 0 when printed. */
    public volatile int printResult;
    public volatile int paperFedPx;

    @Override
    public String getServiceVersion() {
        return "stand-in 1.0";
    }

    @Override
    public int getPrinterStatus() {
        return status;
    }

    @Override
    public int printBitmap(Bitmap bitmap, int alignment, int mode) {
        if (status != 0) {
            return status;
        }
        if (printResult == 0) {
            printed.add(ReceiptFiles.keep("nyx", bitmap));
        }
        return printResult;
    }

    @Override
    public void paperOut(int px) {
        paperFedPx += px;
    }
}
