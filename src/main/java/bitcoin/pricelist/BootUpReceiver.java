/*
 * Reacts to any broadcast it receives by stopping and then starting the banner statement service,
 * so each broadcast gives that service a fresh onCreate and a new timer cycle.
 */
package bitcoin.pricelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot Receiver
 */
public class BootUpReceiver extends BroadcastReceiver {

    boolean isBkrServiceStarted = true;
    static Context myContext;

    public BootUpReceiver() {
        System.err.println("BannersStatementRequestService, Boot Receiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        myContext = context;
        startStatementRequestService();
    }

    /**
     * Запуск мониторада сервиса
     */
    private void startStatementRequestService(){
        Intent service = new Intent(myContext, BannersStatementRequestService.class);
        // Stopping first makes startService create the service anew rather than reaching an
        // instance that is already running.
        myContext.stopService(service);
        myContext.startService(service);
    }

}
