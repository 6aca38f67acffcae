// Stand-in for the Adapty billing SDK (a service, not served here).
package com.adapty.models;

import java.util.HashMap;
import java.util.Map;

public class AdaptyProfile {
    final HashMap<String, AccessLevel> accessLevels = new HashMap<>();

    public AdaptyProfile(boolean premium) {
        if (premium) accessLevels.put("premium", new AccessLevel());
    }

    public Map<String, AccessLevel> getAccessLevels() {
        return accessLevels;
    }

    public static class AccessLevel {
        public boolean isActive() {
            return true;
        }
    }
}
