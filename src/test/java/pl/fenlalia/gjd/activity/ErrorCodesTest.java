/*
 * Tests how the app reacts to error frames of the form "GJD_E,code,text" by replacing the server's
 * /gjd/driver handler with one that answers every request with a fixed string. checkNumber opens a
 * fresh EnterNumberActivity for each check and waits until no ProgressDialog is showing. It then
 * returns the dialog that appeared because of that answer, so each code is judged on its own
 * screen. The splash test uses the same override for code 10, then removes that handler and starts
 * the splash again.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import app.analytics.InstallationId;
import backend.BackendServer;
import pl.fenlalia.gjd_zwd.R;

/**
 * The handling of the server's error codes 0-11 (ServerCommunicationActivity, the splash and the
 * login screen). Codes the replacement server has no cause to send are answered by a test handler.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest extends AccountFlow {

    /** Every frame is answered with this error. */
    void answer(String error) {
        // HttpServer.removeContext throws IllegalArgumentException when no context has that path.
        // The catch lets answer be called whether or not a handler is mapped, so it can be used
        // repeatedly within one test.
        try {
            server.http.removeContext("/gjd/driver");
        } catch (IllegalArgumentException none) {
            // the first answer
        }
        server.http.createContext("/gjd/driver", exchange -> {
            // The request body is read to the end but ignored, since every frame gets the same
            // error.
            exchange.getRequestBody().readAllBytes();
            BackendServer.send(exchange, 200, "text/plain", error.getBytes(StandardCharsets.UTF_8));
            // Closing the exchange ends the response, so the app sees a complete answer.
            exchange.close();
        });
    }

    /** Checks the number on a fresh number screen, and returns the dialog it shows, or null. */
    Dialog checkNumber(EnterNumberActivity[] screen) {
        // Remembers the latest dialog so a dialog left from an earlier round is not taken for this
        // answer.
        Dialog before = ShadowDialog.getLatestDialog();
        screen[0] = enterNumber(MSISDN);
        // No ProgressDialog showing is taken to mean the request has been answered.
        until("answered", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d instanceof android.app.ProgressDialog));
        // Idling the main looper lets any dialog posted with the answer be shown before it is
        // read.
        ShadowLooper.idleMainLooper();
        Dialog after = ShadowDialog.getLatestDialog();
        // Returns null when no new dialog appeared or the latest one is not showing; the code-8
        // check relies on this.
        return after != before && after != null && after.isShowing() ? after : null;
    }

    @Test
    public void eachErrorCodeGetsItsHandling() {
        EnterNumberActivity[] screen = new EnterNumberActivity[1];
        // The arrays are read in parallel: codes[i] must show texts[i]. Codes 4 and 9 share the
        // notImplemented text.
        int[] codes = {0, 2, 3, 4, 6, 9};
        int[] texts = {R.string.dialog_error_unsupportedFrameOrParameters, R.string.dialog_error_noTokens,
                R.string.dialog_error_internal, R.string.dialog_error_notImplemented,
                R.string.dialog_error_illegalAplication, R.string.dialog_error_notImplemented};
        for (int i = 0; i < codes.length; i++) {
            // For example, i = 1 sends "GJD_E,2,", with an empty text after the code.
            answer("GJD_E," + codes[i] + ",");
            Dialog dialog = checkNumber(screen);
            assertNotNull("code " + codes[i], dialog);
            assertTrue("code " + codes[i], texts(dialog).contains(screen[0].getString(texts[i])));
            // Dismissing it keeps the next round's dialog distinguishable from this one.
            dialog.dismiss();
        }
        // Code 5 shows the text that follows the code, here "Number blocked", not a fixed
        // resource.
        answer("GJD_E,5,Number blocked");
        assertTrue(texts(checkNumber(screen)).contains("Number blocked"));

        // Code 7 carries a question and further fields. The dialog is an AlertDialog whose
        // positive button reads the send string.
        answer("GJD_E,7,Send the report?,2024,05,01");
        AlertDialog report = (AlertDialog) checkNumber(screen);
        assertEquals(screen[0].getString(R.string.send), report.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        report.dismiss();

        answer("GJD_E,11,");
        assertTrue(texts(checkNumber(screen)).contains(screen[0].getString(R.string.no_child_relogin)));

        // Code 8 is answered without any new dialog.
        answer("GJD_E,8,");
        assertNull(checkNumber(screen));

        // Code 1 closes the number screen and sets the result code asserted below.
        answer("GJD_E,1,Session expired");
        checkNumber(screen);
        assertTrue(screen[0].isFinishing());
        assertEquals(-10008, shadowOf(screen[0]).getResultCode());
    }

    @Test
    public void aPageThatIsNoFrameEndsTheRequestAsAFailure() {
        EnterNumberActivity[] screen = new EnterNumberActivity[1];
        // A page that does not begin with a frame leaves the number screen open.
        answer("<html><body>Sign in to the Wi-Fi</body></html>");
        checkNumber(screen);
        assertFalse(screen[0].isFinishing());
    }

    @Test
    public void theSplashAsksForAnUpdateOnCode10AndShowsTheCarouselOnCode1() {
        // An installation id is set before each start. After the second start,
        // getOrCreateInstallationId(false) returns null, so that path clears it.
        InstallationId.setInstallationId("installed-before");
        answer("GJD_E,10,");
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Code 10 shows the update dialog over the splash.
        assertTrue(texts(dialog()).contains(splash.getString(R.string.activity_login_update_application_dialog_info)));

        // the replacement server does not know the installation: code 1, the carousel
        server.http.removeContext("/gjd/driver");
        InstallationId.setInstallationId("installed-before");
        SplashActivity again = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The carousel appears once startLayout becomes visible.
        until("carousel", () -> again.startLayout.getVisibility() == android.view.View.VISIBLE);
        assertNull(InstallationId.getOrCreateInstallationId(false));
    }
}
