// Stand-in for MoPub's Vungle mediation adapter settings (com.mopub.mobileads), which no
// reachable registry serves.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;

public class VungleRewardedVideo {
    public static class VungleMediationSettings implements MediationSettings {
        private final String mUserId;
        private final String mCancelDialogTitle;

        /**
         * Both values are kept but never read in this stub, whereas the real adapter passes them
         * to Vungle.
         */
        private VungleMediationSettings(Builder builder) {
            mUserId = builder.mUserId;
            mCancelDialogTitle = builder.mCancelDialogTitle;
        }

        public static class Builder {
            private String mUserId;
            private String mCancelDialogTitle;

            public Builder withUserId(String userId) {
                mUserId = userId;
                return this;
            }

            public Builder withCancelDialogTitle(String title) {
                mCancelDialogTitle = title;
                return this;
            }

            public VungleMediationSettings build() {
                return new VungleMediationSettings(this);
            }
        }
    }
}
