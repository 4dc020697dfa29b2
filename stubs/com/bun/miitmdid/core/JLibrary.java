/*
 * Stand-in for the MSA device-id SDK (not served by any registry here): a device that answers
 * with its own ids, made once a process.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    /**
     * Empty here, while the SDK's InitEntry sets the library up before InitSdk can work.
     */
    public static void InitEntry(Context context) {
    }
}
