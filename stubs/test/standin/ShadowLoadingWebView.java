// Stand-in for the WebView renderer, test scope: a Robolectric shadow that finishes each
// loadDataWithBaseURL with the page-load client callbacks. It draws nothing.
package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Robolectric runs the chosen callbacks on the next load.
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
