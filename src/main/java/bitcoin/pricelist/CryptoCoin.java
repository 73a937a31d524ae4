/*
 * Stores one coin as a Realm record keyed by its API code, holding its current price, previous
 * price and change, flags for the quote currencies it trades against, and a sort position.
 */
package bitcoin.pricelist;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CryptoCoin extends RealmObject {

    @PrimaryKey
    private String btceApiString;
    /**
     * The list adapter reads a zero price or zero last price as not yet known.
     */
    private double price = 0;
    private double lastPrice = 0;
    private double change = 0;
    private boolean vsUSD;
    private boolean vsEUR;
    private boolean vsRUR;
    /**
     * Integer.MAX_VALUE is the largest int, so a coin with no assigned order comes after every
     * ordered coin in an ascending sort.
     */
    private int order = Integer.MAX_VALUE;

    public CryptoCoin() {}

    public String getBtceApiString() {
        return btceApiString;
    }

    public void setBtceApiString(String btceApiString) {
        this.btceApiString = btceApiString;
    }

    public boolean isVsUSD() {
        return vsUSD;
    }

    public void setVsUSD(boolean vsUSD) {
        this.vsUSD = vsUSD;
    }

    public boolean isVsEUR() {
        return vsEUR;
    }

    public void setVsEUR(boolean vsEUR) {
        this.vsEUR = vsEUR;
    }

    public boolean isVsRUR() {
        return vsRUR;
    }

    public void setVsRUR(boolean vsRUR) {
        this.vsRUR = vsRUR;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
