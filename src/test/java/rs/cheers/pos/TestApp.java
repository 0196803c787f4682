package rs.cheers.pos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInNyxPrinter;
import standin.StandInSunmiPrinter;

/** Starts MainActivity as Android does and calls its plugins through the bridge, as JS does. */
public final class TestApp {
    private TestApp() {
    }

    public static final String NYX_ACTION = "net.nyx.printerservice.IPrinterService";

    /** Answers the app's bindService for the Nyx print service with a stand-in. */
    public static StandInNyxPrinter nyxPrinter() {
        return bindPrintService("net.nyx.printerservice", NYX_ACTION, new StandInNyxPrinter());
    }

    /** Answers the app's bindService for the Sunmi print service with a stand-in. */
    public static StandInSunmiPrinter sunmiPrinter() {
        return bindPrintService("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService",
            new StandInSunmiPrinter());
    }

    /**
     * The intent must equal the one the app binds with, action and package alike; any other intent
     * gets no service.
     */
    private static <T extends IBinder> T bindPrintService(String pkg, String action, T service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(action).setPackage(pkg), new ComponentName(pkg, pkg + ".Service"), service);
        return service;
    }

    public static ActivityController<MainActivity> launch() {
        // setup runs create through resume; idling then delivers posted main-thread work such as
        // onServiceConnected, so the print service is bound before the first call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Calls plugin.method(data) and returns the call once it has settled. */
    public static PluginCall call(MainActivity activity, String plugin, String method, JSObject data)
        throws InterruptedException {
        PluginCall call = new PluginCall(data);
        activity.getBridge().callPluginMethod(plugin, method, call);
        // Runs main-looper work queued within the next second. Work a background thread posts to
        // the main looper after this idle never runs, so such a call times out below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A call that never resolves or rejects fails the test after 10,000 ms instead of hanging
        // it.
        assertTrue(plugin + "." + method + " never settled", call.await(10_000));
        return call;
    }
}
