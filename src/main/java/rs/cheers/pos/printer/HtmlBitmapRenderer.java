/*
 * Turns an HTML string into a 384-pixel-wide bitmap by loading it into an offscreen WebView that
 * is never attached to a window. render posts the work to the main looper, and renderOnMainThread
 * configures the WebView and loads the wrapped markup. When the page finishes it waits 500 ms,
 * then lays the view out at its content height and draws it onto a white canvas. The result or
 * error reaches RenderCallback on the main thread, and the WebView is destroyed after each
 * capture.
 */
package rs.cheers.pos.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.getcapacitor.Bridge;

public class HtmlBitmapRenderer {

    private static final String TAG = "HtmlBitmapRenderer";
    private static final int RECEIPT_WIDTH_PX = 384;

    public interface RenderCallback {
        void onBitmapReady(Bitmap bitmap);
        void onError(String message);
    }

    /**
     * Can be called from any thread and returns at once; all WebView work has to happen on the
     * main thread, hence the post.
     */
    public static void render(Bridge bridge, String html, RenderCallback callback) {
        // A null html only affects this log; wrapHtml then calls toLowerCase on it, and the
        // resulting exception reaches onError through the catch below.
        Log.d(TAG, "render() called, html length=" + (html != null ? html.length() : 0));
        // This main-thread handler is passed on and reused for the delayed capture.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {
            try {
                renderOnMainThread(bridge, html, callback, handler);
            } catch (Exception e) {
                Log.e(TAG, "Failed to create WebView", e);
                callback.onError("WebView creation failed: " + e.getMessage());
            }
        });
    }

    private static void renderOnMainThread(Bridge bridge, String html, RenderCallback callback, Handler handler) {
        Log.d(TAG, "renderOnMainThread() starting");
        // Enable whole-document draw for captured screenshots; it only applies to WebViews created
        // after it, so it comes first.
        WebView.enableSlowWholeDocumentDraw();

        WebView webView = new WebView(bridge.getContext());
        Log.d(TAG, "WebView created");

        WebSettings settings = webView.getSettings();
        // With JavaScript off, scripts in the receipt markup do not run, and the layout comes from
        // HTML and CSS alone.
        settings.setJavaScriptEnabled(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Scale 100 shows the page at 100 percent, matching the 384 px viewport that wrapHtml
        // injects.
        webView.setInitialScale(100);

        // Initial layout at receipt width
        webView.layout(0, 0, RECEIPT_WIDTH_PX, RECEIPT_WIDTH_PX);

        webView.setWebChromeClient(new WebChromeClient());

        String wrappedHtml = wrapHtml(html);
        Log.d(TAG, "HTML wrapped, loading into WebView");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished, url=" + url);
                // Capture after a short delay
                handler.postDelayed(() -> {
                    Log.d(TAG, "Delayed callback executing");
                    try {
                        int contentHeight = view.getContentHeight();
                        Log.d(TAG, "contentHeight=" + contentHeight);
                        // A page with no measurable content falls back to 384, giving a square
                        // bitmap.
                        if (contentHeight <= 0) {
                            Log.w(TAG, "contentHeight was 0, using fallback=384");
                            contentHeight = RECEIPT_WIDTH_PX;
                        }

                        // Layout at full content height
                        view.layout(0, 0, RECEIPT_WIDTH_PX, contentHeight);
                        // Measuring with EXACTLY specs and laying out again fixes the view at 384
                        // × contentHeight before drawing; for a 900 px page the ARGB_8888 bitmap
                        // takes 384 × 900 × 4 = 1,382,400 bytes.
                        view.measure(
                            View.MeasureSpec.makeMeasureSpec(RECEIPT_WIDTH_PX, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY)
                        );
                        view.layout(0, 0, RECEIPT_WIDTH_PX, contentHeight);

                        Log.d(TAG, "Creating bitmap " + RECEIPT_WIDTH_PX + "x" + contentHeight);
                        Bitmap bitmap = Bitmap.createBitmap(RECEIPT_WIDTH_PX, contentHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        view.draw(canvas);

                        Log.d(TAG, "Bitmap ready, destroying WebView");
                        // The bitmap holds its own pixels, so the WebView can be destroyed before
                        // the callback receives it.
                        view.destroy();
                        callback.onBitmapReady(bitmap);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to capture bitmap", e);
                        // Errors from destroy are ignored so that onError is still delivered.
                        try { view.destroy(); } catch (Exception ignored) {}
                        callback.onError("Bitmap capture failed: " + e.getMessage());
                    }
                }, 500);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "WebView error: " + errorCode + " " + description + " url=" + failingUrl);
            }
        });

        // A null base URL loads the page as about:blank, so relative resource paths in the markup
        // have no origin to resolve against.
        webView.loadDataWithBaseURL(null, wrappedHtml, "text/html", "UTF-8", null);
        Log.d(TAG, "loadDataWithBaseURL called");
    }

    /**
     * There are three cases for full documents. A bare <head> gets the viewport meta and body
     * style right after it. A <head> with attributes keeps its tag through $0 and has them
     * appended. A document with no head gets a new head after its <html> tag. Any other input,
     * such as <p>Hi</p>, is wrapped in a complete document. The contains checks are lower-cased
     * and the regexes use (?i), so tag case does not matter.
     */
    private static String wrapHtml(String html) {
        // If the HTML is a full document, inject viewport + style; otherwise wrap it
        if (html.toLowerCase().contains("<html")) {
            // Inject viewport meta and force body width into head
            if (html.toLowerCase().contains("<head>")) {
                return html.replaceFirst("(?i)<head>",
                    "<head><meta name=\"viewport\" content=\"width=" + RECEIPT_WIDTH_PX + ", initial-scale=1.0\">"
                    + "<style>body { width: " + RECEIPT_WIDTH_PX + "px; margin: 0; padding: 0; }</style>");
            } else if (html.toLowerCase().contains("<head ")) {
                return html.replaceFirst("(?i)<head[^>]*>",
                    "$0<meta name=\"viewport\" content=\"width=" + RECEIPT_WIDTH_PX + ", initial-scale=1.0\">"
                    + "<style>body { width: " + RECEIPT_WIDTH_PX + "px; margin: 0; padding: 0; }</style>");
            } else {
                // No head — add one right after <html...>
                return html.replaceFirst("(?i)<html[^>]*>",
                    "$0<head><meta name=\"viewport\" content=\"width=" + RECEIPT_WIDTH_PX + ", initial-scale=1.0\">"
                    + "<style>body { width: " + RECEIPT_WIDTH_PX + "px; margin: 0; padding: 0; }</style></head>");
            }
        }
        return "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=" + RECEIPT_WIDTH_PX + ", initial-scale=1.0\">"
            + "<style>body { width: " + RECEIPT_WIDTH_PX + "px; margin: 0; padding: 0; }</style>"
            + "</head><body>" + html + "</body></html>";
    }
}
