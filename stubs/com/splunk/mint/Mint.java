/* Stand-in for the Splunk Mint crash reporter (not served by any registry here): reports nothing,
 * keeps what the app hands it; only the members this app calls. */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Mint {
    public static final Map<String, String> extraData = Collections.synchronizedMap(new HashMap<String, String>());
    public static MintCallback callback;
    public static String userIdentifier;

    /**
     * The key is ignored and no session starts, unlike the library's call.
     */
    public static void initAndStartSession(Context context, String apiKey) {
    }

    public static void closeSession(Context context) {
    }

    public static void setMintCallback(MintCallback mintCallback) {
        callback = mintCallback;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void addExtraData(String key, String value) {
        extraData.put(key, value);
    }

    public static void removeExtraData(String key) {
        extraData.remove(key);
    }

    public static void logEvent(String event) {
        Log.i("Mint", event);
    }

    public static void logExceptionMessage(String key, String message, Exception e) {
        Log.e("Mint", key + ": " + message, e);
    }
}
