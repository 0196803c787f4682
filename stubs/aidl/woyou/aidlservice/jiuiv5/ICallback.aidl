// Stand-in for the Sunmi print service's callback interface (a device): the methods
// SunmiPrinterService implements. Transaction order is this file's own, not the device's.
package woyou.aidlservice.jiuiv5;

interface ICallback {
    void onRunResult(boolean isSuccess);
    void onReturnString(String result);
    void onRaiseException(int code, String msg);
    void onPrintResult(int code, String msg);
}
