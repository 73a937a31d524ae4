/*
 * Holds the server addresses, script names, preference key and reply codes that other classes
 * combine into requests and comparisons.
 */
package bitcoin.pricelist;

public class AppConstants {
    public final static String pairsurl = "https://btc-e.com/api/3/info";
    public static final String url_root = "http://pricelist.example/btce/";
    public static final String statement_script = "check_banners_statement.php";
    public static final String pref_banneradverts_statement = "pref_banneradverts_statement";
    /**
     * The server reply must match one of these codes exactly; any other reply leaves the stored
     * advert mode unchanged.
     */
    public static final String code_on = "On";
    public static final String code_off = "Off";
    public static final String banners_script = "max_banner_number_script.php";
}
