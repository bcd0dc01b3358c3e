// Stand-in for MoPub's error codes (com.mopub.mobileads), which no reachable registry serves.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_CONNECTION,
    VIDEO_NOT_AVAILABLE
}
