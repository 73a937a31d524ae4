/*
 * Displays a reorderable list of coin prices stored in Realm, refreshes them on a background
 * thread, and rotates an advert banner below the list. On resume, LoadList rebuilds the adapter
 * from Realm, applying the order and visibility kept in SharedPreferences. dataUpdater then
 * fetches each price, stores it, and re-posts itself on the main-thread handler at the chosen
 * interval unless the interval is manual. Drag, swipe, reset, interval and currency actions write
 * their choices back to those preferences. Separately, startTimer requests a banner every
 * REQUEST_INTERVAL: RequestServer fetches "number;URL" from the ad server, and DownloadImageTask
 * then downloads and shows the matching image.
 */
package bitcoin.pricelist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class PriceListActivity extends AppCompatActivity implements
		DragSortListView.DropListener, DragSortListView.RemoveListener, Comparator<CryptoCoin>, MenuItem.OnMenuItemClickListener, OnNewEventDialogListner {

	/**
	 * Length of one banner cycle in milliseconds; each time the timer runs out, startTimer
	 * requests a new banner and starts another cycle.
	 */
	public static long REQUEST_INTERVAL = 15000; //msec
	/**
	 * Tick spacing for the banner timer, so one 15000 ms cycle gives about 15 ticks.
	 */
	public static long TICK_INTERVAL = 1000; //msec

    /**
     * prefs holds the update interval in seconds, the currency, the last update time, and a
     * per-coin visibility flag keyed by the coin's API string; pricePrefs holds the last fetched
     * price per coin under the same key.
     */
    static SharedPreferences prefs, pricePrefs;
    /**
     * Maps each coin's API string to its position in the list; drop writes it and LoadList reads
     * it.
     */
    SharedPreferences orderPrefs;
    private static final String PREF_ORDER = "coins_order";
    private static final String PREF_PRICE = "coins_price";
    private static final String PREF_UPDATE_INTERVAL = "update_interval";
    private static final String PREF_UPDATED = "updated";
    private static final String PREF_CURRENCY = "currency";
    /**
     * Stored interval values are in seconds and are multiplied by 1000 before posting; -1 marks
     * manual mode, where no update is scheduled.
     */
    private static final long DEFAULT_UPDATE_INTERVAL = 15L * 60L; // In seconds
    private static final long UPDATE_INTERVAL_MANUAL = -1;
    private static final long UPDATE_INTERVAL_1MIN = 60;
    private static final long UPDATE_INTERVAL_5MIN = 5L * 60;
    private static final long UPDATE_INTERVAL_15MIN = 15L * 60;
    private static final long UPDATE_INTERVAL_1HR = 60L * 60;

	
	MenuItem btcMenuItem;
	MenuItem usdMenuItem;
	MenuItem euroMenuItem;
	MenuItem rurMenuItem;
	MenuItem menu_item_min1;
	MenuItem menu_item_min5;
	MenuItem menu_item_min15;
	MenuItem menu_item_hr1;
	MenuItem menu_item_man;
	/**
	 * Shows the last update time; onCreate fills it once from the stored timestamp, and it is
	 * rewritten after each price refresh.
	 */
	static TextView lastUpdate;
	Handler dataHandler;
	Realm myRealm;
	DragSortListView listView;
	/**
	 * Rebuilt by every LoadList call; the currency listener reaches it through the class name.
	 */
	public static CoinListAdapter adapter;
	
	private static ImageView mImageViewRefresh;
	private static CircleProgressBar mProgressBarRefresh;
	Toolbar toptoolbar;
	private Toolbar toolbar;

	// Banner
	ImageView bannerImage;
	private Context myContext;
	private CountDownTimer myTimer;
	RequestServer getBannersNumberTask; 

	private Tracker mTracker;
	/**
	 * Upper bound for counter; onTick wraps counter back to 0 when it reaches this value.
	 */
	final int countMax = 15;
	private final String TAG = PriceListActivity.class.getSimpleName();

	/**
	 * Visible coins in display order, handed to the adapter by LoadList.
	 */
	LinkedList<CryptoCoin> cl;
	List<CryptoCoin> cryptoCoins = new ArrayList<>();
	private final String url = "http://adserver.example/btce/";
	private final String pairsurl = "https://btc-e.com/api/3/info";
    private static final String TAG_PAIRS = "pairs";
	// Server pages names
	private final String bannerScript = "max_banner_number_script.php";
	private final String statementScript = "check_banners_statement.php";

	private final String filename = "banner";
	private final String sizename = "size";
	private final String udash = "_";
	private final String extension = ".png";
	DownloadImageTask downloadTask;
	Bitmap mBanner = null;
	int nBanner = 1; // next banner if any
	int counter = 0;
	/**
	 * Whether adverts are enabled; it is reread from prefs on each banner request and defaults to
	 * true.
	 */
	boolean ad_statement = false;

	/**
	 * Wires the two toolbars (the bottom one acts as the action bar), analytics, Realm and the
	 * three preference files, then sets up the drag-sort list, the refresh button and the banner
	 * click. The coin list itself is not filled here; onResume does that through LoadList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_list);

		// Let's using toolbar instead of action bar
		toptoolbar = (Toolbar) findViewById (R.id.toolbar);
        toptoolbar.setTitle(R.string.app_name);
		toolbar = (Toolbar) findViewById (R.id.bottomtoolbar);
		setSupportActionBar(toolbar);

        MyApplication application = (MyApplication)getApplication();
        mTracker = application.getDefaultTracker();
        myRealm = Realm.getInstance(MyApplication.getInstance());
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		orderPrefs = getSharedPreferences(PREF_ORDER, Context.MODE_PRIVATE);
		pricePrefs = getSharedPreferences(PREF_PRICE, Context.MODE_PRIVATE);

		dataHandler = new Handler();
		listView = (DragSortListView) findViewById(android.R.id.list);
		lastUpdate = (TextView) findViewById(R.id.updated);
		long last = prefs.getLong(PREF_UPDATED, 0);
		Calendar now = Calendar.getInstance();
		Calendar lastC = Calendar.getInstance();
		lastC.setTimeInMillis(last);
		// A zero timestamp means no refresh has been stored yet. Otherwise the time is shown as
		// "h:mma " followed by "today" when year, month and day match now, or else by the locale's
		// short date, e.g. "3:05PM today".
		if(last == 0) {
			lastUpdate.append("never");
		} else {
			lastUpdate.append(DateFormat.format("h:mma ", last));
			if(now.get(Calendar.YEAR) == lastC.get(Calendar.YEAR) && now.get(Calendar.MONTH) == lastC.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) == lastC.get(Calendar.DAY_OF_MONTH)) {
				lastUpdate.append("today");
			} else {
				java.text.DateFormat df = DateFormat.getDateFormat(this);
				lastUpdate.append(df.format(new Date(last)));
			}
		}

		RealmResults<CryptoCoin> coinList = myRealm.where(CryptoCoin.class).findAll();
		for(CryptoCoin c : coinList){
			double d = pricePrefs.getFloat(c.getBtceApiString(), 0);
		}

		// Dragging starts on a long press of the row's handle view. The same controller enables
		// removing a row, which ends in remove(), and reordering, which ends in drop().
		DragSortController controller = new DragSortController(listView);
		controller.setDragHandleId(R.id.handle);
		controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
		
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		listView.setDragEnabled(true);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(true);		
		listView.setDropListener(this);
		listView.setRemoveListener(this);

		mImageViewRefresh = (ImageView) findViewById(R.id.imageviewRefresh);
		mProgressBarRefresh = (CircleProgressBar) findViewById(R.id.progressBarRefresh);
		mImageViewRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressBarRefresh.setVisibility(View.VISIBLE);
				v.setVisibility(View.INVISIBLE);
				// dataUpdater re-posts itself when it finishes, so the pending scheduled run is
				// dropped first; otherwise a manual refresh would leave two update chains running.
				dataHandler.removeCallbacks(dataUpdater);
				dataUpdater.run();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Refresh")
                        .build());
			}
		});

		// Let's initialize the banner stuff
		myContext = getApplicationContext();
		bannerImage = (ImageView)findViewById(R.id.imgBanner);
		// Tapping the banner opens its link only when a connection is present; isOnline shows a
		// toast otherwise.
		bannerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOnline()){
					startWebPage();
				}
			}
		});
	}

	/**
	 * Called at the start of each banner cycle. The size code is recomputed from the screen width
	 * each time. When offline or with adverts disabled, the banner is cleared to a transparent
	 * image instead of fetched.
	 */
	private void requestBanner(){
		ad_statement = prefs.getBoolean(AppConstants.pref_banneradverts_statement, true);
		size = getBannerSizeFromScreenDimensions();
		System.err.println("Banner SIZE: " + size);
		if(isOnline() && ad_statement){
			// Start loading the banner
			loadNextBanner();
		}else{
			// No Internet connection or adverts disabled - clear the banner
			bannerImage.setImageResource(R.drawable.transparent);
		}
	}	

	/**
	 * Stopping the service before starting it makes each resume begin it afresh instead of
	 * delivering another start to a running instance.
	 */
	private void startStatementRequestService(){
		System.err.println("Starting: Statement Request Service");
		Intent intent = new Intent(myContext, BannersStatementRequestService.class);
		myContext.stopService(intent);
		myContext.startService(intent);
	}
	
	private void loadNextBanner(){
		loadBannersMaxNumber();
	}
	
	/**
	 * Starts the two-step banner load: RequestServer asks for the banner index and link, and its
	 * onPostExecute starts the image download.
	 */
	private void loadBannersMaxNumber(){
		getBannersNumberTask = new RequestServer();
		getBannersNumberTask.execute();
	}

	/***
	 * Restart the banner request timer: requests a banner now and again
	 * each time the timer finishes.
	 */
	public void startTimer() {
		// Cancelling first keeps a single timer alive when onResume calls this again while a cycle
		// is still running.
		stopTimer();
		requestBanner();
		myTimer = new CountDownTimer(REQUEST_INTERVAL, TICK_INTERVAL) {
			public void onTick(long millisUntilFinished) {
				// counter runs 0, 1, ... 14 and then wraps to 0, because countMax is 15.
				counter++;
				if (counter >= countMax) {
					counter = 0;
				}
				System.err.println(counter + ", Tick");
			}

			// Restarting from onFinish repeats the cycle until onStop cancels it through
			// stopTimer.
			public void onFinish() {
				startTimer();
			}
		}.start();
	}

	private void stopTimer() {
		if (myTimer != null) {
			myTimer.cancel();
		}
	}

	/**
	 * Resets the banner tick counter and restarts both the statement service and the banner timer;
	 * onStop only stops the timer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		/*
		 * Whenever the activity is bought to the front, the entire list is
		 * reloaded and resorted according to the stored order
		 */
		this.LoadList();

		// Start the requests service
		counter = 0;
		startStatementRequestService();
		// Start the banner
		startTimer();
	}

	/**
	 * Builds the displayed list. Every coin's stored position is copied into its Realm record, and
	 * coins flagged hidden in prefs are left out. The rest are sorted with compare, and a fresh
	 * adapter replaces the old one.
	 */
	private void LoadList(){
		// Copy the coins out of the database results
		RealmResults<CryptoCoin> coinList = myRealm.where(CryptoCoin.class).findAll();
		List<CryptoCoin> tempcoinList = new ArrayList<CryptoCoin>();
		for (CryptoCoin c : coinList){
			tempcoinList.add(c);
		}

		// Update order from prefs
		this.cl = new LinkedList<>();
		for (CryptoCoin coin : tempcoinList) {
			// Coins that were never dragged have no stored position and get Integer.MAX_VALUE, so
			// they sort after every positioned coin.
			int order = orderPrefs.getInt(coin.getBtceApiString(), Integer.MAX_VALUE);
			// Realm records can only be changed inside a transaction; here each coin gets its own
			// begin/commit pair.
			myRealm.beginTransaction();
			coin.setOrder(order);
			myRealm.copyToRealmOrUpdate(coin);
			myRealm.commitTransaction();
			// Visibility defaults to true, so a coin is hidden only after remove() has stored
			// false for its key.
			if (prefs.getBoolean(coin.getBtceApiString(), true)) {
				cl.add(coin);
			}
		}
		
		// Sort by the order
		Collections.sort(cl, this);

		// The currency comes from prefs as an enum name and defaults to USD when none is stored.
		adapter = new CoinListAdapter(this, cl, Currency.valueOf(prefs.getString(PREF_CURRENCY, Currency.USD.name())));
		listView.setAdapter(adapter);	
	}
	
	/**
	 * Refreshes all coin prices. It swaps the refresh icon for the progress bar, then does the
	 * network work on a new thread and records the prices and the update time. Unless the interval
	 * is manual, it then posts itself again on dataHandler, so updates repeat.
	 */
	final Runnable dataUpdater = new Runnable() {
		public void run() {		
			try{
				mProgressBarRefresh.setVisibility(View.VISIBLE);
				mImageViewRefresh.setVisibility(View.INVISIBLE);
			} catch (Exception e) { }
			
			new Thread() {
				public void run() {
					SharedPreferences.Editor prices = pricePrefs.edit();
					//update values
					RealmResults<CryptoCoin> othercoinList = Realm.getInstance(getBaseContext()).where(CryptoCoin.class).findAll();
					List<CryptoCoin> tempcoinList = new ArrayList<CryptoCoin>();
					for (CryptoCoin c : othercoinList){
						tempcoinList.add(c);
					}
					
					for (final CryptoCoin c : tempcoinList) {
						try {
							// A result of -1 is treated as a failed fetch: that coin is skipped
							// and its stored price is left unchanged. Otherwise the price is read
							// back from the coin.
							double d = BTCeGetter.getPrice(c, Currency.valueOf(prefs.getString(PREF_CURRENCY, Currency.USD.name())));
							if (-1 != d){
                                final double price = c.getPrice();
                                prices.putFloat(c.getBtceApiString(), (float) price);
								// The adapter is only touched on the UI thread; a coin whose
								// fetched price is 0 is taken out of the displayed list.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (price == 0) {
											// Drop coins that have no price
											adapter.remove(c);
										}
										adapter.notifyDataSetChanged();
									}
								});
							}

						} catch (JSONException e) {
							// A bad response is only logged, and the loop moves on to the next
							// coin.
							Log.e("JSON", "Bad response", e);
						}
					}

					// All prices are written in a single commit after the loop, once every coin
					// has been tried.
					prices.commit();

					final long time = System.currentTimeMillis();
					prefs.edit().putLong(PREF_UPDATED, time).commit();

					final String first = DateFormat.format("h:mma", time).toString();
					long interval = prefs.getLong(PREF_UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL);
					// dataHandler was created on the main thread in onCreate, so the next run
					// starts there; 5 minutes, stored as 300 seconds, becomes a 300000 ms delay.
					if (interval != UPDATE_INTERVAL_MANUAL) {
						Looper.prepare();
						dataHandler.postDelayed(dataUpdater, interval * 1000);
					}
						
					// Restores the refresh icon and shows the new time; it always says "today"
					// because the time was just taken.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mProgressBarRefresh.setVisibility(View.INVISIBLE);
							mImageViewRefresh.setVisibility(View.VISIBLE);
							lastUpdate.setText(R.string.last_update);
							lastUpdate.append(first + " today");
						}
					});
					newEventCall(PriceListActivity.this);
				};
			}.start();
		};
	};

	private static void newEventCall(Context ctx) {
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Removing pending callbacks stops the self-posting update chain once the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dataHandler.removeCallbacks(dataUpdater);
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * Stopping the timer halts banner requests while the activity is not visible; onResume
	 * restarts them.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		stopTimer();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * When a coin preference is stored, this receiver launches the price list in a new task with
	 * extra "from" set to 1; otherwise it does nothing.
	 */
	public static class bootSwitch extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if(PrefrenceData.getStringPref(PrefrenceData.KEY_COIN, context)!=null){
	            Intent mainIntent = new Intent(context, PriceListActivity.class);
	            mainIntent.putExtra("from",1);
	            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
	            // receiver's context rather than from an activity.
	            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(mainIntent);
	        }
	    }
	}
	
	private void getIntentValueFromBoot(){
		try{
			Intent intent = getIntent ();
			if (intent.hasExtra("from")) {
				intent.getIntExtra("from", 0);
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Back sends the user to the home screen instead of finishing the activity, so the activity
	 * stays in its task.
	 */
	@Override
	public void onBackPressed(){
		  Intent setIntent = new Intent(Intent.ACTION_MAIN);
		  setIntent.addCategory(Intent.CATEGORY_HOME);
		  setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  startActivity(setIntent);
    }


	/**
	 * Builds the interval and currency submenus with the stored choices checked, then starts a
	 * price update. The first fetch after the menu is created therefore happens here, and it
	 * happens again whenever the menu is recreated.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.price_list, menu);
		
        SubMenu intervalSubmenu = menu.findItem(R.id.action_interval).getSubMenu();
        long update_interval = prefs.getLong(PREF_UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL);
        // An item is checked only when its constant equals the stored interval exactly; a stored
        // value that matches none leaves all five unchecked.
        menu_item_min1 = intervalSubmenu.add(R.string.update_interval_1minute).setCheckable(true).setChecked(UPDATE_INTERVAL_1MIN == update_interval).setOnMenuItemClickListener(this);
        menu_item_min5 = intervalSubmenu.add(R.string.update_interval_5minute).setCheckable(true).setChecked(UPDATE_INTERVAL_5MIN == update_interval).setOnMenuItemClickListener(this);
        
        menu_item_min15 = intervalSubmenu.add(R.string.update_interval_15minute).setCheckable(true).setChecked(UPDATE_INTERVAL_15MIN == update_interval).setOnMenuItemClickListener(this);
        menu_item_hr1 = intervalSubmenu.add(R.string.update_interval_1hour).setCheckable(true).setChecked(UPDATE_INTERVAL_1HR == update_interval).setOnMenuItemClickListener(this);
        menu_item_man = intervalSubmenu.add(R.string.update_interval_manual).setCheckable(true).setChecked(UPDATE_INTERVAL_MANUAL == update_interval).setOnMenuItemClickListener(this);
        
        SubMenu currencySubmenu = menu.findItem(R.id.action_currency).getSubMenu();
        Currency currency = Currency.valueOf(prefs.getString(PREF_CURRENCY, Currency.USD.name()));
        usdMenuItem = currencySubmenu.add(R.string.currency_usd).setCheckable(true).setChecked(currency == Currency.USD).setOnMenuItemClickListener(currencyChangeListener);
        euroMenuItem = currencySubmenu.add(R.string.currency_euro).setCheckable(true).setChecked(currency == Currency.EURO).setOnMenuItemClickListener(currencyChangeListener);
        rurMenuItem = currencySubmenu.add(R.string.currency_ruble).setCheckable(true).setChecked(currency == Currency.RUBLE).setOnMenuItemClickListener(currencyChangeListener);
        btcMenuItem = currencySubmenu.add(R.string.currency_bitcoin).setCheckable(true).setChecked(currency == Currency.BITCOIN).setOnMenuItemClickListener(currencyChangeListener);

        //Update price
        dataUpdater.run();
        
        //check the is enabled from system boot
        getIntentValueFromBoot();

		return true;
	}
	
	/**
	 * Handles the five interval items as a radio group: all are unchecked, the picked one is
	 * checked, and the item is mapped to its interval in seconds.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		menu_item_min1.setChecked(false);
		menu_item_min5.setChecked(false);
		menu_item_min15.setChecked(false);
		menu_item_hr1.setChecked(false);
		menu_item_man.setChecked(false);
		item.setChecked(true);

		long interval;
		if (item == menu_item_min1) {
			interval = UPDATE_INTERVAL_1MIN;
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Change Interval")
					.setAction("1 Min")
					.build());
		} else if (item == menu_item_min5) {
			interval = UPDATE_INTERVAL_5MIN;
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Change Interval")
					.setAction("5 Min")
					.build());
		} else if (item == menu_item_min15) {
			interval = UPDATE_INTERVAL_15MIN;
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Change Interval")
					.setAction("15 Min")
					.build());
		} else if (item == menu_item_hr1) {
			interval = UPDATE_INTERVAL_1HR;
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Change Interval")
					.setAction("1 Hour")
					.build());
		} else if (item == menu_item_man) {
			interval = UPDATE_INTERVAL_MANUAL;
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Change Interval")
					.setAction("Manual")
					.build());
		} else {
			return false;
		}

		// The new interval takes effect at once: the pending run is dropped and, except in manual
		// mode, the next run is posted a full interval from now; 1 hour, for example, gives
		// 3600000 ms.
		prefs.edit().putLong(PREF_UPDATE_INTERVAL, interval).commit();
		dataHandler.removeCallbacks(dataUpdater);
		if (interval != UPDATE_INTERVAL_MANUAL) {
			dataHandler.postDelayed(dataUpdater, interval * 1000);
		}
		
		return true;
	}
	
    @SuppressLint("ServiceCast")
    @SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Donate shows a dialog that copies the address to the clipboard; Reset brings back every
        // hidden coin.
        switch (item.getItemId()) {
        case R.id.action_donate:
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Donate")
                    .build());
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.donate_message);
            alert.setNegativeButton(android.R.string.cancel, null);
            alert.setPositiveButton(R.string.donate_ok, new DialogInterface.OnClickListener() {
                @SuppressLint({"NewApi", "ServiceCast"})
                public void onClick(DialogInterface dialog, int which) {
                    String address = getString(R.string.donate_address);
                    String label = getString(R.string.donate_address_label);
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Copy Donate Address")
                            .build());
                    // Before Honeycomb only the text-only ClipboardManager exists, so the address
                    // is set as plain text there; newer versions receive it as a labelled
                    // ClipData.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(address);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip =
                                ClipData.newPlainText(label, address);
                        clipboard.setPrimaryClip(clip);
                    }
                    Toast.makeText(PriceListActivity.this, R.string.donate_ok_toast, Toast.LENGTH_SHORT).show();
                }
            });
            alert.show();
            return true;
        case R.id.action_reset:

            mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Reset")
                .build());
            // Only coins whose visibility flag is false are flipped back to true and appended to
            // the end of the list; their stored positions are not rewritten here.
            SharedPreferences.Editor edit = prefs.edit();
            RealmResults<CryptoCoin> coinList = myRealm.where(CryptoCoin.class).findAll();

            for(CryptoCoin c :coinList){
                if (!prefs.getBoolean(c.getBtceApiString(), true)){
                    edit.putBoolean(c.getBtceApiString(), true);
                    adapter.insert(c, adapter.getCount());
                }
            }

            edit.commit();
            return true;
        default:
            return false;
        }
    }

    /**
     * Moves the dragged coin, then rewrites the stored position of every coin in the adapter. For
     * example, dragging row 0 to row 2 in A, B, C gives B, C, A and stores B=0, C=1, A=2. Hidden
     * coins keep whatever position they had, and a drop onto the same row changes nothing.
     */
    @Override
    public void drop(int from, int to) {
        if (from != to) {
            CryptoCoin coin = adapter.getItem(from);
            adapter.remove(coin);
            adapter.insert(coin, to);
            // Persist the new order
            SharedPreferences.Editor ed = orderPrefs.edit();
            for (int i = 0; i < adapter.getCount(); i++) {
                CryptoCoin c = adapter.getItem(i);
                ed.putInt(c.getBtceApiString(), i);
            }
            ed.commit();
        }
    }

    /**
     * Called when a row is swiped away: the coin leaves the adapter and its visibility flag is
     * stored as false, so LoadList keeps it out until Reset.
     */
    @Override
    public void remove(int which) {
        CryptoCoin coin = adapter.getItem(which);
        adapter.remove(coin);
        prefs.edit().putBoolean(coin.getBtceApiString(), false).commit();
        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory("Action")
            .setAction("Removed Coin " + coin.getBtceApiString())
            .build());
    }

	/**
	 * Orders coins by ascending stored position and returns 0 for equal positions.
	 * Collections.sort is stable, so coins with equal positions, such as never-dragged ones, keep
	 * their Realm order.
	 */
	@Override
	public int compare(CryptoCoin lhs, CryptoCoin rhs) {
		return lhs.getOrder() == rhs.getOrder() ? 0 : lhs.getOrder() < rhs.getOrder() ? -1 : 1;
	}
	
	/**
	 * Handles the four currency items as a radio group. It then rebuilds the list, clears all
	 * cached prices and runs an update at once in the new currency.
	 */
	private MenuItem.OnMenuItemClickListener currencyChangeListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            usdMenuItem.setChecked(false);
            btcMenuItem.setChecked(false);
            euroMenuItem.setChecked(false);
            rurMenuItem.setChecked(false);
            item.setChecked(true);

            Currency currency;
            if (item == usdMenuItem) {
            	currency = Currency.USD;
    			mTracker.send(new HitBuilders.EventBuilder()
    					.setCategory("Change Currency")
    					.setAction("USD")
    					.build());
            } else if (item == btcMenuItem) {
            	currency = Currency.BITCOIN;
    			mTracker.send(new HitBuilders.EventBuilder()
    					.setCategory("Change Currency")
    					.setAction("Bitcoin")
    					.build());
            } else if (item == euroMenuItem) {
            	currency = Currency.EURO;
    			mTracker.send(new HitBuilders.EventBuilder()
    					.setCategory("Change Currency")
    					.setAction("Euro")
    					.build());
            } else if (item == rurMenuItem) {
            	currency = Currency.RUBLE;
    			mTracker.send(new HitBuilders.EventBuilder()
    					.setCategory("Change Currency")
    					.setAction("Ruble")
    					.build());
            } else {
            	return false;
            }
            //Reload list, force to detect hidden coin
            LoadList();
            // LoadList builds the adapter with the currency that was still stored, so
            // updatePriceFormat is what switches the new adapter to the chosen currency.
            prefs.edit().putString(PREF_CURRENCY, currency.name()).commit();
            PriceListActivity.adapter.updatePriceFormat(currency);
            RealmResults<CryptoCoin> coinList = myRealm.where(CryptoCoin.class).findAll();
            List<CryptoCoin> tempcoinList = new ArrayList<CryptoCoin>();
            for (CryptoCoin c : coinList){
                tempcoinList.add(c);
            }

            // Price, change and last price are zeroed so that values in the old currency are not
            // shown until the new fetch fills them.
            for (CryptoCoin c : tempcoinList){
                myRealm.beginTransaction();
                c.setPrice(0);
                c.setChange(0);
                c.setLastPrice(0);
                myRealm.commitTransaction();
                PriceListActivity.adapter.notifyDataSetChanged();
            }
            // As with the refresh button, the scheduled run is dropped before the immediate one so
            // that only one update chain continues.
            dataHandler.removeCallbacks(dataUpdater);
            dataUpdater.run();
            return true;
        }
    };
	
	@Override
	public void onNewEventCreated() {
		newEventCall(this);
	}


		
    /**
     * Returns whether ConnectionDetector reports a connection and shows a short toast when it does
     * not. requestBanner calls this on every banner cycle, so while offline the toast repeats
     * every 15 seconds.
     */
    private boolean isOnline(){
   		ConnectionDetector cd = new ConnectionDetector(myContext);
   		boolean isInternetPresent = cd.isConnectingToInternet();
   		if(!isInternetPresent){
   			Toast.makeText(myContext, myContext.getString(R.string.str_warn_nointernet), Toast.LENGTH_SHORT).show();
   			return false;
   		}
   		return true;
   	}
	
   	/**
   	 * Opens the banner's link in a viewer. Only http and https links are started; any other scheme
   	 * is logged and ignored.
   	 */
   	private void startWebPage(){
   		Log.i(TAG, "URL: " + wpURL);
   		Uri page = Uri.parse(wpURL);
   		String scheme = page.getScheme();
   		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
   			Log.w(TAG, "Ignoring banner URL with unsupported scheme: " + scheme);
   			return;
   		}
   		Intent intent = new Intent(Intent.ACTION_VIEW);
   		intent.setData(page);
   		startActivity(intent);
   	}
	
   	/**
   	 * Banner state shared by the two tasks: RequestServer sets urldisplay, wpURL and fileindex
   	 * from the server answer, size comes from the screen width, and DownloadImageTask reads
   	 * urldisplay.
   	 */
   	private String urldisplay = null;
    private String size = "1";
    private String wpURL = "http://adserver.example";  // URL to start with
   	private String fileindex = "0";	
	
    /**
     * Fetches the banner index and target link. The answer is parsed in doInBackground, and
     * onPostExecute always starts the image download afterwards.
     */
    class RequestServer extends AsyncTask<String, String, String> {
        String requestString = ""; // requestString String
        String answer = "";  // the answer received from server
    	
        public RequestServer () {
        }
        
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			requestString = url + bannerScript;
		}

        protected String doInBackground(String... params) {
            System.out.println("requestString " + requestString);
            try {
                answer = ServerConnection.getInstance().sendReqGet(requestString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Extract the number of banners
            System.out.println("Answer = " + answer);
            // An empty or missing answer leaves the banner fields unchanged, so the download that
            // follows reuses the previous image URL.
            if (answer == null || answer.compareTo("") == 0) {
                return null;
            }
            // Analyze the string and store it's values
            String [] answParts = answer.split(";");
            // Extract the banners maximum number
            System.out.println("Answer = " + answer);
            int aNumber;
            String newURL;
            try {
                // Only the first two parts are read, and any parts after them are ignored.
                aNumber = Integer.valueOf(answParts[0]).intValue();
                newURL = answParts[1];
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // Not "number;URL": the last banner stays
                e.printStackTrace();
                return null;
            }
            // Save data into last banner value (these data are necessary to do the next banner load
            // e.g. which banner next and where to go if the banner is clicked)
            nBanner = aNumber;
            wpURL = newURL;
            // Build the URL of the next banner image
            fileindex = Integer.toString(nBanner);
            // Builds the image name from the index and the size code; an index of 3 with size "2"
            // gives url + "banner3_size2.png".
            urldisplay =  url+filename+fileindex+udash+sizename+size+extension;
            System.out.println("Next Banner Index: " + nBanner + " URL: " + wpURL + " advert URL: "
            + urldisplay);
            return null;
        }

		@Override
		protected void onProgressUpdate(String... progress) {
			
		}

		/**
		 * Runs on the UI thread after doInBackground, whether or not parsing succeeded.
		 */
		@Override
		protected void onPostExecute(String unused) {
			// After the 'answer' is received in doInBackground, the image
			// has to be loaded and displayed; that operation is started here
            downloadTask = new DownloadImageTask(bannerImage);
            downloadTask.execute();
		}
    }	

	/***
	 *  Downloads the banner image and displays it
	 */
	private class DownloadImageTask extends AsyncTask<String, String, String> {

		/**
		 * The passed view replaces the activity's bannerImage field, which onPostExecute then
		 * draws into.
		 */
		public DownloadImageTask(ImageView bmImage) {
			bannerImage = bmImage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		/**
		 * Downloads and decodes the image at urldisplay; a failure is only printed and leaves
		 * mBanner as it was.
		 */
		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "doInBackground, url: " + urldisplay);
			try {
				 InputStream in = new URL(urldisplay).openStream();
		         mBanner = BitmapFactory.decodeStream(in);
		         in.close();
		         Log.i(TAG, "doInBackground, Loaded");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
	        Log.i(TAG, "onPostExecute");
			// When mBanner is null, the view shows no image.
			bannerImage.setImageBitmap(mBanner);
		}
	}	
	
	/**
	 * Screen dimension to banner size object
	 */
	private String getBannerSizeFromScreenDimensions(){
		String sz;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float h = metrics.heightPixels;
		float w = metrics.widthPixels;
		// The width in pixels picks the size code: up to 468 gives "1", up to 728 gives "2", and
		// anything wider gives "3"; for example, 720 gives "2" and 1080 gives "3".
		if(w<=468){
			sz = "1";
		}else if(w<=728){
			sz = "2";
		}else{
			sz = "3";
		}
		System.err.println("Screen width: "+w+" Size: "+sz);
		return sz;	
	}
}
