/*
 * Runs as a started background service that cycles two countdown timers: a 15-second pause, then a
 * 45-second wait that ends by asking the server for the banner advert mode and restarting the
 * pause. onCreate begins with the pause timer, so the first request goes out about 60 seconds
 * after creation and another follows every 60 seconds, while onDestroy cancels both timers. Each
 * request runs in an AsyncTask that fetches the statement script and, on an exact "On" or "Off"
 * reply, stores true or false under the shared preference key. Any other reply, including the
 * empty string from a failed connection, keeps the previous value.
 */
package bitcoin.pricelist;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;

public class BannersStatementRequestService extends Service {

    SharedPreferences prefs;
    private static final String TAG = "BannersStatementRequestService";
    static Context myContext;

    /**
     * One full cycle is PAUSE_INTERVAL plus REQUEST_INTERVAL, 15 s + 45 s = 60 s between requests.
     */
    public static long REQUEST_INTERVAL = 45 * 1000; // milliseconds (45sec).
    public static long PAUSE_INTERVAL = 15 * 1000; // milliseconds (15sec).

    SharedPreferences.Editor editor;
    private CountDownTimer myTimer1;
    private CountDownTimer myTimer2;
    /**
     * Tick counters used only for logging; each is reset to 0 when its timer finishes.
     */
    int ti1 = 0;
    int ti2 = 0;
    RequestServer req;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        startTimer2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer(1);
        stopTimer(2);
    }

    /**
     * Save the advertising mode - On = true / Off = false
     *
     * @param statement  Advertising statement.
     */
    private void saveStatement(boolean statement) {
        // commit writes synchronously, which is acceptable here because this is called from the
        // AsyncTask's worker thread.
        editor = prefs.edit();
        editor.putBoolean(AppConstants.pref_banneradverts_statement, statement);
        editor.commit();
    }


    /**
     * Request timer by the server.
     */
    public void startTimer1() {
        // Cancelling first keeps at most one request timer running if this is called again before
        // the previous one finishes.
        stopTimer(1);
        myTimer1 = new CountDownTimer(REQUEST_INTERVAL, 1000) {
            @Override
            public void onFinish() {
                ti1 = 0;
                // The request runs asynchronously, so the next pause starts at once rather than
                // after the reply arrives.
                startServerRequest();
                startTimer2();
            }

            @Override
            public void onTick(long ms) {
                ti1++;
                System.err.println("1, Tick: " + ti1);
            }
        }.start();
    }

    /**
     * Pause between requests to the server.
     */
    public void startTimer2() {
        // Cancelling first keeps at most one pause timer running, for example if onCreate and a
        // finishing request timer both start it.
        stopTimer(2);
        myTimer2 = new CountDownTimer(PAUSE_INTERVAL, 1000) {
            @Override
            public void onFinish() {
                ti2 = 0;
                startTimer1();
            }

            @Override
            public void onTick(long ms) {
                ti2++;
                System.err.println("2, Pause: " + ti2);

            }
        }.start();
    }

    /**
     * Stop the time between requests to the server.
     *
     * @param nTimer  The timer number.
     */
    private void stopTimer(int nTimer){
        if(nTimer == 1){
            if (myTimer1 != null) {
                myTimer1.cancel();
            }
        }else if(nTimer == 2){
            if (myTimer2 != null) {
                myTimer2.cancel();
            }
        }
    }

    /**
     * Начать AsyncTask запрос на сервер для определения режима рекламы.
     * Код On = true / Off = false
     */
    private void startServerRequest(){
        // A new task is created for every request because an AsyncTask instance can be executed
        // only once.
        req = new RequestServer();
        req.execute();
    }

    /**
     * Определяет режим работы рекламы.
     * Код On = true / Off = false
     */
    class RequestServer extends AsyncTask<String, String, String> {

        String requestString = "";
        String answer = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built in onPreExecute on the main thread, before doInBackground reads it on the
            // worker thread.
            requestString = AppConstants.url_root + AppConstants.statement_script;
        }

        @Override
        protected String doInBackground(String... params) {

            System.out.println("requestString " + requestString);
            try {
                // sendReqGet returns an empty string on any connection or status failure, so the
                // checks below then save nothing.
                answer = ServerConnection.getInstance().sendReqGet(requestString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.out.println("Answer = " + answer);
            if(answer != null && answer.compareTo("") != 0){
                // Matching is exact and case-sensitive; for example a reply of "on" or "On"
                // followed by a newline changes nothing.
                if(answer.compareTo(AppConstants.code_on) == 0){
                    saveStatement(true);
                }else if(answer.compareTo(AppConstants.code_off) == 0){
                    saveStatement(false);
                }
            }
            // No result is passed on; onPostExecute does nothing with it.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String s) {
        }

    }

}
