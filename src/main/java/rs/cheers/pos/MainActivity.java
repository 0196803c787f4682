/*
 * Hosts the Capacitor web app with three native plugins, registered before super.onCreate because
 * the bridge is built there from that list.
 */
package rs.cheers.pos;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

import rs.cheers.pos.appmode.AppModePlugin;
import rs.cheers.pos.fcm.FcmPlugin;
import rs.cheers.pos.printer.PrinterPlugin;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(AppModePlugin.class);
        registerPlugin(FcmPlugin.class);
        registerPlugin(PrinterPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
