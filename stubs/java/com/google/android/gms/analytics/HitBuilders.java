/* Stand-in for Google Analytics' HitBuilders (not served here): a hit is a map of parameters. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder fills one parameter map with its hit type and fields, and build() returns that same
 * map rather than a copy.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public ScreenViewBuilder() {
            hit.put("&t", "screenview");
        }

        public ScreenViewBuilder setNewSession() {
            hit.put("&sc", "start");
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }

    public static class TimingBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public TimingBuilder(String category, String variable, long value) {
            hit.put("&t", "timing");
            hit.put("&utc", category);
            hit.put("&utv", variable);
            hit.put("&utt", String.valueOf(value));
        }

        public TimingBuilder setLabel(String label) {
            hit.put("&utl", label);
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }
}
