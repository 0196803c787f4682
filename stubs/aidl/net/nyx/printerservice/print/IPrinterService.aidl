// Stand-in for the Nyx print service's interface (a device): only the methods
// GenericPrinterService calls. Transaction order is this file's own, not the device's.
package net.nyx.printerservice.print;

import android.graphics.Bitmap;

interface IPrinterService {
    String getServiceVersion();
    int getPrinterStatus();
    int printBitmap(in Bitmap bitmap, int alignment, int mode);
    void paperOut(int px);
}
