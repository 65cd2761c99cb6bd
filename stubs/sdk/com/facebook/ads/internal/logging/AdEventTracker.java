// Stand-in for an Audience Network internal (com.facebook.ads, not served): the ad event log.
package com.facebook.ads.internal.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the ad's events (impression, video events, end of the video) with the ad's client token. The real SDK
 * sends them to the ad server; there is none here, so they are kept in order for the host to read.
 */
public class AdEventTracker {

    /** One logged event. */
    public static final class Entry {
        public final String name;
        public final String clientToken;
        public final Map<String, String> data;

        Entry(String name, String clientToken, Map<String, String> data) {
            this.name = name;
            this.clientToken = clientToken;
            this.data = Collections.unmodifiableMap(new HashMap<>(data));
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public void logImpression(String clientToken, Map<String, String> data) {
        log("impression", clientToken, data);
    }

    public void logVideoEnd(String clientToken, Map<String, String> data) {
        log("video_end", clientToken, data);
    }

    public synchronized void log(String name, String clientToken, Map<String, String> data) {
        entries.add(new Entry(name, clientToken, data));
    }

    public synchronized List<Entry> getEntries() {
        return new ArrayList<>(entries);
    }
}
