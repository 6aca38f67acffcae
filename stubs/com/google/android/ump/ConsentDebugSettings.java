// Stand-in for Google's User Messaging Platform (not served here).
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {
    /**
     * Stored only; no consent stub here reads these ids.
     */
    final List<String> testDeviceHashedIds = new ArrayList<>();

    public static class Builder {
        final ConsentDebugSettings settings = new ConsentDebugSettings();

        public Builder(Context context) {
        }

        public Builder addTestDeviceHashedId(String id) {
            settings.testDeviceHashedIds.add(id);
            return this;
        }

        public ConsentDebugSettings build() {
            return settings;
        }
    }
}
