/*
 * Runs printHtml and getDeviceInfo through the bridge against test Nyx and Sunmi print services
 * and checks the bitmaps they receive. Both services are made bindable before each test. The
 * manufacturer set on ShadowBuild picks the service: SUNMI gives Sunmi, while the default and NYX
 * give Nyx. Each Build change is followed by a new launch, so the new activity's plugin sees it.
 */
package rs.cheers.pos.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;

import rs.cheers.pos.MainActivity;
import rs.cheers.pos.TestApp;
import standin.StandInNyxPrinter;
import standin.StandInSunmiPrinter;

/**
 * Native graphics mode makes Robolectric really draw into bitmaps, and the pixel counts below
 * depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterPluginTest {
    private StandInNyxPrinter nyx;
    private StandInSunmiPrinter sunmi;

    @Before
    public void terminals() {
        nyx = TestApp.nyxPrinter();
        sunmi = TestApp.sunmiPrinter();
    }

    private static PluginCall printHtml(MainActivity activity, String html) throws InterruptedException {
        return TestApp.call(activity, "Printer", "printHtml", new JSObject().put("html", html));
    }

    @Test
    public void nyxPrintsTextLinesImageAndFooterOnA384PxReceipt() throws Exception {
        // The image is a 16-by-16 solid red PNG, inlined as a data URI so no file or network is
        // needed.
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        String html = "<html><head><style>body { color: black; }</style></head><body>"
            + "<div>STO 5</div><br>Pivo x2 &amp; sok<br/>"
            + "<img src=\"data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"/>"
            + "<br>Hvala</body></html>";

        PluginCall call = printHtml(TestApp.launch().get(), html);

        assertTrue(call.getResolved().getBoolean("success"));
        Bitmap receipt = nyx.printed.get(0);
        assertEquals(384, receipt.getWidth());
        // Dark counts near-black pixels, which come from the text; reds counts strongly red
        // pixels, which only the image can supply.
        int dark = 0;
        int reds = 0;
        for (int y = 0; y < receipt.getHeight(); y++) {
            for (int x = 0; x < receipt.getWidth(); x++) {
                int pixel = receipt.getPixel(x, y);
                dark += Color.red(pixel) < 100 && Color.green(pixel) < 100 ? 1 : 0;
                reds += Color.red(pixel) > 200 && Color.green(pixel) < 50 ? 1 : 0;
            }
        }
        // Text needs only 101 dark pixels. The red threshold of 384 × 300 = 115,200 asks for at
        // least 300 full rows of red, far more than the 256 pixels of the unscaled image.
        assertTrue("no text drawn", dark > 100);
        // The 16-px image is scaled to the full width.
        assertTrue("no image drawn", reds > 384 * 300);
    }

    @Test
    public void nyxRejectsWithTheServiceReason() throws Exception {
        // The Nyx service answers printBitmap with 3, and the plugin puts that code in its
        // rejection.
        nyx.printResult = 3;
        assertEquals("Nyx printBitmap returned: 3", printHtml(TestApp.launch().get(), "Sto 5").getErrorMessage());

        // With the Nyx action unbindable, the next launched activity has no bound service to print
        // to.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(TestApp.NYX_ACTION);
        assertEquals("Nyx printer service not bound", printHtml(TestApp.launch().get(), "Sto 5").getErrorMessage());
    }

    @Test
    public void printHtmlRequiresHtml() throws Exception {
        MainActivity activity = TestApp.launch().get();

        // An empty string and a missing key get the same rejection.
        assertEquals("HTML content is required", printHtml(activity, "").getErrorMessage());
        assertEquals("HTML content is required",
            TestApp.call(activity, "Printer", "printHtml", new JSObject()).getErrorMessage());
    }

    @Test
    public void sunmiPrintsTheRenderedHtmlCentred() throws Exception {
        ShadowBuild.setManufacturer("SUNMI");
        MainActivity activity = TestApp.launch().get();

        PluginCall call = printHtml(activity, "<p>Sto 5</p>");

        assertTrue(call.getResolved().getBoolean("success"));
        assertEquals(384, sunmi.printed.get(0).getWidth());
        // The Sunmi service records the alignment in force when each bitmap arrived, and the
        // plugin fed three lines in all.
        assertEquals(Integer.valueOf(1), sunmi.alignments.get(0));
        assertEquals(3, sunmi.linesFed);

        // With failing set, the Sunmi callback reports false, and the plugin turns that into this
        // rejection.
        sunmi.failing = true;
        assertEquals("Print run failed", printHtml(activity, "<p>Sto 5</p>").getErrorMessage());
    }

    @Test
    public void getDeviceInfoTellsTheTerminalAndWhetherItsPrinterIsReady() throws Exception {
        ShadowBuild.setManufacturer("NYX");
        ShadowBuild.setModel("NB55");
        MainActivity nyxTerminal = TestApp.launch().get();
        JSObject info = TestApp.call(nyxTerminal, "Printer", "getDeviceInfo", new JSObject()).getResolved();
        // A NYX manufacturer still reports GENERIC; only SUNMI gets its own type here.
        assertEquals("GENERIC", info.getString("deviceType"));
        assertEquals("NYX", info.getString("manufacturer"));
        assertEquals("NB55", info.getString("model"));
        assertTrue(info.getBoolean("printerReady"));
        // A nonzero Nyx status counts as not ready. The same activity is asked again, which shows
        // readiness is read on each call.
        nyx.status = 1;
        assertFalse(TestApp.call(nyxTerminal, "Printer", "getDeviceInfo", new JSObject())
            .getResolved().getBoolean("printerReady"));

        ShadowBuild.setManufacturer("SUNMI");
        MainActivity sunmiTerminal = TestApp.launch().get();
        info = TestApp.call(sunmiTerminal, "Printer", "getDeviceInfo", new JSObject()).getResolved();
        assertEquals("SUNMI", info.getString("deviceType"));
        assertTrue(info.getBoolean("printerReady"));
        // With ready false, updatePrinterState answers 4 instead of 1, and the plugin reports not
        // ready.
        sunmi.ready = false;
        assertFalse(TestApp.call(sunmiTerminal, "Printer", "getDeviceInfo", new JSObject())
            .getResolved().getBoolean("printerReady"));
    }

    @Test
    public void closingTheActivityUnbindsThePrintService() {
        ActivityController<MainActivity> controller = TestApp.launch();

        // Destroying the activity runs each plugin's destroy hook, where Printer releases the
        // connection it bound while loading.
        controller.destroy();

        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
