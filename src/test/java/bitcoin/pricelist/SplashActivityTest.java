/*
 * Robolectric tests that launch SplashActivity with prepared data (data, serve, store), then check
 * whether and when it starts PriceListActivity and which CryptoCoin flags end up in Realm. launch
 * goes through setup, so the activity is created, started and resumed before any check.
 * waitForNext polls until a started activity is queued and then takes it off the queue, so a later
 * getNextStartedActivity sees only activities started after that one.
 */
package bitcoin.pricelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;

public class SplashActivityTest extends AppTest {

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private Intent waitForNext(SplashActivity splash) throws InterruptedException {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void fetchesAgainUntilPairsComeThenStoresOneCoinPerBaseAndOpensTheList() throws Exception {
        Files.write(data, "statement = On\n".getBytes());
        SplashActivity splash = launch();
        // Only a statement line is written, so no pair is offered yet; after this real-time wait
        // and a looper idle, the splash is expected to have started nothing and to still show its
        // progress bar.
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressbar).getVisibility());

        // There are two bases here, btc and ltc: btc gets USD and EUR, and ltc gets RUR, while
        // ltc_btc is expected to add no flag, which is why exactly two coins are checked below.
        serve("btc_usd = 400", "btc_eur = 370", "ltc_btc = 0.01", "ltc_rur = 200");
        assertEquals(PriceListActivity.class.getName(), waitForNext(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(2, Realm.getInstance(app).where(CryptoCoin.class).findAll().size());
        CryptoCoin btc = stored("btc");
        assertTrue(btc.isVsUSD() && btc.isVsEUR() && !btc.isVsRUR());
        CryptoCoin ltc = stored("ltc");
        assertTrue(!ltc.isVsUSD() && !ltc.isVsEUR() && ltc.isVsRUR());
    }

    @Test
    public void aPauseBeforeThePairsComeLeavesOneCheckThatOpensTheListOnce() throws Exception {
        Files.write(data, "statement = On\n".getBytes());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The pause and resume come before any pair is served; the test then expects one
        // PriceListActivity start and none in the three seconds after it.
        controller.pause().resume();
        serve("btc_usd = 400");
        waitForNext(controller.get());
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void flagsOfStoredCoinsAreOnlyEverSet() throws Exception {
        // The test expects the RUR flag from this earlier row to survive a fetch that offers only
        // btc_usd, with USD added beside it.
        store("btc", false, false, true);
        Files.write(data, "btc_usd = 400\n".getBytes());
        waitForNext(launch());
        CryptoCoin btc = stored("btc");
        assertTrue(btc.isVsUSD() && !btc.isVsEUR() && btc.isVsRUR());
    }

    @Test
    public void aCoinFromAnEarlierLaunchOpensTheListWhenTheExchangeFails() throws Exception {
        store("ltc", true, false, false);
        // With the data file deleted, the list is still expected to open on the strength of the
        // ltc row stored before, and that row's EUR flag is expected to stay unset.
        Files.delete(data);
        SplashActivity splash = launch();
        waitForNext(splash);
        assertFalse(stored("ltc").isVsEUR());
    }
}
