// Stand-in for the package registration of an outside promotion library (com.banana.lib), not the real one.
package com.banana.lib;

import android.content.Context;

public class CoreService {

    /** Does nothing. */
    public static void initPackageName(Context context) {
    }
}
