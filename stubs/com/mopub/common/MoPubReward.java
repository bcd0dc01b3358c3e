// Stand-in for MoPub's reward (com.mopub.common), which no reachable registry serves.
package com.mopub.common;

public class MoPubReward {
    private final boolean mSuccessful;

    MoPubReward(boolean successful) {
        mSuccessful = successful;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }
}
