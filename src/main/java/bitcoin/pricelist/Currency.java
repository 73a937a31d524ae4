/*
 * Lists the supported quote currencies, each with the lowercase code used in pair names.
 */
package bitcoin.pricelist;

public enum Currency {

    USD("usd"), EURO("eur"), RUBLE("rur"), BITCOIN("btc");

    public String apiString;

    private Currency(String apiString) { this.apiString = apiString; }
}
