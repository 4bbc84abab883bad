/*
 * Hosts the Capacitor web app and adds the NfcReader plugin to its bridge, so web code can reach
 * native NFC reading.
 */
package pl.welmeto.kadry;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

import pl.welmeto.nfcreader.NfcReaderPlugin;

public class MainActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Plugins are registered before the bridge is created in super.onCreate.
        registerPlugin(NfcReaderPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
