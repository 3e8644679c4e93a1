package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the update-check SDK, which no registry serves: there is no update service to
 * ask, so it never offers an update.
 */
public class UmengUpdateAgent {
    /**
     * The flag is ignored here, while the SDK uses it to limit update checks to Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
