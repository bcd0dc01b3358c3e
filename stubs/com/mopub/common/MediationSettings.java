// Stand-in for MoPub's mediation settings type (com.mopub.common), which no reachable registry serves.
package com.mopub.common;

public interface MediationSettings {
}
