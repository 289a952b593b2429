/*
 * Validates a WEP key by its length alone, or by its length plus hex content.
 */
package ti.wifimanager;

public class WEPKey {
	/**
	 * A 40- or 104-bit key: 5 or 13 characters, or 10 or 26 hex digits.
	 */
	public static boolean isValid(String key) {
		int length = key.length();
		return length == 5 || length == 13
				|| ((length == 10 || length == 26) && key.matches("[0-9A-Fa-f]+"));
	}
}
