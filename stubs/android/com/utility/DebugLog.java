// Stand-in for an outside logging helper (com.utility.DebugLog), not the real one: logs through android.util.Log.
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void logException(Exception e) {
        Log.e(TAG, "Exception", e);
    }
}
