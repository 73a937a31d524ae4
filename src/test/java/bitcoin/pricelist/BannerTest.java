/*
 * Drives the price list's rotating banner with the main looper's clock. Every 15 s the list takes
 * a new answer naming a banner number and its page, loads that number's image, and clears the
 * image when adverts are off or the device is offline. The tests compare the shown bitmap with the
 * served file for the number in nBanner. They catch uncaught exceptions to see that a bad answer
 * ends no thread, and they read the next started intent to see where a tap leads.
 */
package bitcoin.pricelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class BannerTest extends AppTest {

    /**
     * Returns null when no bitmap is set, which is how a cleared banner shows.
     */
    private static Bitmap banner(PriceListActivity list) {
        Drawable image = ((ImageView) list.findViewById(R.id.imgBanner)).getDrawable();
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
    }

    /** Whether the banner shows the ad server's image of the banner number it answered. */
    private static boolean showsAnsweredBanner(PriceListActivity list) {
        Bitmap shown = banner(list);
        // nBanner is the number the list took from the last answer it accepted, so the expected
        // file follows it. Width and one pixel are compared rather than the whole bitmap.
        Bitmap file = BitmapFactory.decodeFile("stubs/host/banner" + list.nBanner + ".png");
        return shown != null && shown.getWidth() == file.getWidth() && shown.getPixel(5, 5) == file.getPixel(5, 5);
    }

    /**
     * Moves only the looper's clock by one banner period. The request it triggers still runs in
     * real time, so callers wait for its effect afterwards.
     */
    private static void next15s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    private PriceListActivity openWithBanner() throws Exception {
        store("btc", true, false, false);
        PriceListActivity list = openList().get();
        waitFor(() -> showsAnsweredBanner(list));
        return list;
    }

    @Test
    public void showsTheNextBannerEvery15sAndClearsItWhenAdvertsAreOff() throws Exception {
        PriceListActivity list = openWithBanner();
        int first = list.nBanner;
        next15s();
        // Banners cycle through 1, 2 and 3: from 3 the next is 3 % 3 + 1 = 1, and from 1 it is 2.
        waitFor(() -> list.nBanner == first % 3 + 1 && showsAnsweredBanner(list));

        // Uses commit rather than apply, so the value is already written when the next tick reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_banneradverts_statement", false).commit();
        next15s();
        assertNull(banner(list));
    }

    @Test
    public void anAnswerThatIsNotNumberAndUrlKeepsTheBannerAndTheAppRunning() throws Exception {
        PriceListActivity list = openWithBanner();
        int first = list.nBanner;
        // A copy-on-write list, because exceptions are added from background threads while this
        // thread reads the list.
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A thread that dies on a malformed answer is recorded here instead of stopping the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // First a number with no page, then a page behind a non-number. Neither answer may
            // change nBanner.
            for (String answer : new String[] {"2", "x;http://adserver.example/"}) {
                serve("answer = " + answer);
                next15s();
                // Real sleep lets the background request finish, then idle runs whatever it posted
                // to the main thread.
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Restored in finally, so a failing assertion cannot leave the catching handler in
            // place for later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals("[]", crashes.toString());
        assertEquals(first, list.nBanner);
        waitFor(() -> showsAnsweredBanner(list));
    }

    @Test
    public void aTapOpensTheBannersPage() throws Exception {
        PriceListActivity list = openWithBanner();
        list.findViewById(R.id.imgBanner).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The tap opens the answered click page with the banner number appended.
        assertEquals("http://adserver.example/btce/click.php?banner=" + list.nBanner, page.getDataString());
    }

    @Test
    public void offlineTheBannerIsClearedAndATapOnlyWarns() throws Exception {
        PriceListActivity list = openWithBanner();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a Wi-Fi network in the disconnected state, so
        // ConnectionDetector.isConnectingToInternet returns false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        next15s();
        assertNull(banner(list));
        list.findViewById(R.id.imgBanner).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        // Offline, a tap starts nothing and shows the no-internet toast instead.
        assertEquals(app.getString(R.string.str_warn_nointernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageThatIsNotHttpIsNotOpened() throws Exception {
        PriceListActivity list = openWithBanner();
        // Serves a click page with a non-http scheme. A tap must not open it once an answer
        // carrying it has been taken.
        serve("click = market://details?banner=");
        int first = list.nBanner;
        next15s();
        // Waiting for a new number ensures the list has taken the answer with the new page.
        waitFor(() -> list.nBanner != first && showsAnsweredBanner(list));
        list.findViewById(R.id.imgBanner).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
