package rs.cheers.pos.appmode;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

import rs.cheers.pos.BuildConfig;

/**
 * Capacitor plugin koji izlaže app mode na JS side preko
 * JavaScriptInterface objekta `window.AndroidAppMode.getMode()`.
 *
 * Vrednost dolazi iz BuildConfig.APP_MODE.
 */
@CapacitorPlugin(name = "AppMode")
public class AppModePlugin extends Plugin {

    /**
     * Registers the JS interface on the plugin's WebView; if the bridge has no WebView yet,
     * window.AndroidAppMode is never defined and JS must handle its absence.
     */
    @Override
    public void load() {
        WebView webView = this.bridge.getWebView();
        if (webView != null) {
            webView.addJavascriptInterface(new Bridge(), "AndroidAppMode");
        }
    }

    public static class Bridge {
        @JavascriptInterface
        public String getMode() {
            return BuildConfig.APP_MODE;
        }
    }
}
