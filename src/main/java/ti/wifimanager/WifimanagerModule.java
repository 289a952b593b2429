/*
 * Exposes Wi-Fi scanning, adding networks and a connectivity-change callback to Titanium
 * JavaScript. The constructor stores the system WifiManager in a static field, points the static
 * WifiChangeEventListener.proxy at itself, and registers that listener for connectivity
 * broadcasts. Each construction overwrites those statics and adds one more receiver.
 * getScanResults wraps the manager's results one to one, in order, in ScanResultProxy objects.
 * addNetwork passes its dict straight to WifiConfigurationHandler.
 */
package ti.wifimanager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name = "Wifimanager", id = "ti.wifimanager")
public class WifimanagerModule extends KrollModule {
	public static WifiManager wifiManager = null;

	public WifimanagerModule() {
		super();
		Context ctx = TiApplication.getInstance().getApplicationContext();
		wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// The listener uses proxy without a null check, so it is set before the receiver is registered.
		WifiChangeEventListener.proxy = this;
		ctx.registerReceiver(new WifiChangeEventListener(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Kroll.method
	public ScanResultProxy[] getScanResults() {
		List<ScanResult> results = wifiManager.getScanResults();
		ScanResultProxy[] proxies = new ScanResultProxy[results.size()];
		for (int i = 0; i < proxies.length; i++) {
			proxies[i] = new ScanResultProxy(results.get(i));
		}
		return proxies;
	}

	@Kroll.method
	public int addNetwork(KrollDict args) {
		return WifiConfigurationHandler.addNetwork(args);
	}

	@Kroll.method
	public void setOnChange(KrollFunction callback) {
		// This field is static, so one callback serves every module instance, and a later call
		// replaces the earlier one.
		WifiChangeEventListener.onChange = callback;
	}
}
