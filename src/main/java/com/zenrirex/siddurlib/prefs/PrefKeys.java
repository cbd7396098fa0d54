package com.zenrirex.siddurlib.prefs;

/** Keys of the siddur library's options in the default SharedPreferences. */
public final class PrefKeys {
    private PrefKeys() {
    }

    /**
     * Every key gets the "siddur_" prefix, so "city" is stored as "siddur_city".
     */
    public static String getKey(String name) {
        return "siddur_" + name;
    }
}
