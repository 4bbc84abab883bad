package pl.welmeto.nfcreader;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * NfcReader — Capacitor plugin exposing NFC tag scanning to the web layer.
 *
 * The web app subscribes via NfcReader.addListener('tag', cb) and receives
 * an object {uid: '30FC43AA'} every time a tag is presented.
 *
 * Calling startReading() holds the reader open until stopReading() is called.
 */
@CapacitorPlugin(name = "NfcReader")
public class NfcReaderPlugin extends Plugin {

    // Reader flags:
    //   NFC_A | NFC_B | NFC_F | NFC_V  — every RF technology Android supports
    //   FLAG_READER_SKIP_NDEF_CHECK    — only the tag UID is read, no NDEF check
    private static final int READER_FLAGS =
            NfcAdapter.FLAG_READER_NFC_A
                    | NfcAdapter.FLAG_READER_NFC_B
                    | NfcAdapter.FLAG_READER_NFC_F
                    | NfcAdapter.FLAG_READER_NFC_V
                    | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

    /**
     * Records that the web layer wants the reader open; pausing leaves it set so resume can reopen
     * the reader, and only stopReading() clears it.
     */
    private boolean reading = false;

    private final NfcAdapter.ReaderCallback readerCallback = new NfcAdapter.ReaderCallback() {
        @Override
        public void onTagDiscovered(Tag tag) {
            // Tags without an ID produce no event.
            if (tag == null || tag.getId() == null) return;
            JSObject ev = new JSObject();
            ev.put("uid", bytesToHex(tag.getId()));
            notifyListeners("tag", ev);
        }
    };

    @PluginMethod
    public void isAvailable(PluginCall call) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getContext());
        JSObject res = new JSObject();
        res.put("available", adapter != null);
        // "enabled" is always false when there is no adapter.
        res.put("enabled", adapter != null && adapter.isEnabled());
        call.resolve(res);
    }

    @PluginMethod
    public void startReading(PluginCall call) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getContext());
        if (adapter == null) {
            call.reject("NFC_UNAVAILABLE");
            return;
        }
        if (!adapter.isEnabled()) {
            call.reject("NFC_DISABLED");
            return;
        }
        // Set before enabling so that if no activity is attached yet, the next resume still opens
        // the reader.
        reading = true;
        enableReader();
        call.resolve();
    }

    @PluginMethod
    public void stopReading(PluginCall call) {
        reading = false;
        disableReader();
        call.resolve();
    }

    // -- Foreground hooks --------------------------------------------------

    @Override
    protected void handleOnResume() {
        super.handleOnResume();
        // Reopens the reader after a pause only if reading was requested and not stopped.
        if (reading) enableReader();
    }

    @Override
    protected void handleOnPause() {
        // Release the reader while the activity is not in front.
        disableReader();
        super.handleOnPause();
    }

    private void enableReader() {
        Activity activity = getActivity();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getContext());
        if (activity == null || adapter == null) return;
        // 250 ms presence check interval.
        final Bundle options = new Bundle();
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);
        // The reader mode calls are posted to the UI thread because this method may run on another
        // thread.
        activity.runOnUiThread(() ->
                adapter.enableReaderMode(activity, readerCallback, READER_FLAGS, options)
        );
    }

    private void disableReader() {
        Activity activity = getActivity();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getContext());
        if (activity == null || adapter == null) return;
        activity.runOnUiThread(() -> adapter.disableReaderMode(activity));
    }

    // -- Helpers -----------------------------------------------------------

    private static String bytesToHex(byte[] bytes) {
        // Two hex characters per byte.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Byte arguments print as unsigned two-digit upper-case hex, so bytes 0x30 and 0xFC
            // give "30FC".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
