package bitcoin.pricelist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The app installed on a device with the stand-in servers, each test with its own copy of their data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    Application app;
    Path data;

    @Before
    public void install() throws Exception {
        StandInServer.start();
        data = Files.createTempFile("server-data", ".properties");
        Files.copy(Paths.get("stubs/host/server-data.properties"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        StandInServer.data = data;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowLog.setLoggable("GAv4", Log.DEBUG);
    }

    /** Waits for the list's price update threads, so that none outlives its test. */
    @After
    public void settle() throws InterruptedException {
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(PriceListActivity.class.getName() + "$")
                        && frame.getMethodName().equals("run"))));
    }

    /** Adds or replaces lines of the stand-in servers' data; the last of a key wins. */
    void serve(String... lines) throws IOException {
        Files.write(data, (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.APPEND);
    }

    /** Lets real time and the main looper run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Stores a coin as the splash does, with its quote currencies. */
    void store(String code, boolean usd, boolean eur, boolean rur) {
        Realm realm = Realm.getInstance(app);
        CryptoCoin coin = new CryptoCoin();
        coin.setBtceApiString(code);
        coin.setVsUSD(usd);
        coin.setVsEUR(eur);
        coin.setVsRUR(rur);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(coin);
        realm.commitTransaction();
    }

    CryptoCoin stored(String code) {
        return Realm.getInstance(app).where(CryptoCoin.class).equalTo("btceApiString", code).findFirst();
    }

    /** Opens the price list and waits for its first update. */
    ActivityController<PriceListActivity> openList() throws InterruptedException {
        ActivityController<PriceListActivity> list = Robolectric.buildActivity(PriceListActivity.class).setup();
        TextView updated = list.get().findViewById(R.id.updated);
        waitFor(() -> updated.getText().toString().endsWith("today"));
        return list;
    }

    /** The codes of the list's coins, in order. */
    static String codes() {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < PriceListActivity.adapter.getCount(); i++) {
            codes.append(i > 0 ? " " : "").append(PriceListActivity.adapter.getItem(i).getBtceApiString());
        }
        return codes.toString();
    }

    /** The shown texts of a list row as the adapter draws it, e.g. "LTC|$ |3.4979". */
    static String row(PriceListActivity list, int position) {
        View view = PriceListActivity.adapter.getView(position, null, (ViewGroup) list.findViewById(android.R.id.list));
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {android.R.id.text1, R.id.priceFormat, R.id.price, R.id.change, R.id.change_percent}) {
            TextView field = view.findViewById(id);
            if (field.getVisibility() == View.VISIBLE) {
                text.append(text.length() > 0 ? "|" : "").append(field.getText());
            }
        }
        return text.toString();
    }
}
