/* Stand-in for Google Play Services (not served by any registry here): a plain replacement with
 * only the members this app calls. */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
