/*
 * Runs PriceListActivity through its lifecycle with coins stored in Realm and checks what it shows
 * and saves. The order comes from the coins_order preferences, and a false boolean under a coin's
 * code hides it. Rows drop out once a fetch finds no price. The update interval and currency are
 * saved in the default preferences, and the timed dataUpdater is posted on dataHandler. Menu
 * reset, donate, back and the last-update label are covered too. Timed steps move the main
 * looper's clock while fetch threads run in real time, so checks wait for their effects.
 */
package bitcoin.pricelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuItemImpl;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PriceListActivityTest extends AppTest {

    private static String label(PriceListActivity list) {
        return ((TextView) list.findViewById(R.id.updated)).getText().toString();
    }

    private static DragSortListView listView(ActivityController<PriceListActivity> list) {
        return list.get().findViewById(android.R.id.list);
    }

    /**
     * Runs the item the way a tap on the options menu does, so the activity's own selection
     * handling sees it.
     */
    private static void click(MenuItem item) {
        ((MenuItemImpl) item).invoke();
    }

    /**
     * Moves only the main looper's clock; a fetch it starts still needs real time to finish.
     */
    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void showsStoredCoinsInSavedOrderWithoutHiddenOnesAndDropsUnpricedOnes() throws Exception {
        store("btc", true, true, true);
        store("ltc", true, false, false);
        store("nmc", true, false, false);
        store("ppc", false, true, false);
        // Saved places put ltc before btc. nmc and ppc have no saved place and follow them.
        app.getSharedPreferences("coins_order", 0).edit().putInt("ltc", 0).putInt("btc", 1).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("nmc", false).commit();
        // Stops short of postResume, and the label reading "never" shows no update has run yet.
        ActivityController<PriceListActivity> controller = Robolectric.buildActivity(PriceListActivity.class)
                .create().start().postCreate(null).resume();
        PriceListActivity list = controller.get();
        assertEquals("Last update: never", label(list));
        // ppc is listed before any fetch. It is stored without USD, so the USD fetch clears its
        // price and it drops out.
        assertEquals("ltc btc ppc", codes());
        assertEquals("LTC|$ ", row(list, 0));
        // A row with no price yet shows its progress bar.
        assertEquals(View.VISIBLE, PriceListActivity.adapter.getView(0, null, null).findViewById(R.id.progressbar).getVisibility());

        controller.postResume().visible();
        waitFor(() -> label(list).endsWith("today"));
        assertEquals("ltc btc", codes());
        assertEquals("LTC|$ |3.4979", row(list, 0));
        assertEquals("BTC|$ |430.5120", row(list, 1));
        // Same-day updates show the h:mma time followed by "today".
        assertEquals("Last update: " + DateFormat.format("h:mma", System.currentTimeMillis()) + " today", label(list));
    }

    @Test
    public void refreshFetchesAllPricesNowAndShowsTheirChange() throws Exception {
        store("btc", true, false, false);
        PriceListActivity list = openList().get();
        // Raises btc by 10%: (473.5632 − 430.512) / 430.512 = 0.1, shown as $ 43.0512 and 10.000%.
        serve("btc_usd = 473.5632");
        View refresh = list.findViewById(R.id.imageviewRefresh);
        refresh.performClick();
        // While fetching, the refresh icon is hidden and the progress bar shown; the icon returns
        // when the update ends.
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.progressBarRefresh).getVisibility());
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals("BTC|$ |473.5632|$ 43.0512|10.000%", row(list, 0));
        assertTrue(label(list).matches("Last update: \\d+:\\d\\d[AP]M today"));
    }

    @Test
    public void aChosenIntervalIsSavedAndTheNextUpdateComesThen() throws Exception {
        store("btc", true, false, false);
        ActivityController<PriceListActivity> controller = openList();
        PriceListActivity list = controller.get();
        // One minute is saved as 60 under update_interval, and only that menu item is checked.
        click(list.menu_item_min1);
        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(app).getLong("update_interval", 0));
        assertTrue(list.menu_item_min1.isChecked() && !list.menu_item_min15.isChecked());
        serve("btc_usd = 500");
        // At 59 s no update may run. The real sleep gives a wrongly started fetch time to land
        // before the price is checked.
        idleFor(59);
        Thread.sleep(500);
        idleFor(0);
        assertEquals(430.512, stored("btc").getPrice(), 0);
        // The 60th second runs dataUpdater, whose fetch stores the new price.
        idleFor(1);
        waitFor(() -> stored("btc").getPrice() == 500);
        // After an update the next one is posted again. Destroying the list must remove it.
        waitFor(() -> list.dataHandler.hasCallbacks(list.dataUpdater));
        controller.pause().stop().destroy();
        assertFalse(list.dataHandler.hasCallbacks(list.dataUpdater));
    }

    @Test
    public void manualIntervalSchedulesNoUpdate() throws Exception {
        store("btc", true, false, false);
        PriceListActivity list = openList().get();
        click(list.menu_item_man);
        // Manual is saved as -1, and no update stays posted.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getLong("update_interval", 0));
        assertFalse(list.dataHandler.hasCallbacks(list.dataUpdater));
    }

    @Test
    public void aChosenCurrencyResetsPricesAndRefetchesInItsFormat() throws Exception {
        store("btc", true, true, false);
        store("ltc", true, false, false);
        PriceListActivity list = openList().get();
        click(list.menu_item_min1);
        // Lets 30 s pass after picking one minute, so a timer tied to that pick would fire 30 s
        // after the currency change.
        idleFor(30);
        // The euro is saved by its enum name and prices are zeroed at once. ltc, stored without
        // EUR, drops out after the refetch.
        click(list.euroMenuItem);
        assertEquals("EURO", PreferenceManager.getDefaultSharedPreferences(app).getString("currency", null));
        assertEquals(0, stored("btc").getPrice(), 0);
        waitFor(() -> codes().equals("btc"));
        waitFor(() -> stored("btc").getPrice() > 0);
        assertEquals("BTC|\u20ac |391.0743", row(list, 0));

        // The next update comes a minute after the change, not after the interval was picked
        waitFor(() -> list.findViewById(R.id.imageviewRefresh).getVisibility() == View.VISIBLE);
        serve("btc_eur = 400");
        idleFor(30);
        Thread.sleep(500);
        idleFor(0);
        // At 30 s after the change the earlier price 391.07431 stays; the row shows it rounded to
        // 391.0743.
        assertEquals(391.07431, stored("btc").getPrice(), 0);
        idleFor(30);
        // A full minute after the currency change the update runs and stores the new quote.
        waitFor(() -> stored("btc").getPrice() == 400);
    }

    @Test
    public void aDroppedRowKeepsItsPlaceOnTheNextResume() throws Exception {
        store("btc", true, false, false);
        store("ltc", true, false, false);
        store("nmc", true, false, false);
        ActivityController<PriceListActivity> list = openList();
        // Drags the first row to third place. The order surviving pause and resume shows it was
        // saved.
        listView(list).moveItem(0, 2);
        assertEquals("ltc nmc btc", codes());
        list.pause().resume();
        assertEquals("ltc nmc btc", codes());
    }

    @Test
    public void aFlungRowIsHiddenAndResetBringsItBack() throws Exception {
        store("btc", true, false, false);
        store("ltc", true, false, false);
        ActivityController<PriceListActivity> list = openList();
        // A fling removes the row and stores false under the coin's code, so the coin stays hidden
        // after resume.
        listView(list).removeItem(0);
        waitFor(() -> codes().equals("ltc"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("btc", true));
        list.pause().resume();
        assertEquals("ltc", codes());

        // Reset shows hidden coins again and sets their flag back to true.
        shadowOf(list.get()).clickMenuItem(R.id.action_reset);
        assertEquals("ltc btc", codes());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("btc", false));
    }

    @Test
    public void donateCopiesTheAddress() throws Exception {
        store("btc", true, false, false);
        PriceListActivity list = openList().get();
        shadowOf(list).clickMenuItem(R.id.action_donate);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.donate_message), shadowOf(dialog).getMessage().toString());
        // Confirming copies the donate address to the clipboard and shows a toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.donate_address), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.donate_ok_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesToTheHomeScreen() throws Exception {
        store("btc", true, false, false);
        PriceListActivity list = openList().get();
        // Back starts the home screen instead of finishing the activity.
        list.onBackPressed();
        Intent home = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(list.isFinishing());
    }

    @Test
    public void theLastUpdateLabelTellsTodayFromAnotherDay() throws Exception {
        long now = System.currentTimeMillis();
        // Exactly one day earlier, so the label shows the date in place of "today".
        long yesterday = now - 24 * 3600 * 1000;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("updated", now).commit();
        PriceListActivity list = Robolectric.buildActivity(PriceListActivity.class).create().get();
        // Only create runs, so the label is built from the saved "updated" time alone.
        assertEquals("Last update: " + DateFormat.format("h:mma ", now) + "today", label(list));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("updated", yesterday).commit();
        list = Robolectric.buildActivity(PriceListActivity.class).create().get();
        assertEquals("Last update: " + DateFormat.format("h:mma ", yesterday)
                + DateFormat.getDateFormat(list).format(new java.util.Date(yesterday)), label(list));
    }
}
