/*
 * Runs the module end to end under Robolectric and prints what it sees; nothing is asserted. The
 * scan results must be seeded on the shadow WifiManager before getScanResults reads them. The
 * module must exist before the final broadcast, because its constructor registers the receiver
 * that turns that broadcast into the change event and the onChange call.
 */
package ti.wifimanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.Arrays;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The start: does what a Titanium app does with the module, while Robolectric plays the device.
 * Run it with mvn -q test -Dtest=WifimanagerExample
 */
@RunWith(RobolectricTestRunner.class)
public class WifimanagerExample {
	@Test
	public void run() {
		// TiApplication.onCreate sets this, and Robolectric runs onCreate before the test, so the
		// value is not null here.
		Context ctx = TiApplication.getInstance();
		// The device: three networks in range.
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:dd:ee:01", "[WPA2-PSK-CCMP][WPS][ESS]", -45, 2437),
				ShadowScanResult.newInstance("CafeFree", "aa:bb:cc:dd:ee:02", "[ESS]", -70, 2412),
				ShadowScanResult.newInstance("OfficeCorp", "aa:bb:cc:dd:ee:03", "[WPA2-EAP-CCMP][ESS]", -60, 5180)));

		// The app: var wifi = require('ti.wifimanager');
		WifimanagerModule wifi = new WifimanagerModule();
		wifi.addEventListener("change", (thisObject, e) -> {
			System.out.println("change event: " + e);
			return null;
		});
		// In the module test, the map this callback gets has online set to true for connected
		// Wi-Fi and false for mobile or for no network.
		wifi.setOnChange((thisObject, e) -> {
			System.out.println("onChange: " + e);
			return null;
		});

		// Under Utils.getScanResultSecurity, the capabilities seeded above classify as PSK, Open
		// and EAP, and only HomeNet lists WPS.
		for (ScanResultProxy result : wifi.getScanResults()) {
			System.out.println("scan result: " + result.getSSID() + " " + result.getBSSID() + " security="
					+ result.getSecurity() + " WPS=" + result.hasWPS() + " RSSI=" + result.getRSSI());
		}

		KrollDict network = new KrollDict();
		network.put("ssid", "HomeNet");
		network.put("password", "secret12");
		// The dict names no security, so it has to come from the HomeNet scan result; secret12
		// meets the eight-character PSK minimum that the module test checks.
		System.out.println("addNetwork(HomeNet) = " + wifi.addNetwork(network));

		// createWifiConfiguration({bssid: ..., ssid: ..., password: ...})
		KrollDict dict = new KrollDict();
		dict.put("bssid", "aa:bb:cc:dd:ee:01");
		dict.put("ssid", "HomeNet");
		dict.put("password", "secret12");
		WifiConfigurationProxy configuration = new WifiConfigurationProxy();
		// Per the module test, a valid bssid here fills in the configuration and also adds it to
		// the device's configured networks.
		configuration.handleCreationDict(dict);
		System.out.println("createWifiConfiguration: " + configuration.getConfiguration());

		// The device joins a Wi-Fi network.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// The active network is set first, and the broadcast is only queued on the main looper;
		// the idle call delivers it, and that reaches both callbacks.
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
