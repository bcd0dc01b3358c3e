// Stand-in for Google Play services' API token (com.google.android.gms.common.api), which no
// reachable registry serves.
package com.google.android.gms.common.api;

public final class Api {
}
