/*
 * Wraps one Android ScanResult so script code can read its fields through Kroll methods, and lets
 * the script attach a password to it. BSSID and SSID come back with escaped quote sequences
 * removed. Security type and WPS support are worked out by Utils from the wrapped result.
 */
package ti.wifimanager;

import android.net.wifi.ScanResult;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;

@Kroll.proxy
public class ScanResultProxy extends KrollProxy {
		ScanResult scanResult = null;
		private String password;
		public ScanResult getScanResult() {
			return scanResult;
		}
		public ScanResultProxy(ScanResult result) {
			scanResult = result;
		}
		
		@Kroll.method
		public String getBSSID() {
			// Removes each two-character sequence of backslash and quote, so My\"Net becomes
			// MyNet; a plain quote without a backslash stays.
			return scanResult.BSSID.replace("\\\"","");
		}
		@Kroll.method
		public String getSSID() {
			return scanResult.SSID.replace("\\\"","");
		}
		@Kroll.method
		public int getFrequency() {
			return scanResult.frequency;
		}
		@Kroll.method
		public int getRSSI() {
			return scanResult.level;
		}
		@Kroll.method
		public ScanResultProxy setPassword(String password) {
			 this.password = password;
			 return this;
		 }
		 @Kroll.method
		 public String getPassword() {
			 return this.password;
		 }
		 @Kroll.method
		 public String getSecurity() {
			return Utils.getScanResultSecurity(scanResult);
		}
		 @Kroll.method
		 public KrollDict getTimes() {
			KrollDict t = new KrollDict();
			// Android's ScanResult.timestamp counts microseconds since boot, not wall-clock time.
			t.put("timestamp", scanResult.timestamp);
			return t;
		}
		 @Kroll.method
		 public boolean hasWPS() {
			 return Utils.supportsWPS(scanResult);
		}

		@Override
		 public String toString() {
			 return scanResult.toString();
		 }
		 
		@Override
		public String getApiName()
		{
			return "ti.wifimanager.ScanResultProxy";
		}
		
	}
