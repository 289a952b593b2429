/* Stand-in for Titanium's runtime, which no registry serves: only what this module and its example call. */
package org.appcelerator.kroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KrollProxy {
	private final KrollObject krollObject = new KrollObject();
	private final Map<String, List<KrollFunction>> listeners = new HashMap<>();

	/** Titanium hands the dict given to create...() here after constructing the proxy; nothing here keeps it. */
	public void handleCreationDict(KrollDict dict) {
	}

	public String getApiName() {
		return getClass().getName();
	}

	public KrollObject getKrollObject() {
		return krollObject;
	}

	public void addEventListener(String event, KrollFunction listener) {
		listeners.computeIfAbsent(event, key -> new ArrayList<>()).add(listener);
	}

	public boolean hasListeners(String event) {
		return listeners.containsKey(event);
	}

	public boolean fireEvent(String event, Object data) {
		HashMap args = data instanceof HashMap ? (HashMap) data : new KrollDict();
		for (KrollFunction listener : listeners.getOrDefault(event, new ArrayList<>())) {
			listener.call(krollObject, args);
		}
		return hasListeners(event);
	}
}
