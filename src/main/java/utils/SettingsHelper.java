/*
 * A lazily made singleton whose creation runs PrefsHelper.init, so getInstance must come before
 * any read. isLockEnabled reads key ISLOCK, which is false when unset.
 */
package utils;

import android.content.Context;

/**
 * Reads the lock settings that PrefsHelper stores.
 */
public class SettingsHelper {
    private static SettingsHelper instance;

    private SettingsHelper(Context context) {
        PrefsHelper.init(context);
    }

    public static synchronized SettingsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsHelper(context);
        }
        return instance;
    }

    public boolean isLockEnabled() {
        return PrefsHelper.getBoolean("ISLOCK");
    }
}
