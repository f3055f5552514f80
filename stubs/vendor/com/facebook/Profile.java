// Stand-in for the Facebook SDK's com.facebook.Profile: the signed-in Facebook user's profile.
package com.facebook;

import java.util.ArrayList;

public final class Profile {
    private static Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Sets the current profile and tells every started ProfileTracker when it changes. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.started)) {
                tracker.onCurrentProfileChanged(old, profile);
            }
        }
    }

    public String getName() {
        return name;
    }
}
