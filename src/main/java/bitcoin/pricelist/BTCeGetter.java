package bitcoin.pricelist;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a coin's last price from the exchange's ticker and stores it with its change.
 */
public class BTCeGetter {

    private static final String tickerurl = "https://btc-e.com/api/3/ticker/";

    /**
     * @return the new price; 0 when the exchange has no pair for this coin in that currency (the
     * coin's prices are cleared); -1 when no answer came (the coin is left as it was)
     */
    public static double getPrice(CryptoCoin coin, Currency currency) throws JSONException {
        String pair = coin.getBtceApiString() + "_" + currency.apiString;
        boolean listed = currency == Currency.USD ? coin.isVsUSD()
                : currency == Currency.EURO ? coin.isVsEUR()
                : currency == Currency.RUBLE ? coin.isVsRUR() : true;
        double price = 0;
        if (listed) {
            String answer = new ServiceHandler().makeServiceCall(tickerurl + pair, ServiceHandler.GET);
            if (answer == null || answer.isEmpty()) {
                return -1;
            }
            JSONObject json = new JSONObject(answer);
            if (json.has(pair)) {
                price = json.getJSONObject(pair).getDouble("last");
            }
        }
        Realm realm = Realm.getInstance(MyApplication.getInstance());
        realm.beginTransaction();
        double lastPrice = price == 0 ? 0 : coin.getPrice();
        coin.setLastPrice(lastPrice);
        coin.setPrice(price);
        coin.setChange(lastPrice == 0 ? 0 : (price - lastPrice) / lastPrice);
        realm.commitTransaction();
        return price;
    }
}
