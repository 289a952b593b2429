/*
 * Wraps a string in double quotes; null becomes the quoted text null.
 */
package ti.wifimanager;

public class StringUtils {
	public static String addQuotes(String s) {
		return "\"" + s + "\"";
	}
}
