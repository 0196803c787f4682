// Stand-in for the Sunmi print service's interface (a device): only the methods
// SunmiPrinterService calls. Transaction order is this file's own, not the device's.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import woyou.aidlservice.jiuiv5.ICallback;

interface IWoyouService {
    int updatePrinterState();
    void printerInit(ICallback callback);
    void setAlignment(int alignment, ICallback callback);
    void printBitmap(in Bitmap bitmap, ICallback callback);
    void lineWrap(int n, ICallback callback);
}
