package ti.wifimanager;

public final class R {
	private R() {
	}
}
