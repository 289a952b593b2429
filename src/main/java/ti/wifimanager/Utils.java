/*
 * Classifies Android scan results and checks Wi-Fi input: the BSSID format, the security names,
 * and the security type and WPS support read from a ScanResult's capabilities text.
 */
package ti.wifimanager;

import android.net.wifi.ScanResult;

import java.util.Arrays;

public class Utils {
	/**
	 * Six pairs of hex digits joined by colons, as Android writes a BSSID.
	 */
	public static boolean isValidMac(String mac) {
		// matches requires the whole string to fit, so a valid MAC followed by any extra character
		// fails.
		return mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
	}

	public static boolean isValidSecurity(String security) {
		return Arrays.asList("PSK", "WEP", "EAP", "Open").contains(security);
	}

	/**
	 * WEP wins over PSK, and PSK over EAP, when the capabilities name more than one.
	 */
	public static String getScanResultSecurity(ScanResult scanResult) {
		String capabilities = scanResult.capabilities;
		// For example, [WPA2-PSK-CCMP][WPS][ESS] gives PSK, while [ESS] names no key type and
		// falls through to Open.
		if (capabilities.contains("WEP")) {
			return "WEP";
		} else if (capabilities.contains("PSK")) {
			return "PSK";
		} else if (capabilities.contains("EAP")) {
			return "EAP";
		}
		return "Open";
	}

	public static boolean supportsWPS(ScanResult scanResult) {
		return scanResult.capabilities.contains("WPS");
	}
}
