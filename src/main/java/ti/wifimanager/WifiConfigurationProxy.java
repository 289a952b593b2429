/*
 * A script-creatable proxy that builds a WifiConfiguration from its creation dictionary.
 * handleCreationDict reads bssid, security, ssid, password and priority. Only when bssid is a
 * valid MAC does it call createWifiConfiguration, which finds the scan result with that BSSID and
 * fills wc according to that result's security. Only the PSK case also turns Wi-Fi on and adds the
 * network; the other cases leave wc filled for getConfiguration. The security given in the
 * dictionary is checked but never used for the build.
 */
package ti.wifimanager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Arrays;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.proxy(creatableInModule = WifimanagerModule.class)
public class WifiConfigurationProxy extends KrollProxy {

	/**
	 * Filled in place by createWifiConfiguration; getConfiguration returns this same object.
	 */
	public WifiConfiguration wc = new WifiConfiguration();
	private static final String LCAT = "TiWifi";
	private String bssid = null;
	private String security = null;
	private String password = null;
	/**
	 * Defaults to 2 and is applied only in the PSK branch.
	 */
	private int priority = 2;
	/**
	 * The application context, taken when the proxy is built; the PSK branch uses it to reach the
	 * WifiManager.
	 */
	private Context ctx = TiApplication.getInstance().getApplicationContext();
	private String ssid = null;
	private String name = null;
	
	private String[] securities = new String[] {"PSK", "WEP", "EAP", "Open"};
	
	@Kroll.method
	public WifiConfiguration getConfiguration() {
		return this.wc;
	}

	/**
	 * Runs when script code creates the proxy. Every value comes from this dictionary alone, so
	 * unlike the static handler nothing carries over between instances.
	 */
	@Override
	public void handleCreationDict(@Kroll.argument(optional=true) KrollDict args)
	{
		super.handleCreationDict(args);
		// An invalid MAC becomes null, which later stops the configuration from being built.
		if (args.containsKeyAndNotNull("bssid")) {
		    bssid = Utils.isValidMac(args.getString("bssid")) ? 
			                   args.getString("bssid") : null;
			Log.d(LCAT,"bssid="+bssid);
		}
	
		if (args.containsKeyAndNotNull("security")) {
			security = Utils.isValidSecurity(args.getString("security")) ?
					         args.getString("security") : null;
			if (!Arrays.asList(securities).contains(security)) {
				security = null;
			}
		}
		if (args.containsKeyAndNotNull("ssid")) {
			ssid = args.getString("ssid");
		}
		if (args.containsKeyAndNotNull("password")) {
			password = args.getString("password");
		}
		if (args.containsKeyAndNotNull("priority")) {
			priority= args.getInt("priority");
		}
		// Later keys override earlier ones: preSharedKey beats secret, which beats psk, which
		// beats password.
		if (args.containsKeyAndNotNull("psk")) {
			password = args.getString("psk");
		}
		if (args.containsKeyAndNotNull("secret")) {
			password = args.getString("secret");
		}
		if (args.containsKeyAndNotNull("preSharedKey")) {
			password = args.getString("preSharedKey");
		}
		// An ssid alone is not enough here; without a valid bssid, wc stays an empty
		// configuration.
		if (bssid != null) {
			 createWifiConfiguration();
		} else {
			Log.e(LCAT,"bssid was invalid");
		}
	}
	
    @Kroll.method
    public boolean isValidWEPKey(String key) {
    	return WEPKey.isValid(key);
    }
	@Kroll.method
	public boolean isValidMac(String mac) {
		return Utils.isValidMac(mac);
	}
	
	/**
	 * Walks every scan result, and each one whose BSSID equals the field runs the switch; results
	 * with other BSSIDs are skipped.
	 */
	private void createWifiConfiguration() {
		Log.d(LCAT,"try to createConfByBBSID, iterating thru all scanned results. Count="+WifimanagerModule.wifiManager.getScanResults().size());
		for (ScanResult scanResult : WifimanagerModule.wifiManager.getScanResults() ) {
			if (scanResult.BSSID.equals(bssid)) {
				Log.d(LCAT,"BSSID found, create new empty configuration");
				// The BSSID is stored as a plain MAC address, without quotes.
				wc.BSSID = bssid;
				
				// Uses the scanned security, not the security field read from the creation
				// dictionary.
				String security = Utils.getScanResultSecurity(scanResult);
				switch (security) {
					case "Open":
						wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						break;
					case "WEP":
						Log.d(LCAT,"Security WEP, settimng your password to first of wepKey");
						// The quotes mark the WEP key as ASCII text rather than hex digits.
						wc.wepKeys[0] = "\"" + password + "\"";
						wc.wepTxKeyIndex = 0;
						wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
						break;
					case "EAP":
						Log.d(LCAT,"Security EAP");
						WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
						wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
						wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
						if (name!=null) {
							enterpriseConfig.setIdentity(name);
						}
						if (password!=null) {
							enterpriseConfig.setPassword(password);
						}
						
						enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
						wc.enterpriseConfig = enterpriseConfig;
						break;
					case "PSK":
						// Example: abcdefgh passes, while abcdefg returns with wc holding only the
						// BSSID and no network added.
						if (password == null || password.length()<8) {
							Log.e(LCAT,"PSK too short, min 8 characters");
							return;
						}
						Log.d(LCAT,"found *security* PSK, setting of preSharedKey to password");
						// The quotes mark the passphrase as text, so abcdefgh is stored as
						// "abcdefgh".
						wc.preSharedKey   =  String.format("\"%s\"",password);
						wc.priority = priority;
						if (ssid!=null) {
							// The SSID is quoted on every version, so MyNet becomes "MyNet". Without
							// quotes Android reads it as hex.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   
								wc.SSID        =  String.format("\"%s\"",ssid);
							  } else {
								wc.SSID        =  String.format("\"%s\"",ssid);
							  } 
						}
						// Marks the network as one that does not broadcast its SSID.
						wc.hiddenSSID  =  true;
						wc.status      =  WifiConfiguration.Status.ENABLED;
						wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
						wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
						wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
						wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
						wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						// Only RSN is set here, whereas the static handler sets both WPA and RSN.
						wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						
						WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
						// Enabling is asynchronous, so the check just below can still see Wi-Fi as
						// off and skip addNetwork.
						wifi.setWifiEnabled(true);
						// Stays 0 when Wi-Fi is off; the id is only logged and not kept.
						int id = 0;
						if (wifi.isWifiEnabled()) {
							id = wifi.addNetwork(wc);
						} else {
							Log.e(LCAT, "Cannot add network because wifi is disabled");
						}
						Log.d(LCAT,"id="+id+"\n\n");
						break;
					// Any other security name logs a warning and leaves wc with only its BSSID
					// set.
					default:
						Log.w(LCAT,"no matching BSSID in results found");
						break;
				}
				
				
			}
		}
	}
	
	@Override
	public String getApiName() {
		return "ti.wifimanager.WifiConfigurationProxy";
	}

}
