package com.google.android.gms.common;

/**
 * The app's own helper named in this library package; l() is an empty outline.
 */
public final class a_2 {

    public static void l() {
    }
}
