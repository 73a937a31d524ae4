/*
 * Checks the service that asks whether banner adverts are on. After a 15 s pause and a 45 s
 * countdown it runs an AsyncTask request, kept in req. It stores exactly "On" as true and "Off" as
 * false under pref_banneradverts_statement, and leaves the preference alone for any other answer.
 * A boot broadcast must start this service, and it reopens the price list only when a coin key has
 * been saved.
 */
package bitcoin.pricelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class BannersStatementRequestServiceTest extends AppTest {

    /**
     * Kept so nextRequest can watch the task the service starts for each request.
     */
    private BannersStatementRequestService service;

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The 15 s pause, the 45 s countdown, then the request and its answer. */
    private void nextRequest() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // The looper clock only starts the request; its network call runs in real time, so the
        // task's status is polled until it finishes.
        waitFor(() -> service.req != null && service.req.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void asksAfterEachPauseAndCountdownAndStoresOnAndOff() throws Exception {
        serve("statement = Off");
        service = Robolectric.buildService(BannersStatementRequestService.class).create().get();
        nextRequest();
        // Reads with a default of true, so false can only come from the stored "Off".
        assertFalse(prefs().getBoolean(AppConstants.pref_banneradverts_statement, true));
        serve("statement = On");
        nextRequest();
        assertTrue(prefs().getBoolean(AppConstants.pref_banneradverts_statement, false));
    }

    @Test
    public void anAnswerOtherThanExactlyOnOrOffLeavesTheStatement() throws Exception {
        // Starts from true, so a wrongly stored false would show up.
        prefs().edit().putBoolean(AppConstants.pref_banneradverts_statement, true).commit();
        serve("statement = off");
        service = Robolectric.buildService(BannersStatementRequestService.class).create().get();
        nextRequest();
        assertTrue(prefs().getBoolean(AppConstants.pref_banneradverts_statement, false));
        // An empty answer must leave the value unchanged too.
        serve("statement =");
        nextRequest();
        assertTrue(prefs().getBoolean(AppConstants.pref_banneradverts_statement, false));
    }

    @Test
    public void bootStartsTheServiceAndReopensTheListWhenAnEventCoinIsStored() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BannersStatementRequestService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With no coin key saved, boot starts the service and no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        PrefrenceData.setStringPref(PrefrenceData.KEY_COIN, app, "btc");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(PriceListActivity.class.getName(), list.getComponent().getClassName());
        // The default of 0 means this value proves the "from" extra was set.
        assertEquals(1, list.getIntExtra("from", 0));
    }
}
