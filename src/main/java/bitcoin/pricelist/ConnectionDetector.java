/*
 * Asks the connectivity service for the active network on every call, so each answer reflects the
 * moment of asking.
 */
package bitcoin.pricelist;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetector {

    private Context myContext;

    public ConnectionDetector(Context context) {
        myContext = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity =
                (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network comes back as null, which counts as offline just like a known but
        // unconnected one.
        return info != null && info.isConnected();
    }
}
