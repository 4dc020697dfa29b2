/*
 * Stand-in for the MSA device-id SDK (not served by any registry here): a device that answers
 * with its own ids, made once a process.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    private static final String OAID = UUID.randomUUID().toString();
    private static final String VAID = UUID.randomUUID().toString();
    private static final String AAID = UUID.randomUUID().toString();

    /** Answers the listener with this device's ids; 0 means the call went through. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOaid() {
                return OAID;
            }

            @Override
            public String getVaid() {
                return VAID;
            }

            @Override
            public String getAaid() {
                return AAID;
            }
        });
        return 0;
    }
}
