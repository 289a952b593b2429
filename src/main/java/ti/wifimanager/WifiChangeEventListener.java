/*
 * On each connectivity broadcast, builds {online: boolean} telling whether the active network is
 * Wi-Fi. It fires this as a "change" event on the static module reference, and also passes it to
 * the static onChange callback when one is set. proxy must be assigned before the first broadcast
 * arrives.
 */
package ti.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;

public class WifiChangeEventListener extends BroadcastReceiver {
    public static WifimanagerModule proxy = null;

    public static KrollFunction onChange = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        KrollDict ret = new KrollDict();

        // No active network and a non-Wi-Fi network such as mobile data both report online as
        // false.
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            ret.put("online",true);

        } else {
            ret.put("online",false);
        }
        if (proxy.hasListeners("change")){
            proxy.fireEvent("change",ret);
        }
        if (onChange!=null) {
            // The callback runs even when no "change" listener is registered, with the module's
            // Kroll object as its this.
            onChange.call(proxy.getKrollObject(), ret);
        }

    }
}
