/*
 * Exercises the plugin under Robolectric by posting the JSON messages Capacitor's JavaScript sends
 * into the androidBridge interface, then reading back the JavaScript the bridge evaluates in the
 * WebView. setUp fakes a WebView package and the NFC feature before building MainActivity. Each
 * call takes a new callback id, posts its message and drains every looper before the reply is
 * read. Tags, pausing and resuming are driven through the shadow adapter and the activity
 * controller.
 */
package pl.welmeto.nfcreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWebView;

import pl.welmeto.kadry.MainActivity;

/** Drives NfcReader as the web layer does: through MainActivity's Capacitor bridge. */
@RunWith(RobolectricTestRunner.class)
public class NfcReaderPluginTest {

    private ActivityController<MainActivity> controller;
    private WebView webView;
    /**
     * Pre-incremented in call, so the first message carries id 1 and no two messages share an id.
     */
    private int callbackId;

    @Before
    public void setUp() {
        // Host set-up: Robolectric has no WebView package and no NFC feature.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // Set before the activity is built, so the default adapter seen through nfc() exists.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        webView = controller.get().getBridge().getWebView();
        // Every test starts with NFC switched on; tests that need it off turn it off themselves.
        nfc().setEnabled(true);
    }

    private ShadowNfcAdapter nfc() {
        return shadowOf(NfcAdapter.getDefaultAdapter(controller.get()));
    }

    /** Posts what Capacitor's JS side sends; returns the last answer in the WebView. */
    private String call(String method, String options) {
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(
                "{\"callbackId\":\"" + ++callbackId + "\",\"pluginId\":\"NfcReader\",\"methodName\":\""
                        + method + "\",\"options\":" + options + ",\"type\":\"message\"}");
        return answer();
    }

    /**
     * Only the last evaluated script is returned, so an earlier reply is overwritten by any later
     * one.
     */
    private String answer() {
        // Several passes let work that one looper posts to another while idling run too, so the
        // reply has reached the WebView.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        }
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void startRegistersNfcReaderWithTheBridge() {
        assertTrue(call("isAvailable", "{}").matches("window\\.Capacitor\\.fromNative\\(.*\"pluginId\":\"NfcReader\".*"));
    }

    @Test
    public void isAvailableTellsAdapterAndState() {
        assertTrue(call("isAvailable", "{}").contains("{\"available\":true,\"enabled\":true}"));
        nfc().setEnabled(false);
        assertTrue(call("isAvailable", "{}").contains("{\"available\":true,\"enabled\":false}"));
        // With no hardware, both flags report false, even though the adapter was left enabled.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertTrue(call("isAvailable", "{}").contains("{\"available\":false,\"enabled\":false}"));
    }

    @Test
    public void startReadingRejectsWithoutNfcElseOpensReaderMode() {
        nfc().setEnabled(false);
        assertTrue(call("startReading", "{}").contains("\"message\":\"NFC_DISABLED\""));
        assertFalse(nfc().isInReaderMode());
        nfc().setEnabled(true);
        assertTrue(call("startReading", "{}").contains("\"success\":true"));
        assertTrue(nfc().isInReaderMode());
        // Reader mode must be opened with a presence-check delay of 250 ms in its extras.
        assertEquals(250, nfc().getReaderModeExtras().getInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY));
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertTrue(call("startReading", "{}").contains("\"message\":\"NFC_UNAVAILABLE\""));
    }

    @Test
    public void tagReachesListenersAsUpperCaseHexUid() {
        call("addListener", "{\"eventName\":\"tag\"}");
        call("startReading", "{}");
        // The id bytes 0x30, 0xFC, 0x43 and 0xAA become "30FC43AA": two upper-case hex digits per
        // byte, in order.
        nfc().dispatchTagDiscovered(Tag.createMockTag(
                new byte[] {0x30, (byte) 0xFC, 0x43, (byte) 0xAA}, new int[0], new Bundle[0], 0L));
        String event = answer();
        // The tag arrives through the addListener call's own callback.
        assertTrue(event, event.contains("\"methodName\":\"addListener\",\"success\":true,\"data\":{\"uid\":\"30FC43AA\"}"));
        nfc().dispatchTagDiscovered(Tag.createMockTag(null, new int[0], new Bundle[0], 0L));
        // A tag with a null id yields no new script, so the last answer is still the previous
        // event.
        assertEquals(event, answer());
    }

    @Test
    public void stopReadingClosesReaderModeForGood() {
        call("startReading", "{}");
        assertTrue(call("stopReading", "{}").contains("\"success\":true"));
        assertFalse(nfc().isInReaderMode());
        // After an explicit stop, a pause and resume cycle must not bring reader mode back.
        controller.pause().resume();
        assertFalse(nfc().isInReaderMode());
    }

    @Test
    public void pauseReleasesReaderAndResumeReopensIt() {
        call("startReading", "{}");
        // Pausing must release reader mode while reading is still wanted, and resuming must reopen
        // it.
        controller.pause();
        assertFalse(nfc().isInReaderMode());
        controller.resume();
        assertTrue(nfc().isInReaderMode());
    }
}
