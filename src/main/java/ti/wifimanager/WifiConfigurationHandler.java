/*
 * Builds a WifiConfiguration from a script argument dictionary and adds it through the module's
 * WifiManager, turning Wi-Fi on first if needed. addNetwork merges the given keys into static
 * fields. createWifiConfigurationAndAdd then takes the security type, either as given or looked up
 * in the latest scan results, sets the key-management and cipher bits for it, adds BSSID and SSID,
 * and adds the network. It saves the configuration when persist is set, and returns the network id
 * or -2 when the input is rejected. WifimanagerModule.wifiManager must be set before addNetwork is
 * called.
 */
package ti.wifimanager;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

import java.util.Arrays;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.common.Log;

/**
 * All state is static. A key missing from args keeps the value from the previous call.
 */
public class WifiConfigurationHandler {
	private static WifiConfiguration wifiConfig = new WifiConfiguration();
	private static final String LCAT = "TiWifi";
	/**
	 * Copied from the module at the start of each addNetwork call; createWifiConfigurationAndAdd
	 * depends on that copy.
	 */
	private static WifiManager wifi = null;
	private static String bssid = null;
	private static String security = null;
	private static String password = null;
	private static String ssid = null;
	/**
	 * Read only by the EAP branch, where a non-null value becomes the enterprise identity.
	 */
	private static String name = null;
	/**
	 * Once a call sets persist to false, later calls without the key keep it false.
	 */
	private static boolean persist = true;
	
	/**
	 * List.contains compares with equals, so matching against these names is exact and
	 * case-sensitive.
	 */
	private static String[] securities = new String[] {"PSK", "WEP", "EAP", "Open"};
	
	/**
	 * Returns the id from WifiManager.addNetwork, which is -1 when Android refuses the network, or
	 * -2 when the input is rejected or Wi-Fi is off.
	 */
	public static int addNetwork(KrollDict args) {
		
		wifi = WifimanagerModule.wifiManager;
		// Turning Wi-Fi on takes effect asynchronously, which is why createWifiConfigurationAndAdd
		// checks isWifiEnabled again before adding.
		if (!wifi.isWifiEnabled()) {
			wifi.setWifiEnabled(true);
		}
		// An invalid MAC sets bssid to null instead of keeping the earlier value, while a missing
		// key keeps it.
		if (args.containsKeyAndNotNull("bssid")) {
		    bssid = Utils.isValidMac(args.getString("bssid")) ? 
			                   args.getString("bssid") : null;
		}
	
		if (args.containsKeyAndNotNull("security")) {
			security = Utils.isValidSecurity(args.getString("security")) ?
					         args.getString("security") : null;
			// A value that passes Utils but is not one of the four names also becomes null, so the
			// security is then looked up from scan results.
			if (!Arrays.asList(securities).contains(security)) {
				security = null;
			}
		}
		if (args.containsKeyAndNotNull("ssid")) {
			ssid = args.getString("ssid");
		}
		// The four password keys are read in order, so the last one present wins: with both
		// password and psk given, psk is used.
		if (args.containsKeyAndNotNull("password")) {
			password = args.getString("password");
		}
		if (args.containsKeyAndNotNull("persist")) {
			persist  = args.getBoolean("persist");
		}	
		if (args.containsKeyAndNotNull("psk")) {
			password = args.getString("psk");
		}
		if (args.containsKeyAndNotNull("secret")) {
			password = args.getString("secret");
		}
		if (args.containsKeyAndNotNull("preSharedKey")) {
			password = args.getString("preSharedKey");
		}
		// At least one of bssid and ssid must be known, either from this call or from an earlier
		// one.
		if (bssid == null && ssid == null) {
			Log.e(LCAT,"bssid/ssid was invalid");
			return -2;
		} 
		return createWifiConfigurationAndAdd();
	}
	
	
    public boolean isValidWEPKey(String key) {
    	return WEPKey.isValid(key);
    }
	public boolean isValidMac(String mac) {
		return Utils.isValidMac(mac);
	}
    /**
     * Returns the security of the first scan result whose BSSID equals the argument exactly, case
     * included, or null when none matches.
     */
    private static String getSecurityOfBSSID(String BSSID) {
    	for (ScanResult scanResult : WifimanagerModule.wifiManager.getScanResults() ) {
    		if (scanResult.BSSID.equals(BSSID)) {
    			return Utils.getScanResultSecurity(scanResult);
    		}
    	}
		return null;
    }
    /**
     * Scan result SSIDs carry no surrounding quotes, so the raw ssid is compared as given.
     */
    private static String getSecurityOfSSID(String SSID) {
    	for (ScanResult scanResult : WifimanagerModule.wifiManager.getScanResults() ) {
    		if (scanResult.SSID.equals(SSID)) {
    			return Utils.getScanResultSecurity(scanResult);
    		}
    	}
		return null;
    }
	@SuppressWarnings("deprecation")
    private static int createWifiConfigurationAndAdd() {
	    // A BSSID match takes precedence over an SSID match. The first matching scan result
	    // decides. This local shadows the field, so a security found this way is not kept for
	    // the next call.
	    String security = WifiConfigurationHandler.security;
	    if (security==null && bssid!=null) security = getSecurityOfBSSID(bssid);
	    if (security==null && ssid!=null)  security = getSecurityOfSSID(ssid);
		
		Log.d(LCAT,"security: "+security);
		// no security given and network not found in the scan results
		if (security == null) {
			return -2;
		}
		// Each call starts from a new configuration, so no bits from an earlier call are kept.
		wifiConfig = new WifiConfiguration();
		// Open, WEP, EAP and PSK each fill in wifiConfig, and the network is then added below.
		switch (security) {
			case "Open":
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
			case "WEP":
				Log.d(LCAT,"Security WEP, settimng your password to first of wepKey");
				// Quotes mark the WEP key as ASCII text rather than hex digits.
				wifiConfig.wepKeys[0] = "\"" + password + "\"";
				wifiConfig.wepTxKeyIndex = 0;
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				break;
			case "EAP":
				Log.d(LCAT,"Security EAP");
				WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
				if (name!=null) {
					enterpriseConfig.setIdentity(name);
				}
				if (password!=null) {
					enterpriseConfig.setPassword(password);
				}
				// The EAP method is always PEAP, whatever was passed in.
				enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
				wifiConfig.enterpriseConfig = enterpriseConfig;
				break;
			case "PSK":
				// Example: secret12 has 8 characters and passes, while secret1 has 7 and returns
				// -2 before anything is added.
				if (password == null || password.length()<8) {
					Log.e(LCAT,"PSK too short, min 8 characters");
					return -2;
				} else {
				    wifiConfig.preSharedKey = StringUtils.addQuotes(password);
					Log.d(LCAT, "setting preSharedKey \uD83D\uDD10");
					// Clears the bits, then sets the WPA and WPA2 values.
					wifiConfig.allowedAuthAlgorithms.clear();
					wifiConfig.allowedGroupCiphers.clear();
					wifiConfig.allowedKeyManagement.clear();
					wifiConfig.allowedPairwiseCiphers.clear();
					wifiConfig.allowedProtocols.clear();
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN); 
				}
				break;
			// Any other name, such as a scan-derived security outside the four handled cases,
			// returns -2.
			default:
				return -2;
		}
		if (bssid!=null) {
			Log.d(LCAT,"setting bssid to "+bssid);
			wifiConfig.BSSID = bssid;
		}
		if (ssid!=null) {
			Log.d(LCAT,"setting ssid to "+wifiConfig.SSID);
			wifiConfig.SSID = StringUtils.addQuotes(ssid);
		} else {
			Log.w(LCAT,"ssid was undefined");
		}
		// Stays -2 when Wi-Fi is off or addNetwork throws.
		int networkId = -2;
		if (wifi.isWifiEnabled()) {
			Log.d(LCAT,"Wifi is enabled, pingSupplicant="+ wifi.pingSupplicant());
			Log.d(LCAT,wifiConfig.toString());
			try {
				networkId = wifi.addNetwork(wifiConfig);
			} catch(NullPointerException e) {
				Log.e(LCAT,"Weird!! Really!! What's wrong??",e);
			}

			
		} else {
			Log.e(LCAT, "Cannot add network because wifi is disabled");
		}
		Log.d(LCAT,"networkId="+networkId+"\n");
		// Only a non-negative id is saved, so the -1 and -2 results never reach saveConfiguration.
		if (persist && networkId>-1) {
			Log.d(LCAT," new WifiConfiguration will saved");
			wifi.saveConfiguration();
		}
		return networkId;
	}


		
	/**
	 * The class extends no proxy type, so this is an ordinary method that nothing here calls.
	 */
	public String getApiName() {
		return "ti.wifimanager.WifiConfigurationProxy";
	}

}
