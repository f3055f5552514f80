// Stand-in for the Facebook SDK's com.facebook.ProfileTracker: starts tracking when made and is
// told each time the current Profile changes, until stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    static final List<ProfileTracker> started = new ArrayList<>();

    public ProfileTracker() {
        started.add(this);
    }

    public void stopTracking() {
        started.remove(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
