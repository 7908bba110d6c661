/*
 * Synchronized put stores DefaultHolder values in a HashMap under string keys, logging each key
 * first.
 */
package adcache;

import java.util.HashMap;

import logging.Logger;

public final class AdDataCache {

    public Logger logger;
    public HashMap entries;

    public AdDataCache(Logger r) {
        this.logger = r;
        this.entries = new HashMap<Object,Object>();
    }

    /**
     * A repeated key replaces the earlier holder; nothing is ever removed.
     */
    public final synchronized void put(String key, DefaultHolder defaultHolder) {
        Logger.log("AdDataCache putting ad with key: " + key, 1);
        this.entries.put(key, defaultHolder);
    }

}
