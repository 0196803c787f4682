/*
 * Receives HTML from the JavaScript side through Capacitor and prints it on one of two printer
 * paths, chosen by DeviceDetector. load creates only the service that fits the detected device
 * type, and the other field stays null. printHtml detects the type again on every call. For the
 * GENERIC type, it flattens the HTML into text lines plus an optional QR bitmap for
 * GenericPrinterService. For the SUNMI type, it renders the whole page to a bitmap with
 * HtmlBitmapRenderer for SunmiPrinterService. Each path finishes the PluginCall only from the
 * service callbacks, and handleOnDestroy releases whichever service was created.
 */
package rs.cheers.pos.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@CapacitorPlugin(name = "Printer")
public class PrinterPlugin extends Plugin {
    private static final String TAG = "PrinterPlugin";
    private SunmiPrinterService sunmiService;
    private GenericPrinterService genericService;

    // Pattern to extract base64 image content from <img src="data:image/png;base64,...">
    private static final Pattern IMG_PATTERN = Pattern.compile(
        "<img[^>]*src=\"data:image/[^;]+;base64,([^\"]+)\"[^>]*/?>",
        Pattern.DOTALL
    );

    @Override
    public void load() {
        DeviceDetector.DeviceType deviceType = DeviceDetector.detect();
        Log.d(TAG, "Detected device type: " + deviceType);

        // Only one of the two services is created here, so every later use checks both the
        // detected type and that field for null.
        if (deviceType == DeviceDetector.DeviceType.SUNMI) {
            sunmiService = new SunmiPrinterService();
            sunmiService.load(getContext());
        } else {
            // For Nyx and all other devices
            genericService = new GenericPrinterService();
            genericService.load(getContext());
        }
    }

    @PluginMethod
    public void printHtml(PluginCall call) {
        String html = call.getString("html");

        Log.d(TAG, "printHtml called, html length=" + (html != null ? html.length() : 0));

        if (html == null || html.isEmpty()) {
            Log.e(TAG, "HTML content is null or empty");
            call.reject("HTML content is required");
            return;
        }

        // The type is detected again here instead of being remembered from load. If detection ever
        // differs from load, the matching service field is null and the call falls through to the
        // rejection below.
        DeviceDetector.DeviceType deviceType = DeviceDetector.detect();

        if (deviceType == DeviceDetector.DeviceType.GENERIC && genericService != null) {
            // Nyx / all other devices: use native text printing
            printNativeText(html, call);
        } else if (deviceType == DeviceDetector.DeviceType.SUNMI && sunmiService != null) {
            // Sunmi: render HTML to bitmap via WebView
            printViaBitmap(html, call);
        } else {
            call.reject("No printer service available");
        }
    }

    /**
     * Parse simple HTML to plain text lines and print via the generic printer service.
     * Extracts QR code image from the HTML if present.
     */
    private void printNativeText(String html, PluginCall call) {
        Log.d(TAG, "Using native text printing for Nyx");

        // Extract QR bitmap from HTML img tag (as bitmap, not text)
        Bitmap qrBitmap = null;
        Matcher imgMatcher = IMG_PATTERN.matcher(html);
        // Only the first img match is decoded. The replaceAll below resets the matcher and turns
        // every match into a newline, so base64 data never reaches the text lines. A decode
        // failure leaves qrBitmap null and printing goes on with text only.
        if (imgMatcher.find()) {
            try {
                String base64Data = imgMatcher.group(1);
                byte[] imageBytes = Base64.decode(base64Data, Base64.DEFAULT);
                qrBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                Log.d(TAG, "Extracted QR bitmap: " + (qrBitmap != null ? qrBitmap.getWidth() + "x" + qrBitmap.getHeight() : "null"));
            } catch (Exception e) {
                Log.e(TAG, "Failed to decode QR image", e);
            }
        }

        // Strip <style> and <head> blocks before tag removal
        String text = imgMatcher.replaceAll("\n");
        // Style and head blocks are removed whole, contents included, before any tags are
        // stripped. Otherwise their CSS or title text would survive as printed lines.
        text = text.replaceAll("(?s)<style[^>]*>.*?</style>", "");
        text = text.replaceAll("(?s)<head[^>]*>.*?</head>", "");
        // Remove wrapper tags only (div, html, body, meta, link), NOT inline tags
        text = text.replaceAll("</?(?:div|html|body|meta|link)[^>]*>", "");
        // Split on <br> into lines
        String[] rawLines = text.split("<br\\s*/?>");
        // For example, "<html><body><b>Sum</b><br>A &amp; B</body></html>" loses its wrapper tags
        // and splits into "<b>Sum</b>" and "A &amp; B". These clean to "Sum" and "A & B".
        List<String> lines = new ArrayList<>();
        for (String line : rawLines) {
            // Inline tags such as b are dropped only here, after the split, so their text stays on
            // its own line. Only newlines at the ends are trimmed, and inner spacing is kept.
            String cleaned = line
                .replaceAll("<[^>]+>", "")
                .replaceAll("^[\\r\\n]+", "")
                .replaceAll("[\\r\\n]+$", "")
                // Common HTML entities are decoded once tags are gone, &amp; last, so decoded
                // brackets are kept as text and nothing is decoded twice.
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&amp;", "&");
            lines.add(cleaned);
        }

        // Strip leading/trailing blank lines (from html/head/body wrapper remnants)
        while (!lines.isEmpty() && lines.get(0).trim().isEmpty()) {
            // Blank lines in the middle are kept as spacing. Markup with no text still reaches
            // printReceipt, with an empty list.
            lines.remove(0);
        }
        while (!lines.isEmpty() && lines.get(lines.size() - 1).trim().isEmpty()) {
            lines.remove(lines.size() - 1);
        }

        Log.d(TAG, "Parsed " + lines.size() + " text lines, qrBitmap=" + (qrBitmap != null));
        if (!lines.isEmpty()) {
            Log.d(TAG, "First line: [" + lines.get(0) + "]");
            Log.d(TAG, "Last line: [" + lines.get(lines.size() - 1) + "]");
        }

        // The call stays pending until GenericPrinterService reports through this callback, which
        // resolves with success true or rejects with its message.
        genericService.printReceipt(lines, qrBitmap, new GenericPrinterService.PrintCallback() {
            @Override
            public void onSuccess() {
                JSObject result = new JSObject();
                result.put("success", true);
                call.resolve(result);
            }

            @Override
            public void onError(String message) {
                call.reject(message);
            }
        });
    }

    /**
     * Render HTML to bitmap via WebView and print via Sunmi AIDL.
     */
    private void printViaBitmap(String html, PluginCall call) {
        Log.d(TAG, "Using bitmap printing via WebView");

        // The bitmap belongs to this callback once delivered. Each branch recycles it after the
        // printer reports or when no service is available. A render error carries no bitmap, so
        // nothing needs to be freed.
        HtmlBitmapRenderer.render(getBridge(), html, new HtmlBitmapRenderer.RenderCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (sunmiService != null) {
                    sunmiService.printBitmap(bitmap, new SunmiPrinterService.PrintCallback() {
                        @Override
                        public void onSuccess() {
                            bitmap.recycle();
                            JSObject result = new JSObject();
                            result.put("success", true);
                            call.resolve(result);
                        }

                        @Override
                        public void onError(String message) {
                            bitmap.recycle();
                            call.reject(message);
                        }
                    });
                } else {
                    bitmap.recycle();
                    call.reject("No printer service available");
                }
            }

            @Override
            public void onError(String message) {
                call.reject("Render error: " + message);
            }
        });
    }

    @PluginMethod
    public void getDeviceInfo(PluginCall call) {
        DeviceDetector.DeviceType deviceType = DeviceDetector.detect();

        JSObject result = new JSObject();
        result.put("deviceType", deviceType.name());
        result.put("manufacturer", Build.MANUFACTURER);
        result.put("model", Build.MODEL);

        // printerReady stays false when the detected type has no matching service. It is true only
        // when that service's isReady says so.
        boolean printerReady = false;
        if (deviceType == DeviceDetector.DeviceType.SUNMI && sunmiService != null) {
            printerReady = sunmiService.isReady();
        } else if (deviceType == DeviceDetector.DeviceType.GENERIC && genericService != null) {
            printerReady = genericService.isReady();
        }
        result.put("printerReady", printerReady);

        call.resolve(result);
    }

    @Override
    protected void handleOnDestroy() {
        // Both fields are checked because only the one created in load is non-null.
        if (sunmiService != null) {
            sunmiService.unload();
        }
        if (genericService != null) {
            genericService.unload();
        }
    }
}
