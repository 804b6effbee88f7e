package com.obtaren.globalization;

import java.util.EnumMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Gives display strings from one resource bundle per {@link Resource}, read from
 * com/obtaren/globalization/&lt;name&gt;.properties.
 */
public class BundleManager {
	private static final Logger log = Logger.getLogger(BundleManager.class);
	private static BundleManager instance = null;

	private final EnumMap<Resource, ResourceBundle> bundles = new EnumMap<Resource, ResourceBundle>(Resource.class);

	public static synchronized BundleManager getInstance() {
		if (instance == null) {
			instance = new BundleManager();
		}
		return instance;
	}

	private BundleManager() {
	}

	/**
	 * Returns the text of key in the resource's bundle; a missing key is logged and the key itself is
	 * returned.
	 */
	public synchronized String getMessage(Resource resource, String key) {
		try {
			ResourceBundle bundle = bundles.get(resource);
			if (bundle == null) {
				// Each bundle is loaded on first use and cached, e.g. Resource.titles reads
				// com.obtaren.globalization.titles for the default locale.
				bundle = ResourceBundle.getBundle("com.obtaren.globalization." + resource.name());
				bundles.put(resource, bundle);
			}
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle also lands here and is not cached, so it is looked up again on
			// every call.
			log.warn("Missing text " + key + " in " + resource);
			return key;
		}
	}
}
