/*
 * Robolectric tests of the module against a shadowed WifiManager and ConnectivityManager, covering
 * construction, scan-result wrapping, adding networks, dict-built configurations, connectivity
 * events and input checks. setUp seeds two scan results, HomeNet with PSK and WPS and an open
 * CafeFree, and then constructs the module. Every test therefore starts with the module's static
 * fields pointing at its own objects. The adding tests read back what the shadow recorded: the
 * stored configuration by id, whether saveConfiguration ran, and the configured list. The
 * connectivity test drives the registered receiver with real broadcasts and checks that each one
 * reaches both the change listeners and the onChange callback.
 */
package ti.wifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifimanagerModuleTest {
	/**
	 * HomeNet's BSSID in setUp; a dict built with it yields a configuration that is added to the
	 * device.
	 */
	private static final String PSK_BSSID = "aa:bb:cc:dd:ee:01";
	private Context ctx;
	private ShadowWifiManager device;
	private WifimanagerModule module;

	@Before
	public void setUp() {
		// Robolectric creates a new application for each test, so this context and its shadows
		// carry no state from earlier tests.
		ctx = TiApplication.getInstance();
		device = shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE));
		device.setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", PSK_BSSID, "[WPA2-PSK-CCMP][WPS][ESS]", -45, 2437),
				ShadowScanResult.newInstance("CafeFree", "aa:bb:cc:dd:ee:02", "[ESS]", -70, 2412)));
		// This runs after the scan results are set, so the module's statics belong to this test's
		// objects.
		module = new WifimanagerModule();
	}

	/** WifiConfigurationHandler keeps every key from earlier calls: this gives each one. */
	private static KrollDict network(String ssid, String password, boolean persist) {
		KrollDict args = new KrollDict();
		args.put("ssid", ssid);
		args.put("password", password);
		args.put("persist", persist);
		args.put("bssid", ""); // invalid, so no bssid
		return args;
	}

	private WifiConfigurationProxy createWifiConfiguration(String bssid) {
		KrollDict args = new KrollDict();
		args.put("bssid", bssid);
		args.put("ssid", "HomeNet");
		args.put("password", "secret12");
		// Priority 7 comes back as wc.priority in the PSK dict test.
		args.put("priority", 7);
		WifiConfigurationProxy proxy = new WifiConfigurationProxy();
		proxy.handleCreationDict(args);
		return proxy;
	}

	private static ScanResult scanResult(String capabilities) {
		// Only the capabilities vary, because Utils.getScanResultSecurity reads nothing else from
		// the result.
		return ShadowScanResult.newInstance("Net", PSK_BSSID, capabilities, -50, 2412);
	}

	@Test
	public void loadingTheModuleTakesTheWifiManagerAndRegistersTheChangeListener() {
		// assertSame shows that the module holds the very manager the context hands out.
		assertSame(ctx.getSystemService(Context.WIFI_SERVICE), WifimanagerModule.wifiManager);
		assertSame(module, WifiChangeEventListener.proxy);
		assertTrue(shadowOf(TiApplication.getInstance()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
	}

	@Test
	public void getScanResultsWrapsEachScanResult() {
		// Each Java literal holds a backslash and a double quote; the asserts below show that
		// getSSID and getBSSID strip both, so My\"Net reads as MyNet.
		ScanResult result = ShadowScanResult.newInstance("My\\\"Net", "aa:bb:cc:dd:ee:\\\"03", "[WPA2-PSK-CCMP][WPS]", -55, 5180);
		// Set by hand so that getTimes can be checked under the timestamp key.
		result.timestamp = 1234L;
		device.setScanResults(Arrays.asList(result, scanResult("[ESS]")));

		ScanResultProxy[] proxies = module.getScanResults();

		assertEquals(2, proxies.length);
		ScanResultProxy proxy = proxies[0];
		assertEquals("MyNet", proxy.getSSID());
		assertEquals("aa:bb:cc:dd:ee:03", proxy.getBSSID());
		assertEquals(5180, proxy.getFrequency());
		assertEquals(-55, proxy.getRSSI());
		assertEquals("PSK", proxy.getSecurity());
		assertEquals(1234L, proxy.getTimes().get("timestamp"));
		assertTrue(proxy.hasWPS());
		assertFalse(proxies[1].hasWPS());
		// setPassword returns a proxy that carries the password, so the call chains.
		assertEquals("secret12", proxy.setPassword("secret12").getPassword());
	}

	@Test
	public void addNetworkAddsAndSavesEachNetworkWithItsOwnSecurity() {
		// No security is given, so each network takes it from its scan result: CafeFree open,
		// HomeNet PSK. The second CafeFree add shows a repeat still gets NONE and no key.
		int open = module.addNetwork(network("CafeFree", null, true));
		int psk = module.addNetwork(network("HomeNet", "secret12", true));
		int openAgain = module.addNetwork(network("CafeFree", null, true));

		assertTrue(open >= 0);
		WifiConfiguration added = device.getWifiConfiguration(psk);
		// The SSID and the key are both stored wrapped in double quotes.
		assertEquals("\"HomeNet\"", added.SSID);
		assertEquals("\"secret12\"", added.preSharedKey);
		// A whole-BitSet compare, so WPA_PSK must be the only bit set.
		assertEquals(bits(WifiConfiguration.KeyMgmt.WPA_PSK), added.allowedKeyManagement);
		added = device.getWifiConfiguration(openAgain);
		assertEquals("\"CafeFree\"", added.SSID);
		assertNull(added.preSharedKey);
		assertEquals(bits(WifiConfiguration.KeyMgmt.NONE), added.allowedKeyManagement);
		// The shadow records the saveConfiguration call that persist true leads to.
		assertTrue(device.wasConfigurationSaved());
	}

	private static BitSet bits(int bit) {
		BitSet bits = new BitSet();
		bits.set(bit);
		return bits;
	}

	@Test
	public void addNetworkWithPersistFalseDoesNotSave() {
		int id = module.addNetwork(network("HomeNet", "secret12", false));

		assertTrue(id >= 0);
		// With persist false the network still gets an id but is never saved.
		assertFalse(device.wasConfigurationSaved());
	}

	@Test
	public void addNetworkFailures() {
		// secret1 has 7 characters, one short of the PSK minimum of 8.
		assertEquals("PSK password shorter than 8", -2, module.addNetwork(network("HomeNet", "secret1", true)));
		// Elsewhere matches no scan result and the args name no security.
		assertEquals("security neither given nor found", -2, module.addNetwork(network("Elsewhere", "secret12", true)));
		// Both failures return -2 before adding anything, so the configured list stays empty.
		assertTrue(WifimanagerModule.wifiManager.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void wifiConfigurationFromADictAddsThePskNetwork() {
		WifiConfiguration wc = createWifiConfiguration(PSK_BSSID).getConfiguration();

		assertEquals(PSK_BSSID, wc.BSSID);
		assertEquals("\"HomeNet\"", wc.SSID);
		assertEquals(7, wc.priority);
		List<WifiConfiguration> configured = WifimanagerModule.wifiManager.getConfiguredNetworks();
		// Building the configuration from the dict alone added it to the device, as exactly one
		// configured network.
		assertEquals(1, configured.size());
		assertEquals(wc.BSSID, configured.get(0).BSSID);
	}

	@Test
	public void wifiConfigurationWithAnInvalidBssidStaysEmpty() {
		// aa:bb:cc:dd:ee has only five pairs, so isValidMac fails; the BSSID and key then stay
		// null and nothing is added.
		WifiConfiguration wc = createWifiConfiguration("aa:bb:cc:dd:ee").getConfiguration();

		assertNull(wc.BSSID);
		assertNull(wc.preSharedKey);
		assertTrue(WifimanagerModule.wifiManager.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void connectivityChangeReachesListenersAndOnChange() {
		List<HashMap> events = new ArrayList<>();
		List<HashMap> callbacks = new ArrayList<>();
		module.addEventListener("change", (thisObject, e) -> events.add(e));
		module.setOnChange((thisObject, e) -> callbacks.add(e));
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Three states in turn: connected Wi-Fi, connected mobile, and no active network at all.
		NetworkInfo[] networks = {
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true),
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true),
				null };

		for (NetworkInfo network : networks) {
			shadowOf(cm).setActiveNetworkInfo(network);
			ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Idling after each broadcast delivers it while that network is still the active one.
			shadowOf(Looper.getMainLooper()).idle();
		}

		// Only connected Wi-Fi counts as online, so the values are true, then false for mobile and
		// false for no network.
		List<Object> expected = Arrays.asList(true, false, false);
		// One event and one callback for each broadcast, three of each.
		assertEquals(3, events.size());
		assertEquals(3, callbacks.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(expected.get(i), events.get(i).get("online"));
			assertEquals(expected.get(i), callbacks.get(i).get("online"));
		}
	}

	@Test
	public void checkingInput() {
		WifiConfigurationProxy proxy = new WifiConfigurationProxy();
		// Mixed case passes; five pairs without the sixth fail.
		assertTrue(proxy.isValidMac("AA:bb:cc:dd:ee:0f"));
		assertFalse(proxy.isValidMac("aa:bb:cc:dd:ee"));
		// Ten hex digits make a 40-bit key; the same length with zz fails the hex check.
		assertTrue(proxy.isValidWEPKey("0123456789"));
		assertFalse(proxy.isValidWEPKey("01234567zz"));
	}

	@Test
	public void scanResultSecurityFromCapabilities() {
		// Each string names a single key type, so these checks show the mapping and not the
		// priority order.
		assertEquals("WEP", Utils.getScanResultSecurity(scanResult("[WEP][ESS]")));
		assertEquals("PSK", Utils.getScanResultSecurity(scanResult("[WPA2-PSK-CCMP][ESS]")));
		assertEquals("EAP", Utils.getScanResultSecurity(scanResult("[WPA2-EAP-CCMP][ESS]")));
		assertEquals("Open", Utils.getScanResultSecurity(scanResult("[ESS]")));
	}
}
