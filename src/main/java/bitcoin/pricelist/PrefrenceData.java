/*
 * Reads and writes single string, int and long values in one private preferences file named by
 * PREFS_SETTINGS, which is separate from the default preferences used by the banner service. Each
 * setter opens the file, writes one key and commits synchronously. Each getter returns a fixed
 * default when the key is missing: null for strings and 0 for ints and longs.
 */
package bitcoin.pricelist;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefrenceData {

    public static void setStringPref(String key, Context ctx, String value) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringPref(String key, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    public static void setIntPref(String key, Context ctx, int value) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getIntPref(String key, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        // A missing key returns 0, which cannot be told apart from a stored 0.
        return settings.getInt(key, 0);
    }

    /**
     * Stored as a long, so amounts beyond the int range are kept whole.
     */
    public static void setAmount(String key, Context ctx, long value) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getAmount(String key, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return settings.getLong(key, 0);
    }

    //Key Strings
    public static final String PREFS_SETTINGS = "newevent";

    /**
     * Key names for the coin, indicator, amount and currency values, all kept in the same file.
     */
    public static final String KEY_COIN = "eventcoin";
    public static final String KEY_INDICATOR = "eventindicator";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_CURRANCY = "eventcurrancy";

}
