/* Stand-in for Titanium's runtime, which no registry serves: only what this module and its example call. */
package org.appcelerator.kroll;

public class KrollModule extends KrollProxy {
}
