/*
 * Checks BTCeGetter.getPrice against the served ticker data. A new quote moves the old price into
 * lastPrice and sets the relative change. A pair the coin is not stored with clears the coin and
 * returns 0. No answer returns -1 and leaves the stored coin alone.
 */
package bitcoin.pricelist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.file.Files;

public class BTCeGetterTest extends AppTest {

    @Test
    public void aNewPriceMakesTheOldOneTheLastPriceAndGivesTheChange() throws Exception {
        store("btc", true, false, false);
        assertEquals(430.512, BTCeGetter.getPrice(stored("btc"), Currency.USD), 0);
        // The first fetch finds a stored price of 0, so lastPrice and change both stay 0.
        assertEquals(0, stored("btc").getChange(), 0);
        // The appended line overrides the quote, so the change is (387.4608 − 430.512) / 430.512 =
        // −43.0512 / 430.512 = −0.1.
        serve("btc_usd = 387.4608");
        assertEquals(387.4608, BTCeGetter.getPrice(stored("btc"), Currency.USD), 0);
        CryptoCoin btc = stored("btc");
        assertEquals(430.512, btc.getLastPrice(), 0);
        assertEquals(-0.1, btc.getChange(), 1e-12);
    }

    @Test
    public void aCoinWithoutThatPairIsClearedAndGetsZero() throws Exception {
        store("btc", true, false, false);
        store("ltc", true, false, false);
        BTCeGetter.getPrice(stored("btc"), Currency.USD);
        assertEquals(0, BTCeGetter.getPrice(stored("btc"), Currency.BITCOIN), 0);
        CryptoCoin btc = stored("btc");
        assertEquals(0, btc.getPrice() + btc.getLastPrice() + btc.getChange(), 0);
        // the exchange has ltc_eur, but the coin was stored without it
        assertEquals(0, BTCeGetter.getPrice(stored("ltc"), Currency.EURO), 0);
    }

    @Test
    public void noAnswerLeavesTheCoinAndGetsMinusOne() throws Exception {
        store("btc", true, false, false);
        BTCeGetter.getPrice(stored("btc"), Currency.USD);
        // With the data file gone the call gets no answer, and getPrice returns -1 before it opens
        // a transaction.
        Files.delete(data);
        assertEquals(-1, BTCeGetter.getPrice(stored("btc"), Currency.USD), 0);
        assertEquals(430.512, stored("btc").getPrice(), 0);
    }
}
