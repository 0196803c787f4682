/*
 * Launches MainActivity under Robolectric and checks its bridge: the WebView fills the content
 * view, each plugin loads under its JS name and shares the one bridge, and the app-mode interface
 * reports the mode. Each test first answers the Nyx print-service bind, since the Printer plugin
 * binds that service while loading.
 */
package rs.cheers.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.getcapacitor.Bridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.cheers.pos.appmode.AppModePlugin;
import rs.cheers.pos.fcm.FcmPlugin;
import rs.cheers.pos.printer.PrinterPlugin;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void nyxTerminal() {
        // This must run before launch, because plugins load inside the bridge's construction
        // during onCreate.
        TestApp.nyxPrinter();
    }

    @Test
    public void mainActivityStartsItsBridgeWithTheThreePluginsLoaded() {
        MainActivity activity = TestApp.launch().get();
        Bridge bridge = activity.getBridge();

        // The WebView is the content view's first child, which shows it was set as the activity's
        // whole content.
        assertSame(bridge.getWebView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(bridge.getPlugin("AppMode") instanceof AppModePlugin);
        assertTrue(bridge.getPlugin("Fcm") instanceof FcmPlugin);
        assertTrue(bridge.getPlugin("Printer") instanceof PrinterPlugin);
        assertSame(bridge, bridge.getPlugin("Fcm").getBridge());
        // AppMode's load added its JS interface; Printer's load asked for the terminal's print service.
        assertTrue(shadowOf(bridge.getWebView()).getJavascriptInterface("AndroidAppMode") != null);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void appModeAnswersTheFlavourToTheWebView() {
        MainActivity activity = TestApp.launch().get();

        Object appMode = shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("AndroidAppMode");

        // The interface object is the plugin's nested Bridge class, and in this test build it
        // answers kds.
        assertEquals("kds", ((AppModePlugin.Bridge) appMode).getMode());
    }
}
