/*
 * Stand-in for the anti-cheat SDK's client (com.vallelor.xigncode.XigncodeClient). Its initialize
 * is a licence check against the vendor, which cannot be had here, so it always refuses with a
 * non-zero error code and the client stays off; the other calls then do nothing.
 */
package com.vallelor.xigncode;

import android.app.Activity;
import android.util.Log;

public class XigncodeClient {
    /** The code initialize answers: the licence was not accepted. */
    public static final int ERROR_LICENSE_REFUSED = 0xE0010001;

    private static final XigncodeClient instance = new XigncodeClient();

    public static XigncodeClient getInstance() {
        return instance;
    }

    public int initialize(Activity activity, String license, String param, XigncodeClientSystem.Callback callback) {
        Log.w("xigncode", "licence refused for " + activity.getPackageName());
        return ERROR_LICENSE_REFUSED;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void cleanup() {
    }

    /** No cookie without an accepted licence. */
    public String getCookie2(String seed) {
        return "";
    }

    public void setUserInfo(String userInfo) {
    }
}
