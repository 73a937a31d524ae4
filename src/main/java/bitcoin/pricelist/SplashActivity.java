/*
 * Shows a loading screen while it fetches the exchange's pair list and seeds the Realm database
 * with one coin record per code. A background task parses the list into coins held in memory. A
 * timer then posts a check to the main thread every two seconds that merges those coins into
 * Realm. Once Realm holds at least one coin, the check opens the price list and closes this
 * screen; while Realm is still empty, it shows the spinner and starts another fetch. The timer
 * exists only between onResume and onPause.
 */
package bitcoin.pricelist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private CircleProgressBar progressbar;

    Realm myRealm;

    private final String pairsurl = "https://btc-e.com/api/3/info";
    private static final String TAG_PAIRS = "pairs";
    // Filled by GetPairs in the background while the timer reads it on the UI thread
    List<CryptoCoin> cryptoCoins = new CopyOnWriteArrayList<CryptoCoin>();

    private Timer timer;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressbar = (CircleProgressBar) findViewById(R.id.progressbar);

        myRealm = Realm.getInstance(MyApplication.getInstance());

        // The fetch starts here, and the first check in onResume runs two seconds later, so that
        // check may still find the list empty.
        new GetPairs().execute();
    }

    private class GetPairs extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            String jsonStr = sh.makeServiceCall(pairsurl, ServiceHandler.GET);

            Log.d("Response: ", "> " + jsonStr);

            // A null reply skips parsing and only logs an error, leaving the in-memory list as it
            // was.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONObject coins = jsonObject.getJSONObject(TAG_PAIRS);

                    Iterator<?> keys = coins.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        // Only entries whose value is a JSON object are taken as pairs; any other
                        // value is skipped.
                        if (coins.get(key) instanceof JSONObject) {

                            // A pair name is read as a three-letter coin code, a separator and a
                            // three-letter currency code; for example "ltc_usd" gives coin "ltc"
                            // and currency "usd", which sets vsUSD.
                            String key_name = key.substring(0, 3);
                            String currency_name = key.substring(4, 7);

                            CryptoCoin coin = new CryptoCoin();
                            coin.setBtceApiString(key_name);

                            // A currency other than usd, rur or eur leaves all three flags false,
                            // but the coin is still added.
                            if (currency_name.equals(Currency.USD.apiString)) {
                                coin.setVsUSD(true);
                            }
                            if (currency_name.equals(Currency.RUBLE.apiString)) {
                                coin.setVsRUR(true);
                            }
                            if (currency_name.equals(Currency.EURO.apiString)) {
                                coin.setVsEUR(true);
                            }
                            // Each pair adds its own coin, so a coin traded in two currencies
                            // appears twice here, and the merge on the main thread combines the
                            // entries.
                            cryptoCoins.add(coin);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Obtain the shared Tracker instance.
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();

        class CheckIfReadyTask extends TimerTask {
            public void run() {
                // Checking if we have success and coin pairs already in REALM:
                runOnUiThread(new Runnable() {
                    public void run(){
                        myRealm = Realm.getInstance(MyApplication.getInstance());

                        // The in-memory list is only ever added to, so each tick re-applies every
                        // fetched coin, and re-applying only sets flags that are already true.
                        for (CryptoCoin coin : cryptoCoins) {
                            CryptoCoin existingcoin =
                                    myRealm.where(CryptoCoin.class)
                                            .equalTo("btceApiString", coin.getBtceApiString())
                                                    .findFirst();
                            // A new code is copied in whole; for a known code only the flags true
                            // on the fetched coin are set, so a flag never turns false and price
                            // fields are untouched. For example, "ltc_usd" then "ltc_eur" inserts
                            // ltc with vsUSD, and the second entry sets vsEUR on it.
                            if (existingcoin == null) {
                                myRealm.beginTransaction();
                                myRealm.copyToRealmOrUpdate(coin);
                                myRealm.commitTransaction();

                            } else {
                                if (coin.isVsUSD()) {
                                    myRealm.beginTransaction();
                                    existingcoin.setVsUSD(true);
                                    myRealm.commitTransaction();
                                }
                                if (coin.isVsEUR()) {
                                    myRealm.beginTransaction();
                                    existingcoin.setVsEUR(true);
                                    myRealm.commitTransaction();
                                }
                                if (coin.isVsRUR()) {
                                    myRealm.beginTransaction();
                                    existingcoin.setVsRUR(true);
                                    myRealm.commitTransaction();
                                }
                            }

                        }

                        RealmResults<CryptoCoin> coinList = myRealm.where(CryptoCoin.class).findAll();
                        // Any stored coin counts as ready, including coins already in the database
                        // before this fetch, so the price list can open before the fetch
                        // completes.
                        if (coinList.size()>0){
                            timer.cancel();
                            Intent myIntent = new Intent(SplashActivity.this,
                                    PriceListActivity.class);
                            ActivityCompat.startActivity(SplashActivity.this, myIntent, null);
                            SplashActivity.this.finish();
                        } else {
                            progressbar.setVisibility(View.VISIBLE);
                            // Another fetch is started on every tick while Realm stays empty, and
                            // any new pairs are merged on a later tick.
                            new GetPairs().execute();
                        }
                    }
                });
            }
        }

        TimerTask myTimerTask = new CheckIfReadyTask();

        timer = new Timer();
        // The first check runs after 2 seconds and then every 2 seconds, until a coin is found or
        // onPause cancels the timer.
        timer.scheduleAtFixedRate(myTimerTask, 2000, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts a new timer
        timer.cancel();
    }
}
