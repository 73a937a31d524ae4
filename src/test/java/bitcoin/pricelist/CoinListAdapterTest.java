/*
 * Draws row 0 straight from the adapter after writing the stored btc coin in Realm. Each check
 * therefore reads exactly what the adapter shows for a given price, last price and change. It
 * covers each currency's sign and number of decimals, and when the change fields are shown,
 * coloured or left out.
 */
package bitcoin.pricelist;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;

/**
 * The rows of the price list's own adapter, after its first update.
 */
public class CoinListAdapterTest extends AppTest {

    private PriceListActivity list;

    @Before
    public void open() throws Exception {
        store("btc", true, false, false);
        list = openList().get();
    }

    /**
     * Writes all three fields in one transaction, as getPrice does, so no network fetch is
     * involved.
     */
    private void price(double price, double lastPrice, double change) {
        Realm realm = Realm.getInstance(app);
        CryptoCoin btc = stored("btc");
        realm.beginTransaction();
        btc.setPrice(price);
        btc.setLastPrice(lastPrice);
        btc.setChange(change);
        realm.commitTransaction();
    }

    private int changeColour() {
        View row = PriceListActivity.adapter.getView(0, null, (ViewGroup) list.findViewById(android.R.id.list));
        return ((TextView) row.findViewById(R.id.change_percent)).getCurrentTextColor();
    }

    @Test
    public void eachCurrencyHasItsSignAndDigits() {
        price(0.00012345, 0, 0);
        // Indexed by ordinal, so the order follows Currency's declaration. The price 0.00012345
        // keeps four decimals in fiat and five for BTC.
        String[] rows = {"BTC|$ |0.0001", "BTC|\u20ac |0.0001", "BTC|RUB |0.0001", "BTC|BTC |0.00012"};
        for (Currency currency : Currency.values()) {
            PriceListActivity.adapter.updatePriceFormat(currency);
            assertEquals(rows[currency.ordinal()], row(list, 0));
        }
    }

    @Test
    public void changesAreColouredAndTinyOrHugeOnesHidden() {
        price(90, 100, -0.1);
        // The absolute change is price − lastPrice = 90 − 100 = −10, and the percentage is change
        // × 100 = −10.000.
        assertEquals("BTC|$ |90.0000|$ -10.0000|-10.000%", row(list, 0));
        assertEquals(app.getResources().getColor(R.color.change_negative), changeColour());
        price(110, 100, 0.1);
        assertEquals(app.getResources().getColor(R.color.change_positive), changeColour());

        price(100.04, 100, 0.0004);
        assertEquals("BTC|$ |100.0400|$ 0.0400|0.040%", row(list, 0));
        // The percentage follows the default locale's decimal mark while the prices keep a dot, as
        // the German row shows.
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            assertEquals("BTC|$ |100.0400|$ 0.0400|0,040%", row(list, 0));
        } finally {
            java.util.Locale.setDefault(locale);
        }

        // A change of 0.0001%, one of 19900% and a row with no last price all show the price
        // alone.
        price(100, 100, 0.000001);
        assertEquals("BTC|$ |100.0000", row(list, 0));
        price(100, 0.5, 199);
        assertEquals("BTC|$ |100.0000", row(list, 0));
        price(100, 0, 0);
        assertEquals("BTC|$ |100.0000", row(list, 0));
    }
}
