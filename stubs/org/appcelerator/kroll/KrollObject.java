/* Stand-in for Titanium's runtime, which no registry serves: only what this module and its example call. */
package org.appcelerator.kroll;

/** The JavaScript object behind a proxy; the stand-in has no JavaScript engine, so it holds nothing. */
public class KrollObject {
}
