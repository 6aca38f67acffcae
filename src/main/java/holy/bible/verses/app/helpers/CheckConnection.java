/*
 * Reports whether either the Wi-Fi or the mobile network is connected, asking ConnectivityManager
 * on each call through the Context given at construction.
 */
package holy.bible.verses.app.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Serializable;

public class CheckConnection implements Serializable {

    Context context;

    public CheckConnection(Context context) {
        this.context = context;
    }

    /**
     * Wi-Fi is checked first. A network type that returns null counts as not connected, so the
     * result is false only when neither network is connected.
     */
    public boolean isConnected() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifiNetwork != null && wifiNetwork.isConnected())
            result = true;

        else if (mobileNetwork != null && mobileNetwork.isConnected())
            result = true;

        return result;
    }

}
