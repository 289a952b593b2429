/* Stand-in for Titanium's runtime, which no registry serves: only what this module and its example call. */
package org.appcelerator.kroll;

import java.util.HashMap;

public interface KrollFunction {
	Object call(KrollObject thisObject, HashMap args);
}
