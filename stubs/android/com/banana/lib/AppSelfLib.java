// Stand-in for the rate prompt of an outside promotion library (com.banana.lib), not the real one.
package com.banana.lib;

import android.app.Activity;

public class AppSelfLib {

    /** Shows nothing and returns false, so the caller goes on to its own exit dialog. */
    public static boolean showRateActivityNewStyleHighScore(Activity activity, int style, String feedbackMail, String appName) {
        return false;
    }
}
