/*
 * Calls CryptoCoinRealmProxy directly for copying by the btceApiString primary key, JSON import,
 * detached copies and table validation. Every refused case must throw IllegalArgumentException or
 * RealmMigrationNeededException. Any other exception, or none, fails the test.
 */
package bitcoin.pricelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.JsonReader;

import io.realm.CryptoCoinRealmProxy;
import io.realm.Realm;
import io.realm.RealmFieldType;
import io.realm.RealmObject;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import org.json.JSONObject;
import org.junit.Test;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class CryptoCoinRealmProxyTest extends AppTest {

    /**
     * Builds an unmanaged coin with only a code and a price; every other field keeps its Java
     * default.
     */
    private static CryptoCoin coin(String code, double price) {
        CryptoCoin coin = new CryptoCoin();
        coin.setBtceApiString(code);
        coin.setPrice(price);
        return coin;
    }

    /**
     * Either exception type counts, whichever one the proxy throws for the case.
     */
    private static void refused(Runnable call) {
        try {
            call.run();
            fail("not refused");
        } catch (IllegalArgumentException | RealmMigrationNeededException expected) {
            // refused as it should be
        }
    }

    @Test
    public void storedCoinsAreFoundUpdatedAndSeenFromAnotherThread() throws Exception {
        Realm realm = Realm.getInstance(app);
        realm.beginTransaction();
        CryptoCoin btc = realm.copyToRealmOrUpdate(coin("btc", 1));
        // Copying an object already managed by this realm hands back that same object.
        assertSame(btc, realm.copyToRealmOrUpdate(btc));
        // The same key updates the existing row, so the managed btc reads price 2 after the
        // commit.
        realm.copyToRealmOrUpdate(coin("btc", 2));
        realm.commitTransaction();
        assertEquals(2, btc.getPrice(), 0);
        assertNull(realm.where(CryptoCoin.class).equalTo("btceApiString", "ltc").findFirst());

        // The second thread opens its own Realm. After join, its committed ltc is visible to
        // queries on this thread.
        Thread updater = new Thread(() -> {
            Realm own = Realm.getInstance(app);
            own.beginTransaction();
            own.copyToRealmOrUpdate(coin("ltc", 3));
            own.commitTransaction();
        });
        updater.start();
        updater.join();
        assertEquals(3, stored("ltc").getPrice(), 0);
        // Two rows: btc updated in place, not duplicated, plus the ltc from the other thread.
        assertEquals(2, realm.where(CryptoCoin.class).findAll().size());

        realm.beginTransaction();
        // With update false, a second ltc under an existing primary key must be refused.
        refused(() -> CryptoCoinRealmProxy.copyOrUpdate(realm, coin("ltc", 4), false, new HashMap<>()));
        realm.commitTransaction();
    }

    @Test
    public void jsonUpdatesOnlyTheFieldsItNamesAndRefusesNulls() throws Exception {
        Realm realm = Realm.getInstance(app);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(coin("btc", 5));
        // With update true the btc row is found by key and only the named vsEUR and order change,
        // so price keeps 5.
        CryptoCoin btc = CryptoCoinRealmProxy.createOrUpdateUsingJsonObject(realm,
                new JSONObject("{\"btceApiString\":\"btc\",\"vsEUR\":true,\"order\":4}"), true);
        assertEquals(5, btc.getPrice(), 0);
        assertTrue(btc.isVsEUR());
        assertEquals(4, stored("btc").getOrder());
        // An explicit null for a primitive column or for the primary key is refused.
        refused(() -> jsonObject(realm, "{\"btceApiString\":\"btc\",\"price\":null}"));
        refused(() -> jsonObject(realm, "{\"btceApiString\":null}"));

        // The stream carries an unknown name, extra, besides the fields it sets.
        CryptoCoin ltc = CryptoCoinRealmProxy.createUsingJsonStream(realm,
                new JsonReader(new StringReader("{\"btceApiString\":\"ltc\",\"extra\":[1],\"lastPrice\":2.5}")));
        assertEquals(2.5, ltc.getLastPrice(), 0);
        refused(() -> jsonStream(realm, "{\"btceApiString\":\"nmc\",\"vsUSD\":null}"));
        realm.commitTransaction();
        assertEquals(3, realm.where(CryptoCoin.class).findAll().size());
    }

    private static void jsonObject(Realm realm, String json) {
        try {
            CryptoCoinRealmProxy.createOrUpdateUsingJsonObject(realm, new JSONObject(json), true);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static void jsonStream(Realm realm, String json) {
        try {
            CryptoCoinRealmProxy.createUsingJsonStream(realm, new JsonReader(new StringReader(json)));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void detachedCopiesHoldTheValuesUpToTheirDepth() {
        store("btc", true, false, true);
        CryptoCoin btc = stored("btc");
        Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache = new HashMap<>();
        // At depth 0 with a maximum of 0, the values are copied into a plain CryptoCoin that is
        // not a proxy.
        CryptoCoin copy = CryptoCoinRealmProxy.createDetachedCopy(btc, 0, 0, cache);
        assertFalse(copy instanceof RealmObjectProxy);
        assertTrue(copy.isVsRUR() && !copy.isVsEUR() && "btc".equals(copy.getBtceApiString()));
        // The cache hands back the earlier copy for the same object.
        assertSame(copy, CryptoCoinRealmProxy.createDetachedCopy(btc, 0, 0, cache));
        // A current depth above the maximum yields null.
        assertNull(CryptoCoinRealmProxy.createDetachedCopy(btc, 1, 0, new HashMap<>()));
    }

    @Test
    public void aTableThatDoesNotMatchTheClassNeedsAMigration() {
        // A fresh transaction has no CryptoCoin table, so validation fails until initTable creates
        // it.
        ImplicitTransaction transaction = new ImplicitTransaction("test.realm");
        refused(() -> CryptoCoinRealmProxy.validateTable(transaction));
        Table table = CryptoCoinRealmProxy.initTable(transaction);
        CryptoCoinRealmProxy.validateTable(transaction);
        // A column the class lacks is a mismatch as well.
        table.addColumn(RealmFieldType.STRING, "extra", false);
        refused(() -> CryptoCoinRealmProxy.validateTable(transaction));

        // The expected schema column by column. Each pass of the loop builds it in another realm
        // with exactly one flaw.
        String[] names = {"btceApiString", "vsUSD", "vsEUR", "vsRUR", "price", "lastPrice", "change", "order"};
        RealmFieldType[] types = {RealmFieldType.STRING, RealmFieldType.BOOLEAN, RealmFieldType.BOOLEAN,
                RealmFieldType.BOOLEAN, RealmFieldType.DOUBLE, RealmFieldType.DOUBLE, RealmFieldType.DOUBLE, RealmFieldType.INTEGER};
        // Pass 0 makes order a DOUBLE, pass 1 makes price nullable, pass 2 sets no primary key and
        // pass 3 adds no search index on btceApiString.
        for (int broken = 0; broken < 4; broken++) {
            ImplicitTransaction other = new ImplicitTransaction("other.realm");
            Table t = other.getTable("class_CryptoCoin");
            for (int i = 0; i < names.length; i++) {
                t.addColumn(broken == 0 && i == 7 ? RealmFieldType.DOUBLE : types[i], names[i], broken == 1 && i == 4);
            }
            if (broken != 2) {
                t.setPrimaryKey("btceApiString");
            }
            if (broken != 3) {
                t.addSearchIndex(0);
            }
            refused(() -> CryptoCoinRealmProxy.validateTable(other));
        }
    }
}
