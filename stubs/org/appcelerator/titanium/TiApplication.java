/* Stand-in for Titanium's runtime, which no registry serves: only what this module and its example call. */
package org.appcelerator.titanium;

import android.app.Application;

/** The app itself; Robolectric creates it as the application (see robolectric.properties). */
public class TiApplication extends Application {
	private static TiApplication instance;

	public static TiApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
