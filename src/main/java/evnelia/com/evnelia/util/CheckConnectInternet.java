package evnelia.com.evnelia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the system whether a network is connected before the screens start a request.
 */
public class CheckConnectInternet {

    private Context context;

    public CheckConnectInternet(Context context) {
        this.context = context;
    }

    /**
     * True when the active network, mobile or any other, is connected.
     */
    public boolean checkMobileInternetConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the answer is "not connected".
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
